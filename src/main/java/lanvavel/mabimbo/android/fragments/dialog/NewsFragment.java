/*
 * Shows a news popup with a picture, a caption and an optional action button. The caller first
 * sets the image URL, the text and an action key, and onCreateView uses them when it builds the
 * view. The picture is cached in a news folder under the app's files, under the last segment of
 * its URL. A cached file is loaded directly. Otherwise the folder is emptied and the picture is
 * downloaded, scaled and written there as JPEG during the transformation. The caption appears and
 * the loader hides only when the image load succeeds.
 */
package lanvavel.mabimbo.android.fragments.dialog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.helpers.IntentFromKey;
import lanvavel.mabimbo.android.helpers.image.Image;
import lanvavel.mabimbo.android.helpers.image.ImageLoad;
import lanvavel.mabimbo.android.models.Entities.Trip;
import lanvavel.mabimbo.android.old.lib.CustomToast;
import lanvavel.mabimbo.android.old.lib.U;

import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class NewsFragment extends PopupFragment {

    /**
     * Start empty, and the null-ignoring setters keep them that way unless a real value arrives.
     */
    private String newsImg = "", newsTxt = "";

    private ProgressBar loader;

    /**
     * An empty key means no action button.
     */
    private String mActionKey = "";

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setWidthPercent(.85f);
        setPadding(false);
        super.onCreateView(inflater, container, savedInstanceState);
        addView(R.layout.fragment_news, container, false);

        // The picture box is 80% of the screen width with a 4800:2880 (5:3) ratio, for example
        // 1080 px wide gives 864 by 518 px.
        float popupWidth = getResources().getDisplayMetrics().widthPixels * .8f;
        float popupHeight = (2880.f * popupWidth) / 4800.f;

        int[] maxSize = U.getMaxTextureSize();

        // If the width exceeds the largest GPU texture, both sides shrink by the same factor to
        // keep the ratio.
        if( popupWidth > maxSize[0]){
            popupHeight = (maxSize[0] * popupHeight) / popupWidth;
            popupWidth = maxSize[0];
        }

        final ImageView newsImgView = mContentView.findViewById(R.id.news_img);
        final TextView newsTxtView = mContentView.findViewById(R.id.news_txt);
        loader = mContentView.findViewById(R.id.news_loader);
        newsTxtView.setTypeface(U.getFontPacifico(getContext()));

        newsImgView.getLayoutParams().width = (int) popupWidth;
        newsImgView.getLayoutParams().height = (int) popupHeight;

        Button action = mContentView.findViewById(R.id.news_btn);

        if(mActionKey.isEmpty()){
            action.setVisibility(View.GONE);
        }else{
            final Intent intent = IntentFromKey.getIntent(getContext(), mActionKey);
            // The button is hidden when the key maps to no screen, and the travel-agency action is
            // also hidden during a trip.
            if(intent == null || (Trip.getInstance().isTrip() && mActionKey.equals("travel-agency"))){
                action.setVisibility(View.GONE);
            }else {
                action.setVisibility(View.VISIBLE);

                action.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.margin_50) -
                        getResources().getDimensionPixelSize(R.dimen.margin_5);

                action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Marks the target screen as opened from news; the current activity is
                        // then finished, so the user does not return to it.
                        intent.putExtra("isNews", true);
                        getActivity().startActivity(intent);
                        getActivity().finish();
                    }
                });
            }
        }

        imageLoad(newsImgView, newsTxtView);

        return mContentView;
    }

    public void setNewsImg(String newsImg) {
        if(newsImg == null)
            return;

        this.newsImg = newsImg;
    }

    public void setNewsTxt(String newsTxt) {
        if(newsTxt == null)
            return;

        this.newsTxt = newsTxt;
    }

    public void setActionKey(String key){
        if(key == null)
            return;

        mActionKey = key;
    }

    /**
     * The same size calculation as onCreateView is repeated inside the transformation, so the
     * saved file matches the on-screen box.
     */
    private void imageLoad(final ImageView newsImgView, final TextView newsTxtView){

        File dir = new File(getContext().getFilesDir().getAbsolutePath() + "/news/");
        if (!dir.exists() || !dir.isDirectory()) {
            if (dir.mkdir()) {
                U.log("Directory created with success");
            } else {
                U.log("Error created directory");
            }
        }

        // Uses the last path segment of the URL as the cache file name, so a new URL gives a new
        // file.
        String[] urlSplit= newsImg.split("/");
        String imageName = urlSplit[urlSplit.length - 1];

        final File f = new File(getContext().getFilesDir().getAbsolutePath() + "/news/" + imageName);

        ImageLoad imageLoad;
        // A cached file skips both the download and the transformation.
        if(f.exists()){
            imageLoad = Image.with(getContext())
                    .load(f);
            U.log("FILE LOAD : "  + f.getName());
        }else {

            // only the latest news image is kept in the cache directory
            if(dir.listFiles().length > 0){
                for (File fileDelete : dir.listFiles()){
                    if(fileDelete.delete()){
                        U.log("FILE NEWS DELETE : " + fileDelete.getName());
                    }
                }
            }

            // Download path: the transformation below scales the bitmap and saves it as the cache
            // file for later openings.
            imageLoad = Image.with(getContext())
                    .load(newsImg)
                    .transform(new Transformation() {
                        @Override
                        public Bitmap transform(Bitmap source) {

                            Bitmap b = null;
                            OutputStream out = null;

                            try {

                                float width = getResources().getDisplayMetrics().widthPixels * .8f;
                                float height = (2880.f * width) / 4800.f;

                                int[] maxSize = U.getMaxTextureSize();

                                if( width > maxSize[0]){
                                    height = (maxSize[0] * height) / width;
                                    width = maxSize[0];
                                }

                                b = Bitmap.createScaledBitmap(source, (int) width, (int) height, true);


                                out = new FileOutputStream(f);
                                // Writes the scaled picture as JPEG at quality 80; an IOException
                                // is only printed, and the scaled bitmap is still returned.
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
                                // The source is recycled whenever a different bitmap is returned,
                                // which Picasso requires of a transformation.
                                if (b != null && b != source) {
                                    source.recycle();
                                }
                            }

                            return b;
                        }

                        @Override
                        public String key() {
                            // A fixed cache key: every transformed news image shares the same key
                            // under Picasso.
                            return "news";
                        }
                    });
        }

        imageLoad.setImageLoadCallback(new ImageLoad.ImageLoadCallback() {
            @Override
            public void imageLoad() {
                // The caption is set only after the picture arrives, so text and image appear
                // together.
                newsTxtView.setText(newsTxt);
                newsTxtView.setVisibility(View.VISIBLE);

                loader.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                // On failure the loader stays visible and the caption stays hidden; only a retry
                // toast is shown.
                CustomToast.show(getContext(), getString(R.string.ERROR_RETRY), false);
            }

            @Override
            public void loadFinish() {

            }
        });

        imageLoad.into(newsImgView);
    }

}
