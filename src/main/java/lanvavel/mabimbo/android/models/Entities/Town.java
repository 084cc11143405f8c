/*
 * Represents one place in the town view: a key that decides which screen opens, a label, and a
 * background image. The image is downloaded once, scaled to screen height and cached as a JPEG
 * under the app's files directory in "bg". setImage derives the local file name from the image URL
 * and a version, loads from that file or from the network, then reports through OnTownListener
 * with isLoadSuccess set to the outcome. The static clean, clear and isLoad manage the "bg"
 * directory shared by all towns. getIntent maps the key's prefix to an Activity and its extras.
 */
package lanvavel.mabimbo.android.models.Entities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import lanvavel.mabimbo.android.activities.CinemaActivity;
import lanvavel.mabimbo.android.activities.ClinicalActivity;
import lanvavel.mabimbo.android.activities.GameActivity;
import lanvavel.mabimbo.android.activities.ImmoActivity;
import lanvavel.mabimbo.android.activities.JobActivity;
import lanvavel.mabimbo.android.activities.LibraryActivity;
import lanvavel.mabimbo.android.activities.NightclubActivity;
import lanvavel.mabimbo.android.activities.PetShopActivity;
import lanvavel.mabimbo.android.activities.SalonActivity;
import lanvavel.mabimbo.android.activities.SportActivity;
import lanvavel.mabimbo.android.activities.StarActivity;
import lanvavel.mabimbo.android.helpers.image.Image;
import lanvavel.mabimbo.android.old.activities.encheres.EncheresActivity;
import lanvavel.mabimbo.android.old.activities.profil.logementVoyage.deco.DecoActivity;
import lanvavel.mabimbo.android.old.activities.shop.ShopIndexActivity;
import lanvavel.mabimbo.android.old.activities.ville.voyage.VoyageActivity;
import lanvavel.mabimbo.android.old.lib.U;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class Town implements Parcelable {

    /**
     * Set only through setVersion. It is separate from mVersion, which setImage stores.
     */
    private int version;
    private String name;
    private String key;
    /**
     * Written by the load callbacks, so it stays false until the first load reports success.
     */
    private boolean isLoadSuccess = false;
    /**
     * Set only by the public constructor. setImage and getIntent use it, so a Town rebuilt from a
     * Parcel has none for them.
     */
    private Context context;
    private String label;
    private String mImage;
    private String mVersion;

    /**
     * Not parcelled. The load callbacks read it when they fire.
     */
    private OnTownListener onTownListener;

    public Town(Context context) {
        this.context = context;
    }
    /**
     * Field order must match writeToParcel. The Context and the listener are not carried across.
     */
    protected Town(Parcel in) {
        version = in.readInt();
        name = in.readString();
        key = in.readString();
        label = in.readString();
        isLoadSuccess = in.readByte() != 0;
        mImage = in.readString();
        mVersion = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(version);
        dest.writeString(name);
        dest.writeString(key);
        dest.writeString(label);
        dest.writeByte((byte) (isLoadSuccess ? 1 : 0));
        dest.writeString(mImage);
        dest.writeString(mVersion);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Town> CREATOR = new Creator<Town>() {
        @Override
        public Town createFromParcel(Parcel in) {
            return new Town(in);
        }

        @Override
        public Town[] newArray(int size) {
            return new Town[size];
        }
    };

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Returns the derived relative path, such as "bg/3-c.jpg", not the source URL kept in mImage.
     */
    public String getImage() {
        return name;
    }

    public void setImage(final String image, String version) {
        mVersion = version;
        mImage = image;
        // Keeps only the last path segment of the URL and puts the version in front. For example,
        // ".../img/c.jpg" with version "3" gives "bg/3-c.jpg", so a new version yields a new file
        // name and a fresh download.
        name = "bg/" + version + "-" + image.split("/")[image.split("/").length - 1];
        // mkdir creates a single level, which is enough because getFilesDir's directory already
        // exists.
        File dir = new File(context.getFilesDir().getAbsolutePath() + "/bg");
        if (!dir.exists() || !dir.isDirectory()) {
            if (dir.mkdir()) {
                U.log("Directory created with success");
            } else {
                U.log("Error created directory");
            }
        }

        final File f = new File(context.getFilesDir().getAbsolutePath() + "/" + name);

        // A missing file means this image and version were never cached, so the remote image is
        // fetched and written. Otherwise the cached file is loaded.
        if (!f.exists()) {
            Image.with(context).invalidate(image);
            // fetch loads without a target view, which runs the transformation below; that
            // transformation is where the local file gets written.
            Image.with(context)
                    .load(image)
                    .transform(new Transformation() {
                        @Override
                        public Bitmap transform(Bitmap source) {
                            OutputStream out = null;
                            Bitmap b = null;
                            try {
                                // Scales to the screen height and keeps the aspect ratio. For
                                // example, a 1000×500 source on a 1920-pixel-high screen gives a
                                // width of 1000*1920/500 = 3840.
                                int height = context.getResources().getDisplayMetrics().heightPixels;
                                int width = source.getWidth() * height / source.getHeight();
                                b = Bitmap.createScaledBitmap(source, width, height, true);
                                out = new FileOutputStream(f);
                                // Writes the scaled bitmap to f as JPEG at quality 80. This is the
                                // file that later calls load instead of the network.
                                b.compress(Bitmap.CompressFormat.JPEG, 80, out);
                                U.log("FILE CREATED : " + f.getName());
                                out.flush();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (out != null) {
                                    try {
                                        out.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // The source is recycled whenever a distinct scaled copy exists.
                                if (b != null && b != source) {
                                    source.recycle();
                                }
                            }
                            // If writing fails, the scaled bitmap is still returned and only the
                            // stack trace records the failure.
                            return b;
                        }
                        @Override
                        public String key() {
                            // The URL serves as the transformation key, so loads of the same URL
                            // with this transformation share one cache entry.
                            return image;
                        }
                    }).fetch(new Callback() {
                @Override
                public void onSuccess() {
                    U.log("LOAD IMAGE HTTP : SUCCESS");
                    // Success and error both notify the listener, so a listener must read
                    // isLoadSuccess to tell them apart.
                    isLoadSuccess = true;
                    if (onTownListener != null) {
                        onTownListener.onImageLoad();
                    }
                }

                @Override
                public void onError() {
                    U.log("LOAD IMAGE HTTP : FAIL");
                    isLoadSuccess = false;
                    if (onTownListener != null) {
                        onTownListener.onImageLoad();
                    }
                }
            });
        } else {
            // The cached file is loaded without the transformation because it was already scaled
            // when written.
            Image.with(context)
                    .load(f)
                    .fetch(new Callback() {
                        @Override
                        public void onSuccess() {
                            U.log("LOAD IMAGE FILE : SUCCESS");
                            isLoadSuccess = true;
                            if (onTownListener != null) {
                                onTownListener.onImageLoad();
                            }
                        }

                        @Override
                        public void onError() {
                            U.log("LOAD IMAGE FILE : FAIL");
                            isLoadSuccess = false;
                            if (onTownListener != null) {
                                onTownListener.onImageLoad();
                            }

                        }
                    });
        }
    }

    public void setOnTownListener(OnTownListener onTownListener) {
        this.onTownListener = onTownListener;
    }

    /**
     * Deletes every file in "bg" whose path is not the getImage path of some town in the list. For
     * example, if a town's name moves from "bg/3-c.jpg" to "bg/4-c.jpg", the old file is removed.
     * Returns early when listFiles gives null, such as when the directory is missing.
     */
    public static void clean(Context context, List<Town> towns) {
        File dir = new File(context.getFilesDir().getAbsolutePath() + "/bg");
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File bgFile : files) {
            boolean isBG = false;
            for (Town town : towns) {
                File townFile = new File(context.getFilesDir().getAbsolutePath() + "/" + town.getImage());
                // File.equals compares paths, so both sides are built from the same
                // files-directory prefix.
                if (bgFile.equals(townFile)) {
                    isBG = true;
                }
            }
            if (!isBG) {
                Image.with(context).invalidate(bgFile);
                if (bgFile.delete())
                    U.log("file delete : " + bgFile.getName());
            }
        }
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Invalidates every file in "bg" through the image helper, and deletes the files only when
     * withFileDelete is true.
     */
    public static void clear(Context context, boolean withFileDelete) {
        File dir = new File(context.getFilesDir().getAbsolutePath() + "/bg");
        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                Image.with(context).invalidate(file);
                if (withFileDelete) {
                    if (file.delete()) {
                        U.log("file delete : " + file.getName());
                    } else {
                        U.log("file delete failed : " + file.getName());
                    }
                }
            }
        }
    }

    /**
     * True when the "bg" directory exists and File.length on it is above zero. It does not count
     * the files.
     */
    public static boolean isLoad(Context context) {
        File dir = new File(context.getFilesDir().getAbsolutePath() + "/bg");
        return dir.exists() && dir.length() > 0;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Chooses the screen from the first matching key prefix and returns null when none matches. A
     * null key throws.
     */
    public Intent getIntent() {
        Intent intent = null;
        if (this.key.startsWith("shop")) {
            intent = new Intent(context, ShopIndexActivity.class);
            if(Bimbo.Companion.getInstance().isTrip()) {
                // The shop id is "s-" plus the key's second dash-separated part, so "shop-12"
                // gives "s-12". During a trip, "_tpi-" and the getTpiMag value are appended, as in
                // "s-12_tpi-3". A key with no dash throws ArrayIndexOutOfBoundsException.
                intent.putExtra("shopId", "s-".concat(key.split("-")[1]).concat("_tpi-").concat(String.valueOf(Trip.getInstance().getTpiMag())));
            }
            else{
                intent.putExtra("shopId", "s-".concat(key.split("-")[1]));
            }
        } else if (this.key.startsWith("star")) {
            intent = new Intent(context, StarActivity.class);
        } else if (this.key.startsWith("beauty")) {
            intent = new Intent(context, SalonActivity.class);
        } else if (this.key.startsWith("game")) {
            intent = new Intent(context, GameActivity.class);
        } else if (this.key.startsWith("job")) {
            intent = new Intent(context, JobActivity.class);
        } else if (this.key.startsWith("auction")) {
            intent = new Intent(context, EncheresActivity.class);
        } else if (this.key.startsWith("petshop")) {
            intent = new Intent(context, PetShopActivity.class);
        } else if (this.key.startsWith("nightclub")) {
            intent = new Intent(context, NightclubActivity.class);
        } else if (this.key.startsWith("estate-agent")) {
            intent = new Intent(context, ImmoActivity.class);
        } else if (this.key.startsWith("travel-agency")) {
            intent = new Intent(context, VoyageActivity.class);
        } else if (this.key.startsWith("fitness")) {
            intent = new Intent(context, SportActivity.class);
        } else if (this.key.startsWith("hospital")) {
            intent = new Intent(context, ClinicalActivity.class);
        } else if (this.key.startsWith("bookcase")) {
            intent = new Intent(context, LibraryActivity.class);
        } else if (this.key.startsWith("cinema")) {
            intent = new Intent(context, CinemaActivity.class);
        } else if (this.key.startsWith("mountain")) {
            // Mountain, country and beach pass fixed scenery ids as strings. Voyage and scenery
            // take the id from Trip.getDecoId.
            intent = new Intent(context, DecoActivity.class);
            intent.putExtra("sceneryId", "10");
        } else if (this.key.startsWith("country")) {
            intent = new Intent(context, DecoActivity.class);
            intent.putExtra("sceneryId", "8");
        } else if (this.key.startsWith("beach")) {
            intent = new Intent(context, DecoActivity.class);
            intent.putExtra("sceneryId", "9");
        } else if (this.key.startsWith("voyage")) {
            intent = new Intent(context, DecoActivity.class);
            intent.putExtra("sceneryId", Trip.getInstance().getDecoId());
        } else if (this.key.startsWith("scenery")) {
            intent = new Intent(context, DecoActivity.class);
            intent.putExtra("sceneryId", Trip.getInstance().getDecoId());
        }

        return intent;
    }

    public boolean isLoadSuccess() {
        return isLoadSuccess;
    }

    public void setLoadSuccess(boolean loadSuccess) {
        isLoadSuccess = loadSuccess;
    }

    /**
     * Called once per setImage load, after either success or failure.
     */
    public interface OnTownListener {
        void onImageLoad();
    }
}
