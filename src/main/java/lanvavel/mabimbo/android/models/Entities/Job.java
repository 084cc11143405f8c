/*
 * Holds one job entry: identity and image, the IQ and level it carries, a duration, two prices
 * named normal and fast, a salary, and three flags. Each field is a plain value with no checks or
 * derived values, and the two prices are stored independently of each other. The getter for
 * hasDoneFast is named isHasDoneFast, which keeps the field name after the "is" prefix.
 */
package lanvavel.mabimbo.android.models.Entities;

public class Job {
    private int id;
    private String name;
    private String img;
    private int IQ;
    private int level;
    private int duration;
    private int priceNormal;
    private int priceFast;
    private int salary;
    private boolean hasDoneFast;
    private boolean available;
    private boolean done;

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

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getIQ() {
        return IQ;
    }

    public void setIQ(int IQ) {
        this.IQ = IQ;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getPriceNormal() {
        return priceNormal;
    }

    public void setPriceNormal(int priceNormal) {
        this.priceNormal = priceNormal;
    }

    public int getPriceFast() {
        return priceFast;
    }

    public void setPriceFast(int priceFast) {
        this.priceFast = priceFast;
    }

    public int getSalary() {
        return salary;
    }

    public void setSalary(int salary) {
        this.salary = salary;
    }

    /**
     * Starts false, like available and done, until its setter is called.
     */
    public boolean isHasDoneFast() {
        return hasDoneFast;
    }

    public void setHasDoneFast(boolean hasDoneFast) {
        this.hasDoneFast = hasDoneFast;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void setDone(boolean done) {
        this.done = done;
    }
}
