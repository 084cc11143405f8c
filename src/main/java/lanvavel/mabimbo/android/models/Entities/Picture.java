/*
 * Holds one picture entry: an id, a name, a date string, two image strings, a try count and a star
 * id. The fields are plain values with no checks, so strings stay null and ints stay 0 until set.
 */
package lanvavel.mabimbo.android.models.Entities;

public class Picture {
    private int id;
    private String name;
    private String date;
    private String imageH;
    private String imageS;
    private int nbTry;
    private int starId;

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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getImageH() {
        return imageH;
    }

    public void setImageH(String imageH) {
        this.imageH = imageH;
    }

    public void setImageS(String imageS) {
        this.imageS = imageS;
    }

    public int getNbTry() {
        return nbTry;
    }

    public void setNbTry(int nbTry) {
        this.nbTry = nbTry;
    }

    public void setStarId(int starId) {
        this.starId = starId;
    }
}
