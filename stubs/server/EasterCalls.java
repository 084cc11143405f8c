// Part of the stand-in game server (the real one can't be had): the Easter egg hunt. While the event "easter" is
// on, each screen that asks (its egg id) hides one egg a day; the bimbo's hunt is her "easter" {basket (eggs found, not yet
// exchanged), day, found (the egg ids found that day), shown {egg, col} (the last egg shown, the one that a tap saves)}.
// While "easter-offer" is on, the basket is exchanged for each present of data.json's "easter" {rules, title, presents
// [{eggs, productId}]} that it holds enough eggs for; the presents join the bimbo's clothes and the basket empties.
package server;

import static server.Calls.bimboById;
import static server.Calls.list;
import static server.Calls.num;
import static server.Calls.on;
import static server.Calls.out;
import static server.Calls.str;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import server.GameServer.Obj;
import server.GameServer.Req;

final class EasterCalls {

    private static final String[] COLOURS = {"rose", "bleu", "vert", "jaune", "violet"};

    private EasterCalls() {
    }

    private static boolean event(Req r, String name) throws Exception {
        return list(r.g.data.getJSONArray("events")).contains(name);
    }

    /** The bimbo's hunt, begun when first asked for; a new day's eggs are all hidden again. */
    private static JSONObject hunt(JSONObject b) throws Exception {
        if (b.optJSONObject("easter") == null) b.put("easter", new JSONObject().put("basket", 0));
        JSONObject h = b.getJSONObject("easter");
        long day = GameServer.now() / 86400;
        if (h.optLong("day") != day) h.put("day", day).put("found", new JSONArray()).remove("shown");
        return h;
    }

    private static List<JSONObject> presents(Req r) throws Exception {
        return GameServer.each(r.g.data.getJSONObject("easter").getJSONArray("presents"));
    }

    static void register() {
        on("EventEaster.init", (r, o, a) -> hunt(bimboById(r, a.get(0))) != null);
        on("EventEaster.getRules", (r, o, a) -> {
            StringBuilder s = new StringBuilder(r.g.data.getJSONObject("easter").getString("rules"));
            for (JSONObject p : presents(r))
                s.append("<br /><b>").append(p.getInt("eggs")).append(" œufs</b> : ").append(r.g.find("products", "id", p.getInt("productId")).getString("name"));
            return s.toString();
        });
        on("EventEaster.getTitleImage", (r, o, a) -> r.g.data.getJSONObject("easter").getString("title"));
        on("EventEaster.getEggImage", (r, o, a) -> r.img("easter-egg"));
        on("EventEaster.getBasketImage", (r, o, a) -> {
            int full = 0;
            for (JSONObject p : presents(r)) full = Math.max(full, p.getInt("eggs"));
            return r.img("easter-basket-" + Math.min(full, hunt(((Obj) a.get(0)).d).getInt("basket")));
        });
        // (bimbo, egg id, out colour): the screen's egg, unless it was found today
        on("EventEaster.haveEggForBimbo", (r, o, a) -> {
            JSONObject h = hunt(((Obj) a.get(0)).d);
            int egg = num(a.get(1));
            if (!event(r, "easter") || list(h.getJSONArray("found")).contains(egg)) return false;
            String col = COLOURS[(int) ((egg + h.getLong("day")) % COLOURS.length)];
            h.put("shown", new JSONObject().put("egg", egg).put("col", col));
            out(a, 2, col);
            return true;
        });
        // (bimbo id, colour): the egg last shown to her, if it has that colour, goes into her basket
        on("EventEaster.saveEgg", (r, o, a) -> {
            JSONObject h = hunt(bimboById(r, a.get(0))), shown = h.optJSONObject("shown");
            if (!event(r, "easter") || shown == null || !shown.getString("col").equals(str(a, 1))) return false;
            h.getJSONArray("found").put(shown.getInt("egg"));
            h.put("basket", h.getInt("basket") + 1).remove("shown");
            return true;
        });
        // (bimbo id, out text): the presents that her basket is worth, given; false (none) with the reason
        on("EventEaster.getAndOfferWithFoundedEgg", (r, o, a) -> {
            JSONObject b = bimboById(r, a.get(0)), h = hunt(b);
            int eggs = h.getInt("basket"), least = Integer.MAX_VALUE;
            List<Obj> given = new ArrayList<>();
            for (JSONObject p : presents(r)) {
                least = Math.min(least, p.getInt("eggs"));
                if (p.getInt("eggs") <= eggs) given.add(new Obj("Product", r.g.find("products", "id", p.getInt("productId"))));
            }
            if (!event(r, "easter-offer") || given.isEmpty()) {
                out(a, 1, event(r, "easter-offer") ? "Il te faut au moins " + least + " œufs pour un cadeau." : "L'échange des œufs n'est pas ouvert.");
                return false;
            }
            if (!b.has("owned")) b.put("owned", new JSONArray());
            for (Obj p : given)
                if (ShopCalls.owned(b, p.d.getInt("id")) == null)
                    b.getJSONArray("owned").put(new JSONObject().put("buyId", ShopCalls.nextBuyId(b)).put("productId", p.d.getInt("id")).put("quantity", 1));
            h.put("basket", 0);
            out(a, 1, "Tes " + eggs + " œufs t'ont valu " + (given.size() == 1 ? "un cadeau" : given.size() + " cadeaux") + " !");
            return given;
        });
    }
}
