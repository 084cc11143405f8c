/*
 * Keeps one shared registry of which seasonal events are active and which have been seen, held as
 * two name-to-flag maps that setEvent and setWasSeen fill and isEvent and wasSeen read, with
 * missing names read as false. remove clears both flags and deletes the name's key from the
 * "bimboMobile" preferences. getNewAction records the chosen name and starts that event's screen
 * or popup. Static helpers map travel names to ids and test whether a name belongs to the
 * Christmas group.
 */
package lanvavel.mabimbo.android.old.lib.event;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.util.ArrayMap;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.activities.ApplicationActivity;
import lanvavel.mabimbo.android.activities.ParadeActivity;
import lanvavel.mabimbo.android.fragments.dialog.SimpleValidFragment;
import lanvavel.mabimbo.android.old.activities.ville.voyage.VoyageActivity;

public class Event {

	public static final String EVENT_CHRISTMAS = "event-christmas";
	public static final String SANTA_CLAUS_LIST = "santa-claus-list";
	public static final String CHRISTMAS_TRAVEL = "christmas-travel";
	public static final String FRIEND_GIFT = "friend-gift";
	public static final String ADVENT_CALENDAR = "advent-calendar";
	public static final String SANTA_CLAUS_OFFER = "santa-claus-offer";
	public static final String EASTER_OFFER = "easter-offer";
	public static final String EASTER = "easter";
	public static final String HALLOWEEN_TRAVEL = "halloween-travel";
	public static final String STEAMPUNK_TRAVEL = "steampunk-travel";
	public static final String FIRST_TRAVEL_FREE = "event-first-travel-free";

	/**
	 * These static flags sit outside the singleton. isEvent sets hasEventChristmas to true
	 * whenever it is asked about any Christmas-group name, whatever the answer, and nothing here
	 * sets it back.
	 */
	public static boolean		hasEventChristmas = false;
	public static boolean		wasSeenEventChristmas = false;

	private String				currentEventName;

	private static Event		instance;

	@SuppressWarnings("unused")
	private String				titleSteampunkPopup	= "";
	@SuppressWarnings("unused")
	private String				descriptionSteampunkPopup	= "";

	private Event() {};

	/**
	 * Lazily creates the single instance on the first call, so every caller then shares the same
	 * maps and current name.
	 */
	public static Event getInstance() {
		if (instance == null) {
			instance = new Event();
		}
		return instance;
	}

	/**
	 * Maps the three travel names to their ids and returns 0 for any other name, so
	 * "halloween-travel" gives 2. A null name throws NullPointerException from the string switch.
	 */
	public static int getTripId(String Name) {
		int id = 0;
		switch (Name) {
		case Event.STEAMPUNK_TRAVEL:
			id = 5;
			break;
		case Event.CHRISTMAS_TRAVEL:
			id = 3;
			break;
		case Event.HALLOWEEN_TRAVEL:
			id = 2;
			break;
		}
		return id;
	}

	private ArrayMap<String, Boolean> isEvent			= new ArrayMap<String, Boolean>();
	private ArrayMap<String, Boolean> wasSeen			= new ArrayMap<String, Boolean>();

	/**
	 * Returns a new array on each call, holding every name constant except EVENT_CHRISTMAS.
	 */
	public String[] getEvents() {
		return new String[] { "easter", "easter-offer", "steampunk-travel", "event-first-travel-free", "christmas-travel", "halloween-travel", "santa-claus-list", "friend-gift", "advent-calendar", "santa-claus-offer" };
	}

	/**
	 * Sets both flags to false rather than deleting them, so the name stays a key in isEvent and
	 * hasEvent still counts it.
	 */
	public void remove(Context context, String event) {
		this.isEvent.put(event, false);
		this.wasSeen.put(event, false);
		SharedPreferences customSharedPreference = context.getSharedPreferences("bimboMobile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = customSharedPreference.edit();
		editor.remove(event);
		editor.apply();
	}

	public boolean isEvent(String name) {
		Boolean event = this.isEvent.get(name);
		// is event in Christmas pack ?
		if (name.equals(Event.SANTA_CLAUS_LIST) || name.equals(Event.FRIEND_GIFT) || name.equals(Event.ADVENT_CALENDAR) || name.equals(Event.SANTA_CLAUS_OFFER) ||  name.equals(Event.CHRISTMAS_TRAVEL)) {
			hasEventChristmas = true;
		}

		return (event == null ? false : event);
	}

	/**
	 * True only when the Santa Claus offer is active and none of the other four Christmas-group
	 * names is.
	 */
	public boolean hasOnlySantaClausOffer() {
		return (isEvent(Event.SANTA_CLAUS_OFFER) && !(isEvent(Event.SANTA_CLAUS_LIST) || isEvent(Event.FRIEND_GIFT) || isEvent(Event.CHRISTMAS_TRAVEL) || isEvent(Event.ADVENT_CALENDAR)));
	}

	/**
	 * Depends only on the name and not on any stored flag: it is true for the five Christmas-group
	 * names.
	 */
	public boolean enableInTrip(String name) {
		boolean result;
		if (name.equals(Event.CHRISTMAS_TRAVEL) || name.equals(Event.FRIEND_GIFT) || name.equals(Event.SANTA_CLAUS_LIST) || name.equals(Event.ADVENT_CALENDAR) || name.equals(Event.SANTA_CLAUS_OFFER)) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	public void setEvent(String name, boolean value) {
		this.isEvent.put(name, value);
	}

	public boolean wasSeen(String name) {
		Boolean saw = this.wasSeen.get(name);
		return (saw == null ? false : saw);
	}

	public void setWasSeen(String name, boolean value) {
		this.wasSeen.put(name, value);
	}

	/**
	 * Counts entries, not true values, so a map holding only false flags still reports an event.
	 */
	public boolean hasEvent() {
		return (this.isEvent.size() > 0);
	}

	public String getCurrentEventName() {
		return this.currentEventName;
	}

	/**
	 * Empties only the active flags; seen flags and currentEventName are kept.
	 */
	public void clear() {
		this.isEvent.clear();
	}

	/**
	 * Records the name before acting, so getCurrentEventName returns it even for names with no
	 * case here, which do nothing else. The steampunk and Halloween cases cast context to
	 * ApplicationActivity, so they need one.
	 */
	public void getNewAction(final Context context, String name) {
		this.currentEventName = name;
		switch (name) {
			case "easter":
				EventEasterNew.getInstance(context).getRules();
				break;
	
			case "easter-offer":
				EventEasterNew.getInstance(context).getPresent();
				break;
				
			case "steampunk-travel":
				SimpleValidFragment popup = SimpleValidFragment.getInstances(context.getString(R.string.EVENT_STEAMPUNK_TITLE), context.getString(R.string.EVENT_STEAMPUNK_TEXT), context.getString(R.string.EVENT_OK_GO_AGENCY));
				popup.setImageBottomLeft(R.drawable.event_trip_over_5);
				popup.setImgSize(.3f);
				popup.setBackgroundId(R.drawable.popup_bg_fond_5);
				popup.setOnClickListener(new SimpleValidFragment.OnClickValidListener() {
					
					@Override
					public void onClickValid(SimpleValidFragment object) {
						// Dismisses the popup first, then opens the travel screen and finishes the
						// current activity once the slide transition is set.
						object.dismiss();
						Intent intent = new Intent(context, VoyageActivity.class);
						context.startActivity(intent);
						((ApplicationActivity) context).overridePendingTransition(R.anim.slideright, R.anim.slideleft);
						((ApplicationActivity) context).finish();							
					}
				});
				popup.show(((ApplicationActivity) context).getSupportFragmentManager());
				break;
	
			case "halloween-travel":
				Intent intent = new Intent(context, ParadeActivity.class);
				// The parade destination uses the same id 2 that getTripId gives the Halloween
				// trip.
				intent.putExtra("defileDestId", 2);
				context.startActivity(intent);
				((ApplicationActivity) context).overridePendingTransition(R.anim.slideright, R.anim.slideleft);
				((ApplicationActivity) context).finish();
				break;
		}
	}

}
