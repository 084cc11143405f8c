/*
 * Shows a popup with a title, a description, an image and up to two buttons. Each of the two
 * factories packs the texts and button labels into the arguments bundle, along with either a
 * drawable resource id or an image URL. onCreateView unpacks them, fills the widgets and wires
 * both buttons to the listener. The listener, the two hide flags and a styled description are held
 * only in fields, not in the bundle. They must therefore be set before the view is created to take
 * effect there.
 */
package lanvavel.mabimbo.android.fragments.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.helpers.image.Image;
import lanvavel.mabimbo.android.old.lib.U;

public class SimpleImageActionFragment extends PopupFragment {

    private String buttonOk;
    private String buttonCancel;
    private String title;
    private String description;
    private String imageUrl;
    private int imageId;
    private SpannableString spannableDescription;

    private boolean noCancel = false;
    private boolean noValid = false;

    private OnSimpleImageActionFragmentListener onSimpleImageActionFragmentListener;

    /**
     * Null or empty button labels are left out of the bundle. getString then returns null for
     * them, and the layout's own button text stays.
     */
    public static SimpleImageActionFragment getInstances(String title, String description, int imageId, String buttonOk, String buttonCancel){
        SimpleImageActionFragment simpleImageActionFragment = new SimpleImageActionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("description", description);
        bundle.putInt("imageId", imageId);
        if (buttonOk != null && !buttonOk.isEmpty()) {
            bundle.putString("buttonOk", buttonOk);
        }
        if (buttonCancel != null && !buttonCancel.isEmpty()) {
            bundle.putString("buttonCancel", buttonCancel);
        }
        simpleImageActionFragment.setArguments(bundle);
        return simpleImageActionFragment;
    }

    /**
     * Works like the resource-id factory but stores a URL instead. "imageId" is never written, so
     * onCreateView reads it as 0 and falls back to the URL.
     */
    public static SimpleImageActionFragment getInstances(String title, String description, String imageUrl, String buttonOk, String buttonCancel){
        SimpleImageActionFragment simpleImageActionFragment = new SimpleImageActionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("description", description);
        bundle.putString("imageUrl", imageUrl);
        if(buttonOk != null && !buttonOk.isEmpty()){
            bundle.putString("buttonOk", buttonOk);
        }
        if(buttonCancel != null && !buttonCancel.isEmpty()){
            bundle.putString("buttonCancel", buttonCancel);
        }
        simpleImageActionFragment.setArguments(bundle);
        return simpleImageActionFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The widgets below are looked up on v, the view returned by the parent class. If the
        // arguments or v are null, all setup is skipped and v is returned as it is.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        addView(inflater.inflate(R.layout.fragment_simple_image_action, container, false));
        if(getArguments() != null && v != null) {
            title = getArguments().getString("title");
            description = getArguments().getString("description");
            buttonOk = getArguments().getString("buttonOk");
            buttonCancel = getArguments().getString("buttonCancel");
            imageId = getArguments().getInt("imageId");
            imageUrl = getArguments().getString("imageUrl");

            TextView titleTV = (TextView) v.findViewById(R.id.fragment_simple_image_action_title);
            TextView descriptionTV = (TextView) v.findViewById(R.id.fragment_simple_image_action_description);
            ImageView imageIV = (ImageView) v.findViewById(R.id.fragment_simple_image_action_image);
            Button ok = (Button) v.findViewById(R.id.fragment_simple_image_action_button_ok);
            Button cancel = (Button) v.findViewById(R.id.fragment_simple_image_action_button_cancel);

            titleTV.setText(title);
            titleTV.setTypeface(U.getFontPacifico(getContext()));

            // A SpannableString given through setDescription takes priority over the plain
            // description from the bundle.
            if(spannableDescription != null){
                descriptionTV.setText(spannableDescription);
            }else{
                descriptionTV.setText(description);
            }

            if (buttonOk != null && !buttonOk.isEmpty()) {
                ok.setText(buttonOk);
            }

            if (buttonCancel != null && !buttonCancel.isEmpty()) {
                cancel.setText(buttonCancel);
            }

            // A positive resource id wins. With the URL factory, imageId reads as 0, so the URL
            // branch runs. With neither an id nor a URL, the layout's own image stays.
            if(imageId > 0){
                imageIV.setImageResource(imageId);
            }else if(imageUrl != null){
                Image.with(getContext())
                        .load(imageUrl)
                        .into(imageIV);
            }

            // Click handlers are attached only if a listener is known when the view is built. A
            // listener set after this point is stored but never wired to these buttons.
            if (onSimpleImageActionFragmentListener != null) {
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSimpleImageActionFragmentListener.onValidButton();
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSimpleImageActionFragmentListener.onCancelButton();
                    }
                });
            }

            // Visibility is set in both directions, so the flag alone decides it each time the
            // view is created.
            if (noCancel) {
                cancel.setVisibility(View.GONE);
            } else {
                cancel.setVisibility(View.VISIBLE);
            }

            if (noValid) {
                ok.setVisibility(View.GONE);
            } else {
                ok.setVisibility(View.VISIBLE);
            }
        }

        return v;
    }

    /**
     * A host context that implements the listener becomes the listener on attach. It replaces any
     * listener given earlier through the setter.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnSimpleImageActionFragmentListener) {
            this.onSimpleImageActionFragmentListener = (OnSimpleImageActionFragmentListener) context;
        }
    }

    public SimpleImageActionFragment setOnSimpleImageActionFragmentListener(OnSimpleImageActionFragmentListener onSimpleImageActionFragmentListener) {
        this.onSimpleImageActionFragmentListener = onSimpleImageActionFragmentListener;
        return this;
    }

    /**
     * Records the flag for the next view creation. If the content view already exists, it also
     * hides the cancel button at once. Returns this for chaining.
     */
    public SimpleImageActionFragment noCancel() {
        noCancel = true;
        if(mContentView != null){
            mContentView.findViewById(R.id.fragment_simple_image_action_button_cancel).setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * Same as noCancel, applied to the OK button.
     */
    public SimpleImageActionFragment noValid() {
        noValid = true;
        if(mContentView != null){
            mContentView.findViewById(R.id.fragment_simple_image_action_button_ok).setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * Read only in onCreateView, so it must be set before the view is built.
     */
    public SimpleImageActionFragment setDescription(SpannableString spannableDescription){
        this.spannableDescription = spannableDescription;
        return this;
    }

    public interface OnSimpleImageActionFragmentListener {
        void onValidButton();

        void onCancelButton();
    }
}
