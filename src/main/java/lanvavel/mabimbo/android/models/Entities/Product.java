/*
 * Holds one shop product and can be passed between Android components as a Parcelable.
 * writeToParcel writes all thirteen fields in a fixed order. The Parcel constructor, reached
 * through CREATOR, reads them back in that same order. Otherwise the class is plain getters and
 * setters with no checks.
 */
package lanvavel.mabimbo.android.models.Entities;

import android.os.Parcel;
import android.os.Parcelable;

public class Product implements Parcelable {
    private int id;
    private int buyId;
    private String name;
    private String desc;
    private String img;
    private String type;
    private float price;
    private float secondPrice;
    private int quantity;
    private int count;
    private int rest;
    private String win;
    private boolean used;

    /**
     * Parcelable needs this static field to rebuild single Products and Product arrays from a
     * Parcel.
     */
    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

    /**
     * Builds an empty product for the setters to fill: numbers at 0, strings null, used false.
     */
    public Product() {
    }

    /**
     * The reads must match writeToParcel type for type and in the same order. If one field is
     * added, removed or moved on one side only, every later field is read from the wrong bytes.
     */
    protected Product(Parcel in) {
        id = in.readInt();
        buyId = in.readInt();
        name = in.readString();
        desc = in.readString();
        img = in.readString();
        type = in.readString();
        price = in.readFloat();
        secondPrice = in.readFloat();
        quantity = in.readInt();
        count = in.readInt();
        rest = in.readInt();
        win = in.readString();
        // The boolean travels as one byte: writeToParcel writes 1 for true and 0 for false, and
        // any nonzero byte reads back as true.
        used = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(buyId);
        dest.writeString(name);
        dest.writeString(desc);
        dest.writeString(img);
        dest.writeString(type);
        dest.writeFloat(price);
        dest.writeFloat(secondPrice);
        dest.writeInt(quantity);
        dest.writeInt(count);
        dest.writeInt(rest);
        dest.writeString(win);
        // Must stay last, mirroring the final readByte in the Parcel constructor.
        dest.writeByte((byte) (used ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // 0 says the parcel holds no file descriptors.
        return 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getBuyId() {
        return buyId;
    }

    public void setBuyId(int buyId) {
        this.buyId = buyId;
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

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getSecondPrice() {
        return secondPrice;
    }

    public void setSecondPrice(float secondPrice) {
        this.secondPrice = secondPrice;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getRest() {
        return rest;
    }

    public void setRest(int rest) {
        this.rest = rest;
    }

    public String getWin() {
        return win;
    }

    public void setWin(String win) {
        this.win = win;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }
}
