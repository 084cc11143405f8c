/*
 * Keeps a process-wide, bounded stack of intents for screens that were started, used to step back
 * through them. add pushes a copy of each intent, replaces a HomeActivity entry directly followed
 * by another, and drops the oldest entry once the cap is passed. getLastIntent pops the current
 * entry, skips null markers, and returns and removes the one before it. The list can be written to
 * and read from a Parcel as a typed list of intents.
 */
package lanvavel.mabimbo.android.helpers;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import lanvavel.mabimbo.android.activities.HomeActivity;
import lanvavel.mabimbo.android.old.lib.U;

import java.util.ArrayList;
import java.util.List;

/**
 * Define history of all app's activity.
 */

public class History implements Parcelable {

    /**
     * Upper bound on stored entries. Past it the oldest entry is dropped.
     */
    private static final int HISTORY_SIZE = 50;

    /**
     * instance of History class.
     */
    private static History instance = null;

    /**
     * May contain null entries, which add stores for null or uncloneable intents.
     */
    private List<Intent> history;

    private History() {
        history = new ArrayList<>();
    }

    private History(Parcel in){
        // Builds a separate History from the parcel. The shared instance returned by getInstance
        // is not replaced.
        history = in.createTypedArrayList(Intent.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(history);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<History> CREATOR = new Parcelable.Creator<History>() {
        @Override
        public History createFromParcel(Parcel in) {
            return new History(in);
        }

        @Override
        public History[] newArray(int size) {
            return new History[size];
        }
    };

    /**
     * Get instance of History class.
     *
     * @return history.
     */
    public static History getInstance() {
        // Created on first call and shared by all later callers.
        if (instance == null)
            instance = new History();

        return instance;
    }

    /**
     * Add a new intent to history.
     *
     * @param intent the intent.
     */
    public void add(Intent intent) {
        if (intent == null) {
            // A null intent is kept as a marker. getLastIntent skips it.
            history.add(null);
        } else {
            // Two HomeActivity entries never stand next to each other: the earlier one is dropped
            // before the new one is pushed.
            if (getLast() != null && getLast().getComponent() != null && intent.getComponent() != null &&
                    getLast().getComponent().getClassName().equals(intent.getComponent().getClassName()) &&
                    intent.getComponent().getClassName().equals(HomeActivity.class.getName())) {
                this.removeLast();
            }

            // A copy is stored, so later changes to the caller's intent leave the history entry as
            // it was.
            Intent intentClone = (Intent) intent.clone();

            if (intentClone != null)
                history.add(intentClone);
            else
                history.add(null);
        }

        // One add grows the list by at most one, so a single removal of the oldest entry keeps it
        // at 50.
        if (history.size() > HISTORY_SIZE)
            history.remove(0);

        U.log("history", this.toString());
    }

    /**
     * Get last intent.
     *
     * @return intent.
     */
    private Intent getLast() {
        Intent intent = null;

        if (history.size() > 0)
            intent = history.get(history.size() - 1);

        return intent;
    }

    /**
     * Get the last intent.
     *
     * @return intent.
     */
    public Intent getIntent() {
        // Reads the top entry without removing it. It returns null when the list is empty or the
        // top is a null marker.
        Intent intent = getLast();

        if (this.getLast() == null)
            intent = null;

        return intent;
    }

    /**
     * Return to last activity.
     *
     * @return intent last activity.
     */
    public Intent getLastIntent() {
        // Drops the current screen's entry first. With [A, null, B, C] it removes C, takes B,
        // removes B and returns B, leaving [A, null]. With [A] it removes A and returns null.
        this.removeLast();
        Intent lastIntent = this.getLast();

        while (lastIntent == null && history.size() > 0) {
            this.removeLast();
            lastIntent = this.getLast();
        }

        // The returned entry is removed too, so the history ends just before it.
        this.removeLast();

        if (lastIntent == null)
            lastIntent = null;

        return lastIntent;
    }

    /**
     * Remove last intent.
     */
    private void removeLast() {
        if (history.size() > 0)
            history.remove(history.size() - 1);
    }

    /**
     * Clear all history.
     */
    public void clear() {
        history.clear();
    }

    /**
     * Is the history empty ?
     *
     * @return true if empty.
     */
    public boolean isEmpty() {
        // One entry counts as empty too. As traced in getLastIntent, a single entry yields null.
        return history.isEmpty() || history.size() <= 1;
    }

    @Override
    public String toString() {
        String str = "";

        for (int i = 0; i < history.size(); i++) {
            if (history.get(i) == null) {
                str += "null:null";
            } else {
                // Each entry is written as its short class name, then its extras, then ";". Null
                // markers are written as "null:null" with no separator.
                str += history.get(i).getComponent().getShortClassName() + ":" + history.get(i).getExtras() + ";";
            }
        }

        return str;
    }
}
