// Part of the stand-in game server (the real one can't be had), for the Christmas event: the advent
// calendar (data.json "adventCalendar" [{day, productId}]; a bimbo's "advent" {opened, day}: boxes opened,
// epoch day of the last one), her "snowflakes", Santa's list (her "santaList" [{productId, offered}]) and the
// gifts between friends ("friendGifts" [{fromBimboId, toBimboId, productId, message, time}]).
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

final class ChristmasCalls {

    private ChristmasCalls() {
    }

    static void register() {
        on("EventChristmas.getSantaClausListHelp", (r, o, a) -> "<b>Ta liste au père Noël</b><br/>Dans les boutiques, touche le cadeau d'un article pour l'ajouter à ta liste : "
                + "chaque article réserve ses flocons. À Noël, le père Noël t'apporte ta liste.");
        on("EventChristmas.getSantaClausEmptyText", (r, o, a) -> "Ta liste au père Noël est vide : ajoute des cadeaux depuis les boutiques !");
        on("EventChristmas.getSantaClausOfferSuccessText", (r, o, a) -> "Le père Noël a déposé tes cadeaux sous le sapin !");
        on("EventChristmas.getFriendGiftContactListTitle", (r, o, a) -> "Choisis l'amie à qui offrir ce cadeau :");
        on("EventChristmas.getAvailableSnowflake", (r, o, a) -> bimboById(r, a.get(0)).optInt("snowflakes"));
        on("EventChristmas.getRemainingSnowflakeText", (r, o, a) -> "Il te reste " + remaining(r, bimboById(r, a.get(0))) + " flocons.");
        on("EventChristmas.getSnowflakePriceForProduct", (r, o, a) -> flakes(((Obj) a.get(0)).d));
        on("Product.getSnowflakePrice", (r, o, a) -> flakes(o.d));
        on("Product.isOwnedByBimbo", (r, o, a) -> ShopCalls.owned(bimboById(r, a.get(0)), o.d.optInt("id")) != null);
        on("Product.getProductTextFromDeviceIncrease", (r, o, a) -> o.d.optString("adventText"));

        // the day's box opens at her first look of the day (its product is hers), then her promo's clothes
        on("EventChristmas.getCurrentAdventCalendarList", (r, o, a) -> {
            JSONObject b = r.bimbo(), advent = b.optJSONObject("advent");
            if (advent == null) b.put("advent", advent = new JSONObject().put("opened", 0).put("day", 0));
            JSONArray boxes = r.g.data.getJSONArray("adventCalendar");
            long today = GameServer.now() / 86400;
            if (advent.optLong("day") < today && advent.optInt("opened") < boxes.length()) {
                give(b, boxes.getJSONObject(advent.optInt("opened")).optInt("productId"));
                advent.put("opened", advent.optInt("opened") + 1).put("day", today);
            }
            List<Object> l = new ArrayList<>();
            for (int i = 0; i < advent.optInt("opened"); i++)
                l.add(product(r, boxes.getJSONObject(i).optInt("productId"), "Jour " + boxes.getJSONObject(i).optInt("day")));
            JSONObject promo = b.optJSONObject("promo");
            if (promo != null && promo.optLong("end") > GameServer.now())
                for (Object id : list(promo.optJSONArray("productIds"))) l.add(product(r, num(id), "Dans l'offre " + promo.optString("name")));
            return l;
        });

        on("EventChristmas.getSantaClausListForBimboId", (r, o, a) -> {
            List<Object> l = new ArrayList<>();
            for (JSONObject s : GameServer.each(bimboById(r, a.get(0)).optJSONArray("santaList"))) l.add(product(r, s.optInt("productId"), ""));
            return l;
        });
        // addToSantaClausList(bimbo, productId, out result): the product reserves its snowflakes
        on("EventChristmas.addToSantaClausList", (r, o, a) -> {
            JSONObject b = ((Obj) a.get(0)).d, p = r.g.find("products", "id", num(a.get(1)));
            String no = p == null ? "Ce produit n'existe pas." : entry(b, p.optInt("id")) != null ? p.optString("name") + " est déjà dans ta liste."
                    : flakes(p) > remaining(r, b) ? "Tu n'as pas assez de flocons pour " + p.optString("name") + "." : null;
            out(a, 2, no == null ? p.optString("name") + " a été ajouté à ta liste au père Noël." : no);
            if (no == null) arr(b, "santaList").put(new JSONObject().put("productId", p.optInt("id")).put("offered", false));
            return no == null;
        });
        // removeFromSantaClausList(bimboId, productId): a product not offered yet leaves her list
        on("EventChristmas.removeFromSantaClausList", (r, o, a) -> {
            JSONObject b = bimboById(r, a.get(0)), s = entry(b, num(a.get(1)));
            if (s == null || s.optBoolean("offered")) return false;
            List<Object> l = list(b.getJSONArray("santaList"));
            l.remove(s);
            b.put("santaList", new JSONArray(l));
            return true;
        });
        // offerSantaClausList(bimbo, out count): Santa brings her the products of her list not offered yet, paid in snowflakes
        on("EventChristmas.offerSantaClausList", (r, o, a) -> {
            JSONObject b = ((Obj) a.get(0)).d;
            int count = 0;
            for (JSONObject s : GameServer.each(b.optJSONArray("santaList"))) {
                JSONObject p = r.g.find("products", "id", s.optInt("productId"));
                if (s.optBoolean("offered") || p == null || flakes(p) > b.optInt("snowflakes")) continue;
                b.put("snowflakes", b.optInt("snowflakes") - flakes(p));
                give(b, p.optInt("id"));
                s.put("offered", true);
                count++;
            }
            out(a, 1, count);
            return count > 0;
        });

        on("EventChristmas.getFriendGiftListForBimboId", (r, o, a) -> {
            JSONArray l = new JSONArray();
            for (JSONObject g : GameServer.each(r.g.data.optJSONArray("friendGifts")))
                if (g.optInt("toBimboId") == num(a.get(0))) {
                    JSONObject p = r.g.find("products", "id", g.optInt("productId"));
                    l.put(new JSONObject().put("productName", p.optString("name")).put("productImage", ShopCalls.picture(r, p))
                            .put("senderBimboName", bimboById(r, g.optInt("fromBimboId")).optString("name")));
                }
            out(a, 1, "Tu n'as pas encore reçu de cadeau de tes amies.");
            return l;
        });
        on("EventChristmas.checkSendGiftToFriend", (r, o, a) -> {
            String no = giftRefusal(r, ((Obj) a.get(0)).d, num(a.get(1)), null);
            out(a, 2, no == null ? "" : no);
            return no == null;
        });
        // sendGiftToFriend(bimbo, productId, friendId, out result, message): paid in her snowflakes, the product is the friend's
        on("EventChristmas.sendGiftToFriend", (r, o, a) -> {
            JSONObject b = ((Obj) a.get(0)).d, p = r.g.find("products", "id", num(a.get(1))), friend = bimboById(r, a.get(2));
            String no = giftRefusal(r, b, num(a.get(1)), a.get(2));
            if (no == null) {
                b.put("snowflakes", b.optInt("snowflakes") - flakes(p));
                give(friend, p.optInt("id"));
                arr(r.g.data, "friendGifts").put(new JSONObject().put("fromBimboId", b.optInt("id")).put("toBimboId", friend.optInt("id"))
                        .put("productId", p.optInt("id")).put("message", str(a, 4)).put("time", GameServer.now()));
            }
            out(a, 3, no == null ? p.optString("name") + " a été offert à " + friend.optString("name") + " !" : no);
            return no == null;
        });
    }

    /** The snowflakes that a product costs: one for each 50 BO, at least one. */
    static int flakes(JSONObject p) {
        return Math.max(1, p.optInt("price") / 50);
    }

    /** Her snowflakes less those that her list not offered yet holds. */
    private static int remaining(Req r, JSONObject b) {
        int n = b.optInt("snowflakes");
        for (JSONObject s : GameServer.each(b.optJSONArray("santaList")))
            if (!s.optBoolean("offered") && r.g.find("products", "id", s.optInt("productId")) != null)
                n -= flakes(r.g.find("products", "id", s.optInt("productId")));
        return n;
    }

    /** Why she can't offer the product (to this friend, when one is named), or null. */
    private static String giftRefusal(Req r, JSONObject b, int productId, Object friendId) {
        JSONObject p = r.g.find("products", "id", productId);
        if (p == null) return "Ce produit n'existe pas.";
        if (flakes(p) > remaining(r, b)) return "Tu n'as pas assez de flocons pour offrir " + p.optString("name") + ".";
        for (JSONObject c : GameServer.each(r.g.data.optJSONArray("contacts")))
            if (c.optInt("bimboId") == b.optInt("id") && "friend".equals(c.optString("type")) && (friendId == null || c.optInt("contactBimboId") == num(friendId))) return null;
        return friendId == null ? "Ajoute d'abord une amie à tes contacts pour lui offrir un cadeau." : "Cette bimbo n'est pas ton amie.";
    }

    private static Obj product(Req r, int id, String text) throws Exception {
        JSONObject p = r.g.find("products", "id", id);
        return new Obj("Product", new JSONObject(p == null ? "{}" : p.toString()).put("id", id).put("adventText", text));
    }

    private static JSONObject entry(JSONObject b, int productId) {
        for (JSONObject s : GameServer.each(b.optJSONArray("santaList"))) if (s.optInt("productId") == productId) return s;
        return null;
    }

    private static void give(JSONObject b, int productId) throws Exception {
        JSONObject own = ShopCalls.owned(b, productId);
        if (own == null) arr(b, "owned").put(new JSONObject().put("buyId", ShopCalls.nextBuyId(b)).put("productId", productId).put("quantity", 1));
        else own.put("quantity", own.optInt("quantity") + 1);
    }

    private static JSONArray arr(JSONObject o, String key) throws Exception {
        if (o.optJSONArray(key) == null) o.put(key, new JSONArray());
        return o.getJSONArray(key);
    }
}
