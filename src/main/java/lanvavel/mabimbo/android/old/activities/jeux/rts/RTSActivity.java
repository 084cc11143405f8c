/*
 * Runs a timed memory game of matching pairs of cards. displayRTS picks 8 distinct images from 1
 * to 18, lays them out twice in shuffled order in a 4x4 GridView, and opens a how-to-play popup.
 * The popup's Play button calls play(), which sets gameIsStarted and starts a one-second timer
 * that keeps timeElapse up to date. MyAdapter reads idGrid and imageSize for each cell and handles
 * taps: a match is kept face up, and a mismatch is covered again after one second. When the eighth
 * pair is found, the elapsed time is compared with the response's timeout, which either shows a
 * losing message or runs validation.
 */
package lanvavel.mabimbo.android.old.activities.jeux.rts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.old.activities.jeux.JeuxModel;
import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.CustomPopup;
import lanvavel.mabimbo.android.old.lib.U;
import lanvavel.mabimbo.android.old.lib.V;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;
import lanvavel.mabimbo.android.old.lib.view.CustomAdapter;

import java.util.ArrayList;
import java.util.Random;

public class RTSActivity extends CustomFragmentActivity {


    /**
     * Side length in pixels of one card, set in displayRTS and reused by the adapter for every
     * cell.
     */
    private float imageSize;
    GridView gridView;
    /**
     * Image numbers of the 16 cells in display order, each present exactly twice; the adapter
     * reads it for count, item lookup and matching, so it must be filled before the adapter is
     * set.
     */
    public ArrayList<Integer> idGrid;
    /**
     * Allowed play time in seconds; it is multiplied by 1000 before being compared with
     * timeElapse, which is in milliseconds.
     */
    public Integer timeOut;
    public CountDownTimer countDown;
    /**
     * Card taps are ignored until play() sets this to true.
     */
    public Boolean gameIsStarted = false;
    /**
     * Milliseconds since play() started, refreshed once per tick, so it can trail real elapsed
     * time by up to a second.
     */
    public long timeElapse;
    private final int COUNT_LINE = 4;


    @Override
    protected void resume() {
        model = new JeuxModel(this);
        layout = R.layout.rts;
        launch(true, false);

        if(checkSession()){
            addHistoryNull();
            ((JeuxModel) model).gameTag = Integer.parseInt(getIntent().getStringExtra("game"));
            model.runThread(JeuxModel.CALL_REFRESH_PAGE);
        }
    }


    /*
        Afficher un jeux RTS
     */
    public void displayRTS(CustomMap response){


        // Example: activityHeight 1000 gives 800 / 4 = 200 px per card, so the 4x4 grid fills 80%
        // of the screen height.
        imageSize = (activityHeight * 80f / 100) / 4;

        gridView = (GridView) findViewById(R.id.rts_gridview);

        timeOut = response.getInteger("timeout");

        ArrayList<Integer> idGridAux = new ArrayList<Integer>();
        idGrid = new ArrayList<Integer>();

        //On tire 9 images distinctes au hasard
        ArrayList<Integer> pictureGame = new ArrayList<Integer>();
        int i = 0;
        while(i < 9){
            // Math.random() lies in [0, 1), so this yields 1 to 18 inclusive.
            int random = (int) (Math.random() * 18 + 1);
            boolean inArray = false;
            // vérification si l'affectation dans le tableau pictureGame ne va pas écraser une info déja présente
            for(int j : pictureGame){
                if(j == random){
                    inArray = true;
                    break;
                }
            }
            if(!inArray){
                pictureGame.add(i, random);
            }
            else{
                //on va alors décrémenter i de 1 pour réessayer de remplir l'information dans pictureGame
                i--;
            }
            // After a duplicate, i was decremented first, so this increment leaves it unchanged
            // and the same slot is tried again; the loop ends only once 9 distinct values are
            // stored.
            i++;
        }
        //On double les éléments contenus dans la liste
        for(i = 0; i < 2; i++){
            // Copies entries 1 to 8 of pictureGame twice, giving 16 values (8 images, each twice),
            // one per cell; entry 0 is not copied.
            for(int id=1; id < 9; id++) {
                idGridAux.add(pictureGame.get(id));
            }
        }

        //rand contient les 16 élements pour ranger idGridAux de manière aléatoire
        int[] rand = generateRandom();

        // rand is a permutation of 0 to 15, so every idGridAux entry lands in idGrid exactly once.
        for(i = 0; i < 16; i++){
            idGrid.add(idGridAux.get(rand[i]));
        }

        gridView.setNumColumns(4);
        gridView.setColumnWidth((int) imageSize);

        gridView.setVerticalSpacing(0);
        gridView.setHorizontalSpacing(0);

        V builder = new V();
        // The grid view is sized to exactly four cards in each direction, and spacing is zero, so
        // cells tile without gaps.
        builder.setSize(imageSize * COUNT_LINE, imageSize * COUNT_LINE);
        builder.set(gridView);

        MyAdapter adapter = new MyAdapter(this, this);
        gridView.setAdapter(adapter);

        //affiché de popup avec le texte explicatif
        displayPopup(true, false);
    }

    /**
     *
     * Cette fonction permet de savoir qu'elles sont les tiles de chaque cartes
     *
     * @return this function return integer array
     */
    private int[] generateRandom (){
        Random rgen = new Random();

        // Starts from the identity order 0..15 before shuffling.
        int[] cards = new int[16];
        int i = 0;

        for (i = 0; i < cards.length ; i++ ) {
            cards[i] = i;
        }

        for (i = 0; i < cards.length ; i++ ){
            // Each position is swapped with a random one anywhere in the array; swaps only
            // exchange values, so the result remains a permutation of 0..15.
            int randomPosition = rgen.nextInt(cards.length);

            int temp = cards[i];
            cards[i] = cards[randomPosition];
            cards[randomPosition] = temp;
        }

        return cards;
    }

    public void play(){
        gameIsStarted = true;
        final TextView timer = (TextView) findViewById(R.id.rts_textViewTimer);
        // Total length is 20000011 ms (over five hours) with a tick every 1000 ms; onFinish does
        // nothing, so the display simply stops updating at the end.
        countDown = new CountDownTimer(20000010+1, 1000) {
            public void onTick(long millisUntilFinished) {
                // Example: millisUntilFinished 19935011 gives timeElapse 65000, which is 65 s,
                // shown as minutes "01" and seconds "05".
                timeElapse = 20000010+1 - millisUntilFinished;
                Integer seconds     = (int) (timeElapse / 1000);
                Integer minutes  =  seconds / 60;
                        seconds     =  seconds % 60;

                String stringSeconds =  seconds.toString();
                String stringMinutes =  minutes.toString();

                // Pads single digits with a leading zero so the display always shows two digits
                // for each of minutes and seconds.
                if( seconds < 10)
                    stringSeconds = "0" + stringSeconds;
                if(minutes < 10)
                    stringMinutes = "0" + stringMinutes;
                timer.setText(getString(R.string.GAMES_RTS_TIMER, stringMinutes, stringSeconds));
            }

            public void onFinish() {
            }
        };

        countDown.start();
    }

    private void displayPopup(Boolean showButton, Boolean showCloseButton){
        // Closes any popup that is already open, so only the one built here stays on screen.
        if (popup != null){
            popup.closePopup();
        }

        V builder = new V();


        if (popup != null){
            popup.closePopup();
        }

        // This local RelativeLayout shadows the popup field; below, popup means this layout and
        // this.popup means the popup object.
        RelativeLayout popup = new RelativeLayout(this);

        LinearLayout linearVertical = new LinearLayout(this);
        linearVertical.setOrientation(LinearLayout.VERTICAL);
        linearVertical.setGravity(Gravity.CENTER_HORIZONTAL);
        builder.setHeight(LayoutParams.WRAP_CONTENT);
        // Top margin is 4% of screen width; for example, a width of 1000 px gives 40 px.
        builder.setMarginTop((int) activityWidth * 4 / 100);
        builder.set(linearVertical, RelativeLayout.class);

        TextView textPopup = new TextView(this);

        textPopup.setText(getString(R.string.GAMES_RTS_POPUP_HOW_TO_PLAY));
        // Text size is given in raw pixels as 3.2% of screen width, for example 32 px on a 1000 px
        // wide screen.
        textPopup.setTextSize(TypedValue.COMPLEX_UNIT_PX,(activityWidth) * 3.2f / 100);
        textPopup.setTextColor(U.getColor(this, R.color.pink));
        textPopup.setGravity(Gravity.CENTER_HORIZONTAL);
        builder.setSize(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        builder.setMargin(0, 0, 0, ((int) (activityWidth) * 2) / 100);
        builder.set(textPopup, LinearLayout.class);
        destinationManager.setContext(this);
        destinationManager.setTextColorWhite(textPopup);

        //Intégration de l'image
        ImageView imagePopup = new ImageView(this);
        imagePopup.setImageResource(R.drawable.rts_popup_img_tuto);
        builder.setSize((int) activityWidth * 30 / 100, LayoutParams.WRAP_CONTENT);
        builder.set(imagePopup, LinearLayout.class);


        TextView button = new TextView(this);

        // The Play button is built only when requested; displayRTS passes true, so that first
        // popup is the way the game starts.
        if(showButton) {
            int padding = ((int) (activityWidth) * 2) / 100;

            button.setText(getString(R.string.JOUER));
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, (activityWidth) * 3.5f / 100);
            button.setTextColor(Color.WHITE);
            button.setBackgroundResource(R.drawable.ui_button_bg);
            button.setPadding(padding, padding, padding, padding);
            button.setGravity(Gravity.CENTER);
            builder.setSize(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            builder.addLayoutGravity(Gravity.CENTER_HORIZONTAL);
            builder.setMargin(padding);
            builder.set(button, LinearLayout.class);

            buttonEffect(button);


            //On clique sur le bouton Jouer pour fermer la popup et lancer la partie
            button.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Closes the popup first, then play() starts the timer and enables card taps.
                    RTSActivity.this.popup.closePopup();
                    play();
                }
            });
        }

        // Children are attached only after each has been configured; the button is added only if
        // it was set up above.
        popup.addView(linearVertical);
        linearVertical.addView(textPopup);
        linearVertical.addView(imagePopup);
        if(showButton) {
            linearVertical.addView(button);
        }

        // Popup
        this.popup = new CustomPopup(this, null, null);
        this.popup.addComplexView(popup);
        this.popup.setShowClose(showCloseButton);
        this.popup.show();
    }



    // Adapter du GridView
    public class MyAdapter extends CustomAdapter {
        private Context context;
        private LayoutInflater layoutInflater;

        /**
         * nbClick is 0 or 1 (cards face up in the current turn); nbCouple counts matched pairs up
         * to 8.
         */
        Integer nbClick = 0;
        Integer nbCouple = 0;
        ImageView imageClick1, imageClick2;
        Integer firstId;
        /**
         * Position of the card turned in this turn, used to ignore a second tap on the same cell;
         * reset to null after a mismatch.
         */
        Integer firstPosition;
        /**
         * Image numbers already matched; taps on any cell holding one of them are ignored.
         */
        ArrayList<Integer> idsFind = new ArrayList<Integer>();
        /**
         * True during the one-second delay after a mismatch, so further taps are ignored until
         * both cards are covered again.
         */
        private boolean isWait = false;

        MyAdapter(Context c, RTSActivity rts) {
            super(c, rts);
            this.context = c;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return idGrid.size();
        }

        @Override
        public Object getItem(int position) {
            return idGrid.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getViewAux(final int position, View convertView, ViewGroup parent) {
            View grid;
            // Reuses a recycled cell view when the GridView supplies one, and inflates a new one
            // otherwise.
            if(convertView == null){
                grid = layoutInflater.inflate(R.layout.menu_grid_rts, null);
            } else {
                grid = (View) convertView;
            }

            ImageView imageView = (ImageView) grid.findViewById(R.id.menugrid_image);
            final ImageView imageViewHide = (ImageView) grid.findViewById(R.id.menugrid_imageHide);

            // The drawable is resolved by name; for example, an idGrid value of 7 looks up
            // "drawable/game_0_7".
            int imageResource = getResources().getIdentifier("drawable/game_0_" + idGrid.get(position).toString(), null, getPackageName());

            Bitmap bitmapDrawable = BitmapFactory.decodeResource(getResources(), imageResource);

            V builder = new V();
            builder.setSize(imageSize, imageSize);
            builder.set(imageView);
            imageView.setImageDrawable(new BitmapDrawable(getResources(), bitmapDrawable));

            builder.setSize(imageSize, imageSize);
            builder.set(imageViewHide);

            // A cover image sits over each card; a tap sets the cover's alpha to 0 to reveal the
            // card, and alpha 1 hides it again.
            imageViewHide.setBackgroundResource(R.drawable.game_0_0);

            grid.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Evite le spam de clique pendant que les cartes sont retournées
                    if(gameIsStarted && !isWait) {
                        // The guard order is: game running and not waiting, not the same cell as
                        // the first card, and image not yet matched.
                        if (firstPosition == null || position != firstPosition) {

                            if (!idsFind.contains(idGrid.get(position))) {
                                if (nbClick == 0) {
                                    //Stock l'image
                                    imageClick1 = imageViewHide;
                                    imageClick1.setAlpha(0.0f);
                                    //On stock l'id de la premiere image
                                    firstId = idGrid.get(position);
                                    firstPosition = position;
                                    //on redefinit le nombre de click
                                    nbClick++;
                                } else if (nbClick == 1) {
                                    //Stock l'image
                                    imageClick2 = imageViewHide;
                                    imageClick2.setAlpha(0.0f);
                                    // Equal image numbers form a pair; nbClick returns to 0 so the
                                    // next tap starts a new turn.
                                    if (firstId.equals(idGrid.get(position))) {
                                        idsFind.add(firstId);
                                        nbClick = 0;
                                        nbCouple++;
                                        if (nbCouple == 8) {
                                            // Example: timeOut 60 means the game is lost if all
                                            // pairs took more than 60000 ms; otherwise the
                                            // validate call runs.
                                            if (timeElapse > timeOut * 1000) {
                                                managePopupGoBack(getString(R.string.GAMES_RTS_LOOSE));
                                            } else {
                                                model.runThread(JeuxModel.CALL_VALIDATE);
                                            }
                                        }
                                    } else {
                                        // On a mismatch both cards stay visible for 1000 ms; the
                                        // delayed task then covers them, clears the wait flag and
                                        // resets the turn.
                                        isWait = true;
                                        new Handler().postDelayed(new Runnable() {
                                            public void run() {
                                                // Actions to do after 1 second
                                                imageClick2.setAlpha(1f);
                                                imageClick1.setAlpha(1f);
                                                isWait = false;
                                                nbClick = 0;
                                                firstPosition = null;
                                            }
                                        }, 1000);
                                    }
                                }
                            }
                        }
                    }
                }
            });
            return grid;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so its ticks no longer update the TextView once the activity is
        // destroyed.
        if( countDown != null ){
            countDown.cancel();
            countDown = null;
        }
    }
}
