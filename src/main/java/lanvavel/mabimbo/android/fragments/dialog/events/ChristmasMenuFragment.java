/*
 * Builds the Christmas event popup: a titled grid of menu tiles, one per active event feature,
 * each tile carrying an Intent, an activity class or an action name handed to MenuPopupAdapter.
 * onCreate narrows the popup on smaller screens. onCreateView inflates the layout and builds the
 * tile list while counting its tiles. It then uses that count as the grid's span count, so all
 * tiles sit on one row of fixed height.
 */
package lanvavel.mabimbo.android.fragments.dialog.events;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.activities.ParadeActivity;
import lanvavel.mabimbo.android.activities.ParadePodiumActivity;
import lanvavel.mabimbo.android.activities.events.ChristmasActivity;
import lanvavel.mabimbo.android.adapters.MenuPopupAdapter;
import lanvavel.mabimbo.android.fragments.dialog.PopupFragment;
import lanvavel.mabimbo.android.models.Entities.MenuPopup;
import lanvavel.mabimbo.android.models.Entities.Trip;
import lanvavel.mabimbo.android.old.activities.ville.voyage.VoyageActivity;
import lanvavel.mabimbo.android.old.lib.U;
import lanvavel.mabimbo.android.old.lib.event.Event;

import java.util.ArrayList;
import java.util.List;

public class ChristmasMenuFragment extends PopupFragment {

  /**
   * Number of tiles added in onCreateView; it becomes the grid's span count, so the tiles share
   * one row.
   */
  private int countGrid;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Width percent depends on the U.inch value: at most 4.5 gives 90%, above 4.5 up to 6 gives
    // 80%, and above 6 leaves the PopupFragment default untouched.
    double inch = U.inch(getContext());
    if (inch <= 4.5) setWidthPercent(0.9f);
    else if (inch <= 6) setWidthPercent(0.8f);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    addView(R.layout.fragment_christmas, container, false);
    setBackgroundId(R.drawable.popup_bg_fond_0);

    final TextView title = mContentView.findViewById(R.id.fragment_christmas_title);
    title.setTypeface(U.getFontPacifico(getContext()));
    title.setText(getString(R.string.EVENT_CHRISTMAS_NAME) + " ");
    title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.title));

    final RecyclerView menuPopupView = mContentView.findViewById(R.id.fragment_christmas_list);
    final MenuPopupAdapter adapter = new MenuPopupAdapter();
    menuPopupView.setAdapter(adapter);
    // The list is tall enough for one tile row: the calendar icon's height plus margin_10 plus
    // twice the title dimension, matching the single row the span count produces.
    menuPopupView.getLayoutParams().height = U.getImageSize(getResources(), R.drawable.menu_christmas_calendar)[1] + getResources().getDimensionPixelSize(R.dimen.margin_10) + getResources().getDimensionPixelSize(R.dimen.title) * 2;

    // Reset before the list initializer runs, since a recreated view would otherwise add to the
    // previous count.
    countGrid = 0;
    // Double-brace initializer: this anonymous ArrayList subclass runs its block right here, so
    // countGrid is settled before the GridLayoutManager is built below. Tiles are added in a fixed
    // order, each guarded by its own event name.
    final List<MenuPopup> menuPopupList = new ArrayList<MenuPopup>(){{
      Event event = Event.getInstance();
      if (event.isEvent("advent-calendar")) {
        Intent intent = new Intent(getContext(), ChristmasActivity.class);
        // The type extra selects the ChristmasActivity screen: 1 calendar, 3 list, 4 offer, 2
        // present, so tile order here does not follow the numbers.
        intent.putExtra("type", 1);
        add(new MenuPopup(getString(R.string.EVENT_CHRISTMAS_CALENDAR),R.drawable.menu_christmas_calendar, intent));
        countGrid++;
      }

      if (event.isEvent("santa-claus-list")) {
        Intent intent = new Intent(getContext(), ChristmasActivity.class);
        intent.putExtra("type", 3);
        add(new MenuPopup(getString(R.string.EVENT_CHRISTMAS_LIST),R.drawable.menu_christmas_list, intent));
        countGrid++;
      }

      if (event.isEvent("santa-claus-offer")) {
        Intent intent = new Intent(getContext(), ChristmasActivity.class);
        intent.putExtra("type", 4);
        // Reuses the list icon and is the only tile built with the extra -1 argument.
        add(new MenuPopup(getString(R.string.EVENT_CHRISTMAS_LIST_OFFER),R.drawable.menu_christmas_list, intent, -1));
        countGrid++;
      }

      if (event.isEvent("friend-gift")) {
        Intent intent = new Intent(getContext(), ChristmasActivity.class);
        intent.putExtra("type", 2);
        add(new MenuPopup(getString(R.string.EVENT_CHRISTMAS_PRESENT),R.drawable.menu_christmas_present, intent));
        countGrid++;
      }

      if (event.isEvent("christmas-travel")) {
        // While a trip is active the tile carries the action name onValidAction with the go-home
        // label instead of an activity; otherwise it opens VoyageActivity.
        if (Trip.getInstance().isTrip()) add(new MenuPopup(getString(R.string.RECEPTION_TITLE_GO_HOME),R.drawable.menu_christmas_trip, "onValidAction"));
        else add(new MenuPopup(getString(R.string.EVENT_CHRISTMAS_TRIP),R.drawable.menu_christmas_trip, VoyageActivity.class));
        Intent intent = new Intent(getContext(), ParadeActivity.class);
        // Parade and podium both pass destination id 3, each under its own extra key.
        intent.putExtra("defileDestId", 3);
        add(new MenuPopup(getString(R.string.MENU_DEFILE),R.drawable.menu_christmas_parade, intent));

        Intent intent2 = new Intent(getContext(), ParadePodiumActivity.class);
        intent2.putExtra("podiumDestId", 3);
        add(new MenuPopup(getString(R.string.DEFILE_TAB_BAR_PODIUM),R.drawable.menu_christmas_podium, intent2));

        // One step of three for the trip tile, parade and podium together.
        countGrid += 3;
      }
    }};

    // Span count equals tile count, so with vertical orientation every tile lands in a single row;
    // e.g. only calendar and present active gives 2 columns.
    menuPopupView.setLayoutManager(new GridLayoutManager(getContext(), countGrid, GridLayoutManager.VERTICAL, false));
    adapter.setMenuPopupList(menuPopupList);

    return mContentView;
  }

  public ChristmasMenuFragment() {}
}
