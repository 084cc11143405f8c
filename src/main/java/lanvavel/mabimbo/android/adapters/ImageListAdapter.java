/*
 * Displays a list of image sources, loading each one through the Image helper into the single
 * ImageView of an adapter_image item; setImgList swaps the whole list and rebinds every item.
 */
package lanvavel.mabimbo.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.helpers.image.Image;

import java.util.List;

public class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.ImageListHolder> {

    private List<String> imgList;
    private Context context;

    public ImageListAdapter() {}

    public ImageListAdapter(List<String> imgList) {
        this.imgList = imgList;
    }

    @Override
    public ImageListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The Context used for loading comes from the parent, so it is set before the first bind.
        this.context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_image, parent, false);
        return new ImageListHolder(view);
    }

    @Override
    public void onBindViewHolder(ImageListHolder holder, int position) {
        // A load starts on every bind, so a recycled holder is pointed at the source for its new
        // position.
        Image.with(context)
                .load(imgList.get(position))
                .into(holder.img);
    }

    @Override
    public int getItemCount() {
        // A null list, as left by the no-argument constructor, shows no items.
        return imgList == null ? 0 : imgList.size();
    }

    public void setImgList(List<String> imgList) {
        this.imgList = imgList;
        notifyDataSetChanged();
    }

    protected class ImageListHolder extends RecyclerView.ViewHolder {

        public ImageView img;

        public ImageListHolder(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.adapter_image_src);
        }
    }
}
