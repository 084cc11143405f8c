/*
 * Holds the current themed trip as one shared, mutable object and maps its id to theme resources:
 * colors, drawables, text colors, button backgrounds, popup sizes and game identifiers. Callers
 * reach it through getInstance, which creates the shared object lazily and resets its weakly held
 * Context to the application context on every call. Many methods resolve strings or colors through
 * that context, so it must still be alive when they run. Scenery methods map keys such as
 * "decors-kenya" to header drawables and description strings, either from a key string or from the
 * "stringKey" entry of a CustomMap in a list. Parcelling carries only id and name, and
 * unparcelling replaces the shared instance.
 */
package lanvavel.mabimbo.android.models.Entities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanvavel.mabimbo.android.MabimboApplication;
import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.old.activities.jeux.JeuxModel;
import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.Model;
import lanvavel.mabimbo.android.old.lib.U;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Theme lookups that take no trip parameter read mId at call time, so changing the id re-themes
 * every later result without rebuilding anything.
 */
public class Trip implements Parcelable {

    /**
     * Trip ids; the switches below send 0 and any unknown id to a default branch, and isTrip
     * counts only ids above zero as a themed trip.
     */
    public static final int TRIP_NORMAL = 0;
    public static final int TRIP_KENYA = 1;
    public static final int TRIP_HALLOWEEN = 2;
    public static final int TRIP_CHRISTMAS = 3;
    public static final int TRIP_CHINE = 4;
    public static final int TRIP_STEAMPUNK = 5;

    /**
     * Shared instance returned by getInstance; the Parcel constructor overwrites it and clear sets
     * it back to null.
     */
    private static Trip _instance;

    /**
     * Parcelable factory that Android uses to rebuild a Trip from a Parcel; each rebuilt Trip
     * becomes the shared instance through the constructor.
     */
    public static final Creator<Trip> CREATOR = new Creator<Trip>()
    {
        @Override
        public Trip createFromParcel(Parcel source) {
            return new Trip(source);
        }

        @Override
        public Trip[] newArray(int size) {
            return new Trip[size];
        }
    };

    private int mId;
    private String mName;
    /**
     * Held weakly so this long-lived object does not keep a Context alive; it starts as an empty
     * reference, so get() returns null until getInstance or setContext supplies one. Methods treat
     * a null context differently: getSceneryDesc(String) returns "", setTextColorWhite throws, and
     * the rest pass it on or use it directly.
     */
    private WeakReference<Context> mContext = new WeakReference<>(null);
    /**
     * When true, the getTextColor methods return white for the Halloween, Christmas and China
     * trips instead of their theme colors; it is not parcelled and setTextColor does not reset it.
     */
    private boolean mIsWhiteTravel = false;
    /**
     * One-shot flag read by setTextColor(int, TextView): while set, only the five themed ids
     * change the text color; that method clears it after each call.
     */
    private boolean mOnlyTravel = false;

    /**
     * Private so instances come only from getInstance or the Parcel constructor.
     */
    private Trip() {}

    /**
     * Reads fields in the order writeToParcel writes them, id then name; flags and context are not
     * parcelled, so they keep their initial false and empty-reference values until set.
     */
    protected Trip(Parcel in) {
        this.mId = in.readInt();
        this.mName = in.readString();
        // Makes the unparcelled object the shared instance, so a later getInstance returns it and
        // gives it the application context.
        _instance = this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor; changing one side alone makes the reader
        // take the name's bytes for the id or the reverse.
        dest.writeInt(mId);
        dest.writeString(mName);
    }

    @Override
    public int describeContents() {
        // The parcelled data holds no file descriptors, so no content flags are reported.
        return 0;
    }

    public static Trip getInstance() {
        if (_instance == null)
            _instance = new Trip();
        // Runs on every call, not only on creation, so any context set earlier through setContext
        // is replaced by the application context each time getInstance is called.
        _instance.mContext = new WeakReference<>(MabimboApplication.getContext());
        return _instance;
    }

    /**
     * Returns this so calls chain after getInstance, e.g.
     * getInstance().setIsWhiteTravel(true).getTextColor().
     */
    public Trip setIsWhiteTravel(boolean isWhiteTravel) {
        mIsWhiteTravel = isWhiteTravel;
        return this;
    }

    /**
     * The new context lasts only until the next getInstance call resets it; being weakly held, it
     * can also vanish once the caller drops it.
     */
    public Trip setContext(Context context) {
        mContext = new WeakReference<>(context);
        return this;
    }

    /**
     * Chainable like the other setters; the value affects only the next setTextColor(int,
     * TextView) call, which clears it.
     */
    public Trip setOnlyTravel(boolean onlyTravel){ mOnlyTravel = onlyTravel; return this; }

    public int getId() {
        return mId;
    }

    /**
     * Changing the id re-themes every mId-based lookup below, since none of them caches a result.
     */
    public void setId(int id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    /**
     * Id 0 (TRIP_NORMAL) and negative ids count as no trip; any positive id counts, even one
     * outside the five constants.
     */
    public boolean isTrip() {
        return mId > 0;
    }

    /**
     * Returns a color resource id, not a resolved color value. Christmas and China share red,
     * Kenya and Steampunk share lightBrown, and 0 or any other id gives pinkLight; e.g. mId 3
     * gives R.color.red.
     */
    public int getBackgroundColor() {
        int colorId;

        switch (mId) {
            case TRIP_KENYA:
                colorId = R.color.lightBrown;
                break;
            case TRIP_HALLOWEEN:
                colorId = R.color.search_orange;
                break;
            case TRIP_CHRISTMAS:
                colorId = R.color.red;
                break;
            case TRIP_CHINE:
                colorId = R.color.red;
                break;
            case TRIP_STEAMPUNK:
                colorId = R.color.lightBrown;
                break;
            default:
                colorId = R.color.pinkLight;
                break;
        }

        return colorId;
    }

    /**
     * Trip id n from 1 to 5 selects drawable bg_view_n; 0 and unknown ids get ui_background_0.
     */
    public int getBackgroundDrawable() {
        int resId;

        switch (mId) {
            case TRIP_KENYA:
                resId = R.drawable.bg_view_1;
                break;
            case TRIP_HALLOWEEN:
                resId = R.drawable.bg_view_2;
                break;
            case TRIP_CHRISTMAS:
                resId = R.drawable.bg_view_3;
                break;
            case TRIP_CHINE:
                resId = R.drawable.bg_view_4;
                break;
            case TRIP_STEAMPUNK:
                resId = R.drawable.bg_view_5;
                break;
            default:
                resId = R.drawable.ui_background_0;
                break;
        }

        return resId;
    }

    /**
     * Same numbering as the background: ui_popup_n for ids 1 to 5, ui_popup_0 for anything else.
     */
    public int getPopupBackgroundDrawable() {
        int resId;

        switch (mId) {
            case TRIP_KENYA:
                resId = R.drawable.ui_popup_1;
                break;
            case TRIP_HALLOWEEN:
                resId = R.drawable.ui_popup_2;
                break;
            case TRIP_CHRISTMAS:
                resId = R.drawable.ui_popup_3;
                break;
            case TRIP_CHINE:
                resId = R.drawable.ui_popup_4;
                break;
            case TRIP_STEAMPUNK:
                resId = R.drawable.ui_popup_5;
                break;
            default:
                resId = R.drawable.ui_popup_0;
                break;
        }

        return resId;
    }

    /**
     * popup_bg_fond_n for ids 1 to 5 and popup_bg_fond_0 otherwise; setPopupBackground reuses
     * popup_bg_fond_1 for its "1" case.
     */
    public int getPopupBackgroundImage() {
        int resId;

        switch (mId) {
            case TRIP_KENYA:
                resId = R.drawable.popup_bg_fond_1;
                break;
            case TRIP_HALLOWEEN:
                resId = R.drawable.popup_bg_fond_2;
                break;
            case TRIP_CHRISTMAS:
                resId = R.drawable.popup_bg_fond_3;
                break;
            case TRIP_CHINE:
                resId = R.drawable.popup_bg_fond_4;
                break;
            case TRIP_STEAMPUNK:
                resId = R.drawable.popup_bg_fond_5;
                break;
            default:
                resId = R.drawable.popup_bg_fond_0;
                break;
        }

        return resId;
    }

    /**
     * Returns a fixed string per themed trip; the strings do not follow the trip-id order. For id
     * 0 or an unknown id the result is the empty string, not null, so callers must test for
     * emptiness.
     */
    public String getDecoId() {
        String resName = "";

        switch (mId) {
            case TRIP_KENYA:
                resName = "11";
                break;
            case TRIP_HALLOWEEN:
                resName = "17";
                break;
            case TRIP_CHRISTMAS:
                resName = "15";
                break;
            case TRIP_CHINE:
                resName = "13";
                break;
            case TRIP_STEAMPUNK:
                resName = "22";
                break;
            default:
                break;
        }

        return resName;
    }

    /**
     * Describes the viewer's own scenery for a key. Unlike the list-based overload it returns ""
     * instead of null for an unknown key, and also "" when the context is gone; "station-ski" has
     * a description here but no header in getHeaderLogement.
     */
    public String getSceneryDesc(String key) {
        String desc = "";
        // Reading the weak reference once into a local keeps the context strongly held between the
        // null check and the getString calls.
        Context context = mContext.get();

        if (context != null) {
            // key must not be null: a switch on a null String throws NullPointerException before
            // any case is tested.
            switch (key) {
                case "station-ski":
                    desc = context.getString(R.string.PROFIL_LOGEMENT_SKI_MY);
                    break;
                case "decors-kenya":
                    desc = context.getString(R.string.PROFIL_LOGEMENT_KENYA_DECOR_MY);
                    break;
                case "decors-payshalloween":
                    desc = context.getString(R.string.PROFIL_LOGEMENT_HALLOWEEN_DECOR_MY);
                    break;
                case "decors-paysdenoel":
                    desc = context.getString(R.string.PROFIL_LOGEMENT_NOEL_DECOR_MY);
                    break;
                case "decors-chine":
                    desc = context.getString(R.string.PROFIL_LOGEMENT_CHINE_DECOR_MY);
                    break;
                case "decors-steampunk":
                    desc = context.getString(R.string.PROFIL_LOGEMENT_STEAMPUNK_DECOR_MY);
                    break;
                case "chambre-hotel-kenya":
                    desc = context.getString(R.string.PROFIL_LOGEMENT_KENYA_HOTEL_MY);
                    break;
                case "chambre-hotel-payshalloween":
                    desc = context.getString(R.string.PROFIL_LOGEMENT_HALLOWEEN_HOTEL_MY);
                    break;
                case "chambre-hotel-paysdenoel":
                    desc = context.getString(R.string.PROFIL_LOGEMENT_NOEL_HOTEL_MY);
                    break;
                case "chambre-hotel-chine":
                    desc = context.getString(R.string.PROFIL_LOGEMENT_CHINE_HOTEL_MY);
                    break;
                case "chambre-hotel-steampunk":
                    desc = context.getString(R.string.PROFIL_LOGEMENT_STEAMPUNK_HOTEL_MY);
                    break;
                default:
                    break;
            }
        }

        return desc;
    }

    /**
     * A decor key and the hotel-room key of the same trip share one header drawable, numbered 1 to
     * 5 in trip-id order. Any other key, including "station-ski", returns 0, which is not a valid
     * resource id, so callers must check for it.
     */
    public int getHeaderLogement(String key) {
        int res = 0;

        switch (key) {
            case "decors-kenya":
                res = R.drawable.profil_logement_header_9_1;
                break;
            case "decors-payshalloween":
                res = R.drawable.profil_logement_header_9_2;
                break;
            case "decors-paysdenoel":
                res = R.drawable.profil_logement_header_9_3;
                break;
            case "decors-chine":
                res = R.drawable.profil_logement_header_9_4;
                break;
            case "decors-steampunk":
                res = R.drawable.profil_logement_header_9_5;
                break;
            case "chambre-hotel-kenya":
                res = R.drawable.profil_logement_header_9_1;
                break;
            case "chambre-hotel-payshalloween":
                res = R.drawable.profil_logement_header_9_2;
                break;
            case "chambre-hotel-paysdenoel":
                res = R.drawable.profil_logement_header_9_3;
                break;
            case "chambre-hotel-chine":
                res = R.drawable.profil_logement_header_9_4;
                break;
            case "chambre-hotel-steampunk":
                res = R.drawable.profil_logement_header_9_5;
                break;
            default:
                break;
        }

        return res;
    }

    /**
     * Builds the description of another player's scenery, passing bimboName as the format argument
     * of the chosen string. An unknown key returns null; the context is used without a null check,
     * so a live context must have been supplied first.
     */
    public String getScenaryDescOtherBimbo(String key, String bimboName) {
        String desc = null;
        Context context = mContext.get();

        // A null key throws NullPointerException here, as in the other key-based switches.
        switch (key) {
            case "decors-kenya":
                desc = context.getString(R.string.PROFIL_LOGEMENT_KENYA_DECOR_OTHER, bimboName);
                break;
            case "decors-payshalloween":
                desc = context.getString(R.string.PROFIL_LOGEMENT_HALLOWEEN_DECOR_OTHER, bimboName);
                break;
            case "decors-paysdenoel":
                desc = context.getString(R.string.PROFIL_LOGEMENT_NOEL_DECOR_OTHER, bimboName);
                break;
            case "decors-chine":
                desc = context.getString(R.string.PROFIL_LOGEMENT_CHINE_DECOR_OTHER, bimboName);
                break;
            case "decors-steampunk":
                desc = context.getString(R.string.PROFIL_LOGEMENT_STEAMPUNK_DECOR_OTHER, bimboName);
                break;
            case "chambre-hotel-kenya":
                desc = context.getString(R.string.PROFIL_LOGEMENT_KENYA_HOTEL_OTHER, bimboName);
                break;
            case "chambre-hotel-payshalloween":
                desc = context.getString(R.string.PROFIL_LOGEMENT_HALLOWEEN_HOTEL_OTHER, bimboName);
                break;
            case "chambre-hotel-paysdenoel":
                desc = context.getString(R.string.PROFIL_LOGEMENT_NOEL_HOTEL_OTHER, bimboName);
                break;
            case "chambre-hotel-chine":
                desc = context.getString(R.string.PROFIL_LOGEMENT_CHINE_HOTEL_OTHER, bimboName);
                break;
            case "chambre-hotel-steampunk":
                desc = context.getString(R.string.PROFIL_LOGEMENT_STEAMPUNK_HOTEL_OTHER, bimboName);
                break;
            default:
                break;
        }

        return desc;
    }

    /**
     * Resolves the current trip's text color by passing the weak context and a color resource to
     * U.getColor. Only Halloween, Christmas and China switch to white when mIsWhiteTravel is set;
     * Kenya and Steampunk keep their theme colors and the default is pink. Example: mId 2 with the
     * flag on gives white, off gives halloweenText.
     */
    public int getTextColor() {
        int textColor;
        Context context = mContext.get();

        switch (mId) {
            case TRIP_KENYA:
                textColor = U.getColor(context, R.color.kenyaText);
                break;
            case TRIP_HALLOWEEN:
                if (mIsWhiteTravel)
                    textColor = U.getColor(context, R.color.white);
                else
                    textColor = U.getColor(context, R.color.halloweenText);
                break;
            case TRIP_CHRISTMAS:
                if (mIsWhiteTravel)
                    textColor = U.getColor(context, R.color.white);
                else
                    textColor = U.getColor(context, R.color.noelText);
                break;
            case TRIP_CHINE:
                if (mIsWhiteTravel)
                    textColor = U.getColor(context, R.color.white);
                else
                    textColor = U.getColor(context, R.color.chineText);
                break;
            case TRIP_STEAMPUNK:
                textColor = U.getColor(context, R.color.steampunkText);
                break;
            default:
                textColor = U.getColor(context, R.color.pink);
                break;
        }

        return textColor;
    }

    /**
     * Returns {width, height} in pixels, both computed as fractions of the device screen width, so
     * height does not depend on screen height. Example: width 1080 for Kenya gives 1080 * 30 / 100
     * = 324 and 1080 * 29.2 / 100 = 315.36. For id 0 or an unknown id both entries stay 0.
     */
    public float[] setImagePopupSize() {
        float[] getSize = new float[2];
        // Uses the system display metrics, so no Context is needed here.
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

        if (mId == TRIP_KENYA) {
            // The width uses integer arithmetic and truncates before storage, e.g. 1079 gives 323
            // rather than 323.7; the height is computed in float and keeps the fraction.
            getSize[0] = screenWidth * 30 / 100;
            getSize[1] = screenWidth * 29.2F / 100.0F;
        } else if (mId == TRIP_HALLOWEEN) {
            getSize[0] = screenWidth * 30  / 100;
            getSize[1] = screenWidth * 27.1F / 100.0F;
        } else if (mId == TRIP_CHRISTMAS) {
            // Christmas and China use narrower widths, 17.7 and 16 percent; China's 16 is integer
            // arithmetic like Kenya's, while Christmas's is float.
            getSize[0] = screenWidth * 17.7F / 100.0F;
            getSize[1] = screenWidth * 29.0F / 100.0F;
        } else if (mId == TRIP_CHINE) {
            getSize[0] = screenWidth * 16 / 100;
            getSize[1] = screenWidth * 29.0F / 100.0F;
        } else if (mId == TRIP_STEAMPUNK) {
            getSize[0] = screenWidth * 30 / 100;
            getSize[1] = screenWidth * 29.0F / 100.0F;
        }

        return getSize;
    }

    /**
     * Decodes a bitmap from a drawable resource and hands it with the layout to
     * U.setBackgroundCorner. A non-null info of "1" to "5" picks a fixed image; "1" uses
     * popup_bg_fond_1 while "2" to "5" use voyage_popup_img_n. Any other non-null info does
     * nothing, and the context must be non-null in every branch that decodes.
     */
    public void setPopupBackground(String info, RelativeLayout popupBackground, int typeVoyage) {
        Bitmap bitmap = null;
        Context context = mContext.get();

        if (info != null) {
            switch (info) {
                case "1":
                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.popup_bg_fond_1);
                    // BitmapFactory.decodeResource returns null when the resource cannot be
                    // decoded, so the background is changed only when a bitmap was produced.
                    if(bitmap != null) U.setBackgroundCorner(context, popupBackground, bitmap);
                    break;
                case "2":
                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.voyage_popup_img_2);
                    if(bitmap != null) U.setBackgroundCorner(context, popupBackground, bitmap);
                    break;
                case "3":
                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.voyage_popup_img_3);
                    if(bitmap != null) U.setBackgroundCorner(context, popupBackground, bitmap);
                    break;
                case "4":
                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.voyage_popup_img_4);
                    if(bitmap != null) U.setBackgroundCorner(context, popupBackground, bitmap);
                    break;
                case "5":
                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.voyage_popup_img_5);
                    if(bitmap != null) U.setBackgroundCorner(context, popupBackground, bitmap);
                    break;
            }
        } else {
            // With info null, typeVoyage is used directly as a drawable resource id, not as a trip
            // id.
            bitmap = BitmapFactory.decodeResource(context.getResources(), typeVoyage);
            if(bitmap != null) U.setBackgroundCorner(context, popupBackground, bitmap);
        }
    }

    /**
     * Same mapping as getTextColor() but for the given destination id instead of mId, still
     * applying mIsWhiteTravel, so a screen can color text for a trip other than the current one.
     */
    public int getTextColor(int destId) {
        int textColor;
        Context context = mContext.get();

        switch (destId) {
            case TRIP_KENYA:
                textColor = U.getColor(context, R.color.kenyaText);
                break;
            case TRIP_HALLOWEEN:
                if (mIsWhiteTravel)
                    textColor = U.getColor(context, R.color.white);
                else
                    textColor = U.getColor(context, R.color.halloweenText);
                break;
            case TRIP_CHRISTMAS:
                if (mIsWhiteTravel)
                    textColor = U.getColor(context, R.color.white);
                else
                    textColor = U.getColor(context, R.color.noelText);
                break;
            case TRIP_CHINE:
                if (mIsWhiteTravel)
                    textColor = U.getColor(context, R.color.white);
                else
                    textColor = U.getColor(context, R.color.chineText);
                break;
            case TRIP_STEAMPUNK:
                textColor = U.getColor(context, R.color.steampunkText);
                break;
            default:
                textColor = U.getColor(context, R.color.pink);
                break;
        }

        return textColor;
    }

    /**
     * Applies the destination's color. While mOnlyTravel is set, ids outside the five themed trips
     * leave the view's current color untouched instead of turning it pink; e.g. destId 0 with the
     * flag set changes nothing, and without it sets pink.
     */
    public void setTextColor(int destId, TextView textView) {
        int textColor = getTextColor(destId);

        if (mOnlyTravel) {
            if (destId == TRIP_KENYA || destId == TRIP_CHINE || destId == TRIP_CHRISTMAS || destId == TRIP_HALLOWEEN || destId == TRIP_STEAMPUNK) {
                textView.setTextColor(textColor);
            }
        } else {
            textView.setTextColor(textColor);
        }

        // Cleared after every call whether or not the color was applied, so setOnlyTravel(true)
        // must precede each call that needs it.
        mOnlyTravel = false;
    }

    /**
     * Any string U.isInteger rejects falls back to id 0, giving pink or, with mOnlyTravel set, no
     * change. Example: "4" gives China's color; "abc" gives the id-0 result.
     */
    public void setTextColor(String destId, TextView textView) {
        if (U.isInteger(destId))
            setTextColor(Integer.parseInt(destId), textView);
        else
            setTextColor(0, textView);
    }

    /**
     * Ignores mIsWhiteTravel: Halloween, Christmas, China and Steampunk get white, Kenya keeps
     * kenyaText and other ids get pink. Steampunk thus differs from getTextColor, which gives it
     * steampunkText.
     */
    public void setTextColorWhite(TextView textPopup) {
        Context context = mContext.get();

        // A cleared or never-set context fails here with a RuntimeException, e.g. after clear() or
        // on an unparcelled instance before getInstance has run.
        if (context == null) {
            throw new RuntimeException("Context is null");
        }
        if (mId == TRIP_KENYA) {
            textPopup.setTextColor(U.getColor(context, R.color.kenyaText));
        } else if (mId == TRIP_HALLOWEEN) {
            textPopup.setTextColor(U.getColor(context, R.color.white));
        } else if (mId == TRIP_CHRISTMAS) {
            textPopup.setTextColor(U.getColor(context, R.color.white));
        } else if (mId == TRIP_CHINE) {
            textPopup.setTextColor(U.getColor(context, R.color.white));
        } else if (mId == TRIP_STEAMPUNK) {
            textPopup.setTextColor(U.getColor(context, R.color.white));
        } else {
            textPopup.setTextColor(U.getColor(context, R.color.pink));
        }

    }

    /**
     * List-based form of getHeaderLogement(String): reads the "stringKey" entry of the CustomMap
     * at position and maps it the same way, returning 0 when nothing matches. position must be a
     * valid index, and the entry's stringKey must be non-null, since equals is called on it.
     */
    public int getHeaderLogement(ArrayList<CustomMap> sceneriesList, Integer position) {
        int res = 0;

        if (sceneriesList.get(position).getString("stringKey").equals("decors-kenya"))
            res = R.drawable.profil_logement_header_9_1;
        else if (sceneriesList.get(position).getString("stringKey").equals("decors-payshalloween"))
            res = R.drawable.profil_logement_header_9_2;
        else if (sceneriesList.get(position).getString("stringKey").equals("decors-paysdenoel"))
            res = R.drawable.profil_logement_header_9_3;
        else if (sceneriesList.get(position).getString("stringKey").equals("decors-chine"))
            res = R.drawable.profil_logement_header_9_4;
        else if (sceneriesList.get(position).getString("stringKey").equals("decors-steampunk"))
            res = R.drawable.profil_logement_header_9_5;
        else if (sceneriesList.get(position).getString("stringKey").equals("chambre-hotel-kenya"))
            res = R.drawable.profil_logement_header_9_1;
        else if (sceneriesList.get(position).getString("stringKey").equals("chambre-hotel-payshalloween"))
            res = R.drawable.profil_logement_header_9_2;
        else if (sceneriesList.get(position).getString("stringKey").equals("chambre-hotel-paysdenoel"))
            res = R.drawable.profil_logement_header_9_3;
        else if (sceneriesList.get(position).getString("stringKey").equals("chambre-hotel-chine"))
            res = R.drawable.profil_logement_header_9_4;
        else if (sceneriesList.get(position).getString("stringKey").equals("chambre-hotel-steampunk"))
            res = R.drawable.profil_logement_header_9_5;

        return res;
    }

    /**
     * List-based form of getScenaryDescOtherBimbo(String, String) with the same keys and the same
     * null result for an unmatched key; the context must be live, as no null check is made.
     */
    public String getScenaryDescOtherBimbo(ArrayList<CustomMap> sceneriesList, Integer position, String bimboName) {
        String desc = null;
        Context context = mContext.get();

        if (sceneriesList.get(position).getString("stringKey").equals("decors-kenya"))
            desc = context.getString(R.string.PROFIL_LOGEMENT_KENYA_DECOR_OTHER, bimboName);
        else if (sceneriesList.get(position).getString("stringKey").equals("decors-payshalloween"))
            desc = context.getString(R.string.PROFIL_LOGEMENT_HALLOWEEN_DECOR_OTHER, bimboName);
        else if (sceneriesList.get(position).getString("stringKey").equals("decors-paysdenoel"))
            desc = context.getString(R.string.PROFIL_LOGEMENT_NOEL_DECOR_OTHER, bimboName);
        else if (sceneriesList.get(position).getString("stringKey").equals("decors-chine"))
            desc = context.getString(R.string.PROFIL_LOGEMENT_CHINE_DECOR_OTHER, bimboName);
        else if (sceneriesList.get(position).getString("stringKey").equals("decors-steampunk"))
            desc = context.getString(R.string.PROFIL_LOGEMENT_STEAMPUNK_DECOR_OTHER, bimboName);
        else if (sceneriesList.get(position).getString("stringKey").equals("chambre-hotel-kenya"))
            desc = context.getString(R.string.PROFIL_LOGEMENT_KENYA_HOTEL_OTHER, bimboName);
        else if (sceneriesList.get(position).getString("stringKey").equals("chambre-hotel-payshalloween"))
            desc = context.getString(R.string.PROFIL_LOGEMENT_HALLOWEEN_HOTEL_OTHER, bimboName);
        else if (sceneriesList.get(position).getString("stringKey").equals("chambre-hotel-paysdenoel"))
            desc = context.getString(R.string.PROFIL_LOGEMENT_NOEL_HOTEL_OTHER, bimboName);
        else if (sceneriesList.get(position).getString("stringKey").equals("chambre-hotel-chine"))
            desc = context.getString(R.string.PROFIL_LOGEMENT_CHINE_HOTEL_OTHER, bimboName);
        else if (sceneriesList.get(position).getString("stringKey").equals("chambre-hotel-steampunk"))
            desc = context.getString(R.string.PROFIL_LOGEMENT_STEAMPUNK_HOTEL_OTHER, bimboName);

        return desc;
    }

    /**
     * List-based form of getSceneryDesc(String), including "station-ski". Unlike that overload it
     * returns null for an unmatched key and uses the context without a null check.
     */
    public String getSceneryDesc(ArrayList<CustomMap> sceneriesList, Integer position) {
        String desc = null;
        Context context = mContext.get();

        if (sceneriesList.get(position).getString("stringKey").equals("station-ski"))
            desc = context.getString(R.string.PROFIL_LOGEMENT_SKI_MY);
        else if (sceneriesList.get(position).getString("stringKey").equals("decors-kenya"))
            desc = context.getString(R.string.PROFIL_LOGEMENT_KENYA_DECOR_MY);
        else if (sceneriesList.get(position).getString("stringKey").equals("decors-payshalloween"))
            desc = context.getString(R.string.PROFIL_LOGEMENT_HALLOWEEN_DECOR_MY);
        else if (sceneriesList.get(position).getString("stringKey").equals("decors-paysdenoel"))
            desc = context.getString(R.string.PROFIL_LOGEMENT_NOEL_DECOR_MY);
        else if (sceneriesList.get(position).getString("stringKey").equals("decors-chine"))
            desc = context.getString(R.string.PROFIL_LOGEMENT_CHINE_DECOR_MY);
        else if (sceneriesList.get(position).getString("stringKey").equals("decors-steampunk"))
            desc = context.getString(R.string.PROFIL_LOGEMENT_STEAMPUNK_DECOR_MY);
        else if (sceneriesList.get(position).getString("stringKey").equals("chambre-hotel-kenya"))
            desc = context.getString(R.string.PROFIL_LOGEMENT_KENYA_HOTEL_MY);
        else if (sceneriesList.get(position).getString("stringKey").equals("chambre-hotel-payshalloween"))
            desc = context.getString(R.string.PROFIL_LOGEMENT_HALLOWEEN_HOTEL_MY);
        else if (sceneriesList.get(position).getString("stringKey").equals("chambre-hotel-paysdenoel"))
            desc = context.getString(R.string.PROFIL_LOGEMENT_NOEL_HOTEL_MY);
        else if (sceneriesList.get(position).getString("stringKey").equals("chambre-hotel-chine"))
            desc = context.getString(R.string.PROFIL_LOGEMENT_CHINE_HOTEL_MY);
        else if (sceneriesList.get(position).getString("stringKey").equals("chambre-hotel-steampunk"))
            desc = context.getString(R.string.PROFIL_LOGEMENT_STEAMPUNK_HOTEL_MY);

        return desc;
    }

    // Hides a trip-specific scenery entry when the current trip is a different one
    public void hideDecoTravel(LinearLayout linearDeco, int position, ArrayList<CustomMap> sceneriesList) {
        // INVISIBLE keeps the hidden view's space in the layout, and no branch here sets it
        // visible again. Each key belongs to one trip, so at most one branch applies; with mId 0
        // every trip-specific key is hidden. Example: mId 4 hides "decors-kenya" but leaves
        // "decors-chine" as it was.
        if(mId != TRIP_KENYA && ("decors-kenya".equals(sceneriesList.get(position).getString("stringKey"))
                || "chambre-hotel-kenya".equals(sceneriesList.get(position).getString("stringKey")))) {
            linearDeco.setVisibility(View.INVISIBLE);
        } else if(mId != TRIP_HALLOWEEN && ("decors-payshalloween".equals(sceneriesList.get(position).getString("stringKey"))
                || "chambre-hotel-payshalloween".equals(sceneriesList.get(position).getString("stringKey")))) {
            linearDeco.setVisibility(View.INVISIBLE);
        } else if(mId != TRIP_CHRISTMAS && ("decors-paysdenoel".equals(sceneriesList.get(position).getString("stringKey"))
                || "chambre-hotel-paysdenoel".equals(sceneriesList.get(position).getString("stringKey")))) {
            linearDeco.setVisibility(View.INVISIBLE);
        } else if(mId != TRIP_CHINE && ("decors-chine".equals(sceneriesList.get(position).getString("stringKey"))
                || "chambre-hotel-chine".equals(sceneriesList.get(position).getString("stringKey")))) {
            linearDeco.setVisibility(View.INVISIBLE);
        } else if(mId != TRIP_STEAMPUNK && ("decors-steampunk".equals(sceneriesList.get(position).getString("stringKey"))
                || "chambre-hotel-steampunk".equals(sceneriesList.get(position).getString("stringKey")))) {
            linearDeco.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * travelId is compared with equals against the autoboxed constants, so a null travelId throws
     * NullPointerException; ids outside 1 to 5 leave the image unchanged.
     */
    public void setImageInPuceVoyage(Integer travelId, ImageView puce) {
        if (travelId.equals(TRIP_KENYA)) {
            puce.setImageResource(R.drawable.ui_circle_kenya);
        } else if (travelId.equals(TRIP_HALLOWEEN)) {
            puce.setImageResource(R.drawable.ui_circle_halloween);
        } else if (travelId.equals(TRIP_CHRISTMAS)) {
            puce.setImageResource(R.drawable.ui_circle_noel);
        } else if (travelId.equals(TRIP_CHINE)) {
            puce.setImageResource(R.drawable.ui_circle_chine);
        } else if (travelId.equals(TRIP_STEAMPUNK)) {
            puce.setImageResource(R.drawable.ui_circle_steampunk);
        }
    }

    /**
     * Returns {class name, parameters} for a game tag; all five tags use the same parameter
     * string. For an unmatched tag both entries stay null.
     */
    public String[] getGameClassApiAndParams(Integer gameTag) {
        String[] inner = new String[2];

        // Switching on an Integer unboxes it, so a null gameTag throws NullPointerException.
        switch (gameTag) {
            case JeuxModel.SAFARI:
                inner[0] = "GameKenya";
                inner[1] = "{'reference':'_mabimbo'}";
                break;
            case JeuxModel.HALLOWEEN:
                inner[0] = "GameHalloween";
                inner[1] = "{'reference':'_mabimbo'}";
                break;
            case JeuxModel.CHRISTMAS:
                inner[0] = "GameChristmas";
                inner[1] = "{'reference':'_mabimbo'}";
                break;
            case JeuxModel.CHINE:
                inner[0] = "GameChina";
                inner[1] = "{'reference':'_mabimbo'}";
                break;
            case JeuxModel.STEAMPUNK:
                inner[0] = "GameSteampunk";
                inner[1] = "{'reference':'_mabimbo'}";
                break;
            default:
                break;
        }

        return inner;
    }

    /**
     * Queues requests on the model instead of returning data. China queues a static "seeds"
     * request plus a level request under "travelLevel"; Safari and Steampunk queue a level request
     * under "levelVoyage"; Halloween and Christmas queue nothing. Code reading the results must
     * use the matching request id for each game.
     */
    public void getGameTravel(Model model, Integer gameTag) {
        if (gameTag.equals(JeuxModel.CHINE)) {
            model.addStaticRequestWithId("seeds", "getSeeds", "GameChina", "{'reference':'_mabimbo'}");
            model.addRequestWithId("travelLevel", "getLevel", "_bimboVoyage");
        } else if (gameTag.equals(JeuxModel.SAFARI)) {
            model.addRequestWithId("levelVoyage", "getLevel", "_bimboVoyage");
        } else if (gameTag.equals(JeuxModel.STEAMPUNK)) {
            model.addRequestWithId("levelVoyage", "getLevel", "_bimboVoyage");
        }
    }

    /**
     * Maps the current trip id to the matching JeuxModel tag; for 0 or an unknown id gameTag keeps
     * whatever value it already had.
     */
    public void setGameTag(JeuxModel model) {
        switch (mId) {
            case TRIP_KENYA:
                model.gameTag = JeuxModel.SAFARI;
                break;
            case TRIP_HALLOWEEN:
                model.gameTag = JeuxModel.HALLOWEEN;
                break;
            case TRIP_CHRISTMAS:
                model.gameTag = JeuxModel.CHRISTMAS;
                break;
            case TRIP_CHINE:
                model.gameTag = JeuxModel.CHINE;
                break;
            case TRIP_STEAMPUNK:
                model.gameTag = JeuxModel.STEAMPUNK;
                break;
            default:
                break;
        }
    }

    /**
     * Returns a fixed number per themed trip and 0 when no themed trip is set; Steampunk's value
     * does not follow the run of the first four.
     */
    public int getTpiMag() {
        int tpiMag = 0;

        if (mId == TRIP_KENYA) {
            tpiMag = 18;
        } else if (mId == TRIP_HALLOWEEN) {
            tpiMag = 19;
        } else if (mId == TRIP_CHRISTMAS) {
            tpiMag = 20;
        } else if (mId == TRIP_CHINE) {
            tpiMag = 21;
        } else if (mId == TRIP_STEAMPUNK) {
            tpiMag = 34;
        }

        return tpiMag;
    }

    /**
     * Picks the button background for the current trip; 0 and unknown ids get the plain button_bg.
     */
    public void setButtonStyle(View button) {
        if (mId == TRIP_KENYA) {
            button.setBackgroundResource(R.drawable.button_bg_kenya);
        } else if (mId == TRIP_HALLOWEEN) {
            button.setBackgroundResource(R.drawable.button_bg_halloween);
        } else if (mId == TRIP_CHRISTMAS) {
            button.setBackgroundResource(R.drawable.button_bg_chrismas);
        } else if (mId == TRIP_CHINE) {
            button.setBackgroundResource(R.drawable.button_bg_china);
        } else if (mId == TRIP_STEAMPUNK) {
            button.setBackgroundResource(R.drawable.button_bg_steampunk);
        } else {
            button.setBackgroundResource(R.drawable.button_bg);
        }
    }

    /**
     * Same mapping as setButtonStyle, but for the tripId passed in rather than mId.
     */
    public void setButtonStyleTrip(View button, int tripId) {
        if (tripId == TRIP_KENYA) {
            button.setBackgroundResource(R.drawable.button_bg_kenya);
        } else if (tripId == TRIP_HALLOWEEN) {
            button.setBackgroundResource(R.drawable.button_bg_halloween);
        } else if (tripId == TRIP_CHRISTMAS) {
            button.setBackgroundResource(R.drawable.button_bg_chrismas);
        } else if (tripId == TRIP_CHINE) {
            button.setBackgroundResource(R.drawable.button_bg_china);
        } else if (tripId == TRIP_STEAMPUNK) {
            button.setBackgroundResource(R.drawable.button_bg_steampunk);
        } else {
            button.setBackgroundResource(R.drawable.button_bg);
        }
    }

    /**
     * Drops the shared reference so the next getInstance builds a fresh Trip, and also resets this
     * object for callers still holding it; mName becomes "" rather than null.
     */
    public void clear() {
        _instance = null;
        mId = 0;
        mName = "";
        mIsWhiteTravel = false;
        mOnlyTravel = false;
        // Clears the referent of the existing weak reference, so context-dependent methods on this
        // object see null until getInstance or setContext gives it a new one.
        mContext.clear();
    }

}
