/*
 * Shows a popup with an image, a description and one action button, all set through setters before
 * it is displayed. The button runs the given click handler, or dismisses the popup when none was
 * set.
 */
package lanvavel.mabimbo.android.fragments.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;

public class StarNewFragment extends PopupFragment {

    private String mDesc;
    private String mActionText = "";
    private int mImageSource;
    private View.OnClickListener mOnClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Padding is turned off before the parent class builds its view.
        this.setPadding(false);
        super.onCreateView(inflater, container, savedInstanceState);
        addView(R.layout.fragment_star_new, container, false);

        TextView desc = (TextView) mContentView.findViewById(R.id.star_desc);
        desc.setText(mDesc);

        ImageView title = (ImageView) mContentView.findViewById(R.id.star_title);
        // Caps the image at a third of the screen height. On a display 1920 pixels tall, that is
        // 640 pixels.
        title.setMaxHeight(getResources().getDisplayMetrics().heightPixels / 3);
        // Zero, the default, leaves whatever image the layout defines.
        if (mImageSource > 0) {
            title.setImageResource(mImageSource);
        }

        Button action = (Button) mContentView.findViewById(R.id.star_action);
        if (mOnClickListener != null) {
            action.setOnClickListener(mOnClickListener);
        } else {
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        // An empty action text, the default, keeps the layout's own button label. Passing null to
        // setActionText would make isEmpty throw.
        if (!mActionText.isEmpty()) {
            action.setText(mActionText);
        }

        return mContentView;
    }

    public void setDesc(String desc) {
        mDesc = desc;
    }

    public void setImageSource(int imageSource) {
        mImageSource = imageSource;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public void setActionText(String str) {
        mActionText = str;
    }

}
