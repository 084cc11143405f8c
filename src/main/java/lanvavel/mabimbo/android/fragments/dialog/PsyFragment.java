/*
 * Builds an info popup with the psy layout on top of the view from ActionInfoFragment. When
 * getMessageState is above zero it hides the button and both side images. It then asks
 * EventEasterNew to place an egg in the content view.
 */
package lanvavel.mabimbo.android.fragments.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.old.lib.event.EventEasterNew;

public class PsyFragment extends ActionInfoFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View contentView = super.onCreateView(inflater, container, savedInstanceState);

        setView(R.layout.fragment_psy, container, false);

        if (getMessageState() > 0)
        {
            contentView.findViewById(R.id.psy_button).setVisibility(View.GONE);
            contentView.findViewById(R.id.psy_img_left).setVisibility(View.GONE);
            contentView.findViewById(R.id.psy_img_right).setVisibility(View.GONE);
        }

        // The egg goes at 40% of the screen width and 23% of its height. On a 1080x1920 display
        // that is 432 by 441.6 pixels.
        EventEasterNew.getInstance(getContext())
                .setEggAtPosition((ViewGroup)contentView, 25, getResources().getDisplayMetrics().widthPixels * 0.4f, getResources().getDisplayMetrics().heightPixels * 0.23f, 0, 0, 0);

        return contentView;
    }
}
