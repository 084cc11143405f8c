/*
 * Holds one object and reads it back by type: intValue gives the value only for an Integer and 0
 * otherwise, stringValue only for a String and "" otherwise, and toString renders any non-null
 * value.
 */
package lanvavel.mabimbo.android.helpers;

public class Value {

    private Object value;

    public Value() {
    }

    private Value(final Object value) {
        this.value = value;
    }

    public static Value get(Object value) {
        return new Value(value);
    }

    public int intValue() {
        int res = 0;
        if (this.value instanceof Integer) {
            res = (int) this.value;
        }
        return res;
    }

    public String stringValue() {
        String res = "";
        if (this.value instanceof String) {
            res = (String) this.value;
        }
        return res;
    }

    public String toString() {
        return this.value == null ? "" : this.value.toString();
    }
}
