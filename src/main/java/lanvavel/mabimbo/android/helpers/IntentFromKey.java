/*
 * Maps a string key to an Intent for the screen it names, tested by prefix in a fixed order, with
 * the first match winning. Shop keys also carry a shop id built from the key and, during a trip,
 * the Trip's tpiMag. Scenery keys open DecoActivity with a sceneryId, either fixed or taken from
 * Trip. A key that matches no prefix gives null, so callers must check the result.
 */
package lanvavel.mabimbo.android.helpers;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import lanvavel.mabimbo.android.activities.CinemaActivity;
import lanvavel.mabimbo.android.activities.ClinicalActivity;
import lanvavel.mabimbo.android.activities.GameActivity;
import lanvavel.mabimbo.android.activities.ImmoActivity;
import lanvavel.mabimbo.android.activities.JobActivity;
import lanvavel.mabimbo.android.activities.LibraryActivity;
import lanvavel.mabimbo.android.activities.NightclubActivity;
import lanvavel.mabimbo.android.activities.PetShopActivity;
import lanvavel.mabimbo.android.activities.SalonActivity;
import lanvavel.mabimbo.android.activities.SportActivity;
import lanvavel.mabimbo.android.activities.StarActivity;
import lanvavel.mabimbo.android.models.Entities.Bimbo;
import lanvavel.mabimbo.android.models.Entities.Trip;
import lanvavel.mabimbo.android.old.activities.encheres.EncheresActivity;
import lanvavel.mabimbo.android.old.activities.profil.logementVoyage.deco.DecoActivity;
import lanvavel.mabimbo.android.old.activities.shop.ShopIndexActivity;
import lanvavel.mabimbo.android.old.activities.ville.voyage.VoyageActivity;

public class IntentFromKey {

    @Nullable
    public static Intent getIntent(Context context, String key) {
        // Stays null when no prefix below matches the key.
        Intent intent = null;

        // The key must not be null, and a shop key must hold a second "-"-separated part, since
        // index 1 of the split is read. For "shop-12" the id is "s-12", or "s-12_tpi-" followed by
        // tpiMag during a trip.
        if (key.startsWith("shop")) {
            intent = new Intent(context, ShopIndexActivity.class);

            // The trip form adds a "_tpi-" part to the id, so the shop screen gets a different
            // shopId than outside a trip.
            if (Bimbo.Companion.getInstance().isTrip()) {
                intent.putExtra("shopId", "s-".concat(key.split("-")[1]).concat("_tpi-").concat(String.valueOf(Trip.getInstance().getTpiMag())));
            }
            else {
                intent.putExtra("shopId", "s-".concat(key.split("-")[1]));
            }
        } else if (key.startsWith("star")) {
            intent = new Intent(context, StarActivity.class);
        } else if (key.startsWith("beauty")) {
            intent = new Intent(context, SalonActivity.class);
        } else if (key.startsWith("game")) {
            intent = new Intent(context, GameActivity.class);
        } else if (key.startsWith("job")) {
            intent = new Intent(context, JobActivity.class);
        } else if (key.startsWith("auction")) {
            intent = new Intent(context, EncheresActivity.class);
        } else if (key.startsWith("petshop")) {
            intent = new Intent(context, PetShopActivity.class);
        } else if (key.startsWith("nightclub")) {
            intent = new Intent(context, NightclubActivity.class);
        } else if (key.startsWith("estate-agent")) {
            intent = new Intent(context, ImmoActivity.class);
        } else if (key.startsWith("travel-agency")) {
            intent = new Intent(context, VoyageActivity.class);
        } else if (key.startsWith("fitness")) {
            intent = new Intent(context, SportActivity.class);
        } else if (key.startsWith("hospital")) {
            intent = new Intent(context, ClinicalActivity.class);
        } else if (key.startsWith("bookcase")) {
            intent = new Intent(context, LibraryActivity.class);
        } else if (key.startsWith("cinema")) {
            intent = new Intent(context, CinemaActivity.class);
        } else if (key.startsWith("mountain")) {
            intent = new Intent(context, DecoActivity.class);
            // Mountain, country and beach pass fixed ids, as strings: "10", "8" and "9".
            intent.putExtra("sceneryId", "10");
        } else if (key.startsWith("country")) {
            intent = new Intent(context, DecoActivity.class);
            intent.putExtra("sceneryId", "8");
        } else if (key.startsWith("beach")) {
            intent = new Intent(context, DecoActivity.class);
            intent.putExtra("sceneryId", "9");
        } else if (key.startsWith("voyage")) {
            intent = new Intent(context, DecoActivity.class);
            // Voyage and scenery keys open the same screen with the current trip's deco id.
            intent.putExtra("sceneryId", Trip.getInstance().getDecoId());
        } else if (key.startsWith("scenery")) {
            intent = new Intent(context, DecoActivity.class);
            intent.putExtra("sceneryId", Trip.getInstance().getDecoId());
        }
        return intent;
    }
}
