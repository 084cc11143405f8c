/*
 * Holds one game entry: an id, a name, a description, a win text, an image string, a price string
 * and a playable flag. Every field is a plain value set through its setter with no checks, so any
 * string field stays null until its setter is called and canPlay starts false.
 */
package lanvavel.mabimbo.android.models.Entities;

public class Game {
    private int id;
    private String name;
    private String desc;
    private String win;
    private String image;
    private String price;
    private boolean canPlay;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getWin() {
        return win;
    }

    public void setWin(String win) {
        this.win = win;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public boolean canPlay() {
        return canPlay;
    }

    public void setCanPlay(boolean canPlay) {
        this.canPlay = canPlay;
    }
}
