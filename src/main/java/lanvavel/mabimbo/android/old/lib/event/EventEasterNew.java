/*
 * Runs an Easter egg hunt on top of the inherited request model. Callers place an egg through
 * setEggAtPosition, which stores gravity and margins and then, only during the "easter" event,
 * queues a haveEgg call and sends it. A positive answer builds an ImageView from those stored
 * fields and adds it to the container. Clicking the egg sends saveEgg, and that reply opens a
 * found-egg popup. getRules and getPresent queue their own calls, and every reply returns through
 * onResponse keyed by call id. During an event, getInstance hands back one shared instance and
 * clears its position, so its egg fields carry over between callers.
 */
package lanvavel.mabimbo.android.old.lib.event;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.activities.ApplicationActivity;
import lanvavel.mabimbo.android.fragments.dialog.events.EasterEggFindFragment;
import lanvavel.mabimbo.android.fragments.dialog.events.EasterPresentFragment;
import lanvavel.mabimbo.android.fragments.dialog.events.EasterRulesFragment;
import lanvavel.mabimbo.android.helpers.JSONMap;
import lanvavel.mabimbo.android.helpers.image.Image;
import lanvavel.mabimbo.android.models.ApplicationModel;
import lanvavel.mabimbo.android.old.lib.U;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Model whose replies arrive in onResponse. The display methods need the context to be an
 * ApplicationActivity or CustomFragmentActivity before any popup can be shown.
 */
public class EventEasterNew extends ApplicationModel {

    /**
     * Instance
     */
    private static EventEasterNew instance;

    /**
     * Option to add an egg in association with layout, bimbo layout for
     * example, and the custom picture of egg.
     */
    private ViewGroup view;
    /**
     * The last egg view built by displayEgg. It is replaced on every display, so removeEgg can
     * only remove the most recent one.
     */
    private ImageView imgEgg;

    /**
     * Differents requests
     */
    private static final int CALL_HAVE_EGG = 1;
    /**
     * Call ids passed to send; onResponse compares the callId it receives against these to choose
     * a handler.
     */
    private static final int CALL_SAVE_EGG = 2;
    private static final int CALL_GET_RULES = 3;
    private static final int CALL_GET_PRESENT = 4;

    /**
     * Possible eggs identificator
     */
    public static final int EGG_1 = 1;
    /**
     * Ids run from 1 to 25 and equal their suffix. setEgg stores the chosen one in eggId, and
     * haveEgg sends it as a value.
     */
    public static final int EGG_2 = 2;
    public static final int EGG_3 = 3;
    public static final int EGG_4 = 4;
    public static final int EGG_5 = 5;
    public static final int EGG_6 = 6;
    public static final int EGG_7 = 7;
    public static final int EGG_8 = 8;
    public static final int EGG_9 = 9;
    public static final int EGG_10 = 10;
    public static final int EGG_11 = 11;
    public static final int EGG_12 = 12;
    public static final int EGG_13 = 13;
    public static final int EGG_14 = 14;
    public static final int EGG_15 = 15;
    public static final int EGG_16 = 16;
    public static final int EGG_17 = 17;
    public static final int EGG_18 = 18;
    public static final int EGG_19 = 19;
    public static final int EGG_20 = 20;
    public static final int EGG_21 = 21;
    public static final int EGG_22 = 22;
    public static final int EGG_23 = 23;
    public static final int EGG_24 = 24;
    public static final int EGG_25 = 25;

    /**
     * Egg identificator and his color
     */
    private int eggId;
    /**
     * eggCol is replaced by every haveEgg reply and sent by saveEgg. eggImg is kept once set, so
     * later haveEgg calls stop asking for getEggImage.
     */
    private String eggCol;
    private String eggImg;

    /**
     * Position system, like CSS
     */
    private int gravity;
    /**
     * Margins in pixels, cast to int in displayEgg. A gravity of 0 matches no branch there, so no
     * alignment rule is added.
     */
    private float top;
    private float right;
    private float left;
    private float bottom;

    /**
     * Get Instance
     */
    public static EventEasterNew getInstance(Context context) {
        // During "easter" or "easter-offer" this returns the shared instance, rebinds it to the
        // given context and clears its position. Outside both events it returns a new instance, on
        // which setEgg sends nothing.
        EventEasterNew response;
        if (Event.getInstance().isEvent("easter") || Event.getInstance().isEvent("easter-offer")) {
            if (instance == null)
                instance = new EventEasterNew(context);
            if (instance.context != context)
                instance.context = context;
            // Clears only gravity and margins. eggId, eggCol, eggImg, view and imgEgg stay from
            // earlier callers.
            instance.reset();
            response = instance;
        } else {
            response = new EventEasterNew(context);
            response.context = context;
        }
        return response;
    }

    /**
     * Extended constructor
     */
    private EventEasterNew(Context context) {
        super(context);
    }

    /**
     * Reset method
     */
    private void reset() {
        // Zero gravity plus zero margins means an egg placed with no further calls gets no
        // alignment rule and no offset.
        gravity = 0;
        bottom = 0;
        top = 0;
        right = 0;
        left = 0;
    }

    /**
     * Call HaveEgg request
     */
    private void haveEgg() {
        try {
            // Sends eggId; onResponse then reads the reply keys "haveEgg" and "eggCol".
            addMethod("haveEgg", method
                    .setName("haveEggForBimbo")
                    .setClassName("EventEaster")
                    .addRef("_mabimbo")
                    .addValue(eggId)
                    .addValueRef("eggCol")
            );
            // The image is requested only while none is cached; onResponse stores the first one it
            // gets.
            if (eggImg == null) {
                addMethod("eggImg", method
                        .setName("getEggImage")
                        .setClassName("EventEaster")
                        .addValue(true)
                );
            }
            // The id routes the reply to the CALL_HAVE_EGG branch of onResponse.
            send(CALL_HAVE_EGG);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Call SaveEgg request
     */
    private void saveEgg() {
        try {
            // eggCol holds the colour captured when the egg was clicked. The basket image comes
            // back under "easterBasketImage", which displayPopupFindEgg loads before showing.
            addMethod("saveEgg", method
                    .setName("saveEgg")
                    .setClassName("EventEaster")
                    .addValue(bimbo.getId())
                    .addValue(eggCol)
            );
            addMethod("easterBasketImage", method
                    .setName("getBasketImage")
                    .setClassName("EventEaster")
                    .addRef("_mabimbo")
            );
            send(CALL_SAVE_EGG);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Call GetRules request
     */
    private void getEasterRules() {
        try {
            // The keys "basketImage" and "titleImage" are exactly the ones displayRules reads from
            // the reply.
            addMethod("easterRule", method
                    .setName("getRules")
                    .setClassName("EventEaster")
                    .addValue(false)
            );
            addMethod("titleImage", method
                    .setName("getTitleImage")
                    .setClassName("EventEaster")
            );
            addMethod("basketImage", method
                    .setName("getBasketImage")
                    .setClassName("EventEaster")
                    .addRef("_mabimbo")
            );
            // init is added only while Event reports "easter" as not yet seen, so repeat rule
            // views skip it.
            if (!Event.getInstance().wasSeen("easter"))
                addMethod("initEaster", method
                        .setName("init")
                        .setClassName("EventEaster")
                        .addValue(bimbo.getId())
                );
            send(CALL_GET_RULES);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Call GetPresentOffer request
     */
    private void getPresentOffer() {
        try {
            // productURL and productName are called on the result of offerEasterPresent via
            // setReference. That is why they are queued after it in the same send.
            addMethod("easterEasterSave", method
                    .setName("saveView")
                    .setClassName("Event")
                    .addValue(bimbo.getId())
                    .addValue("easter-offer")
            );
            addMethod("offerEasterPresent", method
                    .setName("getAndOfferWithFoundedEgg")
                    .setClassName("EventEaster")
                    .addValue(bimbo.getId())
                    .addValueRef("easterOfferTxt")
            );
            addMethod("titleImage", method
                    .setName("getTitleImage")
                    .setClassName("EventEaster")
            );
            addMethod("productURL", method
                    .setName("getPicture")
                    .setReference("offerEasterPresent")
            );
            addMethod("productName", method
                    .setName("getName")
                    .setReference("offerEasterPresent")
            );
            send(CALL_GET_PRESENT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks only the "easter" event, not "easter-offer". When it is inactive, this just returns
     * this without storing the view or id.
     */
    private EventEasterNew setEgg(ViewGroup view, int id) {
        if (Event.getInstance().isEvent("easter")) {
            this.view = view;
            eggId = id;
            haveEgg();
        }
        return this;
    }

    /**
     * Removes only imgEgg, and only from the ViewGroup passed in.
     */
    private void removeEgg(ViewGroup view) {
        if (imgEgg != null)
            view.removeView(imgEgg);
    }


    /**
     * Package-level entry point; the rules reply is shown by displayRules.
     */
    void getRules() {
        getEasterRules();
    }

    void getPresent() {
        getPresentOffer();
    }

    /**
     * Every overload stores position first and then sends. displayEgg reads the fields only when
     * the reply arrives, so changes made in between still apply.
     */
    public EventEasterNew setEggAtPosition(ViewGroup view, int id, int gravity) {
        setGravity(gravity);
        return setEgg(view, id);
    }

    public EventEasterNew setEggAtPosition(ViewGroup view, int id, float left, float top) {
        // Right and bottom margins are set to 0.
        return setEggAtPosition(view, id, left, top, 0, 0);
    }

    public EventEasterNew setEggAtPosition(ViewGroup view, int id, float left, float top, int gravity) {
        return setEggAtPosition(view, id, left, top, 0, 0, gravity);
    }

    public EventEasterNew setEggAtPosition(ViewGroup view, int id, float left, float top, float right, float bottom) {
        setPosition(left, top, right, bottom);
        return setEgg(view, id);
    }

    public EventEasterNew setEggAtPosition(ViewGroup view, int id, float left, float top, float right, float bottom, int gravity) {
        setPosition(left, top, right, bottom);
        setGravity(gravity);
        return setEgg(view, id);
    }

    /**
     * Must equal one of the exact Gravity combinations in displayEgg. For example, Gravity.LEFT
     * differs from Gravity.START and adds no rule.
     */
    public EventEasterNew setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    /**
     * Leaves right and bottom as they were; getInstance resets them to 0.
     */
    public EventEasterNew setPosition(float left, float top) {
        this.left = left;
        this.top = top;
        return this;
    }

    private EventEasterNew setPosition(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        return this;
    }

    /**
     * Display Egg on custom position
     */
    private void displayEgg() {
        // Width is 5% of screen width, in integer pixels: 1080 * 5 / 100 = 54. Height wraps, and
        // setAdjustViewBounds below keeps the image's aspect ratio.
        imgEgg = new ImageView(context);
        LayoutParams params = new LayoutParams((context.getResources().getDisplayMetrics().widthPixels * 5) / 100, LayoutParams.WRAP_CONTENT);

        // Branches use ==, not bit tests, so only the listed combinations match. Any other value,
        // such as 0, adds no rule and leaves the egg at the parent's top start corner plus
        // margins.
        if (gravity == Gravity.START) {
            // The start and end rules exist from API 17. Older versions fall back to left and
            // right.
            if (Build.VERSION.SDK_INT >= 17)
                params.addRule(RelativeLayout.ALIGN_PARENT_START);
            else
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else if (gravity == Gravity.END) {
            if (Build.VERSION.SDK_INT >= 17)
                params.addRule(RelativeLayout.ALIGN_PARENT_END);
            else
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else if (gravity == Gravity.TOP)
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        else if (gravity == Gravity.BOTTOM)
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        else if (gravity == (Gravity.BOTTOM | Gravity.END)) {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            if (Build.VERSION.SDK_INT >= 17)
                params.addRule(RelativeLayout.ALIGN_PARENT_END);
            else
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else if (gravity == (Gravity.BOTTOM | Gravity.START)) {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            if (Build.VERSION.SDK_INT >= 17)
                params.addRule(RelativeLayout.ALIGN_PARENT_START);
            else
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else if (gravity == (Gravity.END | Gravity.TOP)) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            if (Build.VERSION.SDK_INT >= 17)
                params.addRule(RelativeLayout.ALIGN_PARENT_END);
            else
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else if (gravity == (Gravity.START | Gravity.TOP)) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            if (Build.VERSION.SDK_INT >= 17)
                params.addRule(RelativeLayout.ALIGN_PARENT_START);
            else
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else if (gravity == Gravity.CENTER_HORIZONTAL)
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        else if (gravity == (Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM)) {
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else if (gravity == (Gravity.CENTER_HORIZONTAL | Gravity.TOP)) {
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else if (gravity == Gravity.CENTER_VERTICAL)
            params.addRule(RelativeLayout.CENTER_VERTICAL);
        else if (gravity == (Gravity.END | Gravity.CENTER_VERTICAL)) {
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            if (Build.VERSION.SDK_INT >= 17)
                params.addRule(RelativeLayout.ALIGN_PARENT_END);
            else
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else if (gravity == (Gravity.START | Gravity.CENTER_VERTICAL)) {
            if (Build.VERSION.SDK_INT >= 17)
                params.addRule(RelativeLayout.ALIGN_PARENT_START);
            else
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
        } else if (gravity == Gravity.CENTER)
            params.addRule(RelativeLayout.CENTER_IN_PARENT);

        // The cast drops fractions, so 12.7 becomes a 12 px margin.
        params.topMargin = (int) top;
        params.leftMargin = (int) left;
        params.rightMargin = (int) right;
        params.bottomMargin = (int) bottom;
        imgEgg.setLayoutParams(params);
        imgEgg.setAdjustViewBounds(true);

        // With no cached image URL, the view is added without a picture.
        if (eggImg != null)
            Image.with(context).load(eggImg).into(imgEgg);
        imgEgg.setVisibility(View.VISIBLE);
        // An IllegalStateException from addView is printed, and the click listener is still
        // attached.
        try {
            view.addView(imgEgg);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // Copies are taken because a later haveEgg reply on the shared instance overwrites eggCol
        // and view. The click then saves the colour and container this egg was shown with.
        final String clickedCol = eggCol;
        final ViewGroup eggContainer = view;
        imgEgg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the host's mCanFinishLoad to false and calls onLoad before saveEgg is sent.
                // Any other context type skips this.
                if (context instanceof ApplicationActivity) {
                    ((ApplicationActivity) context).setMCanFinishLoad(false);
                    ((ApplicationActivity) context).onLoad();
                } else if (context instanceof CustomFragmentActivity) {
                    ((CustomFragmentActivity) context).mCanFinishLoad = false;
                    ((CustomFragmentActivity) context).onLoad();
                }
                eggCol = clickedCol;
                saveEgg();
                // Removes the clicked egg from the container it was added to.
                eggContainer.removeView(v);
            }
        });
    }

    /**
     * Display found egg popup
     */
    private void displayPopupFindEgg(final JSONMap response) {
        // The popup is shown only after loadImageFetchPopup has run the callback for the basket
        // image. A host that is neither activity type never sees it.
        final EasterEggFindFragment popupFragment = new EasterEggFindFragment();
        popupFragment.setBackgroundId(R.color.white);
        popupFragment.setResponse(response);
        List<String> img = new ArrayList<>();
        img.add(response.getString("easterBasketImage"));
        Image
                .with(context)
                .loadImageFetchPopup(img, new Runnable() {
                    @Override
                    public void run() {
                        if (context instanceof ApplicationActivity)
                            popupFragment.show(((ApplicationActivity) context).getSupportFragmentManager());
                        else if (context instanceof CustomFragmentActivity)
                            popupFragment.show(((CustomFragmentActivity) context).getSupportFragmentManager());
                    }
                });
    }

    /**
     * Display rules of easter event
     */
    private void displayRules(final JSONMap response) {
        // Rules popup, fed with the whole reply; it waits for both images before showing.
        final EasterRulesFragment popupFragment = new EasterRulesFragment();
        popupFragment.setBackgroundId(R.color.white);
        popupFragment.setRules(response);
        List<String> img = new ArrayList<>();
        // The basket image is listed before the title image, and both come from the getEasterRules
        // keys.
        img.add(response.getString("basketImage"));
        img.add(response.getString("titleImage"));
        Image
                .with(context)
                .loadImageFetchPopup(img, new Runnable() {
                    @Override
                    public void run() {
                        if (context instanceof ApplicationActivity)
                            popupFragment.show(((ApplicationActivity) context).getSupportFragmentManager());
                        else if (context instanceof CustomFragmentActivity)
                            popupFragment.show(((CustomFragmentActivity) context).getSupportFragmentManager());
                    }
                });
    }

    /**
     * Display present popup
     */
    private void displayPresent(JSONMap response) {
        // One adapter row per product name in the reply. A null list gives zero rows through
        // getCount.
        List<String> productName = response.getListString("productName");
        final ProductNameAdapter adapter = new ProductNameAdapter(context, productName);
        final EasterPresentFragment popupFragment = new EasterPresentFragment();
        popupFragment.setBackgroundId(R.color.white);
        popupFragment.setWidthPercent(0.8f);
        popupFragment.setResponse(response);
        popupFragment.setAdapter(adapter);
        // Only an ApplicationActivity host shows this popup; a CustomFragmentActivity host gets
        // nothing here.
        if (context instanceof ApplicationActivity) {
            // The title image is appended to the list returned for "productURL", so it is fetched
            // along with the product pictures.
            List<String> img = response.getListString("productURL");
            img.add(response.getString("titleImage"));
            Image
                    .with(context)
                    .loadImageFetchPopup(img, new Runnable() {
                        @Override
                        public void run() {
                            popupFragment.show(((ApplicationActivity) context).getSupportFragmentManager());
                        }
                    });
        }
    }

    /**
     * Success triggered
     *
     * @param response The JSONMap response
     * @param callId   The request type
     */
    @Override
    public void onResponse(JSONMap response, int callId) {
        // Dispatches on the id given to send. Unknown ids do nothing.
        if (callId == CALL_HAVE_EGG) {
            if (response.getBoolean("haveEgg")) {
                // The first image received is kept, matching the getEggImage condition in haveEgg.
                if (eggImg == null)
                    eggImg = response.getString("eggImg");
                eggCol = response.getString("eggCol");
                // displayEgg runs only when "haveEgg" is true; otherwise no egg is added.
                displayEgg();
            }
        } else if (callId == CALL_SAVE_EGG) {
            // The found-egg popup opens only when the reply's "saveEgg" flag is true.
            if (response.getBoolean("saveEgg"))
                displayPopupFindEgg(response);
        } else if (callId == CALL_GET_RULES)
            displayRules(response);
        else if (callId == CALL_GET_PRESENT) {
            // The present popup opens only when "offerEasterPresent" is not a boolean value.
            if (!response.isBoolean("offerEasterPresent"))
                displayPresent(response);
        }

    }

    /**
     * Caches the row's TextView on the recycled view so findViewById runs once per inflated row.
     */
    private class ProductHolder {
        TextView productName;
    }

    /**
     * Display-only list of product names; every row reports as disabled.
     */
    public class ProductNameAdapter extends BaseAdapter {
        private Context context;
        private List<String> productsName;

        public ProductNameAdapter(Context c, List<String> productsName) {
            context = c;
            this.productsName = productsName;
        }

        @Override
        @SuppressLint("NewApi")
        public View getView(int position, View convertView, ViewGroup parent) {
            ProductHolder holder;
            // A recycled row reuses its holder; a new row is inflated without attaching it to the
            // parent.
            if (convertView == null) {
                final LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.popup_event_easter_present_list, parent, false);
                holder = new ProductHolder();
                holder.productName = (TextView) convertView.findViewById(R.id.popup_easter_present_product_name);
                convertView.setTag(holder);
            } else {
                holder = (ProductHolder) convertView.getTag();
            }
            holder.productName.setText(productsName.get(position));
            holder.productName.setGravity(Gravity.CENTER);
            holder.productName.setTypeface(U.getFontPacifico(context));
            // Context.getColor(int) exists from API 23. Older versions read the same colour
            // through Resources.
            holder.productName.setTextColor(Build.VERSION.SDK_INT >= 23 ? context.getColor(R.color.pink) : context.getResources().getColor(R.color.pink));
            return convertView;
        }

        @Override
        public int getCount() {
            // A null name list yields 0 rows instead of throwing.
            return productsName == null ? 0 : productsName.size();
        }

        @Override
        public Object getItem(int position) {
            return productsName.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Together with isEnabled, this makes rows non-selectable, so taps on product names do
            // nothing.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }
    }
}
