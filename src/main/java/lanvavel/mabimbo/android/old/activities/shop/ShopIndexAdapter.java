/*
 * Builds the grid cells of the shop's category index from a list of category maps. Each cell is a
 * rounded gradient tile coloured from resources chosen by the activity's tpi or s value. The tile
 * shows a category picture looked up by name from the category's shopId and id, and a level
 * caption appears only on the "level" entry. Cells are recycled through a ViewHolder kept in the
 * view tag. While a tutorial is active at certain levels, the first matching cell becomes the
 * tutorial's target, whose action opens the products screen; a normal click asks ShopIndexActivity
 * for the products at that position.
 */
package lanvavel.mabimbo.android.old.activities.shop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.helpers.Tutorial;
import lanvavel.mabimbo.android.old.activities.shop.products.ShopProductsActivity;
import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.U;
import lanvavel.mabimbo.android.old.lib.V;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;
import lanvavel.mabimbo.android.old.lib.view.CustomAdapter;

import java.util.List;

/**
 * Adapter de la boutique
 */
public class ShopIndexAdapter extends CustomAdapter {

    /**
     * Each entry is read through its "id" and "shopId" keys; the list's size and order define the
     * cells.
     */
    List<CustomMap> categoriesList;
    /**
     * Inserted into the level caption text.
     */
    Integer bimboLevel;
    /**
     * Set once the tutorial has been attached to a cell, so later getViewAux calls during
     * scrolling or redraws do not show it again for the life of this adapter.
     */
    private boolean isLoadTuto = false;

    /**
     * Later code casts the adapter's activity to ShopIndexActivity and CustomFragmentActivity, so
     * it must be both.
     */
    public ShopIndexAdapter(Context c, List<CustomMap> categoriesList, Integer bimboLevel, ShopIndexActivity activity){
        super(c, activity);
        this.categoriesList = categoriesList;
        this.bimboLevel = bimboLevel;
    }

    @Override
    public int getCount() {
        return this.categoriesList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.categoriesList.get(position);
    }

    @Override
    public View getViewAux(final int position, View convertView, ViewGroup parent) {
        // ON PREPARE LA CELLULE
        // On initialise l'objet vue
        ViewHolder holder;
        RelativeLayout rl;

        // A new cell builds its caption and tile once; a recycled cell reuses them from the tag.
        // Only the image, caption visibility and click listener are set per position below.
        if(convertView == null){
            holder = new ViewHolder();

            holder.texte = new TextView(activity);
            // Caption text is fixed with the level at creation, so recycled cells keep the same
            // text.
            holder.texte.setText(activity.getString(R.string.PROFIL_NIV_BIMBO, bimboLevel));
            holder.texte.setTextColor(Color.WHITE);
            holder.texte.setTypeface(Typeface.DEFAULT_BOLD);
            // Text size is 5% of the activity width in px, e.g. 20 px on a 400 px screen.
            holder.texte.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((CustomFragmentActivity)activity).activityWidth*5/(float)100);
            holder.texte.setGravity(Gravity.CENTER);

            // Same sizing as buildButton: space is 7% of the width and image is (width -
            // 4*space)/6, so a 1000 px width gives space 70 and image 120.
            int space = (int) ((CustomFragmentActivity)activity).activityWidth*7/100;
            int image = (int) (((CustomFragmentActivity)activity).activityWidth - (space)*4)/6;

            // Caption is 80% of the tile width, e.g. 96 px for a 120 px tile, and sits 5% of the
            // width from the top.
            V lb = new V();
            // -2 : wrap content
            lb.setSize(image*80/100, -2.0F);
            lb.addLayoutGravity(Gravity.CENTER_HORIZONTAL);
            lb.addLayoutGravity(Gravity.CENTER_VERTICAL);
            lb.setMarginTop(((CustomFragmentActivity)activity).activityWidth*5/(float)100);
            lb.set(holder.texte, RelativeLayout.class);

            // buildButton fills the holder's image, background and action fields, which the code
            // below relies on.
            rl = this.buildButton(holder);
            rl.addView(holder.texte);
            convertView = rl;

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        int drawableId = 0;

        // Numeric ids look up the picture categorie_<shopId>_<id>, and other ids look up
        // categorie_<id>; getIdentifier returns 0 when no such drawable exists.
        if(U.isInteger(categoriesList.get(position).getString("id"))){
            // Category 21 of shop 2 uses the shop 1 picture, categorie_1_21.
            if(categoriesList.get(position).getString("shopId").equals("2") && categoriesList.get(position).getString("id").equals("21")){
                drawableId = activity.getResources().getIdentifier("drawable/categorie_1_21", null, activity.getPackageName());
            }else {
                drawableId = activity.getResources().getIdentifier("drawable/categorie_"+categoriesList.get(position).getString("shopId")+"_"+categoriesList.get(position).getString("id"), null, activity.getPackageName());
            }
        }else{
            drawableId = activity.getResources().getIdentifier("drawable/categorie_"+categoriesList.get(position).getString("id"), null, activity.getPackageName());
        }

        // When no picture is found, the image is cleared to transparent so a recycled cell does
        // not keep the previous category's picture.
        if (drawableId != 0){
            CustomFragmentActivity.buttonEffect(holder.image);
            Drawable d = U.getDrawable(activity, drawableId);
            holder.image.setImageDrawable(d);
        } else {
            holder.image.setImageResource(android.R.color.transparent);
        }

        // Visibility is set on every bind because cells are recycled between the level entry and
        // the others.
        if(categoriesList.get(position).getString("id").equals("level")){
            holder.texte.setVisibility(View.VISIBLE);
        }else{
            holder.texte.setVisibility(View.GONE);
        }

        // Each tutorial step (4, 20, 28, 43) targets one category and attaches the tutorial to its
        // tile; the tutorial's click opens the products screen with that category and a shop code.
        if(Tutorial.hasTuto(activity)){
            final Tutorial tuto = Tutorial.getInstance();
            int lvl = tuto.getLevel(activity);
            if(lvl == 4 && categoriesList.get(position).getString("id").equals("19")){
                if(!isLoadTuto){
                    RelativeLayout buttonAction = holder.buttonAction;
                    tuto.noPopup().setView(buttonAction).setOnActionClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Category is passed as an integer here but as the string "level" in
                            // the level 43 branch.
                            CustomMap params = new CustomMap();
                            params.put("category",  19);
                            params.put("shopId", "s-1");
                            ((CustomFragmentActivity) activity).goToActivity(activity, ShopProductsActivity.class, params, true);
                        }
                    }).show(activity.getSupportFragmentManager());
                    isLoadTuto = true;
                }
            }else if(lvl == 20 && categoriesList.get(position).getString("id").equals("25")){
                if(!isLoadTuto){
                    RelativeLayout buttonAction = holder.buttonAction;
                    tuto.noPopup().setView(buttonAction).setOnActionClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CustomMap params = new CustomMap();
                            params.put("category",  25);
                            params.put("shopId", "s-1");
                            ((CustomFragmentActivity) activity).goToActivity(activity, ShopProductsActivity.class, params, true);
                        }
                    }).show(activity.getSupportFragmentManager());
                    isLoadTuto = true;
                }
            }else if(lvl == 28 && categoriesList.get(position).getString("id").equals("33")){
                if(!isLoadTuto){
                    RelativeLayout buttonAction = holder.buttonAction;
                    tuto.noPopup().setView(buttonAction).setOnActionClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CustomMap params = new CustomMap();
                            params.put("category",  33);
                            params.put("shopId", "s-5");
                            ((CustomFragmentActivity) activity).goToActivity(activity, ShopProductsActivity.class, params, true);
                        }
                    }).show(activity.getSupportFragmentManager());
                    isLoadTuto = true;
                }
            }else if(lvl == 43 && categoriesList.get(position).getString("id").equals("level")){
                if(!isLoadTuto){
                    // For the level entry the target is the whole cell, not the inner action
                    // layout.
                    tuto.noPopup().setView(convertView).setOnActionClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CustomMap params = new CustomMap();
                            params.put("category",  "level");
                            params.put("shopId", "s-4");
                            ((CustomFragmentActivity) activity).goToActivity(activity, ShopProductsActivity.class, params, true);
                        }
                    }).show(activity.getSupportFragmentManager());
                    isLoadTuto = true;
                }
            }
        }

        // ON PARAMETRE LE CLIC
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ShopIndexActivity) activity).getProducts(position);
            }
        });

        // ON NOUS RETOURNE L'OBJET
        return convertView;
    }

    /**
     * Default picture categorie_1_18 is replaced per position in getViewAux.
     */
    private RelativeLayout buildButton(ViewHolder holder){
        return buildButton(holder, R.drawable.categorie_1_18);
    }

    /**
     * Builds a tile: a gradient background image under the category image, both image px square
     * and centred, inside an action layout wrapped in the returned outer layout. When holder is
     * non-null, it receives references to the parts.
     */
    private RelativeLayout buildButton(ViewHolder holder, int resId){
        int space = (int) ((CustomFragmentActivity)activity).activityWidth*7/100;
        int image = (int) (((CustomFragmentActivity)activity).activityWidth - (space)*4)/6;

        RelativeLayout rl = new RelativeLayout(activity);
        RelativeLayout rlAction = new RelativeLayout(activity);
        ImageView buttonImage = new ImageView(activity);

        ImageView buttonImageBg = new ImageView(activity);
        if(holder!=null){
            holder.image = buttonImage;
            holder.imageBg = buttonImageBg;
            holder.buttonAction = rlAction;
        }
        // On charge la couleur


        int color1Resource;
        int color2Resource;
        int colorBorderResource;

        // Colour resources are named by tpi when it is non-zero and by s otherwise; e.g. tpi 3
        // looks up shop_color_picto1_tpi_3.
        ShopIndexActivity sia = (ShopIndexActivity) activity;
        if(sia.tpi==0) {
            color1Resource = sia.getResources().getIdentifier("color/shop_color_picto1_s_" + sia.s, null, sia.getPackageName());
            color2Resource = sia.getResources().getIdentifier("color/shop_color_picto2_s_" + sia.s, null, sia.getPackageName());
            colorBorderResource = sia.getResources().getIdentifier("color/shop_color_border_s_" + sia.s, null, sia.getPackageName());
        }else{
            color1Resource = sia.getResources().getIdentifier("color/shop_color_picto1_tpi_" + sia.tpi, null, sia.getPackageName());
            color2Resource = sia.getResources().getIdentifier("color/shop_color_picto2_tpi_" + sia.tpi, null, sia.getPackageName());
            colorBorderResource = sia.getResources().getIdentifier("color/shop_color_border_tpi_" + sia.tpi, null, sia.getPackageName());
        }
        U.log("tpi : "+color1Resource+" / "+color2Resource+" / "+colorBorderResource);
        // The gradient is applied only when all three colours exist; otherwise the background
        // image keeps its default background.
        if(color1Resource != 0 && color2Resource != 0 && colorBorderResource != 0){
            GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{U.getColor(sia, color1Resource),
                            U.getColor(sia, color2Resource)});
            gradient.setCornerRadius(activity.getResources().getDimension(R.dimen.radius_size_1));
            gradient.setStroke((int) activity.getResources().getDimension(R.dimen.line_size_1),
                    U.getColor(activity, colorBorderResource));
            U.setBackground(buttonImageBg, gradient);
        }

        // ON REMPLACE LE DRAWABLE
        buttonImageBg.setImageResource(R.drawable.shop_bg_category);

        if(resId!=0){
            buttonImage.setImageResource(resId);
        }

        // The same builder object is reused for three views, with margin and size repeated before
        // each of the first two.
        V lb = new V();

        // On place l'image
        lb.setMarginTop(space / 2);
        lb.setSize(image, image);
        lb.addLayoutGravity(Gravity.CENTER_HORIZONTAL);
        lb.set(buttonImage, RelativeLayout.class);

        // On place l'image du fond
        lb.setMarginTop(space / 2);
        lb.setSize(image, image);
        lb.addLayoutGravity(Gravity.CENTER_HORIZONTAL);
        lb.set(buttonImageBg, RelativeLayout.class);

        // On place le layout
        lb.addLayoutGravity(Gravity.CENTER_HORIZONTAL);
        lb.set(rlAction, RelativeLayout.class);

        // Background is added before the picture so the picture draws on top.
        rlAction.addView(buttonImageBg);
        rlAction.addView(buttonImage);

        rl.addView(rlAction);

        return rl;
    }

    /**
     * Cached views of one cell, kept in its tag; buttonAction is the tutorial's target for every
     * step except the level one.
     */
    private class ViewHolder {
        ImageView image;
        ImageView imageBg;
        RelativeLayout buttonAction;
        TextView texte;
    }
}
