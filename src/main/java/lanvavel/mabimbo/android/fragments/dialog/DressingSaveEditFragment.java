/*
 * Popup to save the current outfit under a new name or to rename it. It has two fields: an edit
 * field prefilled with the current name, and a save field. Each action reads its own field and
 * marks an empty value with an error on that field. Otherwise it stores the name in
 * currentDressName and passes it to the listener. noEdit hides the save section and locks the edit
 * field. While a tutorial is active, the edit section is hidden.
 */
package lanvavel.mabimbo.android.fragments.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.helpers.Tutorial;

public class DressingSaveEditFragment extends PopupFragment {
    private OnDressingSaveEditListener onDressingSaveEditListener;
    private String currentDressName;
    private boolean canEdit = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setPadding(true);

        super.onCreateView(inflater, container, savedInstanceState);

        addView(R.layout.fragment_dressing_save_edit, container, false);
        LinearLayout saveView = (LinearLayout) mContentView.findViewById(R.id.dressing_save_view);
        final EditText editDressView = (EditText) mContentView.findViewById(R.id.dressing_edit_name);
        final EditText saveDressView = (EditText) mContentView.findViewById(R.id.dressing_save_name);
        ImageView editDressAction = (ImageView) mContentView.findViewById(R.id.dressing_edit_action);
        ImageView saveDressAction = (ImageView) mContentView.findViewById(R.id.dressing_save_action);

        // The edit field starts with the name given through setCurrentDressName, if any.
        if(currentDressName != null){
            editDressView.setText(currentDressName);
        }

        // After noEdit, the save section is removed and the edit field can neither take focus nor
        // be typed in.
        if(!canEdit){
            saveView.setVisibility(View.GONE);
            editDressView.setFocusable(false);
            editDressView.setEnabled(false);
        }

        // The listener is checked only here. If it is set after the view is built, neither action
        // is wired, and taps do nothing.
        if(onDressingSaveEditListener != null){
            saveDressAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The typed text is stored even when it is rejected as empty. Only the empty
                    // string is rejected, so a name made of spaces passes.
                    currentDressName = saveDressView.getText().toString();

                    if (currentDressName.isEmpty()) {
                        saveDressView.setError(getString(R.string.DRESSING_ERROR_EMPTY_NAME));
                    } else {
                        onDressingSaveEditListener.onSave(currentDressName);
                    }
                }
            });

            editDressAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentDressName = editDressView.getText().toString();

                    if (currentDressName.isEmpty()) {
                        editDressView.setError(getString(R.string.DRESSING_ERROR_EMPTY_NAME));
                    } else {
                        onDressingSaveEditListener.onEdit(currentDressName);
                    }
                }
            });
        }

        // During a tutorial, the rename section is hidden entirely, leaving only saving.
        if(Tutorial.hasTuto(getContext())){
            mContentView.findViewById(R.id.dressing_edit_view).setVisibility(View.GONE);
        }

        return mContentView;
    }

    public void setCurrentDressName(String dressName){
        this.currentDressName = dressName;
    }

    public void noEdit(){
        this.canEdit = false;
    }

    public void setOnDressingSaveEditListener(OnDressingSaveEditListener onDressingSaveEditListener) {
        this.onDressingSaveEditListener = onDressingSaveEditListener;
    }

    public interface OnDressingSaveEditListener{
        void onSave(String dressName);
        void onEdit(String dressName);
    }
}
