// Stand-in for the android-wheel change listener: told the old and new item index when the wheel moves.
package kankan.wheel.widget;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
