// Stand-in for the android-wheel numeric adapter: the numbers min..max as items, with a text size.
package kankan.wheel.widget.adapters;

import android.content.Context;

public class NumericWheelAdapter implements WheelViewAdapter {
    private final int mMin, mMax;
    private int mTextSize = 24;

    public NumericWheelAdapter(Context context, int min, int max) {
        mMin = min;
        mMax = max;
    }

    /** Item layout and its text view id: unused, the stand-in WheelView draws the text itself. */
    public void setItemResource(int itemResource) { }
    public void setItemTextResource(int itemTextResource) { }
    public void setTextSize(int textSize) { mTextSize = textSize; }

    @Override
    public int getTextSize() { return mTextSize; }

    @Override
    public int getItemsCount() { return mMax - mMin + 1; }

    @Override
    public CharSequence getItemText(int index) {
        return index >= 0 && index < getItemsCount() ? Integer.toString(mMin + index) : null;
    }
}
