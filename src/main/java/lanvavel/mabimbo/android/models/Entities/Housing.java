/*
 * Holds one housing entry: an id, a title, a key, a description, an image URL, three flags, a
 * destination id and a note. Every field has a plain getter and setter with no checks or derived
 * values. The boolean getters are named hasAction, canVote and hasDecoration rather than using
 * "get" or "is". Ints start at 0, strings at null and the flags at false until they are set.
 */
package lanvavel.mabimbo.android.models.Entities;

public class Housing {
    private int id;
    private String title;
    private String key;
    private String description;
    private String imageUrl;
    private boolean hasAction;
    private boolean canVote;
    private boolean hasDecoration;
    private int destId;
    private int note;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean hasAction() {
        return hasAction;
    }

    public void setHasAction(boolean hasAction) {
        this.hasAction = hasAction;
    }

    public boolean canVote() {
        return canVote;
    }

    public void setCanVote(boolean canVote) {
        this.canVote = canVote;
    }

    public boolean hasDecoration() {
        return hasDecoration;
    }

    public void setHasDecoration(boolean hasDecoration) {
        this.hasDecoration = hasDecoration;
    }

    public int getDestId() {
        return destId;
    }

    public void setDestId(int destId) {
        this.destId = destId;
    }

    public int getNote() {
        return note;
    }

    public void setNote(int note) {
        this.note = note;
    }
}
