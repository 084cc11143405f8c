package lanvavel.mabimbo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import lanvavel.mabimbo.android.activities.ClinicalActivity;
import lanvavel.mabimbo.android.activities.profiles.HealthActivity;

/**
 * Health (MyProfile's health button) and the hospital: the bimbo's gauges, washing and eating with her
 * products, operations and the psy, and the sickness that a medicine cures.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HealthTest {

    private JSONObject ana;

    @Before
    public void connect() throws Exception {
        StandIn.connect();
        StandIn.storeAccount();
        ana = StandIn.bimbo("Ana");
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private void own(int productId, int quantity) throws Exception {
        ana.put("owned", new JSONArray().put(new JSONObject().put("buyId", 1).put("productId", productId).put("quantity", quantity)));
    }

    private static void shot(View root, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void aBimboWithLowHygieneWashesWithAnOwnedProduct() throws Exception {
        own(502, 2);
        StandIn.home();
        HealthActivity health = Robolectric.buildActivity(HealthActivity.class).setup().get();
        RecyclerView gauges = health.findViewById(R.id.profile_health_list);
        StandIn.waitFor(() -> gauges.getChildCount() == 4);
        shot(health.getWindow().getDecorView(), "health");
        assertEquals("Hygiène : 20/100", text(gauges.getChildAt(3), R.id.health_desc));
        assertEquals("Ta bimbo ne va pas bien : elle est sale.", text(health.getWindow().getDecorView(), R.id.profile_health_message));

        gauges.getChildAt(3).findViewById(R.id.health_button).performClick();
        View wash = StandIn.popup(health, "ProductUseFragment");
        RecyclerView products = wash.findViewById(R.id.product_use_list);
        StandIn.waitFor(() -> products.getChildCount() == 1);
        shot(wash.getRootView(), "wash");
        products.getChildAt(0).performClick();
        StandIn.waitFor(() -> ana.getInt("hygiene") == 50);
        View done = StandIn.popup(health, "ProductUseFragment");
        StandIn.waitFor(() -> text(done, R.id.action_info_desc).startsWith("Tu as"));
        assertEquals("Tu as utilisé Savon : +30 Hygiène.", text(done, R.id.action_info_desc));
        assertEquals(1, ana.getJSONArray("owned").getJSONObject(0).getInt("quantity"));
        StandIn.waitFor(() -> text(gauges.getChildAt(3), R.id.health_desc).equals("Hygiène : 50/100"));
    }
}
