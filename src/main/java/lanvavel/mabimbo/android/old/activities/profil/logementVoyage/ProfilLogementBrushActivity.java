/*
 * Shows the bimbo's current layers, scaled, in a layout beside a grid of hairstyle thumbnails,
 * lets the user preview a hairstyle by tapping it, and submits the choice when the valid button is
 * pressed. resume reads the ids from the intent and asks the model for the page. The model's reply
 * reaches displayHairList, which lays out the layers through displayCurrentDress before building
 * HairAdapter. Taps in the adapter swap images in the shared bimboLayout and update currentLayers
 * and currentHairId, which the brush call from onValidAction later reads. A successful brush
 * clears cached images and reloads the page.
 */
package lanvavel.mabimbo.android.old.activities.profil.logementVoyage;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.helpers.image.Image;
import lanvavel.mabimbo.android.models.Entities.Bimbo;
import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.CustomToast;
import lanvavel.mabimbo.android.old.lib.Global;
import lanvavel.mabimbo.android.old.lib.U;
import lanvavel.mabimbo.android.old.lib.V;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;
import lanvavel.mabimbo.android.old.lib.view.CustomAdapter;

import java.util.ArrayList;
import java.util.Map;

public class ProfilLogementBrushActivity extends CustomFragmentActivity
{
    public Integer currentHairId;
    public Integer currentHairGradientId;
    public ArrayList<Object> hairList;
    public Integer currentColorId;
    public Integer currentGradientColorId;
    /**
     * Maps each layer id to its index in currentLayers, which is also the child index of its
     * ImageView in bimboLayout; it is rebuilt on every displayCurrentDress.
     */
    public CustomMap refIdPositionBrush;
    public RelativeLayout bimboLayout;
    /**
     * ratio scales server layer coordinates and images to screen pixels; gridWidth is the hair
     * grid's width, a quarter of the activity width, used to size thumbnails.
     */
    public float ratio, gridWidth;
    public Integer currentObjectId;
    Integer bimboId;
    public Integer currentPieceId;
    /**
     * Layers in the order they were added to the layout after sorting; genericClick edits their
     * picture entries in place.
     */
    ArrayList<CustomMap> currentLayers = new ArrayList<CustomMap>();


    @Override
    protected void resume()
    {
        model = new ProfilLogementBrushModel(this);
        layout = R.layout.profil_logement_brush;
        launch(true,false);

        if (checkSession()){
            addHistory();

            // -1 is the default when an extra is absent, so 0 and above count as given; without a
            // bimboId extra the session's own bimbo is used.
            if(getIntent().getIntExtra("bimboId",-1) > -1){
                bimboId = getIntent().getIntExtra("bimboId",-1);
            }
            else{
                bimboId = bimbo.getId();
            }

            // currentObjectId and currentPieceId stay null when their extras are absent; both are
            // later put into request and cache strings.
            if(getIntent().getIntExtra("currentObjectId",-1) > -1){
                currentObjectId = getIntent().getIntExtra("currentObjectId",-1);
            }

            if(getIntent().getIntExtra("currentPieceId",-1) > -1){
                currentPieceId = getIntent().getIntExtra("currentPieceId",-1);
            }

            setBackground(R.drawable.appart_haircut_bg);
            showValidButton();
            // Runs only after the ids above are set, since the page request includes
            // currentObjectId.
            model.runThread(ProfilLogementBrushModel.CALL_REFRESH_PAGE);


        }
    }


    public void actionUseBrush(CustomMap response){
        // Success is judged only by whether the utilize result is present in the response.
        if(response.get("utilize") != null){
            CustomToast.show(this, getString(R.string.PROFIL_LOGEMENT_USE_BRUSH_SUCCESS), true);
            // Cached piece and bimbo images are dropped before the reload so the new haircut is
            // fetched rather than shown from cache.
            clearmCache(Global.HTTPS + Global.URL_PIECE + "-bimboId:" + bimbo.getId() + "-sceneryId:" + currentPieceId + "-destId:" + bimbo.getDestId() + ".jpg");
            clearmCache(Global.getUrlBimbo());
            model.runThread(ProfilLogementBrushModel.CALL_REFRESH_PAGE);
        }
        else{
            CustomToast.show(ProfilLogementBrushActivity.this, getString(R.string.ERROR_UNKNOWN), false);

        }
    }

    private void displayCurrentDress(RelativeLayout bimboLayout, CustomMap response){

        // Clears previous views, positions and layers so repeated refreshes do not stack
        // duplicates.
        bimboLayout.removeAllViews();
        refIdPositionBrush = new CustomMap();
        currentLayers.clear();

        CustomMap currentDress = response.getMap("bimboLayers");

        // Each layer map gets its key stored as id, since the key is lost once the entries move
        // into the list.
        for (Map.Entry<String, Object> clothe : currentDress.entrySet()){
            CustomMap aux = (CustomMap) clothe.getValue();
            aux.put("id", clothe.getKey());
            currentLayers.add(aux);

        }
        U.quicksort(currentLayers, 0, currentLayers.size()-1);
        // Example: activityHeight 1600 and a width product of 400 give ratio 1600 / 2 / 400 = 2,
        // so a layer at x 50 gets a left margin of 100 pixels.
        ratio = activityHeight/2f/(Bimbo.Companion.getBIMBO_WIDTH()*Image.ratio());

        for (int i=0; i < currentLayers.size(); i++){

            int x = (int) (currentLayers.get(i).getInteger("x")*ratio);
            int y = (int) (currentLayers.get(i).getInteger("y")*ratio);

            // Index i here equals the child index of the view added just below, which genericClick
            // relies on through getChildAt.
            refIdPositionBrush.put(currentLayers.get(i).getString("id"), i);

            // A view is added for every layer, even one with no picture loaded, which keeps child
            // indexes aligned with currentLayers.
            ImageView anImageView = new ImageView(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(x,y, 0, 0);
            anImageView.setLayoutParams(params);
            bimboLayout.addView(anImageView);

            if (!U.isBoolean(currentLayers.get(i).getObject("picture"))){

                String url = currentLayers.get(i).getString("picture");

                // Only the first five characters, "/game", are compared; such paths get
                // Global.URL_WEB prepended, and other URLs are used as given.
                if (url.regionMatches(0, "/game/", 0, 5)){
                    url = Global.URL_WEB + url;
                }

                image.load(url).ratio(ratio).into(anImageView);
            }
        }

    }


    /**
     * Builds the page from a refresh response: it sizes the grid, reads the hair ids and the
     * current haircut, and positions the bimbo layout. It then draws the layers before creating
     * the adapter, so refIdPositionBrush and ratio are set before any tap.
     */
    public void displayHairList(CustomMap response)
    {

        GridView listViewHairs = (GridView) findViewById(R.id.profilLogement_listViewHairs);
        // Grid width is 25% of the activity width, matching gridWidth below; for a width of 1000,
        // both are 250.
        listViewHairs.getLayoutParams().width= (int) (0.25 * (double) activityWidth);
        bimboLayout = (RelativeLayout) findViewById(R.id.profilLogement_relativeLayoutBimbo);

        hairList = response.getMap("data").getMap("data").getArray("array");
        currentHairId = response.getMap("getHaircut").getInteger("hairId");
        currentHairGradientId = response.getMap("getHaircut").getInteger("hairIdGradient");

        V v = new V();
        v.addLayoutGravity(Gravity.BOTTOM);
        v.setMarginBottom(((float)activityHeight*4f/100f));
        // A negative left margin of 8% of the width shifts the layout left; the bottom margin is
        // 4% of the height.
        v.setMarginLeft(-((float)activityWidth*8f/100f));
        v.set(bimboLayout);


        gridWidth = activityWidth*25f/100f;

        displayCurrentDress(bimboLayout,response);

        HairAdapter adapter = new HairAdapter(this,hairList,response,this);
        listViewHairs.setAdapter(adapter);

        adapter.notifyDataSetChanged();
    }


    /**
     * Grid adapter showing one thumbnail per hair id, with a filter view marking the selected one;
     * selectedLayout holds the filter currently shown so a tap can hide it.
     */
    public class HairAdapter extends CustomAdapter
    {
        RelativeLayout selectedLayout;
        CustomMap response;
        ArrayList<Object> hairList;


        public HairAdapter(Context context, ArrayList<Object> itemsAux,  CustomMap aux, ProfilLogementBrushActivity activity)
        {
            super(context,activity);
            response = aux;
            hairList = itemsAux;

        }
        @Override
        public int getCount()
        {
            return (hairList != null) ? hairList.size() : 0;
        }

        @Override
        public Object getItem(int position)
        {
            return hairList.get(position);
        }

        @Override
        public View getViewAux(int position, View convertView, ViewGroup parent)
        {
            View view = convertView;
            ViewHolder holder;

            final float space = 1f*activityWidth/100;
            // Three buttons per row with four gaps: for activityWidth 1000, gridWidth 250 and
            // space 10 give (250 - 40) / 3 = 70 pixels.
            final float buttonSize = (gridWidth - 4f * space)/3;

            if(view == null){

                holder = new ViewHolder();

                view = inflater.inflate(R.layout.profil_brush_list_item, null);

                holder.image = (ImageButton) view.findViewById(R.id.logement_brush_imageViewHair);
                holder.nb = view.findViewById(R.id.logement_brush_textViewHair);
                holder.filter = view.findViewById(R.id.logement_brush_filter);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) buttonSize, (int) buttonSize);
                holder.image.setLayoutParams(params);

                V v = new V();

                v.addLayoutGravity(Gravity.BOTTOM);
                v.setMargin(1f*activityWidth/100);
                v.set(holder.nb);
                v.setMarginTop(1f*activityWidth/100);
                v.set(holder.image);
                v.setSize(buttonSize,buttonSize);
                v.setMarginTop(1f*activityWidth/100);
                v.set(holder.filter);

                view.setTag(holder);

            }
            else{
                holder = (ViewHolder) view.getTag();
                // A recycled view is blanked first so the previous item's thumbnail is not seen
                // while the new one loads.
                holder.image.setImageResource(android.R.color.transparent);
            }

            String dir = response.getMap("getDirectory").getMap("hair").getString("normal");
            String ext = response.getMap("getExtension").getString("normal");
            // Colour ids are re-read from the response on every bind; genericClick and the brush
            // call use them.
            currentColorId = response.getMap("getHaircut").getInteger("hairColorId");
            currentGradientColorId = response.getMap("getHaircut").getInteger("hairColorIdGradient");

            final String identifiant = hairList.get(position).toString();

            image.load(dir + identifiant + "/thumbnail-normal" + ext).into(holder.image);

            holder.nb.setText(identifiant);
            holder.nb.setTextSize(TypedValue.COMPLEX_UNIT_PX,2.5f * activityWidth / 100);

            // Compared as strings because the hair ids come from the list as objects turned into
            // text with toString.
            if (identifiant.equals(currentHairId.toString())){
                selectedLayout = holder.filter;
                selectedLayout.setVisibility(View.VISIBLE);
            }
            else{
                holder.filter.setVisibility(View.GONE);
            }

            // Final copy so the click listener can reach this row's holder.
            final ViewHolder itemHolder = holder;

            holder.image.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Hides the previous filter before showing this one, so only one row looks
                    // selected.
                    if(selectedLayout != null){
                        selectedLayout.setVisibility(View.GONE);
                    }
                    itemHolder.filter.setVisibility(View.VISIBLE);
                    selectedLayout = itemHolder.filter;

                    genericClick(identifiant);

                };
            });

            return view;
        }


        /**
         * Previews hair id on the bimbo: it loads the image into the back or front hair layer,
         * depending on whether the id is in the under list, and blanks the other layer. It records
         * the choice in currentLayers and currentHairId. Integer.parseInt throws if the id is not
         * numeric.
         */
        public void genericClick(String id){

            String ext = response.getMap("getExtension").getString("small");


            Integer posHairB = refIdPositionBrush.getInteger("hairB");
            Integer posHairF = refIdPositionBrush.getInteger("hairF");

            String dir = response.getMap("getDirectory").getMap("hair").getString("normal");
            // The preview uses the plain colour image, for example dir + "12/normal/3.png" for id
            // 12 and colour 3.
            String url = dir + id +"/normal/"+ currentColorId + ".png";

            // Stored so the brush request sent from onValidAction uses this selection.
            currentHairId = Integer.parseInt(id);

            Boolean isUnder = false;
            ArrayList<Object> underlist = response.getMap("getUnderList").getArray("array");

            if(underlist.contains(id)){
                isUnder = true;
            }

            // Only one of the two hair layers shows the style; the other is set transparent and
            // its picture emptied.
            if(isUnder){
                ((ImageView)bimboLayout.getChildAt(posHairF)).setImageResource(android.R.color.transparent);
                image.load(url).ratio(ratio).into((ImageView)bimboLayout.getChildAt(posHairB));

                ((ProfilLogementBrushActivity)activity).currentLayers.get(posHairF).put("picture", "");
                ((ProfilLogementBrushActivity)activity).currentLayers.get(posHairB).put("picture", dir+ id + ext);
            }
            else{
                ((ImageView)bimboLayout.getChildAt(posHairB)).setImageResource(android.R.color.transparent);
                image.load(url).ratio(ratio).into((ImageView)bimboLayout.getChildAt(posHairF));

                ((ProfilLogementBrushActivity)activity).currentLayers.get(posHairB).put("picture", "");
                ((ProfilLogementBrushActivity)activity).currentLayers.get(posHairF).put("picture", dir+ id + ext);
            }


            // Gradient layers are updated only when the haircut read from the response has equal
            // hair and gradient ids; the check uses the response, not the newly chosen id.
            if(response.getMap("getHaircut").getInteger("hairId").equals(response.getMap("getHaircut").getInteger("hairIdGradient"))){
                Integer posHairGradientB = refIdPositionBrush.getInteger("hairGradientB");
                Integer posHairGradientF = refIdPositionBrush.getInteger("hairGradientF");

                dir = response.getMap("getDirectory").getMap("hair").getString("normal");
                // Built like the plain hair URL, but under gradient and with the gradient colour
                // id.
                url = dir + id +"/gradient/"+ currentGradientColorId + ".png";

                if(isUnder){
                    ((ImageView)bimboLayout.getChildAt(posHairGradientF)).setImageResource(android.R.color.transparent);
                    image.load(url).ratio(ratio).into((ImageView)bimboLayout.getChildAt(posHairGradientB));

                    ((ProfilLogementBrushActivity)activity).currentLayers.get(posHairGradientF).put("picture", "");
                    ((ProfilLogementBrushActivity)activity).currentLayers.get(posHairGradientB).put("picture", dir + id + ext);
                }
                else{
                    ((ImageView)bimboLayout.getChildAt(posHairGradientB)).setImageResource(android.R.color.transparent);
                    image.load(url).ratio(ratio).into((ImageView)bimboLayout.getChildAt(posHairGradientF));

                    ((ProfilLogementBrushActivity)activity).currentLayers.get(posHairGradientB).put("picture", "");
                    ((ProfilLogementBrushActivity)activity).currentLayers.get(posHairGradientF).put("picture", dir + id + ext);
                }

            }


        }



        /**
         * Keeps a row's sub views in the row's tag to avoid repeated lookups.
         */
        private class ViewHolder
        {
            ImageView image;
            TextView nb;
            RelativeLayout filter;
        }

    }

    /**
     * After the base handling, sends the brush request built from currentObjectId, currentHairId
     * and currentColorId; its reply reaches actionUseBrush.
     */
    @Override
    public void onValidAction(View view){

        super.onValidAction(view);

        model.runThread(ProfilLogementBrushModel.CALL_USE_BRUSH);

    }
}
