/*
 * Carries a piece of info text and an optional image key, and implements Parcelable so it can
 * travel in an Intent or Bundle. The text is stored raw and turned from HTML into plain text on
 * each read.
 */
package lanvavel.mabimbo.android.models.Entities;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;

public class InfoModule implements Parcelable {
    /**
     * Starts as an empty string, so the no-arg and text-only constructors leave a non-null key.
     */
    private String imageKey = "";
    private String infoText;

    public static final Creator<InfoModule> CREATOR = new Creator<InfoModule>() {
        @Override
        public InfoModule createFromParcel(Parcel in) {
            return new InfoModule(in);
        }

        @Override
        public InfoModule[] newArray(int size) {
            return new InfoModule[size];
        }
    };

    public InfoModule(){
    }
    public InfoModule(String infoText) {
        this.infoText = infoText;
    }

    public InfoModule(String infoText, String imageKey) {
        this.infoText = infoText;
        this.imageKey = imageKey;
    }

    protected InfoModule(Parcel in) {
    }

    public String getImageKey() {
        return imageKey;
    }

    public void setImageKey(String imageKey) {
        this.imageKey = imageKey;
    }

    /**
     * Each call re-parses the stored markup with Html.fromHtml and keeps only the text through
     * toString. Tags such as <b> are dropped, &amp; becomes &, and the stored string is left
     * unchanged.
     */
    public String getInfoText() {
        return Html.fromHtml(infoText).toString();
    }

    public void setInfoText(String infoText) {
        this.infoText = infoText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
