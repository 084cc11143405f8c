/*
 * Wraps Picasso in a reusable fluent builder. A load call turns a path, file, resource or Uri into
 * a Picasso request, and the chained options (placeholder, resize, crop, ratio, mirror, loader,
 * callback) are stored on the instance until a terminal call (get, getBitmap or into) runs the
 * request. String paths pass through parseUrl, which rewrites relative paths into absolute
 * image-server URLs before Picasso sees them. After get, getBitmap and the ImageView into
 * overloads, init clears the request and the per-load options so the same instance can build the
 * next load, while fetch and into(Target) leave them set. Scaling by ratio and mirroring are done
 * here on the decoded bitmap.
 */
package lanvavel.mabimbo.android.helpers.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.models.Entities.Site;
import lanvavel.mabimbo.android.old.lib.Global;
import lanvavel.mabimbo.android.old.lib.U;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ImageLoad {

    /**
     * Listener set through setImageLoadCallback or passed to fetch. loadFinish fires on both
     * success and failure, next to imageLoad or onError, and the order of the pair differs between
     * code paths.
     */
    public interface ImageLoadCallback {
        void imageLoad();
        void onError();
        void loadFinish();
    }

    private Picasso picasso;
    /**
     * Decoded once per instance from R.drawable.loading, then scaled and shown by the ratio target
     * while hasLoader is set.
     */
    private Bitmap loadingImage;
    private RequestCreator request;
    /**
     * Scale factor for the decoded bitmap; 0 means no scaling.
     */
    private float ratio = 0;
    /**
     * Progress bar that is hidden and dropped once an ImageView load succeeds or fails.
     */
    private ProgressBar loader;
    private boolean hasLoader = false;
    private boolean isMirror = false;
    /**
     * Thumbnail type; when it is above 0, parseUrl runs string paths through Global.getUrlThumb
     * with it.
     */
    private int crop = 0;

    /**
     * Counts finished fetches for loadImageFetchPopup and is shared by all of its per-image
     * callbacks.
     */
    private int mCountImageLoad = 0;

    // Picasso holds targets only weakly, so getBitmap targets are kept here until they complete.
    private final Set<Target> pendingTargets = new HashSet<Target>();

    public ImageLoad(Context context) {
        if (picasso == null) {
            picasso = Picasso.with(context);
        }
        // Picasso.with returns a shared instance, so logging is switched off for every user of
        // that instance.
        picasso.setLoggingEnabled(false);
        loadingImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.loading);
    }

    /**
     * Must come before load(String), because parseUrl reads crop at the moment the request is
     * created.
     */
    public ImageLoad crop(int type) {
        crop = type;
        return this;
    }

    public void shutdown() {
        picasso.shutdown();
    }

    /**
     * Invalidates the cache entry under the same rewritten URL that load(String) would use; a null
     * or empty path only prints a stack trace.
     */
    public void invalidate(@Nullable String path) {
        try {
            picasso.invalidate(parseUrl(path));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    public void invalidate(@Nullable String... paths) {
        for(String path : paths) {
            // Null and empty entries are skipped so they never reach parseUrl.
            if (path != null && !path.isEmpty()) {
                invalidate(path);
            }
        }
    }

    public void invalidate(@Nullable Uri uri){
        picasso.invalidate(uri);
    }

    public void invalidate(@Nullable File file){
        picasso.invalidate(file);
    }

    /**
     * Strings are invalidated as given, without the parseUrl rewrite, so they must already be full
     * URLs; any other type is ignored.
     */
    public void invalidate(@Nullable Object object){
        if (object instanceof String) {
            picasso.invalidate((String)object);
        } else if (object instanceof  Uri) {
            picasso.invalidate((Uri)object);
        } else if (object instanceof File) {
            picasso.invalidate((File)object);
        }
    }

    /**
     * On a rejected path the exception is printed and request keeps its earlier value.
     */
    public ImageLoad load(@Nullable String path) {
        try {
            String parseUrl = parseUrl(path);
            request = picasso.load(parseUrl);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return this;
    }

    public ImageLoad placeholder(int res) {
        if (request != null) {
            request.placeholder(res);
        }
        return this;
    }

    public ImageLoad noFade() {
        if (request != null) {
            request.noFade();
        }
        return this;
    }

    public ImageLoad load(@Nullable String path, int type) {
        // Applies the thumbnail type first; parseUrl then rewrites the result as usual.
        path = Global.getUrlThumb(
                path,
                type
        );
        return load(path);
    }

    public ImageLoad load(@NonNull File file) {
        request = picasso.load(file);
        return this;
    }

    public ImageLoad load(@DrawableRes int resourceId) {
        request = picasso.load(resourceId);
        return this;
    }

    public ImageLoad load(@Nullable Uri uri) {
        request = picasso.load(uri);
        return this;
    }

    /**
     * Resets the per-load options; loader and imageLoadCallback survive.
     */
    private void init() {
        ratio = 0;
        request = null;
        hasLoader = false;
        isMirror = false;
        crop = 0;
    }

    /**
     * Blocks the calling thread until the image is downloaded and decoded. Returns null when there
     * is no request or when decoding throws IOException.
     */
    public Bitmap get() {
        Bitmap bitmap = null;
        if (request == null) {
            return null;
        }
        try {
            bitmap = request.get();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (ratio != 0 && bitmap != null) {
            // Example: ratio 0.5 on a 201x100 bitmap gives 100x50, because the int cast truncates
            // 100.5.
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * ratio), (int) (bitmap.getHeight() * ratio),  true );
        }
        if (isMirror && bitmap != null) {
            // The matrix negates x, which flips the image left to right; createBitmap moves the
            // result back into positive coordinates.
            Matrix matrixMirrorY = new Matrix();
            float[] mirrorY = { -1, 0, 0, 0, 1, 0, 0, 0, 1};
            matrixMirrorY.setValues(mirrorY);

            Matrix matrix = new Matrix();
            matrix.postConcat(matrixMirrorY);

            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        // The callbacks fire even when bitmap is null after a failure.
        if (imageLoadCallback != null) {
            imageLoadCallback.loadFinish();
            imageLoadCallback.imageLoad();
        }
        init();
        return bitmap;
    }

    public void getBitmap(final ImageCallback imageCallback) {
        // Captured before init clears the fields, because the target runs after this method
        // returns.
        final float targetRatio = ratio;
        final boolean targetMirror = isMirror;
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                pendingTargets.remove(this);
                Bitmap btmp = bitmap;
                if (targetRatio != 0) {
                    btmp = Bitmap.createScaledBitmap(btmp, (int) (btmp.getWidth() * targetRatio), (int) (btmp.getHeight() * targetRatio),  true );
                }
                if (targetMirror) {
                    Matrix matrixMirrorY = new Matrix();
                    float[] mirrorY = { -1, 0, 0, 0, 1, 0, 0, 0, 1};
                    matrixMirrorY.setValues(mirrorY);

                    Matrix matrix = new Matrix();
                    matrix.postConcat(matrixMirrorY);

                    btmp = Bitmap.createBitmap(btmp, 0, 0, btmp.getWidth(), btmp.getHeight(), matrix, true);
                }
                // Hands the scaled and mirrored copy to the caller; only success notifies
                // imageLoadCallback.
                imageCallback.onBitmapLoaded(btmp);
                if (imageLoadCallback != null) {
                    imageLoadCallback.imageLoad();
                    imageLoadCallback.loadFinish();
                }

            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                pendingTargets.remove(this);
                imageCallback.onBitmapFailed(errorDrawable);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                imageCallback.onPrepareLoad(placeHolderDrawable);
            }
        };
        pendingTargets.add(target);
        // A load call must come first, as request is used here without a null check.
        request.into(target);
        init();
    }

    public void into(ImageView imageView) {
        if (request != null) {
            // With a ratio, a custom target draws the scaled bitmap, and storing the target as the
            // view's tag keeps it referenced for as long as the view exists.
            if (ratio != 0) {
                final Target target = getTargetRatio(imageView, ratio);
                imageView.setTag(target);
                request.into(target);
            } else {
                // Without a ratio, Picasso sets the image itself, and both outcomes hide the
                // loader.
                request.into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        if (loader != null) {
                            loader.setVisibility(View.GONE);
                            loader = null;
                        }
                        if (imageLoadCallback != null) {
                            imageLoadCallback.imageLoad();
                            imageLoadCallback.loadFinish();
                        }
                    }

                    @Override
                    public void onError() {
                        if (loader != null) {
                            loader.setVisibility(View.GONE);
                            loader = null;
                        }
                        if (imageLoadCallback != null) {
                            imageLoadCallback.onError();
                            imageLoadCallback.loadFinish();
                        }
                    }
                });
            }
        }
        init();
    }

    public void into(ImageView imageView, Callback callback) {
        if (request != null) {
            // The caller's callback takes the place of the loader and imageLoadCallback handling.
            request.into(imageView, callback);
        }
        init();
    }

    public ImageLoad resize(int width, int height) {
        if (request != null) {
            request.resize(width, height);
        }
        return this;
    }

    public ImageLoad transform(Transformation transformation) {
        if (request != null) {
            request.transform(transformation);
        }
        return this;
    }

    public ImageLoad loader(ProgressBar loader) {
        this.loader = loader;
        return this;
    }

    public void fetch(Callback callback) {
        if (request != null) {
            // Downloads into Picasso's cache without a target; the builder state stays set for the
            // next call.
            request.fetch(callback);
        }
    }

    public void fetch() {
        if (request != null) {
            request.fetch();
        }
    }

    public void fetch(final ImageLoadCallback callback) {
        if (request != null) {
            request.fetch(new Callback() {
                @Override
                public void onSuccess() {
                    // Success calls loadFinish before imageLoad, and failure calls loadFinish
                    // before onError.
                    callback.loadFinish();
                    callback.imageLoad();
                }

                @Override
                public void onError() {
                    callback.loadFinish();
                    callback.onError();
                }
            });
        }
    }

    public ImageLoad ratio(float ratio) {
        this.ratio = ratio;
        return this;
    }

    public ImageLoad mirror(boolean isMirror) {
        this.isMirror = isMirror;
        return this;
    }


    public ImageLoad loader() {
        // Sets the loading drawable and a transparent error image only when a request already
        // exists; hasLoader also controls the placeholder of a later ratio target.
        hasLoader = true;
        if (request != null) {
            request.placeholder(R.drawable.loading).error(android.R.color.transparent).noFade();
        }
        return this;
    }

    /**
     * Prefetches each listed image and runs runnable once the count of finished loads reaches the
     * list size; an empty list runs it at once. Example: with three images, the third loadFinish
     * raises the count to 3 and triggers it.
     */
    public void loadImageFetchPopup(List<String> imagesPopupVIP, final Runnable runnable) {
        if (imagesPopupVIP.isEmpty()) {
            runnable.run();
            return;
        }
        final int nbImages = imagesPopupVIP.size();
        // Reset so that an earlier call's count does not carry over.
        mCountImageLoad = 0;
        for(String image : imagesPopupVIP) {
            ImageLoadCallback fetchCallback = new ImageLoadCallback() {
                @Override
                public void imageLoad() {

                }

                @Override
                public void onError() {

                }

                @Override
                public void loadFinish() {
                    mCountImageLoad++;

                    if (mCountImageLoad >= nbImages) {
                        runnable.run();
                    }
                }
            };
            // load replaces request on this instance, so each pass fetches its own image; with no
            // request the image counts as finished at once, so runnable is not held up.
            if (load(image).request == null) {
                fetchCallback.loadFinish();
            } else {
                fetch(fetchCallback);
            }
        }
    }

    /**
     * ratio is passed in rather than read from the field, because init clears the field before the
     * target fires.
     */
    private Target getTargetRatio(final ImageView imageView, final float ratio) {
        return new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * ratio), (int) (bitmap.getHeight() * ratio),  true);
                imageView.setImageBitmap(bitmap);
                if (loader != null) {
                    loader.setVisibility(View.GONE);
                    loader = null;
                }
                if (imageLoadCallback != null) {
                    imageLoadCallback.imageLoad();
                    imageLoadCallback.loadFinish();
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                if (loader != null) {
                    loader.setVisibility(View.GONE);
                    loader = null;
                }
                if (imageLoadCallback != null) {
                    imageLoadCallback.loadFinish();
                    imageLoadCallback.onError();
                }
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                // While the image is pending, shows the loading bitmap scaled by the same ratio,
                // but only if loader() was called.
                if (hasLoader && loadingImage != null) {
                    Bitmap bitmap = Bitmap.createScaledBitmap(loadingImage, (int) (loadingImage.getWidth() * ratio), (int) (loadingImage.getHeight() * ratio),  true);
                    imageView.setImageBitmap(bitmap);
                }
            }
        };
    }

    private String parseUrl(String url) throws URISyntaxException {
        // Throws on null or empty input, so callers print the exception instead of issuing a load.
        if (url == null || url.isEmpty()) {
            throw new URISyntaxException(
                    "Url ne peut pas être null ou vide '" + url + "'",
                    "L'URL est mal renseignée"
            );
        }

        if ((crop > 0)) {
            url = Global.getUrlThumb(url, crop);
        }

        String targetUrl = Global.URL_STATIC_IMAGE;
        // A path that contains @ is served from the resize base instead.
        if (url.contains("@")) {
            targetUrl = Global.URL_STATIC_IMAGE_REDIM;
        }

        // Compares only the first six characters, "/stati". With URL_TARGET 1, the "/static/"
        // segment is replaced by the base; otherwise the whole path is appended to it. Example:
        // "/static/a.jpg" becomes base + "a.jpg" in the first case.
        if (url.regionMatches(0, "/static", 0, 6)) {
            if (Global.URL_TARGET == 1) {
                url = url.replace("/static/", targetUrl);
            } else {
                url = targetUrl + url;
            }
        } else if (!url.contains(Global.HTTPS)) {
            if (url.regionMatches(0, "/", 0, 1)) {
                url = targetUrl + url.substring(1);
            } else {
                url = targetUrl + url;
            }
        }
        U.log(url);
        // On the dev site, every "www" in the URL becomes "preprod".
        return Site.isSiteDev() ? url.replace("www", "preprod") : url;
    }

    private ImageLoadCallback imageLoadCallback;
    /**
     * Survives across loads, because init does not clear it.
     */
    public ImageLoad setImageLoadCallback(ImageLoadCallback imageLoadCallback) {
        this.imageLoadCallback = imageLoadCallback;
        return this;
    }

    /**
     * The caller must keep its own reference to the target, unlike with getBitmap, and the builder
     * state is not reset.
     */
    public void into(Target target) {
        if (request != null) {
            request.into(target);
        }
    }
}
