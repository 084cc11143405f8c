/*
 * Shows the pet wash popup and passes each press of its button to the host activity. The picture
 * depends on petType, which setPetType must supply before the view is created. onAttach requires
 * the host to implement OnPetWashFragmentListener.
 */
package lanvavel.mabimbo.android.fragments.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.models.Entities.Pet;

public class PetWashFragment extends ActionInfoFragment {

    private int petType;
    private OnPetWashFragmentListener onPetWashFragmentListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        setView(R.layout.fragment_pet_wash, container, false);

        final ImageView washImg = (ImageView) mContentView.findViewById(R.id.pet_wash_img_right);
        // A cat gets the wash picture. Any other type, including 0 when setPetType was never
        // called, gets the dog picture.
        if(petType == Pet.Companion.getTYPE_CAT())
            washImg.setImageResource(R.drawable.animal_cat_bg_wash);
        else
            washImg.setImageResource(R.drawable.animal_dog_bg_leave);

        final Button action = (Button) mContentView.findViewById(R.id.pet_wash_action);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPetWashFragmentListener.onClickActionWash();
            }
        });
        return mContentView;
    }

    public void setPetType(int petType) {
        this.petType = petType;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host without this interface fails at attach time with a RuntimeException, so onClick
        // always has a listener to call.
        if(context instanceof OnPetWashFragmentListener) {
            onPetWashFragmentListener = (OnPetWashFragmentListener) context;
        }
        else
            throw new RuntimeException(context.toString() + " doit implémenter OnPetWashFragmentListener");
    }

    /**
     * Implemented by the host activity; onClickActionWash is called once for each press of the
     * wash button.
     */
    public interface OnPetWashFragmentListener {
        void onClickActionWash();
    }
}
