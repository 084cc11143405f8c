// Part of the stand-in game server (the real one can't be had), for housing and sceneries: the rooms
// and places of data.json's "sceneries", the objects that a bimbo places there (her "placed" records {sceneryId, key,
// productId (0 for a character: bimbo, mari, animal), x, y, z, scale, mirror}), the characters that she hides there
// ("hiddenCharacters" {sceneryId, character}), the use of her home's objects (products of type "deco" or
// "hairdresser": once a day each for those with "effects", the day kept on her owned record as "usedDay"), buying
// one again, her favourite home for the homes' election and the hairdresser object's haircuts ("hairs").
package server;

import static server.Calls.bimboById;
import static server.Calls.list;
import static server.Calls.num;
import static server.Calls.on;
import static server.Calls.out;
import static server.Calls.str;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import server.GameServer.Obj;
import server.GameServer.Req;

final class SceneryCalls {

    private static final List<String> DECO = Arrays.asList("deco", "hairdresser");
    private static final List<String> CHARACTERS = Arrays.asList("bimbo", "mari", "animal");
    /** The text of the last purchase that Product.getMessage gives back (per request). */
    private static final String MESSAGE = "Product.message";

    private SceneryCalls() {
    }

    static void register() {
        // the scenery's picture layers: its background, her characters that she shows there and her objects placed there
        on("Scenery.getLayers", (r, o, a) -> {
            JSONObject b = ((Obj) a.get(0)).d, l = new JSONObject();
            int id = o.d.optInt("id");
            l.put("background", layer(r.img("scenery-" + o.d.optString("stringKey")), 0, 0, 0, 0, 100, ""));
            for (int i = 0; i < CHARACTERS.size(); i++) {
                String c = CHARACTERS.get(i);
                JSONObject at = record(b, id, c);
                if (has(b, c) && shown(b, id, c))
                    l.put(c, at == null ? layer("", 40 + 120 * i, 20, 1, 0, 100, c) : layer("", at.optInt("x"), at.optInt("y"), at.optInt("z"), 0, 100, c));
            }
            for (JSONObject p : placed(b, id)) {
                JSONObject prod = r.g.find("products", "id", p.optInt("productId"));
                if (prod != null) l.put(p.optString("key"), layer(ShopCalls.picture(r, prod), p.optInt("x"), p.optInt("y"), p.optInt("z"),
                        p.optInt("mirror"), p.optInt("scale"), prod.optString("name")));
            }
            return l;
        });
        on("Scenery.getCategoryList", (r, o, a) -> {
            List<Object> l = new ArrayList<>(), ids = new ArrayList<>();
            for (JSONObject p : GameServer.each(r.g.data.getJSONArray("products")))
                if (DECO.contains(p.optString("type")) && !ids.contains(p.optString("category"))) ids.add(p.optString("category"));
            for (Object id : ids) l.add(new JSONObject().put("id", id));
            return l;
        });
        // getProductList(category, words, colors, tagId): her objects of the category, with how many she owns and has placed
        on("Scenery.getProductList", (r, o, a) -> {
            JSONObject b = r.bimbo();
            String words = str(a, 1) == null ? "" : str(a, 1).trim().toLowerCase();
            List<Object> colors = a.get(2) instanceof JSONArray ? list((JSONArray) a.get(2)) : new ArrayList<>(), l = new ArrayList<>();
            for (JSONObject p : GameServer.each(r.g.data.getJSONArray("products"))) {
                JSONObject own = ShopCalls.owned(b, p.optInt("id"));
                if (own != null && DECO.contains(p.optString("type")) && p.optString("category").equals(str(a, 0))
                        && p.optString("name").toLowerCase().contains(words) && (colors.isEmpty() || colors.contains(p.optString("color")))
                        && (num(a.get(3)) == 0 || list(p.optJSONArray("tags")).contains(num(a.get(3)))))
                    l.add(new JSONObject().put("id", p.optInt("id")).put("productId", p.optInt("id")).put("name", p.optString("name"))
                            .put("img", ShopCalls.picture(r, p)).put("quantity", own.optInt("quantity")).put("nbUsed", count(list(b.optJSONArray("placed")), p.optInt("id"))));
            }
            return l;
        });
        // save({background, key: {x, y, z, s, m}, ...}): her arrangement of the scenery; false when she places an object that
        // isn't hers or more of one than she owns (over all her rooms)
        on("Scenery.save", (r, o, a) -> {
            JSONObject b = r.bimbo(), json = !a.isEmpty() && a.get(0) instanceof JSONObject ? (JSONObject) a.get(0) : null;
            int id = o.d.optInt("id");
            if (json == null || o.d.length() == 0) return false;
            List<Object> all = new ArrayList<>(), now = new ArrayList<>();
            for (JSONObject p : GameServer.each(b.optJSONArray("placed"))) if (p.optInt("sceneryId") != id) all.add(p);
            for (String key : json.keySet()) {
                if (key.equals("background")) continue;
                JSONObject v = json.getJSONObject(key), p = r.g.find("products", "id", num(key.split("-")[0]));
                if (!CHARACTERS.contains(key) && (p == null || !DECO.contains(p.optString("type")) || ShopCalls.owned(b, p.optInt("id")) == null)) return false;
                now.add(new JSONObject().put("sceneryId", id).put("key", key).put("productId", p == null ? 0 : p.optInt("id"))
                        .put("x", v.optInt("x")).put("y", v.optInt("y")).put("z", v.optInt("z")).put("scale", v.optInt("s", 100)).put("mirror", v.optInt("m")));
            }
            all.addAll(now);
            for (Object p : now) {
                int productId = ((JSONObject) p).optInt("productId");
                if (productId != 0 && count(all, productId) > ShopCalls.owned(b, productId).optInt("quantity")) return false;
            }
            b.put("placed", new JSONArray(all));
            return true;
        });
        on("Scenery.getTagListFilter", (r, o, a) -> r.g.data.getJSONObject("tags").optJSONObject("deco"));
        // the characters that she has, and whether she shows them in the scenery
        on("Scenery.getSettingsForSceneryAndBimbo", (r, o, a) -> {
            JSONObject b = bimboById(r, a.get(1)), s = new JSONObject();
            for (String c : CHARACTERS)
                if (b != null && has(b, c)) s.put(c, new JSONObject().put("value", shown(b, num(a.get(0)), c)).put("title", "Afficher " + name(r, b, c)));
            return s;
        });
        // saveSettingsForSceneryAndBimbo(sceneryId, bimboId, {character: shown}, out returnText)
        on("Scenery.saveSettingsForSceneryAndBimbo", (r, o, a) -> {
            JSONObject b = bimboById(r, a.get(1)), set = a.get(2) instanceof JSONObject ? (JSONObject) a.get(2) : new JSONObject();
            int id = num(a.get(0));
            if (b == null || b != r.bimbo() || r.g.find("sceneries", "id", id) == null) {
                out(a, 3, "Tu ne peux régler que tes propres décors.");
                return false;
            }
            List<Object> hidden = list(b.optJSONArray("hiddenCharacters"));
            hidden.removeIf(h -> ((JSONObject) h).optInt("sceneryId") == id);
            for (String c : CHARACTERS) if (has(b, c) && set.has(c) && !set.optBoolean(c)) hidden.add(new JSONObject().put("sceneryId", id).put("character", c));
            b.put("hiddenCharacters", new JSONArray(hidden));
            out(a, 3, "Tes réglages sont enregistrés.");
            return true;
        });
        // getProductsUsable(bimbo): her objects placed in the scenery that have a use, with their buy id used today or not
        on("Scenery.getProductsUsable", (r, o, a) -> {
            JSONObject b = ((Obj) a.get(0)).d, l = new JSONObject();
            for (JSONObject p : placed(b, o.d.optInt("id"))) {
                JSONObject prod = r.g.find("products", "id", p.optInt("productId")), own = ShopCalls.owned(b, p.optInt("productId"));
                if (prod == null || own == null || !usable(prod)) continue;
                JSONArray buy = new JSONArray().put(own.optInt("buyId"));
                l.put(prod.optString("id"), new JSONObject().put("name", prod.optString("name")).put("desc", prod.optString("help"))
                        .put("img", ShopCalls.picture(r, prod)).put("gain", gain(prod))
                        .put("used", usedToday(own) ? buy : new JSONArray()).put("notused", usedToday(own) ? new JSONArray() : buy));
            }
            return l;
        });

        // the outfits that her characters wear in a scenery (the dressing's "sceneryDresses"), else the one worn now
        on("Bimbo.getDressIdForScenery", (r, o, a) -> dressFor(o.d, num(a.get(0)), "bimbo", o.d.optInt("dressId")));
        on("Mari.getDressIdForScenery", (r, o, a) -> dressFor(r.bimbo(), num(a.get(0)), "boyfriend", r.bimbo().optInt("boyfriendDressId")));

        // her favourite home for the homes' election: a room of data.json's "electionTypeIds", by its type id (0 = none)
        on("Bimbo.getFavoriteHousingForElection", (r, o, a) -> {
            out(a, 2, new JSONObject().put("sameAsFavorite", "C'est déjà ton logement favori pour l'élection.")
                    .put("setAsFavorite", "Logement favori").put("textSet", "Présenter ce logement à l'élection des logements ?"));
            return ((Obj) a.get(0)).d.optInt("favoriteHousing");
        });
        on("Bimbo.setFavoriteHousingForElection", (r, o, a) -> {
            JSONObject ids = r.g.data.getJSONObject("electionTypeIds");
            for (String key : ids.keySet())
                if (ids.optInt(key) == num(a.get(1))) {
                    ((Obj) a.get(0)).d.put("favoriteHousing", ids.optInt(key));
                    out(a, 2, r.g.find("sceneries", "stringKey", key).optString("name") + " est maintenant ton logement favori pour l'élection.");
                    return true;
                }
            out(a, 2, "Cette pièce ne peut pas concourir à l'élection des logements.");
            return false;
        });

        // buyAgain(bimbo, quantity): more of an object that she has already, at the catalogue's price; true or why not
        on("Product.buyAgain", (r, o, a) -> {
            JSONObject b = ((Obj) a.get(0)).d, own = ShopCalls.owned(b, o.d.optInt("id"));
            int q = num(a.get(1)), price = q * num(r.call("Product", "getPrice", o, new ArrayList<>()));
            if (own == null) return "Tu n'as pas encore cet objet.";
            if (q < 1) return "Choisis combien tu en veux.";
            if (b.optInt("bo") < price) return "Tu n'as pas assez de BO.";
            b.put("bo", b.optInt("bo") - price);
            own.put("quantity", own.optInt("quantity") + q);
            r.results.put(MESSAGE, "Tu as acheté " + o.d.optString("name") + " x" + q + " pour " + price + " BO.");
            return true;
        });
        on("Product.getMessage", (r, o, a) -> r.results.get(MESSAGE));

        // ProductUse: an object of hers (HealthCalls' retrieve), as her home uses it
        on("ProductUse.getType", (r, o, a) -> o.d.optString("type", null));
        on("ProductUse.getTypeProductUsable", (r, o, a) -> o.d.optString("type", null));
        on("ProductUse.getName", (r, o, a) -> o.d.optString("name", null));
        on("ProductUse.getProductId", (r, o, a) -> o.d.optInt("id"));
        // getDataBeforeUse: the haircuts of a hairdresser object; else what using it would do, or why she can't
        on("ProductUse.getDataBeforeUse", (r, o, a) -> {
            if (o.d.length() == 0) return false;
            if ("hairdresser".equals(o.d.optString("type"))) return message("list", "", o.d.optJSONArray("hairs"));
            if (!usable(o.d)) return message("error_message", o.d.optString("name") + " ne s'utilise pas.", null);
            if (usedToday(ShopCalls.owned(bimboById(r, o.d.optInt("bimboId")), o.d.optInt("id"))))
                return message("error_message", "Tu as déjà utilisé ton objet " + o.d.optString("name") + " aujourd'hui.", null);
            return message("success_message", o.d.optString("help") + " (" + gain(o.d) + ")", null);
        });

    }

    /** How many of the product she owns (Product.getQuantity(true, bimbo)). */
    static int quantity(JSONObject b, int productId) {
        JSONObject own = ShopCalls.owned(b, productId);
        return own == null ? 0 : own.optInt("quantity");
    }

    /** Whether the product is an object of her home (HealthCalls' utilize hands these over to use()). */
    static boolean isDeco(JSONObject p) {
        return DECO.contains(p.optString("type"));
    }

    /**
     * ProductUse.utilize of a home object: utilize(hairId, colorId) of the hairdresser gives her that haircut (null when
     * the object hasn't it); another one with effects gives them to her once a day.
     */
    static Object use(Req r, Obj o, List<Object> a) throws Exception {
        JSONObject b = bimboById(r, o.d.optInt("bimboId")), own = ShopCalls.owned(b, o.d.optInt("id")), layers = b.optJSONObject("layers");
        if ("hairdresser".equals(o.d.optString("type"))) {
            int hair = num(a.isEmpty() ? 0 : a.get(0)), color = num(a.size() > 1 ? a.get(1) : 0);
            if (!list(o.d.optJSONArray("hairs")).contains(hair)) return null;
            JSONObject cut = b.optJSONObject("haircut") == null ? new JSONObject() : b.getJSONObject("haircut");
            b.put("haircut", cut.put("hairId", hair).put("hairColorId", color));
            String on = "hairF", picture = r.g.data.getJSONObject("dirs").getJSONObject("hair").getJSONObject("hair").getString("normal")
                    + hair + "/normal/" + color + r.g.data.getJSONObject("extensions").getString("normal"); // as the client shows it
            for (Object u : list((JSONArray) r.call("Hairdresser", "getUnderHairList", null, new ArrayList<>())))
                if (String.valueOf(u).equals(String.valueOf(hair))) on = "hairB";
            for (String k : new String[]{"hairB", "hairF"})
                if (layers != null && layers.has(k)) layers.getJSONObject(k).put("picture", k.equals(on) ? picture : false);
            return message("success_message", "Ta bimbo a une nouvelle coiffure !", null);
        }
        if (!usable(o.d)) return message("error_message", o.d.optString("name") + " ne s'utilise pas.", null);
        if (usedToday(own)) return message("error_message", "Tu as déjà utilisé ton objet " + o.d.optString("name") + " aujourd'hui.", null);
        JSONObject e = o.d.getJSONObject("effects");
        for (String k : e.keySet()) b.put(k, Math.max(0, Math.min(100, b.optInt(k, 100) + e.optInt(k))));
        own.put("usedDay", GameServer.now() / 86400);
        return message("success_message", "Tu as utilisé ton objet " + o.d.optString("name") + " : " + gain(o.d) + ".", null);
    }

    private static JSONObject message(String type, String text, Object data) throws Exception {
        return new JSONObject().put("type", type).put("message", text).putOpt("data", data);
    }

    private static JSONObject layer(String picture, int x, int y, int z, int mirror, int scale, String name) throws Exception {
        return new JSONObject().put("picture", picture).put("x", x).put("y", y).put("z", z)
                .put("more", new JSONObject().put("mirror", String.valueOf(mirror)).put("scale", scale).put("name", name));
    }

    private static boolean usable(JSONObject p) {
        return "hairdresser".equals(p.optString("type")) || p.has("effects");
    }

    private static String gain(JSONObject p) {
        return "hairdresser".equals(p.optString("type")) ? "Nouvelle coiffure" : HealthCalls.effect(p);
    }

    private static boolean usedToday(JSONObject own) {
        return own != null && own.optLong("usedDay", -1) == GameServer.now() / 86400;
    }

    /** Her objects placed in the scenery (characters left out). */
    private static List<JSONObject> placed(JSONObject b, int sceneryId) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject p : GameServer.each(b.optJSONArray("placed"))) if (p.optInt("sceneryId") == sceneryId && p.optInt("productId") != 0) l.add(p);
        return l;
    }

    private static JSONObject record(JSONObject b, int sceneryId, String key) {
        for (JSONObject p : GameServer.each(b.optJSONArray("placed"))) if (p.optInt("sceneryId") == sceneryId && key.equals(p.optString("key"))) return p;
        return null;
    }

    private static int count(List<Object> placed, int productId) {
        int n = 0;
        for (Object p : placed) if (((JSONObject) p).optInt("productId") == productId) n++;
        return n;
    }

    private static boolean has(JSONObject b, String character) {
        return "bimbo".equals(character) || ("mari".equals(character) ? b.optInt("boyfriendId") > 0 : b.optJSONObject("pet") != null);
    }

    private static boolean shown(JSONObject b, int sceneryId, String character) {
        for (JSONObject h : GameServer.each(b.optJSONArray("hiddenCharacters")))
            if (h.optInt("sceneryId") == sceneryId && character.equals(h.optString("character"))) return false;
        return true;
    }

    private static String name(Req r, JSONObject b, String character) throws Exception {
        if ("animal".equals(character)) return b.getJSONObject("pet").optString("name", "ton animal");
        JSONObject man = r.g.find("men", "id", b.optInt("boyfriendId"));
        return "mari".equals(character) ? (man == null ? "ton mec" : man.optString("name")) : b.optString("name");
    }

    private static int dressFor(JSONObject b, int sceneryId, String character, int worn) {
        for (JSONObject s : GameServer.each(b.optJSONArray("sceneryDresses")))
            if (s.optInt("sceneryId") == sceneryId && character.equals(s.optString("character"))) return s.optInt("dressId");
        return worn;
    }
}
