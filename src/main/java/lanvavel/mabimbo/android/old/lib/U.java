package lanvavel.mabimbo.android.old.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.opengl.GLES10;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.helpers.ViewUtils;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;
import lanvavel.mabimbo.android.old.lib.imageManager.ImageLoadMulti;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Both fonts are cached in static fields, so every caller shares the Typeface loaded first.
 */
public class U {

    private static Typeface     pacifico, arialBlack;
    private static Handler      handler;

    /**
     * Retourne un boolean permettant de savoir si la valeur envoyer est un entier ou non.
     *
     * @param str      La valeur a tester
     * @return boolean True si la valeur est un entier
     */
    public static boolean isInteger(String str) {
        // Any parse failure, including null, a blank string or a value outside the int range such
        // as "3000000000", gives false.
        try {
            Integer.parseInt(str);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Retourne un boolean permettant de savoir si l'objet est un boolean ou non.
     *
     * @param object      L'objet a verifier
     * @return boolean    True si c'est un boolean
     */
    public static boolean isBoolean(Object object)
    {
        if(object != null)
        {
            // Boolean is final, so this exact class check matches the same objects as instanceof
            // once null is excluded.
            if(object.getClass() == Boolean.class) return true;
            else return false;
        }
        return false;
    }

    /**
     * Retourne un boolean permettant de savoir si l'objet est une string ou non.
     *
     * @param object      L'objet a verifier
     * @return boolean    True si c'est une string
     */
    public static boolean isString(Object object)
    {
        if(object != null)
        {
            // String is final, so the exact class check covers every string; null gives false.
            if(object.getClass() == String.class) return true;
            else return false;
        }
        return false;
    }

    /**
     * Retourne la police Pacifico, chargee une seule fois.
     *
     * @param activity      L'activite de l'application
     * @return Typeface     La police de la typographie
     */
    public static Typeface getFontPacifico(CustomFragmentActivity activity) {
        // Both overloads fill the same field, so the assets of whichever context calls first are
        // used for the rest of the process.
        if (U.pacifico == null) {
            U.pacifico = Typeface.createFromAsset(activity.getAssets(), activity.getString(R.string.FONT_PACIFICO));
        }

        return U.pacifico;
    }
    public static Typeface getFontPacifico(Context activity) {
        if (U.pacifico == null) {
            U.pacifico = Typeface.createFromAsset(activity.getAssets(), activity.getString(R.string.FONT_PACIFICO));
        }

        return U.pacifico;
    }

    /**
     * Retourne la police Arial Black, chargee une seule fois.
     *
     * @param activity      L'activite de l'application
     * @return Typeface     La police de la typographie
     */
    public static Typeface getFontArialBlack(CustomFragmentActivity activity) {
        if (U.arialBlack == null) {
            // On failure the field stays null, so null is returned and loading is tried again on
            // the next call.
            try {
                U.arialBlack = Typeface.createFromAsset(activity.getAssets(), "Arial_Black.ttf");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return U.arialBlack;
    }

    /**
     * Permet de transformer une valeur en une valeur DPI.
     *
     * @param   valueInDp   La valeur en dp
     * @return  float       La valeur retourner en dpi
     */
    public static float DPToPixel(int valueInDp)
    {
        // Uses the system display metrics rather than a given context, so density 2.0 turns 10 dp
        // into 20 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * Permet de transformer une valeur en une valeur DP.
     *
     * @param   valueInPixel   La valeur en dpi
     * @return  float          La valeur retourner en dp
     */
    public static float pixelToDP(int valueInPixel)
    {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        float dp = valueInPixel / (metrics.densityDpi / (float)DisplayMetrics.DENSITY_DEFAULT );
        return dp;
    }

    /**
     * Permet de transformer une valeur en SP.
     *
     * @param   resource    Les ressources
     *          valueInSp   La valeur en sp
     * @return  float       La nouvelle valeur convertit
     */
    public static float SPToPixel(Resources resource,int valueInSp)
    {
        // The sp unit includes the user's font scale, so the result can differ from the dp
        // conversion for the same number.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, valueInSp, resource.getDisplayMetrics());
    }

    /**
     * Permet de retourner un integer sur la position de la valeur recherche
     *
     * @param   a_liste La liste ou on recherche la valeur
     *          valeur  La valeur rechercher
     * @return  Integer La position de la valeur rechercher
     */
    public static Integer getPositionOfValue(ArrayList<Object> a_liste,Object valeur)
    {
        // Returns the index of the first equal element, or null when absent; callers must check
        // for null before unboxing. equals is called on each element, so elements must not be
        // null.
        int cp = 0;
        for (Object s : a_liste)
        {
            if (s.equals(valeur))
            {
                return cp;
            }
            cp++;
        }
        return null;
    }

    /**
     * Joins with String.valueOf on each element: "," with ["a", "b"] gives "a,b", and an empty
     * list gives "".
     */
    public static String implode(String delim, ArrayList<Object> arrayList)
    {
        StringBuilder sb = new StringBuilder();
        for( int i = 0; i != arrayList.size(); i++ ) {
            if( i > 0 ) sb.append( delim );
            sb.append( arrayList.get(i) );
        }
        return sb.toString();
    }


    /**
     * Permet de convertir en objet monnaie
     *
     */
    public static String stringForPricing(int input){
        return stringForPricing(""+input);
    }
    /**
     * Groups digits by threes from the right with spaces: "1234567" gives "1 234 567" and "12345"
     * gives "12 345". Inputs of three characters or fewer are returned unchanged.
     */
    public static String stringForPricing(String input)
    {
        int length = 0;
        int lengthRemaining;
        String finalString = "";
        if(input == null){
            length = 0;
        }else{
            length = input.length();
        }
        if(length > 3)
        {
            lengthRemaining = length - 3;
            // Each pass takes the three characters ending where the previous group began;
            // lengthRemaining then ends at 0, -1 or -2 for lengths that are multiples of three,
            // leave two leading digits, or leave one.
            for (int i = lengthRemaining; i >= 0; i-=3) {
                if(finalString.equals(""))
                {
                    finalString = input.substring(i,i+3);
                }else
                {
                    finalString = input.substring(i,i+3) + " " +  finalString;
                }
                lengthRemaining = lengthRemaining - 3;
            }

            // -1 means two digits are left before the first group and -2 means one digit is left;
            // 0 means nothing is left.
            if(lengthRemaining < 0 && lengthRemaining > -3)
            {
                if(lengthRemaining == -1)
                {
                    finalString = input.substring(0,Math.abs(lengthRemaining-1)) + " " + finalString;
                }else if(lengthRemaining == -2){
                    finalString = input.substring(0,Math.abs(lengthRemaining)-1) + " " + finalString;
                }
            }

        }else
        {
            finalString = input;
        }

        // When Global.LANGUAGE is "gb", the separator becomes a comma, so "1234567" gives
        // "1,234,567".
        if(Global.LANGUAGE.equals("gb"))
        {
            finalString = finalString.replace(" ", ",");
        }

        return finalString;
    }

    /**
     * Permet de convertir des secondes en heure / minute / secondes
     *
     */
    public static int[] convertSecondsToHoursMinutesSeconds(Integer seconds) {
        // The cast binds before the division. 3725 gives {1, 2, 5}. The argument must not be null.
        long longVal = seconds.longValue();
        int hours = (int) longVal / 3600;
        int remainder = (int) longVal - hours * 3600;
        int mins = remainder / 60;
        remainder = remainder - mins * 60;
        return new int[]{hours, mins, remainder};
    }

    /**
     * Permet de faire le trie d'une liste de custommap par leur Z.
     *
     */
    public static void quicksort(ArrayList<CustomMap> tableau, int debut, int fin)
    {
        // Sorts in place by ascending getInteger("z"); callers pass 0 and size - 1 for the whole
        // list. Elements with equal z may change order.
        if (debut < fin) {
            // On partitionne le tableau et on recupere l'indice du pivot :
            int indicePivot = partition(tableau, debut, fin);
            // On trie recursivement les elements inferieurs au pivot :
            quicksort(tableau, debut, indicePivot - 1);
            // On trie recursivement les elements superieurs ou egaux au pivot :
            quicksort(tableau, indicePivot + 1, fin);
        }
    }

    private static int partition(ArrayList<CustomMap> t, int debut, int fin)
    {
        // The first element of the range is the pivot. Elements equal to it can end up on either
        // side.
        CustomMap valeurPivot = t.get(debut); // L'element pivot recu en parametre
        int d = (debut + 1); // On demarre a l'indice qui suit celui du pivot
        // Attention a ne pas depasser la fin du tableau /!\
        for (int f = fin; d < f; ) {
            // On parcourt la fin du tableau
            // ==> tant qu'on a pas trouve d'element inferieur au pivot :
            while (d < f && t.get(f).getInteger("z") >= valeurPivot.getInteger("z"))
            {
                // element est deja classe
                f--; // On decremente donc la fin
            }

            // On parcourt le debut du tableau
            // ==> tant qu'on a pas trouve d'element superieur au pivot :
            while (d < f && t.get(d).getInteger("z") <= valeurPivot.getInteger("z"))
            {
                // element est deja classe
                d++; // On incremente donc le debut
            }

            // On echange les deux elements pas encore classes :
            CustomMap temp = t.get(d);
            t.set(d,t.get(f));
            t.set(f,temp);
        }

        // On place le pivot bien comme il faut :
        if (t.get(d).getInteger("z") > valeurPivot.getInteger("z")) {
            // The scans stop with d == f. If that element is greater than the pivot, stepping back
            // one keeps every element left of the final pivot slot at or below it.
            d--;
        }
        t.set(debut,t.get(d));
        t.set(d,valeurPivot);

        return d;
    }

    /**
     * Ajoute une action executee lorsque le layout de la vue est calcule.
     *
     * @param   v La vue
     * @param action l'action a effectuer
     */
    @SuppressWarnings("deprecation")
    public static void addOnGlobalLayoutListener(final View v, final Runnable action) { addOnGlobalLayoutListener(v,action,true); }
    /**
     * Ajoute une action executee lorsque le layout de la vue est calcule.
     *
     * @param   v La vue
     * @param action l'action a effectuer
     * @param autoRemove true si on doit retirer le listener une fois l'action effectuee
     */
    public static void addOnGlobalLayoutListener(final View v, final Runnable action, final boolean autoRemove){
        // The action runs before the listener is removed. With autoRemove false, it runs again on
        // every layout pass of the view tree.
        v.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        action.run();
                        if(autoRemove)
                        {
                            // this is the anonymous listener itself, which is the only reference
                            // that can unregister it.
                            U.removeGlobalLayoutListener(this,v);
                        }
                    }
                });
    }
    /**
     * Permet de retirer le listener une fois le layout attacher a la vue atteint.
     *
     * @param   v La vue
     * @param onGlobalLayoutListener le listener
     */
    @SuppressWarnings("deprecation")
    public static void removeGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener, View v) {
        // The same removal was renamed in API 16; older devices only have the old name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            v.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        } else {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
        }
    }

    /**
     * Permet d'appliquer un background a la vue.
     *
     * @param   v La vue sur laquelle ajouter cette background
     * @param   draw Le drawable
     */
    @SuppressWarnings("deprecation")
    public static void setBackground(View v, Drawable draw)
    {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
            v.setBackgroundDrawable(draw);
        } else {
            v.setBackground(draw);
        }
    }

    /**
     * Retourne la valeur correspondant a droite pour Gravity.
     *
     * @return valeur correspondant a droite
     */
    public static int getGravityRight(){
        // END and START are relative gravities, so right and left swap in right-to-left layouts.
        return Gravity.END;
    }

    /**
     * Retourne la valeur correspondant a gauche pour Gravity.
     *
     * @return valeur correspondant a gauche
     */
    @SuppressLint("RtlHardcoded")
    public static int getGravityLeft(){
        return Gravity.START;
    }

    /**
     * Retourne un drawable
     *
     * @return le drawable
     */
    public static Drawable getDrawable(Context context, int drawable){
        Drawable draw;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            draw = context.getDrawable(drawable);
        } else {
            draw = context.getResources().getDrawable(drawable);
        }
        return draw;
    }

    /**
     * Retourne une couleur avec resolution on non du drawable.
     *
     * @param   activity L'activite
     *          resId la couleur
     * @return  La couleur au format INT
     */
    public static int getColor(Activity activity, int resId) {
        if (activity != null) {
            // Without an activity or its resources, a fixed grey is returned instead of failing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){ //v23
                return activity.getColor(resId);
            }else if (activity.getResources() != null) {
                //noinspection deprecation
                return activity.getResources().getColor(resId);
            }else {
                return Color.parseColor("#999999");
            }
        }else {
            return Color.parseColor("#999999");
        }
    }

    /**
     * Retourne une couleur avec resolution nom du drawable.
     *
     * @param   ctx le contexte
     * @param   resId la couleur
     * @return  La couleur au format INT
     */
    public static int getColor(Context ctx, int resId) {
        if (ctx != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From API 23 the context theme is passed, so themed color state lists resolve. A
                // null context gives 0, which is fully transparent.
                return ctx.getResources().getColor(resId, ctx.getTheme());
            } else  {
                //noinspection deprecation
                return ctx.getResources().getColor(resId);
            }
        }
        return 0;
    }

    static public void setColorFilter(Drawable draw)
    {
        // Applies a fixed ARGB tint with SRC_ATOP, so only the opaque pixels of the drawable are
        // tinted. A null drawable is ignored.
        if(draw != null) draw.setColorFilter(-859484552, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Permet de connaitre la hauteur de l'ecran
     * @param window
     *
     */
    public static int getHeight(Window window){
        return getHeight(window.getWindowManager().getDefaultDisplay());
    }
    public static int getHeight(Display display){
        int width;
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        return width;
    }

    /**
     * Permet de connaitre la largeur de l'ecran
     * @param window fenetre
     *
     */
    public static int getWidth(Window window){
        return getWidth(window.getWindowManager().getDefaultDisplay());
    }
    public static int getWidth(Display display){
        int height;
        Point size = new Point();
        display.getSize(size);
        height = size.y;
        return height;
    }
    /**
     * Permet de changer l'image dans un image view avec la gestion du multi thread.
     *
     * @param   images Le tableau d'images, utilisant string ou ressources ou URLs
     * @param   destView  La vue ou afficher l'image
     * @param   activity l'activite
     * @param   isSquareFirstImage true si la premiere image est carree
     * @param   squareBorderSize la taille de la bordure du carre
     * @param   squareWidth la largeur du carre
     */
    private static void setMultiImageInImageView(Object[] images, final ImageView destView, CustomFragmentActivity activity,final boolean isSquareFirstImage, float squareBorderSize, float squareWidth){
        boolean isthread = false;
        // One string starting with "http" is enough to send the whole array through execute();
        // otherwise run() is called directly on the current thread.
        for(Object image:images){
            if(U.isString(image)){
                if(String.valueOf(image).startsWith("http")){
                    isthread = true;
                }
            }
        }

        ImageLoadMulti img = new ImageLoadMulti(images,destView,activity,isSquareFirstImage,squareBorderSize,squareWidth);
        if(isthread){
            img.setLoader(false);
            img.execute();
        }else{
            img.run();
        }
    }
    public static void setMultiImageInImageView(Object[] images, final ImageView destView, CustomFragmentActivity activity){
        setMultiImageInImageView(images,destView,activity,false,0,0);
    }

    public static void postAction(final Runnable action, long millis)
    {
        // new Handler() binds to the Looper of the thread making the first call, so that thread
        // needs a Looper. Every later action runs on that thread, whatever thread posts it.
        if (U.handler == null) U.handler = new Handler();

        U.handler.postDelayed(new Runnable() {
            public void run() {
                action.run();
            }
        }, millis);
    }

    /**
     * Permet de logger une longue chaine par morceaux de 4000 caracteres.
     *
     * @param    str La chaine de caracere
     */
    public static void longPrint(String str)
    {
        // Splits recursively into 4000-character pieces: 9000 characters are logged as 4000, 4000
        // and 1000.
        if(str.length()>4000)
        {
            U.log("Chaine", str.substring(0,4000));
            U.longPrint(str.substring(4000));
        } else {
            U.log("Chaine", str);
        }
    }

    /**
     * Point d'entree des logs, sans effet.
     *
     */
    public static void log(Object data){
    }
    public static void log(String key,Object data){
    }

    /**
     * Point d'entree des logs d'erreur, sans effet.
     *
     */
	public static void error(String key,Object data){
	}
	public static void error(Object data){
	}


    /**
     * Permet de logger une longue chaine par morceaux de 4000 caracteres.
     *
     * @param    tag Le tag "Chaine"
     * @param    str La chaine de caracere
     */
    public static void longPrint(String tag, String str)
    {
        if(str.length()>4000)
        {
            U.log(tag, str.substring(0,4000));
            U.longPrint(str.substring(4000));
        } else {
            U.log(tag, str);
        }
    }

    /**
     * Permet de connaitre la taille maximale d'une texture.
     *
     * @return Un tableau d'un entier contenant la taille maximale
     */
    public static int[] getMaxTextureSize()
    {
        int[] maxSizes = new int[1];
        // glGetIntegerv needs a current GL context, so a throwaway 64x64 pbuffer surface and a
        // GLES 1 context are created only for this query.
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay dpy = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        int[] vers = new int[2];
        egl.eglInitialize(dpy, vers);

        int[] configAttr =
                {
                        EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER,
                        EGL10.EGL_LEVEL, 0,
                        EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
                        EGL10.EGL_NONE
                };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfig = new int[1];
        // Only the first matching config is requested and used.
        egl.eglChooseConfig(dpy, configAttr, configs, 1, numConfig);
        EGLConfig config = configs[0];
        int[] surfAttr =
                {
                        EGL10.EGL_WIDTH, 64,
                        EGL10.EGL_HEIGHT, 64,
                        EGL10.EGL_NONE
                };
        EGLSurface surf = egl.eglCreatePbufferSurface(dpy, config, surfAttr);
        final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
        int[] ctxAttrib =
                {
                        EGL_CONTEXT_CLIENT_VERSION, 1,
                        EGL10.EGL_NONE
                };
        EGLContext ctx = egl.eglCreateContext(dpy, config, EGL10.EGL_NO_CONTEXT, ctxAttrib);
        // The steps run in order: make current, query, release the context, destroy the surface
        // and the context, then terminate the display.
        egl.eglMakeCurrent(dpy, surf, surf, ctx);
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSizes, 0);
        egl.eglMakeCurrent(dpy, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroySurface(dpy, surf);
        egl.eglDestroyContext(dpy, ctx);
        egl.eglTerminate(dpy);
        // The array holds one element, the maximum texture side in pixels.
        return maxSizes;
    }

    /**
     * Permet de tronquer le text par rapport a la taille max de ce text encadrer par la width.
     *
     * @param   text     textview correspondant
     *          widthMax le max qu'on ne veut pas vois depasser
     */
    public static String truncate(TextView text,float widthMax)
    {
        String txt = text.getText().toString();
        int           widthText;
        Boolean pass = false;
        // Removes one character per pass and writes each shorter text into the TextView, until the
        // measured bounds fit widthMax.
        do {
            Rect bounds = new Rect();
            Paint textPaint = text.getPaint();
            textPaint.getTextBounds(txt, 0, txt.length(), bounds);
            widthText = bounds.width();
            if(widthText > widthMax)
            {
                txt = txt.subSequence(0, txt.length() - 1).toString();
                text.setText(txt);
                pass = true;
            }
        } while(widthText > widthMax);
        // "..." is added only to the returned string. The TextView keeps the text without it.
        if(pass) txt = txt.concat("...");

        return txt;
    }

    /**
     * Permet de savoir le type d'ecran
     */
    public static int screenSizeType()
    {
        // The masked value is compared with the Configuration.SCREENLAYOUT_SIZE_* constants. It
        // comes from the system configuration, not an activity.
        return Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    public static void setBackgroundCorner(Context activity, final RelativeLayout view, final Bitmap bitmap)
    {
        setBackgroundCorner(activity, view, bitmap, 0);
    }

    /**
     * Permet de changer le background a un background arrondis sur la vue passer
     */
    public static void setBackgroundCorner(final Context activity, final RelativeLayout view, final Bitmap bitmap,final int scaleType)
    {
        // Waits for layout so the view has a size for the rounded bitmap. The corner radius is 10,
        // and the listener removes itself after the first pass.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Drawable d = new BitmapDrawable(activity.getResources(), ViewUtils.getRoundedCornerBitmap(view, bitmap,10,scaleType));
                setBackground(view, d);
                U.removeGlobalLayoutListener(this, view);
            }
        });
    }

    /**
     * Retourne largeur de l'image envoyer en parametre.
     *
     * @param uri le chemin du fichier de l'image
     * @return la largeur de l'image
     */
    public static int getImageWidth(String uri)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read and no pixels are allocated. outWidth is -1 when the file cannot
        // be decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(uri, options);
        return options.outWidth;
    }

    public static long getCurrentDay()
    {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        U.log(dateFormat.format(calendar.getTime()));
        // Formatting as yyyy-MM-dd and parsing it back drops the time of day, giving local
        // midnight of today in epoch milliseconds.
        Date date = Date.valueOf(dateFormat.format(calendar.getTime()));

        return date.getTime();
    }

    /**
     * Permet de circulariser la vue.
     *
     * @param view la vue a circulariser
     */
    public static void circleView(final View view)
    {
        // Once the view has a measured size, it is made square on its larger side; before that,
        // the change waits for the first layout.
        if(view.getWidth() > 0 && view.getHeight() > 0)
        {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if(view.getWidth()<view.getHeight()){
                params.width = view.getHeight();
                params.height= view.getHeight();
            }else{
                params.height= view.getWidth();
                params.width = view.getWidth();
            }
            view.setLayoutParams(params);
        }else
        {
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    if(view.getWidth()<view.getHeight()){
                        params.width = view.getHeight();
                    }else{
                        params.height= view.getWidth();
                    }
                    view.setLayoutParams(params);
                    U.removeGlobalLayoutListener(this, view);
                }
            });

        }
    }

    /**
     * Retourne les dimensions d'une image par raport a une ressource (Skin, etc.. ).
     *
     * @param resources les ressources utiliser
     * @param id ressource local
     * @return Largeur et Hauteur de l'image
     */
    public static int[] getImageSize(Resources resources, int id)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, id, options);
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        // The order is {width, height}.
        return new int[] {imageWidth,imageHeight};
    }

    /**
     * Retourne le rapport entre la memoire disponible et la memoire totale.
     *
     * @param context le contexte
     */
    public static long getMemory(Context context)
    {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        long l = mi.availMem / 1048576L;
        long percentAvail = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            percentAvail = mi.availMem * 100L / mi.totalMem;
        }
        return percentAvail;
    }

    /**
     * Retourne la taille de l'ecran en inch .
     *
     * @param context le contexte
     */
    public static double inch(Context context)
    {
        // The diagonal is found with Pythagoras: 1080x1920 px at 480 dpi is 2.25 by 4 inches,
        // about 4.59 inches.
        float widthInch = context.getResources().getDisplayMetrics().widthPixels/context.getResources().getDisplayMetrics().xdpi;
        float heightInch = context.getResources().getDisplayMetrics().heightPixels/context.getResources().getDisplayMetrics().ydpi;
        return Math.sqrt((widthInch*widthInch) + (heightInch*heightInch));
    }
}
