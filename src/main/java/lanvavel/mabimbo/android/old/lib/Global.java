/*
 * Holds app-wide static settings: the server target, base URLs, file extensions, image size codes
 * and trip codes, together with builders for avatar and thumbnail URLs. initUrl fills the URL
 * fields from the device language and from URL_TARGET, so setTarget has to be called before it,
 * and initUrl has to run before any URL builder; until then most URL fields are empty strings. The
 * avatar builders join HTTPS, a URL field that has no scheme, an id, optional item suffixes and an
 * extension. getUrlThumb and getUrlZoomCrop rewrite an image URL into a sized or cropped variant.
 */
package lanvavel.mabimbo.android.old.lib;

import lanvavel.mabimbo.android.helpers.image.Image;
import lanvavel.mabimbo.android.models.Entities.Bimbo;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class Global {

    public static final String PROTOCOL = "lanvavel";

    public static final String PREFERENCE_KEY = "bimboMobile";

    public static final boolean hasAdForDevelopment = true;
    public static String pubKey;

    public static final String[] testDeviceId = new String[] { "4AD3BD0C95FA339A4260202DACA8E694", "F8C7E27E323B47A4B7545879C50759E9" };

    public static final boolean SENDMAILERROR = true;

    public static final int MAX_AD_BY_DAY = 3;

    public static final String EXT_BIMBO = ".png";
    public static final String EXT_MARI = ".png";
    public static final String EXT_ANIMAL = ".png";
    public static final String EXT_PIECE = ".jpg";

    public static final int URL_DEV_GAETAN_STABLE = 3;
    public static final int URL_PROD = 1;
    public static final int URL_PREPROD = 7;
    /**
     * Target used by initUrl, getVersion and getSiteUrl; it starts as production and is changed
     * through setTarget.
     */
    public static int URL_TARGET = URL_PROD;

    public static final int IMAGE_TYPE_SMALL = 1;
    public static final int IMAGE_TYPE_MEDIUM = 2;
    public static final int IMAGE_TYPE_LARGE = 3;
    public static final int IMAGE_TYPE_XLARGE = 4;

    /**
     * Only the production branch of initUrl reassigns this; the other targets keep this http
     * value.
     */
    public static String URL_STATIC_IMAGE_REDIM = "http://www.game-fr.example/static/";
    public static String URL_STATIC_IMAGE = "";
    public static String URL_WEB = "";
    public static String URL_API = "";
    public static String URL_BIMBO = "";
    public static String URL_MARI = "";
    public static String URL_ANIMAL = "";
    public static String URL_PIECE = "";
    public static String URL_API_BANK = "";
    public static String LANGUAGE = "fr";
    public static String TITLE_GAME = "game-gb.example";

    public static final int TIMEOUT_CONNECTION = 30000;

    /**
     * Empty immutable list; any attempt to add to it throws UnsupportedOperationException.
     */
    public static final List<String> PERM = Collections.emptyList();

    /* --------------------------------------------

		Changement des URL suivant l'environnement

	---------------------------------------------- */
    public static String HTTPS = "https://";

    public static void initUrl () {

        // Locale.getLanguage gives only the language part, for example "en" for an en_GB device.
        Global.LANGUAGE = Locale.getDefault().getLanguage();


        // Portuguese is mapped to the "br" site and English to "gb".
        if (Global.LANGUAGE.equals("pt")) {
            Global.LANGUAGE = "br";
        } else if (Global.LANGUAGE.equals("en_GB") || Global.LANGUAGE.equals("en_US") || Global.LANGUAGE.equals("en")) {
            Global.LANGUAGE = "gb";
        }

        // Each known code picks its site host. Any other language falls back to "gb" but leaves
        // TITLE_GAME unchanged; for example, "ja" keeps the initial game-gb.example host.
        switch (Global.LANGUAGE) {
            case "de" :
                Global.TITLE_GAME = "game-de.example";
                break;
            case "fr" :
                Global.TITLE_GAME = "game-fr.example";
                break;
            case "br" :
                Global.TITLE_GAME = "game-br.example";
                break;
            case "es" :
                Global.TITLE_GAME = "game-es.example";
                break;
            case "it" :
                Global.TITLE_GAME = "game-it.example";
                break;
            case "pl" :
                Global.TITLE_GAME = "game-pl.example";
                break;
            case "ru" :
                Global.TITLE_GAME = "game-ru.example";
                break;
            case "gb" :
                Global.TITLE_GAME = "game-gb.example";
                break;
            default :
                Global.LANGUAGE = "gb";
                break;
        }

        // HTTPS is set first in each branch because the lines after it build on it. The
        // URL_BIMBO-style fields hold no scheme, since the builders put HTTPS in front. A target
        // that matches no branch leaves every field as it was.
        if (URL_TARGET == Global.URL_PROD) {
            Global.HTTPS = "https://";

            Global.URL_STATIC_IMAGE = Global.HTTPS + "static.game-fr.example/";
            Global.URL_WEB = Global.HTTPS+"www."+Global.TITLE_GAME;
            Global.URL_API = Global.HTTPS + "www."+Global.TITLE_GAME+"/";
            Global.URL_STATIC_IMAGE_REDIM = Global.HTTPS+"www.game-fr.example/static/";
            Global.URL_BIMBO = "www."+Global.TITLE_GAME+"/api/get-bimbo-quality:"+Image.getQuality(true);
            Global.URL_MARI = "www."+Global.TITLE_GAME+"/api/get-boyfriend-quality:"+Image.getQuality(true);
            Global.URL_ANIMAL = "www."+Global.TITLE_GAME+"/api/get-pet-quality:"+Image.getQuality(true);
            Global.URL_PIECE = "www."+Global.TITLE_GAME+"/api/get-scenery-quality:"+Image.getQuality(true);
            Global.URL_API_BANK = "https://www.studio.example/api/googleplay/ack.php";
        } else if (URL_TARGET == Global.URL_PREPROD) {
            // Preprod uses plain http and does not reassign URL_STATIC_IMAGE_REDIM.
            Global.HTTPS = "http://";

            Global.URL_STATIC_IMAGE = Global.HTTPS + "preprod.game-fr.example/";
            Global.URL_WEB = Global.HTTPS+"preprod."+Global.TITLE_GAME;
            Global.URL_API = Global.HTTPS + "preprod."+Global.TITLE_GAME+"/";
            Global.URL_BIMBO = "preprod."+Global.TITLE_GAME+"/api/get-bimbo-quality:"+Image.getQuality(true);
            Global.URL_MARI = "preprod."+Global.TITLE_GAME+"/api/get-boyfriend-quality:"+Image.getQuality(true);
            Global.URL_ANIMAL = "preprod."+Global.TITLE_GAME+"/api/get-pet-quality:"+Image.getQuality(true);
            Global.URL_PIECE = "preprod."+Global.TITLE_GAME+"/api/get-scenery-quality:"+Image.getQuality(true);
            Global.URL_API_BANK = "http://www.studio.example/api/googleplay/ack.php";
        } else if (URL_TARGET == Global.URL_DEV_GAETAN_STABLE) {
            Global.HTTPS = "http://";

            // The dev target ignores TITLE_GAME and uses one fixed host for every language.
            Global.URL_STATIC_IMAGE = Global.HTTPS + "dev-stable.example/";
            Global.URL_WEB = Global.HTTPS+"dev-stable.example";
            Global.URL_API = Global.HTTPS + "dev-stable.example/";
            Global.URL_BIMBO = "dev-stable.example/api/bimbo-";
            Global.URL_MARI = "dev-stable.example/api/mari-";
            Global.URL_ANIMAL = "dev-stable.example/api/animal-";
            Global.URL_PIECE = "dev-stable.example/api/piece-";
            Global.URL_API_BANK = "https://www.studio.example/api/googleplay/ack.php";
        }
    }

    public static String getVersion() {
        return getVersion(URL_TARGET);
    }

    /**
     * A target that matches no case gets the label "VERSION NON SPECIFIEE".
     */
    public static String getVersion(int target) {
        String inscription = "VERSION NON SPECIFIEE";
        switch (target) {
            case URL_DEV_GAETAN_STABLE :
                inscription = "DEV STABLE";
                break;
            case URL_PREPROD :
                inscription = "PREPROD";
                break;
            case URL_PROD :
                inscription = "PROD";
                break;
        }
        return inscription;
    }

    /**
     * Maps each of the three target codes to its label, for example 1 to "PROD".
     */
    public static HashMap<Integer, String> getVersionList() {
        HashMap<Integer, String> o = new HashMap<>();
        o.put(URL_DEV_GAETAN_STABLE, getVersion(URL_DEV_GAETAN_STABLE));
        o.put(URL_PREPROD, getVersion(URL_PREPROD));
        o.put(URL_PROD, getVersion(URL_PROD));
        return o;
    }

    /**
     * Returns 1 for production, 10 for preprod, and 2 for the dev target or any other value.
     */
    public static int getSiteUrl() {
        int s = 2;

        switch (URL_TARGET) {
            case URL_DEV_GAETAN_STABLE :
                s = 2;
                break;
            case URL_PREPROD :
                s = 10;
                break;
            case URL_PROD :
                s = 1;
                break;
        }

        return s;
    }

    public static final int TRIP_NORMAL = 0;

    public static final int TRIP_KENYA = 1;

    public static final int TRIP_HALLOWEEN = 2;

    public static final int TRIP_CHRISMAS = 3;

    public static final int TRIP_CHINE = 4;

    public static final int TRIP_STEAMPUNK = 5;

    /**
     * Set le type d'URL visé
     * @param target
     */
    public static void setTarget(int target) {
        URL_TARGET = target;
    }

    /*
        URL Bimbo
     */

    public static String getUrlBimbo() {
        // Id 0 is taken to mean there is no current bimbo, and null is returned.
        if (Bimbo.Companion.getInstance().getId() == 0) return null;
        return getUrlBimboById(Bimbo.Companion.getInstance().getId());
    }

    public static String getUrlBimbo(List<String> objets) {
        if (Bimbo.Companion.getInstance().getId() == 0) return null;
        return getUrlBimboById(Bimbo.Companion.getInstance().getId(), objets);
    }

    public static String getUrlBimboById(Integer bimboId) {
        return getUrlBimboById(bimboId, null);
    }

    public static String getUrlBimboById(Integer bimboId, List<String> objets) {
        String o = "";

        if (objets != null) {
            for (String obj: objets) {
                o += "-"+obj;
            }
        }

        U.log("bimbo url : "+Global.HTTPS + Global.URL_BIMBO);

        return Global.HTTPS + Global.URL_BIMBO + "-bimboId:"+bimboId+o+ Global.EXT_BIMBO;
    }

    /*
        URL Mari
     */

    public static String getUrlBoyfriendById(Integer boyId) {
        return getUrlBoyfriendById(boyId, null);
    }

    public static String getUrlBoyfriendById(Integer boyId, List<String> objets) {
        String o = "";

        if (objets != null) {
            for (String obj: objets) {
                o += "-"+obj;
            }
        }

        // Same layout as the bimbo URL; the boyfriend id also goes under the "-bimboId:" key.
        return Global.HTTPS + Global.URL_MARI
                + "-bimboId:"+boyId
                + o
                + Global.EXT_MARI;
    }

    public static String getUrlBoyfriend() {
        if (Bimbo.Companion.getInstance().getId() == 0) return null;
        // The current bimbo's id is used as the boyfriend id.
        return getUrlBoyfriendById(Bimbo.Companion.getInstance().getId(), null);
    }

    public static String getUrlBoyfriend(List<String> objets) {
        if (Bimbo.Companion.getInstance().getId() == 0) return null;
        return getUrlBoyfriendById(Bimbo.Companion.getInstance().getId(), objets);
    }

    /*
        URL Animal
     */

    public static String getUrlPetById(Integer petId) {
        return getUrlPetById(petId, null);
    }

    public static String getUrlPetById(Integer petId, List<String> objets) {
        String o = "";

        if (objets != null) {
            for (String obj: objets) {
                o += "-"+obj;
            }
        }

        // Same layout again, with the pet id under "-bimboId:".
        return Global.HTTPS + Global.URL_ANIMAL
                + "-bimboId:"+petId
                + o
                + Global.EXT_ANIMAL;
    }

    public static String getUrlPet() {
        if (Bimbo.Companion.getInstance().getId() == 0) return null;
        return getUrlPetById(Bimbo.Companion.getInstance().getId(), null);
    }

    public static String getUrlPet(List<String> objets) {
        if (Bimbo.Companion.getInstance().getId() == 0) return null;
        return getUrlPetById(Bimbo.Companion.getInstance().getId(), objets);
    }


    /**
     * Returns null for a null URL. Otherwise it first rewrites the host, then removes image
     * extensions, and then adds a size marker chosen by id, with ".png" as the extension.
     */
    public static String getUrlThumb(String urlImage, Integer id) {
        String thumb = null;

        if (urlImage != null) {
            if (urlImage.contains("/static.game-fr.example")) {
                thumb = urlImage.replace("/static.game-fr.example/", "/www.game-fr.example/static/");
            } else if (urlImage.startsWith("/static/")) {
                thumb = urlImage.replace("/static/", Global.URL_STATIC_IMAGE_REDIM);
            } else {
                thumb = urlImage;
            }

            U.log("CROP : "+thumb);

            // Thumbnail built from the image name without its version suffix
            if (!thumb.contains("get-bimbo")
                    && !thumb.contains("get-boyfriend")
                    && !thumb.contains("get-pet") ) {

                // String.replace removes these substrings wherever they appear, not only at the
                // end.
                thumb = thumb.replace(".jpeg","")
                        .replace(".jpg","")
                        .replace(".png","")
                        .replace(".gif","");
                String[] urlSplit = thumb.split("~");

                String thumbName = urlSplit[0];
                String thumbVersion = "";

                if (urlSplit.length > 1) {
                    thumbVersion = "~" + urlSplit[1];
                }

                // An id that matches no size leaves the URL without an extension.
                switch (id) {

                    case IMAGE_TYPE_SMALL:
                        thumb = thumbName + "-@mt-38" + thumbVersion + ".png";
                        break;

                    case IMAGE_TYPE_MEDIUM:
                        thumb = thumbName + "-@mt-60" + thumbVersion + ".png";
                        break;

                    case IMAGE_TYPE_LARGE:
                        thumb = thumbName + "-@mt-100" + thumbVersion + ".png";
                        break;

                    case IMAGE_TYPE_XLARGE:
                        thumb = thumbName + "-@mt-200" + thumbVersion + ".png";
                        break;
                }
            } else {

                // Avatar API URLs get the same strip, split and size marker as other images.
                thumb = thumb.replace(".jpeg","")
                        .replace(".jpg","")
                        .replace(".png","")
                        .replace(".gif","");
                String[] urlSplit = thumb.split("~");
                String thumbVersion = "";

                if (urlSplit.length > 1) {
                    thumbVersion = "~" + urlSplit[1];
                }

                switch (id) {

                    case IMAGE_TYPE_SMALL:
                        thumb = urlSplit[0] + "-@mt-38" + thumbVersion + ".png";
                        break;

                    case IMAGE_TYPE_MEDIUM:
                        thumb = urlSplit[0] + "-@mt-60" + thumbVersion + ".png";
                        break;

                    case IMAGE_TYPE_LARGE:
                        thumb = urlSplit[0] + "-@mt-100" + thumbVersion + ".png";
                        break;

                    case IMAGE_TYPE_XLARGE:
                        thumb = urlSplit[0] + "-@mt-200" + thumbVersion + ".png";
                        break;
                }
            }
        }

        return thumb;
    }

    /**
     * Like getUrlThumb, but for one fixed 460x268 crop; returns null for a null URL.
     */
    public static String getUrlZoomCrop(String urlImage) {
        String zoom = null;
        if (urlImage != null) {
            if (urlImage.contains("/static.game-fr.example")) {
                zoom = urlImage.replace("/static.game-fr.example/", "/www.game-fr.example/static/");
            } else if (urlImage.contains("/static/")) {
                // Relative static paths are based on URL_API, which stays empty until initUrl has
                // run.
                zoom = urlImage.replace("/static/", URL_API+"static/");
            } else {
                zoom = urlImage;
            }
            // URLs containing "bimbo-", "mari-" or "animal-" keep only the host rewrite. The
            // production and preprod URL_BIMBO paths contain "bimbo-", so bimbo avatar URLs are
            // returned without a crop.
            if (!zoom.contains("bimbo-")
                && !zoom.contains("mari-")
                && !zoom.contains("animal-") ) {
                zoom = zoom.replace(".jpeg", "")
                    .replace(".jpg", "")
                    .replace(".png", "")
                    .replace(".gif", "");
                String[] urlSplit = zoom.split("~");
                String thumbName = urlSplit[0];
                String thumbVersion = "";

                if (urlSplit.length > 1) {
                    thumbVersion = "~" + urlSplit[1];
                }

                // Example: ".../static/x~3.jpg" becomes ".../static/x-@mc-460x268~3.png".
                zoom = thumbName + "-@mc-460x268" + thumbVersion + ".png";
            }

        }
        return zoom;
    }

    /**
     * The private constructor stops anyone from creating an instance; all members are used
     * statically.
     */
    private Global() {}

}
