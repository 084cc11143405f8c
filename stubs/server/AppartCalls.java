// Part of the stand-in game server (the real one can't be had): the estate agent's calls (rent / buy / sell / leave).
// A home is a record of data.json's "homes" {id, type, level, price, rent (BO a day), sellingPrice, ba};
// the bimbo's home is her "housingId" (0 = none) and "housingOwned" (true = bought, false = rented).
package server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import server.GameServer.Obj;
import server.GameServer.Req;

final class AppartCalls {

    /** The request's outcome that Appart.getStaticError / getStaticSuccess give back. */
    private static final String STATIC = "Appart.static";

    private AppartCalls() {
    }

    private static boolean fail(Req r, int code, String text) throws Exception {
        r.results.put(STATIC, new JSONObject().put("error", code).put("errorTxt", text));
        return false;
    }

    private static boolean done(Req r, String text) throws Exception {
        r.results.put(STATIC, new JSONObject().put("success", true).put("successTxt", text));
        return true;
    }

    private static Object statics(Req r, List<Object> a, String key, String txt) throws Exception {
        JSONObject s = (JSONObject) r.results.get(STATIC);
        Calls.out(a, 0, s == null ? null : s.opt(txt));
        return s == null ? null : s.opt(key);
    }

    /** Rents or buys the home o for the bimbo, after the checks of the real agent. */
    private static boolean take(Req r, Obj o, boolean own) throws Exception {
        JSONObject b = r.bimbo(), h = o.d;
        int price = h.optInt(own ? "price" : "rent");
        if (h.length() == 0) return fail(r, 3, "Ce logement n'existe pas.");
        if (b.optInt("housingId") != 0) return fail(r, 3, "Tu as déjà un logement : quitte-le ou vends-le d'abord.");
        if (b.optInt("level") < h.optInt("level")) return fail(r, 1, "Il faut être niveau " + h.optInt("level") + " pour ce logement.");
        if (b.optInt("bo") < price) return fail(r, 0, "Tu n'as pas assez de BO.");
        b.put("bo", b.optInt("bo") - price).put("housingId", h.optInt("id")).put("housingOwned", own);
        return done(r, own ? "Félicitations, tu as acheté ton " + h.optString("type") + " pour " + price + " BO !"
                : "Tu loues maintenant ton " + h.optString("type") + " pour " + price + " BO par jour.");
    }

    static void register() {
        Calls.on("Bimbo.getHousingId", (r, o, a) -> o.d.optInt("housingId"));
        Calls.on("Bimbo.rentHousing", (r, o, a) -> o.d.optInt("housingId") != 0 && !o.d.optBoolean("housingOwned"));
        Calls.on("Bimbo.ownHousing", (r, o, a) -> o.d.optInt("housingId") != 0 && o.d.optBoolean("housingOwned"));

        Calls.on("Appart.getList", (r, o, a) -> {
            List<Object> l = new ArrayList<>();
            for (JSONObject h : GameServer.each(r.g.data.getJSONArray("homes"))) l.add(new Obj("Appart", h));
            return l;
        });
        Calls.on("Appart.getById", (r, o, a) -> new Obj("Appart", r.g.find("homes", "id", Calls.num(a.get(1)))));
        Calls.on("Appart.getId", (r, o, a) -> o.d.optInt("id"));
        Calls.on("Appart.getType", (r, o, a) -> o.d.optString("type"));
        Calls.on("Appart.getLevel", (r, o, a) -> o.d.optInt("level"));
        Calls.on("Appart.getBA", (r, o, a) -> o.d.optInt("ba"));
        // getPrice(true) is the rent of a day, getPrice() the price to buy
        Calls.on("Appart.getPrice", (r, o, a) -> o.d.optInt(a.size() > 0 && Boolean.TRUE.equals(a.get(0)) ? "rent" : "price"));
        Calls.on("Appart.getSellingPrice", (r, o, a) -> o.d.optInt("sellingPrice"));
        Calls.on("Appart.rent", (r, o, a) -> take(r, o, false));
        Calls.on("Appart.buy", (r, o, a) -> take(r, o, true));
        // sell(bimbo, price): the price paid back is her home's selling price, from the state
        Calls.on("Appart.sell", (r, o, a) -> {
            JSONObject b = ((Obj) a.get(0)).d, h = r.g.find("homes", "id", b.optInt("housingId"));
            if (h == null || !b.optBoolean("housingOwned")) return fail(r, 3, "Tu n'as pas de logement à vendre.");
            b.put("bo", b.optInt("bo") + h.optInt("sellingPrice")).put("housingId", 0).put("housingOwned", false);
            return done(r, "Tu as vendu ton " + h.optString("type") + " pour " + h.optInt("sellingPrice") + " BO.");
        });
        Calls.on("Appart.leave", (r, o, a) -> {
            JSONObject b = ((Obj) a.get(0)).d, h = r.g.find("homes", "id", b.optInt("housingId"));
            if (h == null || b.optBoolean("housingOwned")) return fail(r, 3, "Tu ne loues aucun logement.");
            b.put("housingId", 0);
            return done(r, "Tu as quitté ton " + h.optString("type") + ".");
        });
        Calls.on("Appart.getStaticError", (r, o, a) -> statics(r, a, "error", "errorTxt"));
        Calls.on("Appart.getStaticSuccess", (r, o, a) -> statics(r, a, "success", "successTxt"));
    }
}
