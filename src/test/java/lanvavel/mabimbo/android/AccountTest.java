/*
 * Robolectric tests that open the account screen, the budget, the help popup and the FAQ, then
 * check what they show and what they store. Before each test, StandIn connects and stores an
 * account, and user holds the first account object in StandIn's state. The assertions read user
 * after each action, so changes saved through the screen show up there. Small helpers type into
 * fields, tap the validate button, and read then dismiss the message popup, so that each lookup
 * finds only the newest popup.
 */
package lanvavel.mabimbo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import lanvavel.mabimbo.android.activities.AccountActivity;
import lanvavel.mabimbo.android.activities.BudgetActivity;
import lanvavel.mabimbo.android.activities.CinemaActivity;
import lanvavel.mabimbo.android.activities.FAQActivity;
import lanvavel.mabimbo.android.old.activities.shop.products.ShopProductsActivity;

/**
 * From the drawer: her account (details, e-mail, password, vacation, reset, closing), the day's budget, help and the FAQ.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private JSONObject user;
    private AccountActivity account;

    @Before
    public void connect() throws Exception {
        StandIn.connect();
        StandIn.storeAccount();
        // The same object that the screen's saves are checked against in every test.
        user = StandIn.state().getJSONArray("accounts").getJSONObject(0);
    }

    @Test
    public void herAccountFromTheDrawerShowsHerDetailsAndStoresANewEmail() throws Exception {
        // Opened with the intent from the drawer's account entry. The other tests pass null.
        open(StandIn.drawer(StandIn.home(), R.string.MENU_COMPTE));
        assertEquals("14/06/2002", text(account, R.id.account_birthday));
        assertEquals("Vive la mode !", text(account, R.id.account_forum_sign));
        // Both a new e-mail and a new last name are typed before one validation, so a single save
        // must store both.
        type(R.id.account_id_email, "ana.moreau@example.org");
        type(R.id.account_last_name, "Morel");
        assertEquals(account.getString(R.string.COMPTE_UPDATE_SUCCESS), valid());
        assertEquals("ana.moreau@example.org", user.getString("email"));
        assertEquals("Morel", user.getString("lastName"));
    }

    @Test
    public void aMalformedOrUsedEmailIsRefusedAndTheNewPasswordNeedsTheOldOneAndNothingChangedIsNotSaved() throws Exception {
        open(null);
        // No field has been edited yet, so validating gives the "nothing to update" message.
        assertEquals(account.getString(R.string.COMPTE_UPDATE_NOTHING), valid());
        type(R.id.account_id_email, "ana@example");
        assertEquals(account.getString(R.string.COMPTE_ERROR_EMAIL_INVALID), valid());
        type(R.id.account_id_email, "bianca@example.org");
        assertEquals(account.getString(R.string.COMPTE_ERROR_EMAIL_USED), valid());
        // Neither refused e-mail was stored.
        assertEquals(StandIn.EMAIL, user.getString("email"));

        // The e-mail is set back so that only the password fields differ from the stored account.
        type(R.id.account_id_email, StandIn.EMAIL);
        type(R.id.account_id_password_old, "not-her-pass");
        type(R.id.account_id_password_new, "ana-pass-2");
        type(R.id.account_id_password_confirm, "ana-pass-2");
        // A wrong old password fails the whole update, and the stored password stays as it was.
        assertEquals(account.getString(R.string.COMPTE_UPDATE_FAIL), valid());
        assertEquals(StandIn.PASSWORD, user.getString("password"));
        type(R.id.account_id_password_old, StandIn.PASSWORD);
        // Its message is not checked, but calling valid() still dismisses the popup before the
        // next read.
        valid();
        assertEquals("ana-pass-2", user.getString("password"));
    }

    @Test
    public void vacationResetAndClosingAskFirstThenChangeHerState() throws Exception {
        open(null);
        click(account.getWindow().getDecorView(), "Mode vacances");
        // Vacation mode asks first. Only the popup's button applies it.
        click(StandIn.popup(account, "vacation"), "Partir en vacances");
        assertEquals(account.getString(R.string.COMPTE_POPUP_VACATION_SUCCESS), said());
        assertTrue(user.getJSONObject("events").getBoolean("vacances"));

        // A trip on the bimbo blocks the reset. Removing it lets the same confirmation succeed,
        // after which bo is back at 500.
        StandIn.bimbo("Ana").put("trip", new JSONObject());
        assertEquals("Tu ne peux pas recommencer pendant un voyage.", confirm(R.string.COMPTE_POPUP_RESET_BUTTON));
        StandIn.bimbo("Ana").remove("trip");
        assertEquals(account.getString(R.string.COMPTE_POPUP_RESET_SUCCESS), confirm(R.string.COMPTE_POPUP_RESET_BUTTON));
        assertEquals(500, StandIn.bimbo("Ana").getInt("bo"));

        assertEquals(account.getString(R.string.COMPTE_POPUP_CLOSE_SUCCESS), confirm(R.string.COMPTE_POPUP_CLOSE_BUTTON));
        assertTrue(user.getBoolean("closed"));
    }

    /**
     * The tall screen lets the list lay out at least 12 rows, up to index 11, which the assertions
     * below read.
     */
    @Test
    @Config(qualifiers = "h1000dp")
    public void theBudgetShowsTheDaysFiguresAndHerStatistics() throws Exception {
        StandIn.bimbo("Ana").put("jobId", 2).put("housingId", 1).put("owned", new JSONArray("[{\"productId\": 101}]"));
        BudgetActivity budget = Robolectric.buildActivity(BudgetActivity.class).setup().visible().get();
        RecyclerView list = budget.findViewById(R.id.activity_budget_list);
        StandIn.waitFor(() -> list.getChildCount() > 11);
        // Rows join name, bo and ba. An empty ba leaves only the first two parts after trim.
        assertEquals("Salaire (Coiffeuse) +90 -", row(list, 2));
        assertEquals("Loyer (Studio) -30 +1", row(list, 3));
        // The total combines the rows above it: a salary of +90 and a rent of -30 give +60.
        assertEquals("Total +60 +1", row(list, 5));
        assertEquals(budget.getString(R.string.BUDGET_SECTION_MYSTATISTICS_ROW1, "120"), row(list, 9));
        assertEquals(budget.getString(R.string.BUDGET_SECTION_MYSTATISTICS_ROW3, "1"), row(list, 11));
    }

    @Test
    public void helpShowsTheScreensHelpElseTheFaqWithItsQuestionsAndAnswers() throws Exception {
        CinemaActivity cinema = Robolectric.buildActivity(CinemaActivity.class).setup().get();
        StandIn.drawer(cinema, R.string.MENU_HELP);
        // While the state has help for the cinema, the help entry shows it in an info popup.
        assertEquals("Le cinéma", text(StandIn.popup(cinema, "info"), R.id.info_module_title));

        // Without that entry, the same help entry starts the FAQ screen instead.
        StandIn.state().getJSONObject("help").remove("cinema");
        StandIn.drawer(cinema, R.string.MENU_HELP);
        StandIn.waitFor(() -> shadowOf(cinema).peekNextStartedActivity() != null);
        // The FAQ is built from the intent that the cinema started, so it gets that intent's
        // extras.
        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class, shadowOf(cinema).getNextStartedActivity()).setup().visible().get();
        RecyclerView questions = questions(faq);
        assertEquals("Comment partir en vacances ?", text(questions.getChildAt(1), R.id.faq_question_name));
        questions.getChildAt(0).performClick();
        StandIn.waitFor(() -> faq.findViewById(R.id.response_faq_html) != null);
        assertEquals("Mon compte - Comment changer mon e-mail ?", text(faq, R.id.response_faq_title));
        assertEquals("Dans Mon compte, écris ta nouvelle adresse puis valide.", text(faq, R.id.response_faq_html));
    }

    @Test
    public void aShopLinkInAnAnswerWithNoCategoryAfterItsUnderscoreOpensTheShopsProducts() throws Exception {
        // The first answer of the first category now holds a shop link whose id ends with an
        // underscore and has nothing after it.
        StandIn.state().getJSONArray("faq").getJSONObject(0).getJSONArray("questions").getJSONObject(0)
                .put("texte", "<a href=\"https://www.mabimbo.com/shop/s-12_\">La boutique</a>");
        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class).setup().visible().get();
        questions(faq).getChildAt(0).performClick();
        StandIn.waitFor(() -> faq.findViewById(R.id.response_faq_html) != null);
        TextView answer = faq.findViewById(R.id.response_faq_html);
        StandIn.waitFor(() -> answer.getLayout() != null);
        // Aims at the middle of the first line of the laid-out text, where the link sits.
        float x = answer.getTotalPaddingLeft() + answer.getLayout().getLineWidth(0) / 2, y = answer.getTotalPaddingTop() + answer.getLayout().getLineBottom(0) / 2f;
        answer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0)); // a finger on the link
        Intent shop = shadowOf(faq).getNextStartedActivity();
        assertEquals(ShopProductsActivity.class.getName(), shop.getComponent().getClassName());
        // The underscore is dropped from the id, and no category extra is added.
        assertEquals("s-12", shop.getStringExtra("shopId"));
        assertFalse(shop.hasExtra("category"));
    }

    /** The FAQ's first category opened; gives its questions, once listed. */
    private static RecyclerView questions(FAQActivity faq) throws Exception {
        // Waits for both categories, opens the first, then waits for its two questions.
        RecyclerView list = faq.findViewById(R.id.faq_list);
        StandIn.waitFor(() -> list.getChildCount() == 2);
        list.getChildAt(0).findViewById(R.id.faq_category_name).performClick();
        RecyclerView questions = list.getChildAt(0).findViewById(R.id.faq_category_questions);
        StandIn.waitFor(() -> questions.getChildCount() == 2);
        return questions;
    }

    private void open(Intent intent) throws Exception {
        account = Robolectric.buildActivity(AccountActivity.class, intent).setup().visible().get();
        // Waits for the screen's data to load: the first-name field must exist and show the stored
        // first name.
        StandIn.waitFor(() -> account.findViewById(R.id.account_first_name) != null && "Ana".equals(text(account, R.id.account_first_name)));
    }

    private static void click(View root, String label) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        // Taps the first view, in tree order, whose text contains the label. It throws if there is
        // none.
        found.get(0).performClick();
    }

    /** Taps the account's button, says yes, and gives the message shown after. */
    private String confirm(int button) throws Exception {
        click(account.getWindow().getDecorView(), account.getString(button));
        // Accepts in the ok/cancel popup. said() then reads the message that follows.
        StandIn.popup(account, "SimpleOkCancelFragment").findViewById(R.id.fragment_simple_ok_cancel_button_ok).performClick();
        return said();
    }

    private String valid() throws Exception {
        account.findViewById(R.id.fab_valid).performClick();
        return said();
    }

    /**
     * Reads the message popup and dismisses it. executePendingTransactions removes it at once, so
     * the next popup lookup cannot find the old one.
     */
    private String said() throws Exception {
        String shown = text(StandIn.popup(account, "SimpleFragment"), R.id.fragment_simple_description);
        ((DialogFragment) account.getSupportFragmentManager().findFragmentByTag("SimpleFragment")).dismiss();
        account.getSupportFragmentManager().executePendingTransactions();
        return shown;
    }

    private static String row(RecyclerView list, int i) {
        View v = list.getChildAt(i);
        // For example "Total", "+60" and "+1" give "Total +60 +1". An empty last part leaves a
        // trailing space, which trim removes.
        return (text(v, R.id.budget_name) + " " + text(v, R.id.budget_bo) + " " + text(v, R.id.budget_ba)).trim();
    }

    private void type(int id, String value) {
        ((EditText) account.findViewById(id)).setText(value);
    }

    private static String text(Object in, int id) {
        // Searches an Activity's window or a View's subtree, depending on what is passed.
        return ((TextView) (in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id))).getText().toString();
    }
}
