/*
 * Shows a list of pictures in a pager, one square card per position, each with a tilted frame, an
 * image, a caption and a tap-to-zoom handler. setPictures replaces the list and asks the pager to
 * refresh, and getCount reports zero until a list is set. instantiateItem builds each page, adds
 * it to the container and returns the page view itself as the key. isViewFromObject and
 * destroyItem rely on that key being the same view.
 */
package lanvavel.mabimbo.android.adapters.profiles;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.helpers.image.Image;
import lanvavel.mabimbo.android.models.Entities.Picture;
import lanvavel.mabimbo.android.old.lib.U;

import java.util.List;

public class PictureAdapter extends PagerAdapter {
    private List<Picture> pictureList;

    public void setPictures(List<Picture> pictureList){
        this.pictureList = pictureList;
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        final Context context = container.getContext();
        // The side length comes from the screen height: 55% of heightPixels. For example, 1920 px
        // gives 1056 px, and ratio = 1056 / 460 ≈ 2.296 is handed to the image loader.
        final int widthImage = Resources.getSystem().getDisplayMetrics().heightPixels * 55 / 100;
        final float ratio = widthImage / 460f;

        final View itemView = LayoutInflater.from(container.getContext()).inflate(R.layout.adapter_profile_picture, container, false);

        RelativeLayout photo = (RelativeLayout) itemView.findViewById(R.id.picture_adapter_layout);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) photo.getLayoutParams();
        params.height = widthImage;
        params.width = widthImage;
        photo.setLayoutParams(params);


        // random is 0..7 and random2 becomes -1 or 1 with equal odds, so the tilt is a whole
        // number of degrees from -7 to 7.
        final int random = (int) (Math.random() * 8);

        int random2 = (int) (Math.random() * 2);
        if (random2 == 0) {
            random2 = -1;
        }else{
            random2 = 1;
        }

        // The pivot is the centre of the square. A zero duration with fill-after applies the
        // rotation at once and keeps it.
        Animation anim = new RotateAnimation(0, random * random2, widthImage / 2, widthImage / 2);
        anim.setDuration(0);
        anim.setFillAfter(true);

        photo.setAnimation(anim);

        ImageView picture = (ImageView) itemView.findViewById(R.id.picture_adapter_img);
        Image.with(container.getContext()).load(pictureList.get(position).getImageH()).ratio(ratio).into(picture);

        TextView name = (TextView) itemView.findViewById(R.id.picture_adapter_name);

        name.setTypeface(U.getFontPacifico(container.getContext()));
        name.setText(pictureList.get(position).getName());

        picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The zoom layout is found from the root view, so it must exist in the hosting
                // window outside this page. position is the one captured when this page was built.
                RelativeLayout zoomLayout = (RelativeLayout) itemView.getRootView().findViewById(R.id.picture_zoom_layout);
                zoomLayout.setVisibility(View.VISIBLE);

                ImageView zoomImg = (ImageView) zoomLayout.findViewById(R.id.picture_zoom_img);
                Image.with(context).load(pictureList.get(position).getImageH()).into(zoomImg);
            }
        });

        container.addView(itemView);
        return itemView;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so the pager can be attached before setPictures is called.
        return pictureList == null ? 0 : pictureList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
