/*
 * Holds one health entry: an integer type, an integer image reference, an integer value, a
 * description and an action text. Each field is read and written through plain accessors with no
 * checks. The ints start at 0 and the strings start at null.
 */
package lanvavel.mabimbo.android.models.Entities;

public class Health {
    private int type;
    private int imageSrc;
    private int value;
    private String desc;
    private String actionTxt;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getImageSrc() {
        return imageSrc;
    }

    public void setImageSrc(int imageSrc) {
        this.imageSrc = imageSrc;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getActionTxt() {
        return actionTxt;
    }

    public void setActionTxt(String actionTxt) {
        this.actionTxt = actionTxt;
    }
}
