/*
 * Holds one real-estate listing: a title, buy, sell and rent prices, a level, a winBA amount, an
 * id and an image resource id. There is no constructor and no logic, so every int starts at 0 and
 * the title at null until a setter runs.
 */
package lanvavel.mabimbo.android.models.Entities;

public class Immo
{
    private String title;
    /**
     * Prices are plain ints with no unit or range check, so negative values are stored as given.
     */
    private int priceBuy;
    private int priceSell;
    private int priceLoc;
    private int level;
    private int winBA;
    private int id;

    /**
     * Stored as an int id, unlike the String image fields of the other entities. It stays 0 until
     * setImageResId is called.
     */
    private int imageResId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPriceBuy() {
        return priceBuy;
    }

    public void setPriceBuy(int priceBuy) {
        this.priceBuy = priceBuy;
    }

    public int getPriceLoc() {
        return priceLoc;
    }

    public void setPriceLoc(int priceLoc) {
        this.priceLoc = priceLoc;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getWinBA() {
        return winBA;
    }

    public void setWinBA(int winBA) {
        this.winBA = winBA;
    }

    public int getImageResId() {
        return imageResId;
    }

    public void setImageResId(int imageResId) {
        this.imageResId = imageResId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPriceSell() {
        return priceSell;
    }

    public void setPriceSell(int priceSell) {
        this.priceSell = priceSell;
    }
}
