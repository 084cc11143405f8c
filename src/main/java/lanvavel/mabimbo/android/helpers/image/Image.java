package lanvavel.mabimbo.android.helpers.image;

import android.content.Context;

import lanvavel.mabimbo.android.models.Entities.Site;

public class Image {

    public static final int NONE = -1;
    public static final int SD = 0;
    public static final int HD = 1;
    public static final int QHD = 2;

    /**
     * Global mutable setting shared by ratio() and getQuality(); on the dev site getQuality() also
     * overwrites it.
     */
    public static int QUALITY = SD;
    public static String QUALITY_KEY = "quality-v208";

    public static String getQuality() {
        return getQuality(false);
    }

    /**
     * Ratio du zoom suivant la resolution de l'image
     */
    public static int ratio() {
        int r = 1;
        if (Image.QUALITY == QHD) {
            r = 4;
        } else if (Image.QUALITY == HD) {
            r = 2;
        }
        return r;
    }


    /**
     * Retourne une string qui correspond
     * à la qualité des images si ce n'est pas du SD
     *
     * @param forceSD si vrai, retourne "sd" au lieu d'une chaîne vide pour la qualité SD
     */
    public static String getQuality(boolean forceSD) {
        // Writing SD into QUALITY keeps it SD afterwards, so ratio() also returns 1.
        if (Site.isSiteDev()) {
            QUALITY = SD;
        }
        String folderName;
        if (QUALITY == QHD) {
            folderName = "qhd";
        } else if (QUALITY == HD) {
            folderName = "hd";
        } else {
            folderName = "sd";
        }
        // SD gives "" unless forced; NONE also falls into the "sd" branch.
        if (folderName.equals("sd") && !forceSD) {
            folderName = "";
        }
        return folderName;
    }

    public static ImageLoad with(Context context) {
        return new ImageLoad(context);
    }

}
