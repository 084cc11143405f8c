/*
 * Info popup for a pet's psychologist action, showing a cat or dog picture and a single action
 * button. The host activity must implement OnPetPsyFragmentListener, which is checked in onAttach.
 * Pressing the button calls back into the host. setPetType must be called before the view is
 * created to pick the picture.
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

public class PetPsyFragment extends ActionInfoFragment {

    public interface OnPetPsyFragmentListener{
        void onClickActionPsy();
    }

    private OnPetPsyFragmentListener onPetPsyFragmentListener;

    private int petType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setView(R.layout.fragment_pet_psy, container, false);

        ImageView PsyImg = mContentView.findViewById(R.id.pet_psy_img_right);

        // Only the cat type gets the cat picture; any other value, including the default 0, shows
        // the dog picture.
        if (petType == Pet.Companion.getTYPE_CAT())
            PsyImg.setImageResource(R.drawable.animal_bg_cat_play);
        else
            PsyImg.setImageResource(R.drawable.animal_bg_dog_play);

        Button action = mContentView.findViewById(R.id.pet_psy_action);

        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forwards the press to the host activity captured in onAttach.
                onPetPsyFragmentListener.onClickActionPsy();
            }
        });

        return mContentView;
    }

    public void setPetType(int idAnimal) {
        this.petType = idAnimal;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast at attach time if the host cannot receive the button callback, rather than
        // failing later on the first tap.
        if (context instanceof OnPetPsyFragmentListener)
            onPetPsyFragmentListener = (OnPetPsyFragmentListener) context;
        else
            throw new RuntimeException(context.toString() + " doit implémenter OnPetPsyFragmentListener");
    }
}
