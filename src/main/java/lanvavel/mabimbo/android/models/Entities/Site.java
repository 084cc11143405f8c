/*
 * Works out which server the app talks to. A single Site, created lazily, picks a base-URL string
 * resource from the static URL_TARGET and derives the API endpoint from it. getBaseUrl fills both
 * baseUrl and api on first use when a Context is reachable; getApi and getId rely on that lazy
 * fill, and setTargetUrl clears the cache so the next read rebuilds it. The Context is held only
 * weakly and is taken again from the application on every getInstance call.
 */
package lanvavel.mabimbo.android.models.Entities;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import lanvavel.mabimbo.android.MabimboApplication;
import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.old.lib.Global;

import java.lang.ref.WeakReference;

public class Site implements Parcelable {
    public final static int URL_PROD = 1;
    public final static int URL_STABLE = 2;
    public final static int URL_DEV = 3;
    public final static int URL_ALPHA = 4;
    public final static int URL_BETA = 5;
    public final static int URL_DELTA = 6;
    public final static int URL_OMEGA = 7;
    public final static int URL_GAMMA = 8;
    public final static int URL_EPSILON = 9;
    public final static int URL_PREPROD = 10;

    private static int URL_TARGET = URL_PROD;
    private static Site _instance;

    private int id;
    private String api;
    private String baseUrl;
    private boolean isDev;
    private WeakReference<Context> mContext;

    private Site(){
        mContext = new WeakReference<>(null);
        isDev = false;
    }

    /**
     * True for every target except URL_PROD and URL_PREPROD.
     */
    public static boolean isSiteDev(){
        return URL_TARGET != URL_PROD && URL_TARGET != URL_PREPROD;
    }

    /**
     * The first call needs MabimboApplication.getContext() to be non-null and throws otherwise.
     * Every call swaps in a fresh weak reference to the current application context.
     */
    public static Site getInstance(){
        if (_instance == null) {
            _instance = new Site();
            if(MabimboApplication.getContext() == null)
                throw new RuntimeException("La premiere instanciation doit avoir un context non null");
        }
        _instance.mContext = new WeakReference<>(MabimboApplication.getContext());
        return _instance;
    }

    /**
     * Reads the fields in the order writeToParcel wrote them: id, api, baseUrl, isDev. The Context
     * is not parcelled and is re-taken from the application.
     */
    protected Site(Parcel in) {
        id = in.readInt();
        api = in.readString();
        baseUrl = in.readString();
        isDev = in.readByte() != 0;
        mContext = new WeakReference<>(MabimboApplication.getContext());
    }

    public void setContext(Context context){
        mContext = new WeakReference<>(context);
    }

    public boolean isDev(){
        return isDev;
    }

    public String getBaseUrl(){
        // Rebuilds only when nothing is cached and the Context is still alive. Without a Context
        // the cached value, possibly null, is returned as is.
        if((baseUrl == null || baseUrl.isEmpty()) && mContext.get() != null){
            // Falls back to the production resource if URL_TARGET matches none of the cases.
            int baseId = R.string.SITE_BASE_URL;
            switch (URL_TARGET){
                case URL_PROD:
                    baseId = R.string.SITE_BASE_URL;
                    break;
                case URL_STABLE:
                    baseId = R.string.SITE_BASE_URL_STABLE;
                    break;
                case URL_DEV:
                    baseId = R.string.SITE_BASE_URL_DEV;
                    break;
                case URL_ALPHA:
                    baseId = R.string.SITE_BASE_URL_ALPHA;
                    break;
                case URL_BETA:
                    baseId = R.string.SITE_BASE_URL_BETA;
                    break;
                case URL_DELTA:
                    baseId = R.string.SITE_BASE_URL_DELTA;
                    break;
                case URL_OMEGA:
                    baseId = R.string.SITE_BASE_URL_OMEGA;
                    break;
                case URL_GAMMA:
                    baseId = R.string.SITE_BASE_URL_GAMMA;
                    break;
                case URL_EPSILON:
                    baseId = R.string.SITE_BASE_URL_EPSILON;
                    break;
                case URL_PREPROD:
                    baseId = R.string.SITE_BASE_URL_PREPROD;
                    break;
            }
            baseUrl = Global.HTTPS + ((URL_TARGET == URL_PROD)?"www.": "") + mContext.get().getString(baseId);
            // api is set here as a side effect, so getApi depends on this method to fill it.
            api = baseUrl + "/api.php";
        }
        return baseUrl;
    }

    public String getImageUrl(){
        if(isDev){
            return baseUrl;
        }
        else{
            return "";
        }
    }

    public String getApi(){
        // Triggers the lazy build in getBaseUrl. api stays null if no Context is available.
        if(api == null || api.isEmpty()){
            getBaseUrl();
        }
        return api;
    }
    public int getId() {
        // Reads the id once from a string resource while it is unset. Integer.parseInt throws
        // NumberFormatException if the resource is not an integer.
        if(id <= 0 && mContext.get() != null)
            id = Integer.parseInt(mContext.get().getString(R.string.DEV_SITE_ID));
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(api);
        dest.writeString(baseUrl);
        dest.writeByte((byte) (isDev ? 1 : 0));
    }

    @SuppressWarnings("unused")
    public static final Creator<Site> CREATOR = new Creator<Site>() {
        @Override
        public Site createFromParcel(Parcel in) {
            return new Site(in);
        }

        @Override
        public Site[] newArray(int size) {
            return new Site[size];
        }
    };

    /**
     * Clears the cached URLs on the singleton so that the next getBaseUrl or getApi call rebuilds
     * them for the new target.
     */
    public static void setTargetUrl(int url) {
        URL_TARGET = url;
        getInstance().baseUrl  = null;
        getInstance().api = null;
    }
}
