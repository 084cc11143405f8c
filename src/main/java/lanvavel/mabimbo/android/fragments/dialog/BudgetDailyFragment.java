/*
 * Daily budget popup built from a MapObject. Its "icon" value picks the background and the text
 * colour, and "title", "more", "total" and "btn" fill the views. The button opens BudgetActivity
 * and finishes the current activity. If no budget was set, the layout is shown unfilled and the
 * button does nothing.
 */
package lanvavel.mabimbo.android.fragments.dialog;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.activities.BudgetActivity;
import lanvavel.mabimbo.android.helpers.MapObject;
import lanvavel.mabimbo.android.old.lib.U;

public class BudgetDailyFragment extends PopupFragment {
    private MapObject budget;

    public void setBudget(MapObject budget) {
        this.budget = budget;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setPadding(true);

        super.onCreateView(inflater, container, savedInstanceState);

        addView(R.layout.fragment_budget_daily, container, false);

        if(budget != null){
            setBackgroundScaleType(4);
            setBackgroundId(getBackgroundResource());

            TextView titleView = (TextView) mContentView.findViewById(R.id.budget_daily_title);
            TextView infoView = (TextView) mContentView.findViewById(R.id.budget_daily_info);
            TextView dataView = (TextView) mContentView.findViewById(R.id.budget_daily_data);
            Button actionView = (Button) mContentView.findViewById(R.id.budget_daily_action);

            titleView.setTypeface(U.getFontPacifico(getActivity()));
            // Any icon other than "ok" (for example "info" or "warning", on orange or red) gets
            // white text. "ok" keeps the layout's colours on green.
            if(!budget.getString("icon").equals("ok")){
                titleView.setTextColor(Color.WHITE);
                infoView.setTextColor(Color.WHITE);
                dataView.setTextColor(Color.WHITE);
            }

            titleView.setText(budget.getString("title"));
            infoView.setText(budget.getString("more"));
            dataView.setText(budget.getString("total"));

            actionView.setText(budget.getString("btn"));
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), BudgetActivity.class);
                    getContext().startActivity(intent);
                    // Finishing the host activity means Back from BudgetActivity does not return
                    // to it.
                    getActivity().finish();
                }
            });
        }

        return mContentView;
    }

    private int getBackgroundResource(){
        // "info" gives orange, "warning" gives red, and any other value, "ok" included, keeps the
        // green default.
        String icon = budget.getString("icon");
        int img = R.drawable.ui_popup_bg_green;

        if(icon.equals("info")){
            img = R.drawable.ui_popup_bg_orange;
        }else if(icon.equals("warning")){
            img = R.drawable.ui_popup_bg_red;
        }

        return img;
    }
}
