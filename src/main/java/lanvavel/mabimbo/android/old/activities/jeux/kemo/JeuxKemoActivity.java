/*
 * Runs a letter-guessing game on a typewriter-and-paper screen. After the session check, onCreate
 * starts the model's page refresh, and displayKemo takes the word, its length and the allowed
 * tries from a response. displayKemo seeds the first letter, builds the first row and shows the
 * rules popup. The popup's play button creates a hidden EditText whose TextWatcher copies
 * keystrokes into userWord and calls verifyWord; each full row goes through validateLine and
 * addLine until a win or the last try sends CALL_VALIDATE. A global layout listener measures the
 * soft keyboard and resizes the paper scroll view, sharing keyboardHeight, maxPaper and
 * currentLine with addLine.
 */
package lanvavel.mabimbo.android.old.activities.jeux.kemo;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.old.activities.jeux.JeuxModel;
import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.CustomPopup;
import lanvavel.mabimbo.android.old.lib.U;
import lanvavel.mabimbo.android.old.lib.V;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;
import lanvavel.mabimbo.android.old.lib.event.EventEasterNew;

import java.util.ArrayList;

public class JeuxKemoActivity extends CustomFragmentActivity {

    /**
     * Set by displayKemo from the response and read by addLine, verifyWord and the watcher, so
     * none of them may run before displayKemo.
     */
    private static Integer MAX_TRIES;
    private static Integer WORD_SIZE;
    private Bitmap bitmapPaper;
    /**
     * One list of cells per row; index currentLine is the row being typed, and earlier rows keep
     * their colours.
     */
    private ArrayList<ArrayList<TextView>> grid;
    private String wordTofind;
    private EditText editText;
    /**
     * Zero-based index of the row being typed, which also equals the number of finished tries
     * shown in the counter.
     */
    private Integer currentLine;
    /**
     * For each position, the uppercase letter already known to be right, or null; displayKemo
     * seeds index 0, validateLine adds hits, and addLine prefills new rows from it.
     */
    private String[] resOfPreviousLine;
    private float letterSize;
    private float space;
    /**
     * Length of the hidden field's text at the previous change; the watcher compares against it to
     * tell a typed character from a deletion.
     */
    private int nbWordInEditText;
    protected Handler handler;
    private ArrayList<Object> winningInfos;
    protected Runnable runnable;
    /**
     * Hidden screen height minus 8% of the activity height, never below 0.
     */
    private float keyboardHeight;
    private Integer nbCorrect = 0;
    private Boolean start = false;
    /**
     * Set once the layout adjustments for the current keyboardHeight are applied and cleared when
     * that height changes, so each distinct height is handled once.
     */
    private Boolean pass = false;
    /**
     * Typewriter bitmap height scaled to the activity width; 35% of it is counted as the part left
     * on screen.
     */
    private float machinePartHeight;
    /**
     * Alternates inside the typewriter's layout-change listener so that each of its two branches
     * runs once per flip.
     */
    private boolean changeView = false;
    private TextWatcher textWatcher;
    public TextView userWord;
    /**
     * Upper bound on the paper height that addLine may grow to; past it the height stops growing
     * and rows scroll instead.
     */
    private float maxPaper;
    /**
     * Kept so the previous listener can be removed before a new one is attached on a later pass.
     */
    private View.OnLayoutChangeListener machineLayoutListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nbWordInEditText = 0;
        model = new JeuxModel(this);

        layout = R.layout.kemo;
        launch(true, true);
        setBackground(R.drawable.game_kemo_bg);

        // If the session check fails, nothing below runs, so the game tag, sizes and keyboard
        // listener stay unset.
        if (!checkSession())
            return;

        userWord = (TextView) this.findViewById(R.id.kemo_editText0);

        ((JeuxModel) model).gameTag = Integer.parseInt(this.getIntent().getStringExtra("game"));
        currentLine = 0;
        final V layoutBuilder = new V();

        addHistoryNull();

        // Twelve cells and thirteen gaps share 88% of the width; with width 1000, space is 5 and
        // letterSize is (880 - 65) / 12 = 67.9, truncated to 67.
        space = (int) (activityWidth * 0.5 / 100);
        letterSize = (int) ((activityWidth * 88 / 100 - space * 13) / 12);

        // The paper is stretched to the activity width but keeps its own height, which caps how
        // tall the cropped background can become.
        bitmapPaper = BitmapFactory.decodeResource(this.getResources(), R.drawable.kemo_paper);
        bitmapPaper = Bitmap.createScaledBitmap(bitmapPaper, (int) activityWidth, bitmapPaper.getHeight(), true);

        activityView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();

                // The root view height minus the visible frame height is the part covered, mostly
                // by the soft keyboard.
                activityView.getWindowVisibleDisplayFrame(r);
                int screenHeight = activityView.getRootView().getHeight();


                // Kept as the block below clamps it: a negative height stored as 0 would differ at every layout and lay out again.
                float measured = screenHeight - (r.bottom - r.top) - (activityHeight * 8.0F / 100.0F);
                if (keyboardHeight != Math.max(0, measured)) {
                    pass = false;
                }

                keyboardHeight = Math.max(0, measured);


                // Nothing is adjusted until showKeyboard has set start, and only once per changed,
                // nonzero measurement.
                if (measured != 0 && !pass && start) {
                    if (keyboardHeight < 0)
                        keyboardHeight = 0;
                    final ImageView machine = (ImageView) findViewById(R.id.kemo_imageViewTypeWritter);
                    final ScrollView scroll = (ScrollView) findViewById(R.id.kemo_scrollView);

                    // Tapping the typewriter reopens the keyboard; this is only reachable after
                    // start is true, so editText already exists.
                    machine.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showKeyboard();
                        }
                    });

                    // OnLayoutChangeListener is only available from API 11, so older devices skip
                    // the scroll-margin updates it makes.
                    if (Build.VERSION.SDK_INT >= 11) {
                        // Without this removal every changed keyboard height would stack another
                        // listener on the typewriter.
                        if (machineLayoutListener != null) {
                            machine.removeOnLayoutChangeListener(machineLayoutListener);
                        }
                        machineLayoutListener = new View.OnLayoutChangeListener() {
                            @Override
                            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                //layout of typewritter is equal to old typewritter's layout
                                if (top == oldTop && !changeView) {

                                    // The first layout with an unchanged top applies the margin; a
                                    // later layout with a moved top reapplies it, scrolls to the
                                    // bottom and refocuses the hidden field.
                                    changeView = true;

                                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scroll.getLayoutParams();
                                    // Example: keyboardHeight 600, machinePartHeight 400 (35% is
                                    // 140) and activityHeight 1600 (5% is 80) give a bottom margin
                                    // of 820.
                                    params.bottomMargin = (int) (keyboardHeight + machinePartHeight * 35 / 100 + activityHeight * 5.0F / 100.0F);
                                    scroll.setLayoutParams(params);
                                }
                                //layout of typewritter is not equal to old typewritter's layout
                                else if (top != oldTop && changeView) {
                                    changeView = false;

                                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scroll.getLayoutParams();
                                    params.bottomMargin = (int) (keyboardHeight + machinePartHeight * 35 / 100 + activityHeight * 5.0F / 100.0F);
                                    scroll.setLayoutParams(params);
                                    scroll.fullScroll(View.FOCUS_DOWN);

                                    if (editText != null){
                                        editText.requestFocus();
                                    }
                                }
                            }
                        };
                        machine.addOnLayoutChangeListener(machineLayoutListener);
                    }

                    Bitmap bitmap = BitmapFactory.decodeResource(JeuxKemoActivity.this.getResources(), R.drawable.kemo_typewritter);
                    // Example: a 500-pixel-wide bitmap on a 1000-pixel activity gives ratio 2, so
                    // a 300-pixel-tall bitmap yields machinePartHeight 600.
                    float ratio = activityWidth / bitmap.getWidth();
                    machinePartHeight = bitmap.getHeight() * ratio;

                    layoutBuilder.setMarginBottom(keyboardHeight);
                    layoutBuilder.set(machine);

                    //max paper is the activity height less the keyboard and the visible part of the typewritter, plus 100.
                    maxPaper = (float) activityHeight - (keyboardHeight + machinePartHeight * 35 / 100 - 100);

                    // Height for currentLine + 1 rows plus one cell; with currentLine 0,
                    // letterSize 67 and space 5 it is 72 + 67 = 139. Bitmap.createBitmap throws
                    // IllegalArgumentException if the crop exceeds the bitmap, hence this check.
                    if (bitmapPaper.getHeight() >= (((currentLine + 1) * (letterSize + space)) + (letterSize))) {
                        // Crop the paper to the height of the lines shown so far.
                        Bitmap bitmapPaperAux = Bitmap.createBitmap(bitmapPaper, 0, 0, (int) activityWidth * 88 / 100, (int) (((currentLine + 1) * (letterSize + space)) + (letterSize)));

                        BitmapDrawable bD = new BitmapDrawable(getResources(), bitmapPaperAux);

                        // Top padding is 2% and bottom padding 4% of the width, so the first and
                        // last rows sit inside the paper edges.
                        scroll.setPadding(0, (int) (activityWidth * 2 / 100), 0, (int) (activityWidth * 4 / 100));

                        U.setBackground(scroll, bD);

                        layoutBuilder.setSize((activityWidth * 88 / 100), (((currentLine + 1) * (letterSize + space)) + (letterSize)));
                        layoutBuilder.addLayoutGravity(Gravity.CENTER_HORIZONTAL);
                        layoutBuilder.setMarginBottom(keyboardHeight + machinePartHeight * 35 / 100 + activityHeight * 5.0F / 100.0F);
                        layoutBuilder.set(scroll);
                    }
                    // Marks this keyboard height as handled until the next measurement differs.
                    pass = true;
                }
            }
        });

        // Starts the model's page refresh only after the keyboard listener is registered.
        model.runThread(JeuxModel.CALL_REFRESH_PAGE);
    }

    /**
     * Grows the paper to fit one more row, then appends a row of WORD_SIZE empty cells. Positions
     * known from resOfPreviousLine are filled in pink, and the unbroken run of known letters at
     * the start is appended to userWord, so typing continues after it.
     */
    private void addLine() {

        final ScrollView scroll = (ScrollView) findViewById(R.id.kemo_scrollView);
        V layoutBuilder = new V();

        // The paper grows only while the new height stays under maxPaper and inside the paper
        // bitmap; otherwise it keeps its size and the new row scrolls.
        if ((((currentLine + 1) * (letterSize + space)) + (letterSize) < maxPaper) && (bitmapPaper.getHeight() >= (currentLine + 1) * (letterSize + space) + (letterSize))) {
            // Crop the paper to the height of the lines shown so far.
            Bitmap bitmapPaperAux = Bitmap.createBitmap(bitmapPaper, 0, 0, (int) activityWidth * 88 / 100, (int) (((currentLine + 1) * (letterSize + space)) + letterSize));

            BitmapDrawable bD = new BitmapDrawable(this.getResources(), bitmapPaperAux);

            U.setBackground(scroll, bD);

            scroll.setPadding(0, (int) (activityWidth * 2 / 100), 0, (int) (activityWidth * 4 / 100));


            layoutBuilder.setSize(activityWidth * 88 / 100, ((currentLine + 1) * (letterSize + space)) + (letterSize));
            layoutBuilder.addLayoutGravity(Gravity.CENTER_HORIZONTAL);
            layoutBuilder.setMarginBottom(keyboardHeight + machinePartHeight * 35 / 100 + (activityHeight * 4.0F / 100.0F));
            layoutBuilder.set(scroll);
        }

        LinearLayout linearLayoutContainer = (LinearLayout)findViewById(R.id.kemo_linearLayoutContainer);

        LinearLayout ligne = new LinearLayout(this);
        ligne.setGravity(Gravity.CENTER_HORIZONTAL);

        ArrayList<TextView> arrayTextView = new ArrayList<TextView>();

        // Becomes false at the first unknown position, so only known letters before any gap join
        // userWord. With known letters A, null, C, userWord gets "A" while the third cell still
        // shows C in pink.
        Boolean previousFind = true;

        for (int j = 0; j < WORD_SIZE; ++j) {
            TextView textView = new TextView(this);

            // Cells are letterSize squares with a space gap on the left and bottom, matching the
            // width split made in onCreate.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) letterSize, (int) letterSize);
            params.setMargins((int) space, 0, 0, (int) space);
            textView.setLayoutParams(params);

            textView.setGravity(Gravity.CENTER);
            // Text size is 3% of the activity width in pixels, independent of screen density.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (activityWidth * 3 / 100));
            textView.setTextColor(Color.BLACK);
            textView.setBackgroundResource(R.drawable.kemo_bulle_clear);

            if (resOfPreviousLine[j] != null) {

                textView.setBackgroundResource(R.drawable.kemo_bulle_pink);

                textView.setText(resOfPreviousLine[j]);

                if (previousFind) {
                    userWord.setText(userWord.getText().toString().concat(resOfPreviousLine[j]));
                }
            } else {
                previousFind = false;
            }

            arrayTextView.add(textView);

            ligne.addView(textView);
        }
        linearLayoutContainer.addView(ligne);
        grid.add(arrayTextView);

        // Scrolls the new row into view and gives focus back to the hidden field so the keyboard
        // keeps feeding it.
        scroll.fullScroll(View.FOCUS_DOWN);

        if (editText != null){
            editText.requestFocus();
        }
    }

    /**
     * Colours each typed cell of the current row. A letter equal, ignoring case, to the word's
     * letter at that index is pink, counts in nbCorrect and is stored in resOfPreviousLine. A
     * letter present elsewhere in the word is orange, and any other letter is grey.
     */
    private void validateLine() {

        for (int i = 0; i < userWord.getText().toString().length(); i++) {
            String letter = userWord.getText().toString().substring(i, i + 1);

            // The length guard keeps substring within wordTofind if userWord were longer than the
            // word.
            if (i < wordTofind.length() && wordTofind.substring(i, i + 1).toUpperCase().equals(letter.toUpperCase())) { //bon emplacement on passe en rose
                ++nbCorrect;
                grid.get(currentLine).get(i).setBackgroundResource(R.drawable.kemo_bulle_pink);

                resOfPreviousLine[i] = letter.toUpperCase();
            } else if (wordTofind.toUpperCase().contains(letter.toUpperCase())) {                                                 //orange mauvais emplacement
                grid.get(currentLine).get(i).setBackgroundResource(R.drawable.kemo_bulle_orange);
            } else {                                                                                                              //grey, carractère pas présent.
                grid.get(currentLine).get(i).setBackgroundResource(R.drawable.kemo_bulle_grey);
            }
            // A cell whose typed letter equals a letter already known for that position stays
            // pink; the comparison is case-sensitive against the stored uppercase letter.
            if (resOfPreviousLine[i] != null && resOfPreviousLine[i].equals(userWord.getText().toString().substring(i, i + 1))) {
                grid.get(currentLine).get(i).setBackgroundResource(R.drawable.kemo_bulle_pink);
            }
        }
    }

    /**
     * Resets the round from the response: sizes, counter, empty grid, target word and known
     * letters. It then builds the first row and shows the rules popup with its play button.
     */
    public void displayKemo(CustomMap response) {

        MAX_TRIES = response.getInteger("allowedTries");
        WORD_SIZE = response.getInteger("wordSize");
        currentLine = 0;

        TextView textViewLeft = (TextView) findViewById(R.id.kemo_textViewTries);
        textViewLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, (activityWidth * 2.8F / 100.0F));

        textViewLeft.setText(getString(R.string.GAMES_KEMO_TRY_NUMBER, currentLine, MAX_TRIES));

        grid = new ArrayList<ArrayList<TextView>>();
        wordTofind = response.getString("word");
        resOfPreviousLine = new String[WORD_SIZE];
        // The first letter is always revealed; an empty word makes substring throw
        // StringIndexOutOfBoundsException.
        resOfPreviousLine[0] = wordTofind.substring(0, 1).toUpperCase();

        for (int i = 1; i < WORD_SIZE; i++) {
            resOfPreviousLine[i] = null;
        }

        // The first row is built here, so its prefilled first letter is already in userWord before
        // any key is pressed.
        addLine();

        // winningInfos must be read before displayPopup, which joins its entries into the popup
        // text.
        winningInfos = response.getMap("winningInfos").getArray("array");

        displayPopup(true, false);

        EventEasterNew.getInstance(this).setEggAtPosition(masterView, 24, 0F, 0F, 0F, 0F, 1);
    }

    /**
     * Called by the watcher after each change to userWord. Up to WORD_SIZE letters, it redraws the
     * current row with typed letters uppercased and the rest blank. Once the row is full, it
     * scores the row, opens the next one and checks for a win or the last try.
     */
    private void verifyWord() {
        if (userWord.getText().toString().length() <= WORD_SIZE) {
            for (int i = 0; i < WORD_SIZE; ++i) {

                if (i < userWord.getText().toString().length()) {
                    grid.get(currentLine).get(i).setText(userWord.getText().toString().substring(i, i + 1).toUpperCase());
                } else {
                    grid.get(currentLine).get(i).setText("");
                }

                // While typing, cells matching a known letter stay pink and the rest are reset to
                // clear; the other colours come only from validateLine.
                if (resOfPreviousLine[i] != null && resOfPreviousLine[i].equals(grid.get(currentLine).get(i).getText().toString())) {
                    grid.get(currentLine).get(i).setBackgroundResource(R.drawable.kemo_bulle_pink);
                } else {
                    grid.get(currentLine).get(i).setBackgroundResource(R.drawable.kemo_bulle_clear);
                }
            }

            if (userWord.getText().toString().length() == WORD_SIZE) {

                // Removes any callback pending on the handler field before the row is closed.
                if (handler != null) {
                    handler.removeCallbacks(runnable);
                }
                // nbCorrect is reset here because validateLine only increments it.
                nbCorrect = 0;
                validateLine();
                // userWord is cleared before addLine so the next row starts from the known leading
                // letters alone.
                userWord.setText("");
                currentLine++;
                addLine();

                TextView textViewLeft = (TextView) findViewById(R.id.kemo_textViewTries);
                textViewLeft.setText(getString(R.string.GAMES_KEMO_TRY_NUMBER, currentLine, MAX_TRIES));

                // All positions matched means a win. Solving on the third row sends params
                // "{'value':true},{'value':'3'}"; the keyboard is hidden and the return skips the
                // scroll below.
                if (nbCorrect.equals(WORD_SIZE)) {
                    ((JeuxModel) model).params = "{'value':true},{'value':'" + currentLine + "'}";

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(activityView.getApplicationWindowToken(), 0);
                    model.runThread(JeuxModel.CALL_VALIDATE);
                    return;
                } else if (currentLine.equals(MAX_TRIES)) {
                    ((JeuxModel) model).params = "{'value':false},{'value':'" + currentLine + "'}";

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(activityView.getApplicationWindowToken(), 0);
                    model.runThread(JeuxModel.CALL_VALIDATE);
                    return;
                }
            }


            final ScrollView scroll = (ScrollView) findViewById(R.id.kemo_scrollView);

            // The 100 ms delay runs the scroll and refocus after the current text change has been
            // handled.
            Handler handler = new Handler();

            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    scroll.fullScroll(View.FOCUS_DOWN);
                    editText.requestFocus();
                }
            }, 100);
        }
    }

    /**
     * Builds the rules popup: the winningInfos lines, how-to-play text, a three-colour legend and,
     * when showButton is true, a play button. The new CustomPopup replaces this.popup, which the
     * play button later closes.
     */
    private void displayPopup(Boolean showButton, Boolean showCloseButton) {

        V layoutBuilder = new V();

        RelativeLayout popup = new RelativeLayout(this);

        LinearLayout linearVertical = new LinearLayout(this);
        linearVertical.setOrientation(LinearLayout.VERTICAL);
        linearVertical.setGravity(Gravity.CENTER_HORIZONTAL);

        layoutBuilder.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutBuilder.setMarginTop(((int) activityWidth) * 4 / 100);
        layoutBuilder.set(linearVertical, RelativeLayout.class);

        TextView textPopup1 = new TextView(this);
        textPopup1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (activityWidth * 2.8F / 100.0F));
        textPopup1.setTextColor(U.getColor(this, R.color.brown));
        textPopup1.setGravity(Gravity.CENTER_HORIZONTAL);

        layoutBuilder.setSize(((int) activityWidth) * 60 / 100, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutBuilder.setMargin(0, ((int) activityWidth) * 6 / 100, 0, 0);
        layoutBuilder.set(textPopup1, LinearLayout.class);

        String texte = "";

        // Each entry is followed by ".\n", so two entries produce "a.\nb.\n".
        for (Object text : winningInfos) {
            texte += text.toString() + ".\n";
        }

        textPopup1.setText(texte);

        TextView textPopup2 = new TextView(this);
        textPopup2.setText(getString(R.string.GAMES_KEMO_POPUP_HOW_TO_PLAY));
        textPopup2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (activityWidth * 2.8F / 100.0F));
        textPopup2.setTextColor(U.getColor(this, R.color.brown));
        textPopup2.setGravity(Gravity.CENTER_HORIZONTAL);

        layoutBuilder.setSize(((int) activityWidth) * 60 / 100, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutBuilder.setMargin(0, ((int) activityWidth) / 100, 0, 0);
        layoutBuilder.set(textPopup2, LinearLayout.class);

        int padding = (int) (activityWidth * 1 / 100);

        LinearLayout linearPions = new LinearLayout(this);
        linearPions.setOrientation(LinearLayout.VERTICAL);
        linearPions.setBackgroundResource(R.drawable.ui_background_white_border_brown);
        linearPions.setPadding(padding, padding, padding, padding);

        layoutBuilder.setSize(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutBuilder.setMargin(padding * 2, padding * 2, padding * 2, padding * 2);
        layoutBuilder.addLayoutGravity(Gravity.CENTER_HORIZONTAL);
        layoutBuilder.set(linearPions, LinearLayout.class);

        // Three legend rows pair pink, orange and grey with the good, misplaced and missing letter
        // strings, matching validateLine's colours.
        for (int i = 0; i < 3; i++) {
            LinearLayout linearPion = new LinearLayout(this);
            linearPion.setOrientation(LinearLayout.HORIZONTAL);

            ImageView pion = new ImageView(this);
            if (i == 0) {
                pion.setImageResource(R.drawable.kemo_bulle_pink);
            } else if (i == 1) {
                pion.setImageResource(R.drawable.kemo_bulle_orange);
            } else {
                pion.setImageResource(R.drawable.kemo_bulle_grey);
            }

            layoutBuilder.setSize(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutBuilder.addLayoutGravity(Gravity.CENTER_VERTICAL);
            layoutBuilder.set(pion, LinearLayout.class);

            TextView text = new TextView(this);
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (activityWidth * 2.8F / 100.0F));
            text.setTextColor(U.getColor(this, R.color.purple));
            if (i == 0) {
                text.setText(R.string.GAMES_KEMO_POPUP_GOOD_LETTER);
            } else if (i == 1) {
                text.setText(R.string.GAMES_KEMO_POPUP_BAD_LETTER);
            } else {
                text.setText(R.string.GAMES_KEMO_POPUP_MISSING_LETTER);
            }

            layoutBuilder.setSize(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutBuilder.addLayoutGravity(Gravity.CENTER_VERTICAL);
            layoutBuilder.set(text, LinearLayout.class);

            linearPion.addView(pion);
            linearPion.addView(text);

            linearPions.addView(linearPion);
        }

        TextView button = new TextView(this);

        if (showButton) {

            // padding is reused at 2% of the width for the button; the legend box already took the
            // 1% value.
            padding = (int) activityWidth * 2 / 100;

            button.setText(getString(R.string.JOUER));
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, (activityWidth * 3.2F / 100.0F));
            button.setTextColor(Color.WHITE);
            button.setBackgroundResource(R.drawable.ui_button_bg);
            button.setPadding(padding, padding, padding, padding);
            button.setGravity(Gravity.CENTER);

            layoutBuilder.setSize(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutBuilder.addLayoutGravity(Gravity.CENTER_HORIZONTAL);
            layoutBuilder.setMargin(padding);
            layoutBuilder.set(button, LinearLayout.class);

            buttonEffect(button);

            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Closes the popup, then after 100 ms creates the hidden input field on the
                    // first press and opens the keyboard on every press.
                    JeuxKemoActivity.this.popup.closePopup();

                    U.postAction(new Runnable() {
                        @Override
                        public void run() {
                            if (editText == null) {

                                textWatcher = new TextWatcher() {

                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    }

                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                    }

                                    public void afterTextChanged(Editable s) {
                                        // A longer field text appends only its last character to
                                        // userWord, so adding "c" to "ab" appends "c". A shorter
                                        // text drops userWord's last letter, prefilled letters
                                        // included. verifyWord runs after either change.
                                        if (s.toString().length() > nbWordInEditText && s.toString().length() > 0) {
                                            if (userWord.getText().toString().length() <= WORD_SIZE) {
                                                String string = s.toString().substring(s.toString().length() - 1);
                                                userWord.setText(userWord.getText().toString().concat(string));
                                            }
                                            verifyWord();
                                        } else if (userWord.getText().length() > 0) {
                                            userWord.setText(userWord.getText().toString().substring(0, userWord.getText().toString().length() - 1));
                                            verifyWord();
                                        }

                                        // Stored after every change so the next comparison is
                                        // against this length.
                                        nbWordInEditText = s.toString().length();
                                    }
                                };

                                // Hidden 1x1 field that receives the soft keyboard input.
                                editText = new EditText(JeuxKemoActivity.this);
                                editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                                editText.addTextChangedListener(textWatcher);
                                editText.requestFocus();
                                editText.setImeOptions(268959744);
                                // The field is attached to the activity view at 1x1 pixel, so it
                                // takes keyboard input while the letter cells show what was typed.
                                activityView.addView(editText);

                                V editLayoutBuilder = new V();
                                editLayoutBuilder.setSize(1, 1);
                                editLayoutBuilder.set(editText, RelativeLayout.class);
                            }

                            // showKeyboard needs editText, which the block above guarantees
                            // exists.
                            showKeyboard();
                        }
                    }, 100);
                }
            });
        }

        popup.addView(linearVertical);

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(popup);


        linearVertical.addView(textPopup1);
        linearVertical.addView(textPopup2);
        linearVertical.addView(linearPions);
        if (showButton) {
            linearVertical.addView(button);
        }

        this.popup = new CustomPopup(this, null, null);

        this.popup.addComplexView(scrollView);
        this.popup.setShowClose(showCloseButton);
        this.popup.show();

    }

    @Override
    protected void onDestroy() {
        // The watcher is detached before the references are dropped so no text event reaches this
        // activity after destruction.
        if (editText != null) {

            if (textWatcher != null) {
                editText.removeTextChangedListener(textWatcher);
            }
        }
        textWatcher = null;
        editText = null;
        super.onDestroy();
    }

    private void showKeyboard() {
        // Setting start lets the global layout listener begin adjusting the layout; editText must
        // already exist, since it is focused right away.
        start = true;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        editText.requestFocus();
        activityView.setFocusable(true);
        activityView.setFocusableInTouchMode(true);
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // The superclass runs first, then only the hard keyboard state is logged; the layout is
        // not rebuilt here.
        super.onConfigurationChanged(newConfig);
        U.log(newConfig.hardKeyboardHidden + " 2 1");
    }
}
