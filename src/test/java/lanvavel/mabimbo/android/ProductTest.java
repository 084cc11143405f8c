/*
 * Checks that a ProductData survives a round trip through an Android Parcel with every field
 * intact. A ProductData holds a Product, a date string and an owner flag. The test writes it with
 * writeParcelable, rewinds to position 0 and reads it back with the class's loader. Fields that
 * have getters are compared one by one; the rest are compared through the raw bytes each object
 * writes.
 */
package lanvavel.mabimbo.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lanvavel.mabimbo.android.models.Entities.Product;
import lanvavel.mabimbo.android.models.Entities.ProductData;

/**
 * Robolectric provides a working Parcel on the JVM, so no device is needed.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductTest {

    @Test
    public void aProductDataParcelKeepsEveryFieldOfItsProduct() {
        Product product = new Product();
        product.setId(7);
        product.setBuyId(70);
        product.setName("Sapin");
        product.setDesc("Un sapin");
        product.setImg("http://img.example/sapin.png");
        product.setType("plant");
        product.setPrice(12.5f);
        product.setSecondPrice(3);
        product.setQuantity(2);
        product.setCount(4);
        product.setRest(1);
        product.setWin("+5 BO");
        product.setUsed(true);
        ProductData data = new ProductData(product, "24/12", true);

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(data, 0);
        // After writing, the position is at the end, so without rewinding the read would find no
        // data.
        parcel.setDataPosition(0);
        // readParcelable needs a class loader that can find ProductData's creator.
        ProductData back = parcel.readParcelable(ProductData.class.getClassLoader());
        parcel.recycle();

        Product p = back.getProduct();
        assertEquals(7, p.getId());
        assertEquals(70, p.getBuyId());
        assertEquals("Sapin", p.getName());
        assertEquals("Un sapin", p.getDesc());
        assertEquals("http://img.example/sapin.png", p.getImg());
        assertEquals("plant", p.getType());
        // A zero delta works because 12.5 and 3 are exact in float; any change fails.
        assertEquals(12.5f, p.getPrice(), 0f);
        assertEquals(3f, p.getSecondPrice(), 0f);
        assertEquals(2, p.getQuantity());
        assertEquals(4, p.getCount());
        assertEquals(1, p.getRest());
        assertEquals("+5 BO", p.getWin());
        assertEquals("24/12", back.getDate());
        assertTrue(back.isOwner());
        // used has no getter: the copy must write the same bytes as the original.
        assertArrayEquals(bytes(data), bytes(back));
    }

    /**
     * Marshals only what writeToParcel emits, without the class name that writeParcelable adds, so
     * two objects compare by their fields' bytes.
     */
    private static byte[] bytes(ProductData data) {
        Parcel parcel = Parcel.obtain();
        data.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }
}
