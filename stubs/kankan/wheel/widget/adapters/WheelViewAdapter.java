// Stand-in for the android-wheel adapter: the items a WheelView shows, as text.
package kankan.wheel.widget.adapters;

public interface WheelViewAdapter {
    int getItemsCount();

    CharSequence getItemText(int index);

    /** Text size in pixels. */
    int getTextSize();
}
