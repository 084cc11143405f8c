/*
 * Runs a Sudoku screen: it builds a 9x9 grid of cell views, generates a solved board, blanks most
 * cells into a puzzle, lets the player fill the blanks through a one-digit editor per cell, and
 * sends the start and end grids for validation. displaySudoku builds the cell views and opens a
 * start popup, whose play button calls play to fill matrix and matrixBegin and write the clues
 * into the cells. matrix, matrixBegin and matrixTextView are all indexed [row][column] and are
 * shared by the cell listeners, play and onValidAction. play must follow displaySudoku because it
 * writes into the cell views.
 */
package lanvavel.mabimbo.android.old.activities.jeux.sudoku;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.old.activities.jeux.JeuxModel;
import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.CustomPopup;
import lanvavel.mabimbo.android.old.lib.CustomToast;
import lanvavel.mabimbo.android.old.lib.U;
import lanvavel.mabimbo.android.old.lib.V;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;
import lanvavel.mabimbo.android.old.lib.event.EventEasterNew;

import java.util.ArrayList;
import java.util.Random;

public class JeuxSudokuActivity extends CustomFragmentActivity {

    /**
     * Row and column of the cell whose editor was opened last by a tap on its text; the key
     * listener writes typed digits to this position of matrix.
     */
    public int xSelected;
    public int ySelected;
    public Boolean gameIsStarted = false;
    /**
     * Current board as 9 rows of 9 values, where 0 marks an empty cell; it stays null until play
     * runs.
     */
    public ArrayList<ArrayList<Integer>> matrix;
    /**
     * Cell whose EditText is currently shown, or null; tapping another cell closes it and puts its
     * text back into its TextView.
     */
    private RelativeLayout lastCaseGame;
    /**
     * Snapshot of matrix taken right after the clues are chosen; a non-zero entry marks a given
     * cell that the click listener never opens for editing.
     */
    public ArrayList<ArrayList<Integer>> matrixBegin;
    /**
     * Cell containers in [row][column] order; each holds its TextView at child 0 and its EditText
     * at child 1, and code throughout reads them by those indexes.
     */
    public ArrayList<ArrayList<RelativeLayout>> matrixTextView;
    public static int size;


    /**
     * Sets the model and layout before launch; then, only if the session check passes, it reads
     * the game tag from the "game" intent extra, which must hold an integer string, and starts the
     * model's refresh call.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.model = new JeuxModel(this);
        this.layout = R.layout.sudoku;
        this.launch(true);


        if (this.checkSession()) {

            this.addHistoryNull();

            ((JeuxModel) this.model).gameTag = Integer.parseInt(this.getIntent().getStringExtra("game"));
            this.showValidButton();
            // Keeps the keyboard hidden on entry; it is requested only when an empty cell is
            // tapped.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            this.model.runThread(JeuxModel.CALL_REFRESH_PAGE);
        }
    }

    /**
     * Reads the grid when the valid button is used and starts validation only when every cell
     * holds a value.
     */
    @Override
    public void onValidAction(View view) {
        // Validation needs both the cell views from displaySudoku and the board from play; before
        // the play button is pressed matrix is still null and nothing happens.
        if (matrixTextView == null || matrix == null)
            return;
        Boolean incomplete = false;
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                // A digit shown in a cell's TextView but missing from matrix, such as one
                // committed when another cell was tapped, is copied into matrix before the
                // emptiness check.
                CharSequence strCase = ((TextView) matrixTextView.get(i).get(j).getChildAt(0)).getText();
                if (matrix.get(i).get(j) == 0 && strCase.length() > 0 && U.isInteger(strCase.toString()))
                    matrix.get(i).set(j, Integer.parseInt(((TextView) matrixTextView.get(i).get(j).getChildAt(0)).getText().toString()));
                // A cell that is still 0 after the copy marks the grid incomplete; the toast is
                // shown and the rest of that row is skipped.
                if (matrix.get(i).get(j) == 0) {
                    CustomToast.show(this, getString(R.string.GAMES_SUDOKU_UNCOMPLETED), false);
                    incomplete = true;
                    break;
                }
            }
        }

        // Both grids are flattened to 81-digit strings and stored as two single-quoted objects,
        // start grid first; the start grid always holds 45 zeros, one per blank.
        if (!incomplete) {
            String atTheBeginning = this.convertGridToString(this.matrixBegin);
            String atTheEnd = this.convertGridToString(this.matrix);

            ((JeuxModel) this.model).params =
                    "{'value':'" + atTheBeginning + "'}," +
                            "{'value':'" + atTheEnd + "'}";

            this.model.runThread(JeuxModel.CALL_VALIDATE);
        }
    }

    /**
     * Builds the grid views from scratch: a centered black container holding nine horizontal rows
     * of nine square cells, each cell pairing a display TextView with a hidden one-digit EditText.
     * The response argument is not read. The method ends by opening the start popup.
     */
    public void displaySudoku(CustomMap response) {
        RelativeLayout backgroundPink = (RelativeLayout) this.findViewById(R.id.sudoku_pinkBackground);
        LinearLayout backgroundBlack = (LinearLayout) this.findViewById(R.id.sudoku_blackBackground);

        V layoutBuilder = new V();

        // La grande grille
        layoutBuilder.setSize(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutBuilder.set(backgroundPink);

        layoutBuilder.setSize(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutBuilder.addLayoutGravity(Gravity.CENTER_HORIZONTAL);
        layoutBuilder.addLayoutGravity(Gravity.CENTER_VERTICAL);

        // The grid container is inset by 5% of the screen width and centered both ways.
        layoutBuilder.setMargin(this.activityWidth * 5 / 100);
        layoutBuilder.set(backgroundBlack);
        // Fin de la grande grille

        // On boucle pour créer les grilles
        this.matrixTextView = new ArrayList<ArrayList<RelativeLayout>>();
        for (int i = 0; i < 9; i++) {
            // On créé une ligne horizontal
            LinearLayout linearHorizontal = new LinearLayout(this);
            linearHorizontal.setOrientation(LinearLayout.HORIZONTAL);

            layoutBuilder.setSize(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            // Rows 0, 3 and 6 start a 3x3 band, so they get a top gap of 1% of the screen width
            // instead of 0.5%; row 8 also gets a 1% bottom gap, so the wider gaps mark the block
            // borders.
            if (i != 0 && i != 3 && i != 6)
                if (i == 8) {
                    layoutBuilder.setMarginBottom(this.activityWidth * 1 / 100);
                    layoutBuilder.setMarginTop(this.activityWidth * 0.5f / 100);
                } else {
                    layoutBuilder.setMarginTop(this.activityWidth * 0.5f / 100);
                }
            else {
                layoutBuilder.setMarginTop(this.activityWidth * 1 / 100);
            }

            layoutBuilder.addLayoutGravity(Gravity.CENTER_HORIZONTAL);

            layoutBuilder.set(linearHorizontal, LinearLayout.class);
            backgroundBlack.addView(linearHorizontal);

            ArrayList<RelativeLayout> matrixAux = new ArrayList<RelativeLayout>();
            // On boucle pour créer la grille au sein de la ligne
            for (int j = 0; j < 9; j++) {

                // Copies of the loop counters so the anonymous listeners capture this cell's own
                // row and column.
                final int finalI = i;
                final int finalJ = j;

                // On créé un RelativeLayout avec un bg blanc
                final RelativeLayout caseGame = new RelativeLayout(this);
                caseGame.setBackgroundColor(Color.WHITE);

                // On créé une view pour la grille (non editable)
                final TextView textView = new TextView(JeuxSudokuActivity.this);
                textView.setBackgroundColor(Color.WHITE);

                textView.setTextColor(U.getColor(JeuxSudokuActivity.this, R.color.pink));
                // Text size is 6% of the screen width in pixels, e.g. 64 px on a 1080 px screen,
                // inside a cell of 8%, which is 86 px.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (((this.activityWidth * 6) / 100)));
                textView.setTypeface(Typeface.DEFAULT_BOLD);
                textView.setGravity(Gravity.CENTER);
                textView.setVisibility(RelativeLayout.VISIBLE);

                // On crée une view pour le EditText qui va être affiché que
                // lors
                // du click
                final EditText editText = new EditText(JeuxSudokuActivity.this);
                editText.setVisibility(RelativeLayout.GONE);

                editText.setBackgroundColor(U.getColor(JeuxSudokuActivity.this, R.color.pinkLight));

                editText.setTextColor(U.getColor(JeuxSudokuActivity.this, R.color.pink));
                editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (((this.activityWidth * 6) / 100)));
                editText.setTypeface(Typeface.DEFAULT_BOLD);
                editText.setGravity(Gravity.CENTER);
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                editText.setCursorVisible(false);
                editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
                // The length filter keeps at most one character in the field.
                int maxLength = 1;
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(maxLength);
                editText.setFilters(FilterArray);
                // Change the value on type (see if condition)
                editText.setOnKeyListener(new View.OnKeyListener() {
                    // Key codes 8 to 16 are KEYCODE_1 to KEYCODE_9. A digit is written to the
                    // TextView, the EditText and matrix by hand, and returning true consumes the
                    // key so the EditText does not insert it a second time.
                    @Override
                    public boolean onKey(View view, int keyCode, KeyEvent event) {
                        // Digits 1 to 9
                        if (keyCode >= 8 && keyCode <= 16 && U.isInteger(Character.toString((char) event.getUnicodeChar()))) {
                            String key = Character.toString((char) event.getUnicodeChar());
                            U.log("Texte afficher : " + event.getCharacters() + " : " + key);
                            textView.setVisibility(RelativeLayout.VISIBLE);
                            textView.setText(key);
                            // Writes to the selected position, which the text click listener set
                            // to this cell when it opened the editor.
                            matrix.get(xSelected).set(ySelected, Integer.parseInt(key));

                            // Focus moves off the editor before it is hidden and the keyboard
                            // closed; lastCaseGame is cleared because no editor is open any more.
                            textView.requestFocus();
                            editText.setVisibility(RelativeLayout.GONE);

                            editText.setText(key);
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                            lastCaseGame = null;
                            return true;
                        } else if (keyCode == 67) {
                            matrix.get(finalI).set(finalJ, 0);
                            textView.setText("");
                            editText.setText("");
                            matrix.get(xSelected).set(ySelected, 0);
                            ((TextView) matrixTextView.get(xSelected).get(ySelected).getChildAt(0)).setText("");
                            ((EditText) matrixTextView.get(xSelected).get(ySelected).getChildAt(1)).setText("");
                            return true;
                        }

                        // Any other key is left to the EditText's own handling.
                        return false;
                    }
                });

                textView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Only cells that were blank at the start of the game open the editor;
                        // taps on given clues take the else branch.
                        if (matrixBegin.get(finalI).get(finalJ) == 0) {
                            textView.setVisibility(RelativeLayout.GONE);
                            editText.setVisibility(RelativeLayout.VISIBLE);
                            // Puts the cursor after any digit already in the field.
                            editText.setSelection(editText.getText().length());

                            // If the previous cell's editor still has focus, its text is copied to
                            // its TextView so the typed value stays visible; matrix is not updated
                            // here, and onValidAction picks the value up later.
                            if (lastCaseGame != null)
                                if (lastCaseGame.getChildAt(1).hasFocus()) {
                                    ((TextView) lastCaseGame.getChildAt(0)).setText(((EditText) lastCaseGame.getChildAt(1)).getText().toString());
                                }

                            xSelected = finalI;
                            ySelected = finalJ;
                            // The previous cell, if any, is switched back to showing its text
                            // before this cell becomes lastCaseGame.
                            if (lastCaseGame == null) {
                                lastCaseGame = caseGame;
                            } else {
                                lastCaseGame.getChildAt(1).setVisibility(EditText.GONE);
                                lastCaseGame.getChildAt(0).setVisibility(RelativeLayout.VISIBLE);
                                lastCaseGame = caseGame;
                            }

                            // Focus is given to the editor first, and then the keyboard is
                            // requested for it.
                            editText.requestFocus();
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                        } else {
                            // Tapping a given clue closes the keyboard and, if an editor is open
                            // and focused, commits its text to its TextView and closes it.
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

                            if (lastCaseGame != null)
                                if (lastCaseGame.getChildAt(1).hasFocus()) {
                                    ((TextView) lastCaseGame.getChildAt(0)).setText(((EditText) lastCaseGame.getChildAt(1)).getText().toString());
                                    lastCaseGame.getChildAt(1).setVisibility(EditText.GONE);
                                    lastCaseGame.getChildAt(0).setVisibility(RelativeLayout.VISIBLE);
                                    lastCaseGame.getChildAt(0).requestFocus();
                                    lastCaseGame = null;
                                }
                        }
                    }
                });

                editText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Tapping the open editor closes it and shows its text in the TextView;
                        // the text is read through matrixTextView, which returns this same
                        // EditText.
                        textView.setVisibility(RelativeLayout.VISIBLE);
                        textView.setText(((EditText) matrixTextView.get(finalI).get(finalJ).getChildAt(1))
                                .getText().toString());
                        editText.setVisibility(RelativeLayout.GONE);

                        lastCaseGame = null;
                        textView.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editText.getApplicationWindowToken(), 0);
                    }
                });

                layoutBuilder.setSize(activityWidth * 8 / 100, activityWidth * 8 / 100);

                // Columns 0, 3 and 6 get a 1% left gap and the others 0.5%, with a 1% right gap
                // after column 8, matching the row gaps; on a 1080 px screen these are 10 px and
                // 5.4 px.
                if (j != 0 && j != 3 && j != 6)
                    if (j == 8) {
                        layoutBuilder.setMarginRight(activityWidth * 1 / 100);
                        layoutBuilder.setMarginLeft(activityWidth * 0.5f / 100);
                    } else {
                        layoutBuilder.setMarginLeft(activityWidth * 0.5f / 100);
                    }
                else {
                    layoutBuilder.setMarginLeft(activityWidth * 1 / 100);
                }

                layoutBuilder.set(caseGame, LinearLayout.class);

                // Both branches give the editor a top padding of 1% of the width, which pushes its
                // digit down inside the cell.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    editText.setPaddingRelative(0, (int) (activityWidth * 1 / 100), 0, 0);
                else
                    editText.setPadding(0, (int) (activityWidth * 1 / 100), 0, 0);


                layoutBuilder.setSize(this.activityWidth * 8 / 100, this.activityWidth * 8 / 100);

                layoutBuilder.set(textView, RelativeLayout.class);
                // The TextView must be added before the EditText, because getChildAt(0) and
                // getChildAt(1) are relied on everywhere.
                caseGame.addView(textView);

                layoutBuilder.setSize(this.activityWidth * 8 / 100, this.activityWidth * 8 / 100);

                layoutBuilder.set(editText, RelativeLayout.class);
                caseGame.addView(editText);

                linearHorizontal.addView(caseGame);
                matrixAux.add(caseGame);
            }
            matrixTextView.add(matrixAux);
        }

        // Opens the start popup once the grid exists; its play button is the only caller of play.
        this.displayPopup(true, false);
        EventEasterNew.getInstance(this).setEggAtPosition((RelativeLayout) this.findViewById(R.id.sudoku_pinkBackground),
                9, 0, 0, Gravity.CENTER);
    }

    /**
     * Starts a new game: it builds a full solution in a fresh matrix, blanks cells, snapshots the
     * result into matrixBegin and writes the clues into the cells' TextViews. matrix must be empty
     * before buildGameBoard, which appends rows, and the snapshot must come after hideTiles so
     * that it records the puzzle and not the solution.
     */
    private void play(){
        this.matrix = new ArrayList<ArrayList<Integer>>();
        buildGameBoard();
        hideTiles();

        this.matrixBegin = new ArrayList<ArrayList<Integer>>();
        for (int i = 0; i < 9; i++) {
            this.matrixBegin.add(new ArrayList<Integer>());
        }

        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                // New lists of the same values, so later edits to matrix leave matrixBegin
                // unchanged.
                this.matrixBegin.get(i).add(this.matrix.get(i).get(j));

                // Blank cells get no text here.
                if (this.matrix.get(i).get(j) != 0)
                    ((TextView) this.matrixTextView.get(i).get(j).getChildAt(0)).setText(String.valueOf(this.matrix.get(i).get(j)));
            }
        }
    }

    /**
     * Flattens a 9x9 grid into 81 characters, one per cell with 0 for blanks, grouped by 3x3
     * block: blocks run down each column of blocks and then across, and each block is read column
     * by column. For example, the first nine characters are cells [0][0], [1][0], [2][0], [0][1],
     * [1][1], [2][1], [0][2], [1][2], [2][2], and the next nine come from the block starting at
     * row 3.
     */
    public String convertGridToString(ArrayList<ArrayList<Integer>> grid){
        String res = "";
        for (int j = 0; j < 9; j += 3)
            for (int i = 0; i < 9; i += 3) {
                for (int j2 = 0; j2 < 3; j2++)
                    for (int i2 = 0; i2 < 3; i2++) {
                        res += grid.get(i + i2).get(j + j2).toString();
                    }
            }
        return res;
    }

    /**
     * Turns the solved matrix into a puzzle by keeping 4 random cells in each 3x3 block and
     * setting the other 5 to 0, for 45 blanks in all. Cell k of a block (0 to 8) sits at row
     * offset k % 3 and column offset k / 3, so k = 5 is row offset 2, column offset 1.
     */
    public void hideTiles() {
        // On parcourt la grille bloc 3x3 par bloc 3x3
        int dev_i = 0;
        for (int i = 0; i < 9; i += 3) {
            for (int j = 0; j < 9; j += 3) {
                // On tire 4 index distincts (0 à 8) : ces cases du bloc
                // resteront visibles
                ArrayList<Integer> hideList = new ArrayList<Integer>();
                // Draws until 4 distinct indexes are held; repeated draws are ignored, so the loop
                // can take more than 4 draws.
                while (hideList.size() < 4) {
                    Random random = new Random();
                    // 0 à 8 inclus
                    Integer rand = random.nextInt(9);
                    // Pas de doublon
                    if (!hideList.contains(rand))
                        hideList.add(rand);
                }

                // Parcourt les 3x3 cases du bloc
                for (int i2 = 0; i2 < 3; i2++) {
                    for (int j2 = 0; j2 < 3; j2++) {
                        // Les cases non tirées sont vidées
                        if (!hideList.contains(j2 * 3 + i2)) {
                            // On la remplace par 0
                            this.matrix.get(i + i2).set(j + j2, 0);
                            dev_i++;
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills matrix with a solved grid and then shuffles it. Each row r is 1 to 9 shifted left by
     * 3r + r / 3 modulo 9, so rows 0 to 8 start at 1, 4, 7, 2, 5, 8, 3, 6, 9, and every row,
     * column and block holds each digit once. Swapping two rows inside a band of three, or two
     * columns inside a stack of three, keeps that property; each band and each stack gets three
     * such swaps.
     */
    public void buildGameBoard() {
        // Créé les lignes
        for (int rowCounter = 0; rowCounter < 9; rowCounter++) {
            ArrayList<Integer> matrix2 = new ArrayList<Integer>();
            // Remplit chaque ligne
            for (int colCounter = 0; colCounter < 9; colCounter++) {
                // Example: row 4, column 0 gives 1 + 12 + 1 = 14, which the modulo reduces to 5; a
                // result of 18 or 27 reduces to 0 and becomes 9, so every value ends in 1 to 9.
                Integer number = colCounter + 1 + rowCounter * 3 + ((int) Math.floor(rowCounter / 3)) % 3;
                if (number > 9)
                    number = number % 9;
                if (number == 0)
                    number = 9;
                matrix2.add(number);
            }
            this.matrix.add(matrix2);
        }
        // Mélange les lignes
        for (int no = 0; no < 9; no += 3) {
            // no is the first row of the band; two offsets from 0 to 2 are drawn and shifted into
            // it, e.g. offsets 0 and 2 in the band at 3 swap rows 3 and 5.
            for (int no2 = 0; no2 < 3; no2++) {
                Random random = new Random();
                // 0 à 2 inclus
                Integer rand = random.nextInt(3);
                Integer row1 = (int) Math.floor(rand);
                random = new Random();
                // 0 à 2 inclus
                rand = random.nextInt(3);
                Integer row2 = (int) Math.floor(rand);
                // Redraws until the two offsets differ.
                while (row1.equals(row2)) {
                    random = new Random();
                    // 0 à 2 inclus
                    rand = random.nextInt(3);
                    row2 = (int) Math.floor(rand);
                }
                // Décale l'index dans le bloc de 3
                row1 += no;
                row2 += no;
                // Whole row lists are swapped by reference.
                ArrayList<Integer> tmpMatrix = this.matrix.get(row1);
                this.matrix.set(row1, this.matrix.get(row2));
                this.matrix.set(row2, tmpMatrix);
            }
        }

        // Mélange les colonnes
        for (int no = 0; no < 9; no += 3) {
            // Same scheme for columns within each stack of three.
            for (int no2 = 0; no2 < 3; no2++) {
                Random random = new Random();
                // 0 à 2 inclus
                Integer rand = random.nextInt(3);
                Integer col1 = (int) Math.floor(rand);
                random = new Random();
                // 0 à 2 inclus
                rand = random.nextInt(3);
                Integer col2 = (int) Math.floor(rand);
                while (col1.equals(col2)) {
                    random = new Random();
                    // 0 à 2 inclus
                    rand = random.nextInt(3);
                    col2 = (int) Math.floor(rand);
                }
                // Décale l'index dans le bloc de 3
                col1 += no;
                col2 += no;
                // A column swap exchanges the two values in every row.
                for (int no3 = 0; no3 < this.matrix.size(); no3++) {
                    Integer tmp_matrix = this.matrix.get(no3).get(col1);
                    this.matrix.get(no3).set(col1, this.matrix.get(no3).get(col2));
                    this.matrix.get(no3).set(col2, tmp_matrix);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys go to the superclass. Back stops the model's running thread, if there is
        // one, before leaving. Any other key returns false without reaching the superclass.
        boolean consume = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                consume = super.onKeyDown(keyCode, event);
                break;
            case KeyEvent.KEYCODE_BACK:
                if (this.model.getCurrentThread() != null)
                    this.model.getCurrentThread().setShouldStop(true);
                this.goBack();
                break;
            default:
                consume = false;
                break;
        }

        return consume;
    }


    /**
     * Replaces any open popup with the start popup: an achievement text, an optional play button
     * and three images, wrapped in a CustomPopup. showButton adds the play button, which starts a
     * game and then closes the popup; showCloseButton sets whether the popup shows its close
     * control.
     */
    private void displayPopup(Boolean showButton, Boolean showCloseButton) {
        if (this.popup != null)
            this.popup.closePopup();

        // Génère le layout
        V layoutBuilder = new V();

        RelativeLayout popup = new RelativeLayout(this);
        LinearLayout linearVertical = new LinearLayout(this);
        linearVertical.setOrientation(LinearLayout.VERTICAL);
        linearVertical.setGravity(Gravity.CENTER_HORIZONTAL);

        layoutBuilder.setHeight(LayoutParams.WRAP_CONTENT);
        layoutBuilder.setMarginTop((int) this.activityWidth * 4 / 100);
        layoutBuilder.set(linearVertical, RelativeLayout.class);

        TextView textPopup = new TextView(this);
        textPopup.setText(this.getString(R.string.GAMES_SUDOKU_ACHIEVEMENT));
        textPopup.setTextSize(TypedValue.COMPLEX_UNIT_PX, (((this.activityWidth * 3.2f) / 100)));
        textPopup.setTextColor(U.getColor(this, R.color.pink));
        textPopup.setGravity(Gravity.CENTER_HORIZONTAL);

        // Sizes are percentages of the screen width, e.g. the text block is 60%, which is 648 px
        // on a 1080 px screen.
        layoutBuilder.setSize((int) this.activityWidth * 60 / 100, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutBuilder.setMargin(0, (int) this.activityWidth * 6 / 100, 0, (int) this.activityWidth * 6 / 100);
        layoutBuilder.set(textPopup, LinearLayout.class);

        this.destinationManager.setTextColorWhite(textPopup);


        ImageView imageNumber = new ImageView(this);
        imageNumber.setImageResource(R.drawable.sudoku_popup_number_top_left);

        layoutBuilder.addLayoutGravity(Gravity.LEFT);
        layoutBuilder.addLayoutGravity(Gravity.TOP);

        layoutBuilder.setSize((int) this.activityWidth * 12 / 100, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutBuilder.setMargin((int) this.activityWidth * 2 / 100, 0, 0, 0);

        layoutBuilder.set(imageNumber, RelativeLayout.class);


        ImageView imagePen = new ImageView(this);
        imagePen.setImageResource(R.drawable.sudoku_popup_number_pen);

        layoutBuilder.addLayoutGravity(Gravity.RIGHT);

        layoutBuilder.setSize((int) this.activityWidth * 18 / 100, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutBuilder.setMargin(0, (int) this.activityWidth * 25 / 100, (int) this.activityWidth * 2 / 100, 0);

        layoutBuilder.set(imagePen, RelativeLayout.class);


        ImageView imageHearts = new ImageView(this);
        imageHearts.setImageResource(R.drawable.rts_popup_img_hearts);

        layoutBuilder.addLayoutGravity(Gravity.RIGHT);

        layoutBuilder.setSize((int) this.activityWidth * 10 / 100, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutBuilder.setMargin(0, (int) this.activityWidth * 4 / 100, (int) this.activityWidth * 2 / 100, 0);

        layoutBuilder.set(imageHearts, RelativeLayout.class);


        TextView button = new TextView(this);
        if (showButton) {
            int padding = (int) this.activityWidth * 2 / 100;

            button.setText(this.getString(R.string.JOUER));
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, (((this.activityWidth * 3.5f) / 100)));
            button.setTextColor(Color.WHITE);
            button.setBackgroundResource(R.drawable.ui_button_bg);
            button.setPadding(padding, padding, padding, padding);
            button.setGravity(Gravity.CENTER);

            layoutBuilder.setSize(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutBuilder.addLayoutGravity(Gravity.CENTER_HORIZONTAL);
            layoutBuilder.setMargin(padding);
            layoutBuilder.set(button, LinearLayout.class);

            this.buttonEffect(button);

            // The button starts the game first and then closes this popup.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    play();
                    JeuxSudokuActivity.this.popup.closePopup();
                }
            });
        }

        // Assemblage
        popup.addView(imageNumber);
        popup.addView(imageHearts);
        popup.addView(imagePen);

        // The text column is added after the images, so the RelativeLayout draws it above them.
        popup.addView(linearVertical);

        linearVertical.addView(textPopup);
        if (showButton)
            linearVertical.addView(button);


        // The new popup is kept in the field so that the next call can close it first.
        this.popup = new CustomPopup(this, null, null);
        this.popup.addComplexView(popup);
        this.popup.setShowClose(showCloseButton);
        this.popup.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        gameIsStarted = false;
    }
}
