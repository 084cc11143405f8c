package lanvavel.mabimbo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lanvavel.mabimbo.android.activities.ClinicalActivity;
import lanvavel.mabimbo.android.activities.HomeActivity;
import lanvavel.mabimbo.android.activities.profiles.HealthActivity;
import lanvavel.mabimbo.android.models.Entities.Bimbo;

/**
 * Health (MyProfile's health button) and the hospital: the bimbo's gauges, washing and eating with her
 * products, operations and the psy, and the sickness that a medicine cures.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthTest {

    private JSONObject ana;

    @Before
    public void connect() throws Exception {
        StandIn.connect();
        StandIn.storeAccount();
        ana = StandIn.bimbo("Ana");
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private void own(int productId, int quantity) throws Exception {
        ana.put("owned", new JSONArray().put(new JSONObject().put("buyId", 1).put("productId", productId).put("quantity", quantity)));
    }

    @Test
    public void aBimboWithLowHygieneWashesWithAnOwnedProduct() throws Exception {
        own(502, 2);
        StandIn.home();
        HealthActivity health = Robolectric.buildActivity(HealthActivity.class).setup().get();
        RecyclerView gauges = health.findViewById(R.id.profile_health_list);
        StandIn.waitFor(() -> gauges.getChildCount() == 4);
        assertEquals("Hygiène : 20/100", text(gauges.getChildAt(3), R.id.health_desc));
        assertEquals("Ta bimbo ne va pas bien : elle est sale.", text(health.getWindow().getDecorView(), R.id.profile_health_message));

        gauges.getChildAt(3).findViewById(R.id.health_button).performClick();
        assertEquals("Tu as utilisé Savon : +30 Hygiène.", use(health));
        assertEquals(50, ana.getInt("hygiene"));
        assertEquals(1, ana.getJSONArray("owned").getJSONObject(0).getInt("quantity"));
        StandIn.waitFor(() -> text(gauges.getChildAt(3), R.id.health_desc).equals("Hygiène : 50/100"));
    }

    @Test
    public void aSickBimboIsSentToTheSupermarketAndAMedicineCuresHer() throws Exception {
        ana.put("sick", true);
        HomeActivity home = StandIn.home();
        StandIn.popup(home, "SimpleImageActionFragment").findViewById(R.id.fragment_simple_image_action_button_ok).performClick();
        Intent shop = shadowOf(home).getNextStartedActivity();
        assertEquals("s-5", shop.getStringExtra("shopId"));
        assertEquals("36", shop.getStringExtra("category"));

        own(504, 2);
        HealthActivity health = Robolectric.buildActivity(HealthActivity.class).setup().get();
        RecyclerView gauges = health.findViewById(R.id.profile_health_list);
        StandIn.waitFor(() -> gauges.getChildCount() == 4);
        assertEquals("Ta bimbo ne va pas bien : elle est sale, elle est malade.", text(health.getWindow().getDecorView(), R.id.profile_health_message));
        gauges.getChildAt(0).findViewById(R.id.health_button).performClick();
        assertEquals("Tu as utilisé Médicament : Guérison.", use(health));
        assertFalse(ana.getBoolean("sick"));
        assertFalse(Bimbo.Companion.getInstance().isSick());
        // cured, she doesn't need another one
        assertEquals("Médicament : ta bimbo n'en a pas besoin.", use(health));
        assertEquals(1, ana.getJSONArray("owned").getJSONObject(0).getInt("quantity"));
    }

    /** Taps the first product of the open product popup; gives the text of the popup that follows. */
    private static String use(HealthActivity health) throws Exception {
        RecyclerView products = StandIn.popup(health, "ProductUseFragment").findViewById(R.id.product_use_list);
        StandIn.waitFor(() -> products.getChildCount() > 0);
        String before = text(products.getRootView(), R.id.action_info_desc);
        products.getChildAt(0).performClick();
        StandIn.waitFor(() -> health.getSupportFragmentManager().findFragmentByTag("ProductUseFragment") != null
                && health.getSupportFragmentManager().findFragmentByTag("ProductUseFragment").getView() != null
                && !text(StandIn.popup(health, "ProductUseFragment"), R.id.action_info_desc).equals(before));
        return text(StandIn.popup(health, "ProductUseFragment"), R.id.action_info_desc);
    }

    @Test
    public void operationsArePaidAndRefusedWithoutMoneyOrMoralAndThePsyOnceADay() throws Exception {
        ClinicalActivity clinic = Robolectric.buildActivity(ClinicalActivity.class).setup().get();
        RecyclerView list = clinic.findViewById(R.id.clinical_list);
        StandIn.waitFor(() -> list.getChildCount() == 3);
        assertEquals("1,500 BO", text(list.getChildAt(1), R.id.adapter_clinical_price));

        assertEquals("Tu n'as pas assez de BO. Va à la banque.", operate(clinic, 1));
        assertEquals(1200, ana.getInt("bo"));
        assertFalse(ana.has("siliconedBoobs"));
        assertEquals("Ton visage a été refait.", operate(clinic, 0));
        assertEquals(400, ana.getInt("bo"));
        assertEquals(50, ana.getInt("ba"));
        assertTrue(ana.getBoolean("faceLifted"));

        assertEquals("Ta séance chez le psy est finie. Ton moral remonte.", psy(clinic));
        assertEquals(85, ana.getInt("moral"));
        assertEquals(350, ana.getInt("bo"));
        assertEquals("Tu as déjà vu le psy aujourd'hui.", psy(clinic));
        assertEquals(350, ana.getInt("bo"));

        ana.put("bo", 2000).put("moral", 20);
        ClinicalActivity low = Robolectric.buildActivity(ClinicalActivity.class).setup().get();
        RecyclerView again = low.findViewById(R.id.clinical_list);
        StandIn.waitFor(() -> again.getChildCount() == 3);
        again.getChildAt(1).performClick();
        assertEquals("Ce service n'est pas disponible.", close(low));
        assertEquals(2000, ana.getInt("bo"));
    }

    /** Asks for the operation of the row and confirms it; gives the answer's text. */
    private static String operate(ClinicalActivity clinic, int row) throws Exception {
        ((RecyclerView) clinic.findViewById(R.id.clinical_list)).getChildAt(row).performClick();
        StandIn.popup(clinic, "SimpleValidFragment").findViewById(R.id.fragment_simple_valid_button).performClick();
        return close(clinic);
    }

    private static String close(ClinicalActivity clinic) throws Exception {
        View popup = StandIn.popup(clinic, "SimpleFragment");
        String said = text(popup, R.id.fragment_simple_description);
        popup.findViewById(R.id.popup_img_close).performClick();
        StandIn.waitFor(() -> clinic.getSupportFragmentManager().findFragmentByTag("SimpleFragment") == null);
        return said;
    }

    /** Opens the psy's row and books a session; gives the text of the psy's answer. */
    private static String psy(ClinicalActivity clinic) throws Exception {
        ((RecyclerView) clinic.findViewById(R.id.clinical_list)).getChildAt(2).performClick();
        View offer = StandIn.popup(clinic, "psyFragment");
        offer.findViewById(R.id.psy_button).performClick();
        StandIn.waitFor(() -> StandIn.popup(clinic, "psyFragment") != offer);
        View answer = StandIn.popup(clinic, "psyFragment");
        String said = text(answer, R.id.action_info_desc);
        answer.findViewById(R.id.popup_img_close).performClick();
        StandIn.waitFor(() -> clinic.getSupportFragmentManager().findFragmentByTag("psyFragment") == null);
        return said;
    }
}
