/*
 * Holds one pet shop entry, fixed at construction: every field has a getter and none has a setter.
 * The short constructor sets the id, title, description and image id. The long one also sets a
 * class and a key/value pair.
 */
package lanvavel.mabimbo.android.models.Entities;

public class PetShop {
    private int id;
    private String title;
    private String description;
    private int imgId;
    private Class<?> className;
    /**
     * Defaults to the empty string, so entries built with the short constructor return "" here,
     * while getClassName and getParamValue return null.
     */
    private String paramKey = "";
    private String paramValue;

    public PetShop(int id, String title, String description, int imgId) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.imgId = imgId;
    }

    public PetShop(int id, String title, String description, int imgId, Class<?> className, String paramKey, String paramValue) {
        // Chains to the short constructor first, then overwrites paramKey, so a null passed here
        // replaces the "" default.
        this(id, title, description, imgId);
        this.className = className;
        this.paramKey = paramKey;
        this.paramValue = paramValue;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getImgId() {
        return imgId;
    }

    public Class<?> getClassName() {
        return className;
    }

    public String getParamKey() {
        return paramKey;
    }

    public String getParamValue() {
        return paramValue;
    }
}
