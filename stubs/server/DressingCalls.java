// Part of the stand-in game server (the real one can't be had), for the dressing: the categories and the
// owned clothes of a character (the bimbo, her boyfriend: one of data.json's "men", her pet), the attic, the
// outfits saved on the bimbo ("dresses": {bimboTenueid, name, character, layers {layerKey: productId}, order})
// and worn (her dressId / boyfriendDressId, the pictures of the wearer's layers), an outfit per scenery
// (the bimbo's "sceneryDresses") and the sceneries of data.json as far as the dressing reads them.
package server;

import static server.Calls.bimboById;
import static server.Calls.list;
import static server.Calls.num;
import static server.Calls.on;
import static server.Calls.str;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import server.GameServer.Obj;
import server.GameServer.Req;

final class DressingCalls {

    private static final int MAX_DRESSES = 10;
    /** Size of the last list that getClothesForCategorie paged (requests are served one at a time). */
    private static int count;
    /** The last request that dressed the pet (its getLayers or saveDress): there, the bimbo's outfit calls are the pet's. */
    private static Req forPet;

    private DressingCalls() {
    }

    static void register() {
        on("Dressing.getCategories", (r, o, a) -> {
            List<Object> l = new ArrayList<>();
            for (JSONObject s : GameServer.each(r.g.data.getJSONArray("shops"))) {
                if (!String.valueOf(str(a, 0)).equals(s.optString("character"))) continue;
                List<String> ids = new ArrayList<>(s.getJSONObject("categories").keySet());
                ids.sort(Comparator.comparingInt(Calls::num));
                for (String id : ids) {
                    JSONObject filters = new JSONObject();
                    for (JSONObject p : clothes(r, str(a, 0))) if (p.optInt("category") == num(id)) filters.put(p.getString("layer"), 1);
                    l.add(new JSONObject().put("id", num(id)).put("name", s.getJSONObject("categories").getString(id)).put("filters", filters));
                }
            }
            return l;
        });
        // getClothesForCategorie(bimbo, category, start, limit, _, words, character, "date", attic, colors, tagId, _): her clothes
        // of the category (newest first; in a category, first a piece to take off and last the pieces she hasn't, that open the shop)
        on("Dressing.getClothesForCategorie", (r, o, a) -> {
            JSONObject b = ((Obj) a.get(0)).d;
            String words = str(a, 5) == null ? "" : str(a, 5).trim().toLowerCase();
            List<Object> colors = a.get(9) instanceof JSONArray ? list((JSONArray) a.get(9)) : new ArrayList<>();
            boolean attic = Boolean.TRUE.equals(a.get(8)), all = a.get(1) == null;
            List<JSONObject> mine = new ArrayList<>(), shop = new ArrayList<>();
            for (JSONObject p : clothes(r, str(a, 6))) {
                JSONObject own = ShopCalls.owned(b, p.optInt("id"));
                if ((all || p.optInt("category") == num(a.get(1))) && p.optString("name").toLowerCase().contains(words)
                        && (colors.isEmpty() || colors.contains(p.optInt("color")))
                        && (num(a.get(10)) == 0 || list(p.optJSONArray("tags")).contains(num(a.get(10)))))
                    if (own == null) shop.add(p);
                    else if (own.optBoolean("attic") == attic) mine.add(p);
            }
            mine.sort(Comparator.comparingInt(p -> -ShopCalls.owned(b, p.optInt("id")).optInt("buyId")));
            List<Object> l = new ArrayList<>();
            if (!all && !attic) {
                JSONObject off = new JSONObject();
                for (JSONObject p : clothes(r, str(a, 6))) if (p.optInt("category") == num(a.get(1))) off.put(p.getString("layer"), 0);
                l.add(new JSONObject().put("id", 0).put("name", "Rien").put("key", "none").put("category", 0).put("url", "")
                        .put("thumb", r.img("none")).put("action", off).put("ratio", 1));
            }
            for (JSONObject p : mine) l.add(cloth(r, p, p.optInt("id"), p.getString("layer")));
            if (!all && !attic) for (JSONObject p : shop) l.add(cloth(r, p, -p.optInt("id"), "shop"));
            count = l.size();
            return new ArrayList<>(l.subList(Math.min(num(a.get(2)), count), Math.min(num(a.get(2)) + num(a.get(3)), count)));
        });
        on("Dressing.getTotalCount", (r, o, a) -> count);
        // manageAttic(bimbo, productId[, "remove"]): a piece she owns goes up to the attic, or comes down from it
        on("Dressing.manageAttic", (r, o, a) -> {
            JSONObject own = ShopCalls.owned(((Obj) a.get(0)).d, num(a.get(1)));
            if (own == null) return false;
            own.put("attic", !"remove".equals(str(a, 2)));
            return true;
        });
        // saveDress(bimbo, {layerKey: productId}, name, dressId, character, wear, layer keys in order):
        // 1 created, 0 edited, 2 not hers, 3 a piece she hasn't, 5 too many, 6 no name, 7 no piece
        on("Dressing.saveDress", (r, o, a) -> {
            JSONObject b = ((Obj) a.get(0)).d, pieces = new JSONObject();
            String name = str(a, 2) == null ? "" : str(a, 2).trim(), type = str(a, 4);
            if ("pet".equals(type)) forPet = r;
            if (name.isEmpty()) return 6;
            JSONObject ids = a.get(1) instanceof JSONObject ? (JSONObject) a.get(1) : new JSONObject();
            for (String key : ids.keySet()) {
                if (num(ids.get(key)) == 0) continue;
                JSONObject own = ShopCalls.owned(b, num(ids.get(key))), p = r.g.find("products", "id", num(ids.get(key)));
                if (own == null || !type.equals(p.optString("character"))) return 3;
                pieces.put(key, num(ids.get(key)));
            }
            if (pieces.length() == 0) return 7;
            JSONObject dress = a.get(3) == null ? null : dress(b, num(a.get(3)), type);
            if (a.get(3) != null && dress == null) return 2;
            if (dress == null && dresses(b).length() >= MAX_DRESSES) return 5;
            if (dress == null) {
                int id = 0;
                for (JSONObject d : GameServer.each(dresses(b))) id = Math.max(id, d.optInt("bimboTenueid"));
                dresses(b).put(dress = new JSONObject().put("bimboTenueid", id + 1).put("character", type));
            }
            dress.put("name", name).put("layers", pieces).put("order", a.size() > 6 && a.get(6) instanceof JSONArray ? a.get(6) : new JSONArray());
            if (Boolean.TRUE.equals(a.get(5))) wear(r, b, dress);
            return a.get(3) == null ? 1 : 0;
        });
        // deleteDress(bimbo, dressId, character): 8 deleted, 9 the outfit worn now, 2 not hers
        on("Dressing.deleteDress", (r, o, a) -> {
            JSONObject b = ((Obj) a.get(0)).d, dress = dress(b, num(a.get(1)), str(a, 2));
            if (dress == null) return 2;
            if (worn(b, dress)) return 9;
            List<Object> l = list(dresses(b));
            l.remove(dress);
            b.put("dresses", new JSONArray(l));
            List<Object> by = list(b.optJSONArray("sceneryDresses"));
            by.removeIf(s -> ((JSONObject) s).optInt("dressId") == num(a.get(1)));
            b.put("sceneryDresses", new JSONArray(by));
            return 8;
        });
        on("Dressing.getDressIdsSceneriesForBimboAndCharacter", (r, o, a) -> {
            JSONObject m = new JSONObject();
            for (JSONObject s : GameServer.each(((Obj) a.get(0)).d.optJSONArray("sceneryDresses")))
                if (s.optString("character").equals(str(a, 1))) m.put(String.valueOf(s.optInt("sceneryId")), s.optInt("dressId"));
            return m;
        });
        // setDressIdForSceneryAndCharacter(bimbo, dressId, sceneryId, character): the outfit worn in that scenery
        on("Dressing.setDressIdForSceneryAndCharacter", (r, o, a) -> {
            JSONObject b = ((Obj) a.get(0)).d;
            if (dress(b, num(a.get(1)), str(a, 3)) == null || r.g.find("sceneries", "id", num(a.get(2))) == null) return false;
            List<Object> by = list(b.optJSONArray("sceneryDresses"));
            by.removeIf(s -> ((JSONObject) s).optInt("sceneryId") == num(a.get(2)) && ((JSONObject) s).optString("character").equals(str(a, 3)));
            by.add(new JSONObject().put("sceneryId", num(a.get(2))).put("dressId", num(a.get(1))).put("character", str(a, 3)));
            b.put("sceneryDresses", new JSONArray(by));
            return true;
        });

        // the outfits of the bimbo (her pet's in a request that dresses the pet), of her boyfriend
        on("Bimbo.getDressId", (r, o, a) -> (r == forPet ? o.d.optJSONObject("pet") : o.d).optInt("dressId"));
        on("Bimbo.getBoyfriendDressId", (r, o, a) -> o.d.optInt("boyfriendDressId"));
        on("Bimbo.getListDress", (r, o, a) -> {
            List<Object> l = new ArrayList<>();
            for (JSONObject d : GameServer.each(dresses(o.d)))
                if ((r == forPet ? "pet" : "bimbo").equals(d.optString("character"))) l.add(new JSONObject().put("bimboTenueid", d.optInt("bimboTenueid")).put("name", d.optString("name")));
            return l;
        });
        on("Bimbo.getListBoyfriendDress", (r, o, a) -> {
            List<Object> l = new ArrayList<>();
            for (JSONObject d : GameServer.each(dresses(o.d)))
                if ("boyfriend".equals(d.optString("character"))) l.add(new JSONObject().put("id", d.optInt("bimboTenueid")).put("nom", d.optString("name")));
            return l;
        });
        on("Bimbo.setDressId", (r, o, a) -> {
            JSONObject d = dress(o.d, num(a.get(0)), null);
            return d != null && !"boyfriend".equals(d.optString("character")) && wear(r, o.d, d);
        });
        // the boyfriend (Mari: one of the men, see LoveCalls) and the pet, as far as the dressing reads them
        on("Mari.getLayers", (r, o, a) -> a.size() > 1 ? layers(r, r.bimbo(), o.d, "boyfriend", num(a.get(1))) : ShopCalls.without(o.d.optJSONObject("layers"), a));
        on("Mari.setDressId", (r, o, a) -> {
            JSONObject b = ((Obj) a.get(0)).d, d = dress(b, num(a.get(1)), "boyfriend");
            return d != null && wear(r, b, d);
        });
        // clothingOffers(bimboId, boyfriendId): the clothes for him that she hasn't yet
        on("Mari.clothingOffers", (r, o, a) -> {
            JSONObject b = bimboById(r, a.get(0));
            List<Object> l = new ArrayList<>();
            for (JSONObject p : clothes(r, "boyfriend")) if (b != null && b.optInt("boyfriendId") == num(a.get(1)) && ShopCalls.owned(b, p.optInt("id")) == null) l.add(p.optInt("id"));
            return l;
        });
        on("Pet.getLayers", (r, o, a) -> {
            if (a.size() <= 2) return ShopCalls.without(o.d.optJSONObject("layers"), a.subList(Math.min(1, a.size()), a.size()));
            forPet = r;
            return layers(r, ((Obj) a.get(0)).d, o.d, "pet", num(a.get(2)));
        });

        // Scenery: a place of data.json's "sceneries"
        on("Scenery.getSceneryById", (r, o, a) -> new Obj("Scenery", r.g.find("sceneries", "id", num(a.get(0)))));
        // getSceneriesInfo(1): the home's rooms (destId 0), (0): the trips' places, (null, ...): all; by id
        on("Scenery.getSceneriesInfo", (r, o, a) -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject s : GameServer.each(r.g.data.getJSONArray("sceneries")))
                if (a.isEmpty() || a.get(0) == null || (num(a.get(0)) == 1) == (s.optInt("destId") == 0))
                    l.add(new JSONObject(s.toString()).put("background", r.img("scenery-" + s.optString("stringKey"))));
            l.sort(Comparator.comparingInt(s -> s.optInt("id")));
            return l;
        });
    }

    /** The catalogue's clothes for a character (bimbo, boyfriend, pet). */
    private static List<JSONObject> clothes(Req r, String character) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject p : GameServer.each(r.g.data.getJSONArray("products")))
            if (p.has("layer") && p.optString("character").equals(character)) l.add(p);
        return l;
    }

    private static JSONObject cloth(Req r, JSONObject p, int id, String key) throws Exception {
        return new JSONObject().put("id", id).put("name", p.optString("name")).put("key", key).put("category", p.optInt("category"))
                .put("url", piece(r, p.optInt("id"))).put("thumb", piece(r, p.optInt("id")))
                .put("action", new JSONObject().put(p.getString("layer"), 1)).put("ratio", 1);
    }

    /** A piece's picture on a layer, named p<productId> as the client reads the id back from it. */
    private static String piece(Req r, int productId) {
        return r.img("p" + productId);
    }

    private static JSONArray dresses(JSONObject b) throws Exception {
        if (b.optJSONArray("dresses") == null) b.put("dresses", new JSONArray());
        return b.getJSONArray("dresses");
    }

    /** Her outfit of this id (for this character, or any when null). */
    private static JSONObject dress(JSONObject b, int id, String character) throws Exception {
        for (JSONObject d : GameServer.each(dresses(b)))
            if (d.optInt("bimboTenueid") == id && (character == null || character.equals(d.optString("character")))) return d;
        return null;
    }

    /** Whom the outfit dresses: the bimbo, her pet or her boyfriend. */
    private static JSONObject wearer(Req r, JSONObject b, String character) {
        return "pet".equals(character) ? b.optJSONObject("pet") : "boyfriend".equals(character) ? r.g.find("men", "id", b.optInt("boyfriendId")) : b;
    }

    private static boolean worn(JSONObject b, JSONObject dress) {
        String key = "boyfriend".equals(dress.optString("character")) ? "boyfriendDressId" : "dressId";
        JSONObject holder = "pet".equals(dress.optString("character")) ? b.optJSONObject("pet") : b;
        return holder != null && holder.optInt(key) == dress.optInt("bimboTenueid");
    }

    /** The wearer puts the outfit on: her clothing layers take its pieces (none where it has none), in its order. */
    private static boolean wear(Req r, JSONObject b, JSONObject dress) throws Exception {
        String type = dress.optString("character");
        JSONObject w = wearer(r, b, type);
        if (w == null || w.optJSONObject("layers") == null) return false;
        Set<String> clothing = layerKeys(r, type);
        List<Object> order = list(dress.optJSONArray("order"));
        for (String key : w.getJSONObject("layers").keySet()) {
            JSONObject l = w.getJSONObject("layers").getJSONObject(key);
            if (clothing.contains(key)) l.put("picture", dress.getJSONObject("layers").has(key) ? piece(r, dress.getJSONObject("layers").getInt(key)) : false);
            if (order.contains(key)) l.put("z", order.indexOf(key));
        }
        ("pet".equals(type) ? w : b).put("boyfriend".equals(type) ? "boyfriendDressId" : "dressId", dress.optInt("bimboTenueid"));
        return true;
    }

    private static Set<String> layerKeys(Req r, String character) throws Exception {
        Set<String> s = new HashSet<>();
        for (JSONObject p : clothes(r, character)) s.add(p.optString("layer"));
        return s;
    }

    /**
     * getLayers(null, dressId) of the dressing: the wearer's layers, those of the outfit when dressId names one of hers
     * ({picture: "" when none, x, y, z, more: {dressing: a clothing layer}}).
     */
    static JSONObject layers(Req r, JSONObject b, JSONObject wearer, String type, int dressId) throws Exception {
        JSONObject l = new JSONObject(), base = wearer.optJSONObject("layers"), dress = b == null ? null : dress(b, dressId, type);
        Set<String> clothing = layerKeys(r, type);
        List<Object> order = dress == null ? new ArrayList<>() : list(dress.optJSONArray("order"));
        for (String key : base == null ? new HashSet<String>() : base.keySet()) {
            JSONObject x = base.getJSONObject(key);
            Object picture = dress != null && clothing.contains(key)
                    ? (dress.getJSONObject("layers").has(key) ? piece(r, dress.getJSONObject("layers").getInt(key)) : "") : x.opt("picture");
            l.put(key, new JSONObject().put("picture", picture instanceof String ? picture : "").put("x", x.optInt("x")).put("y", x.optInt("y"))
                    .put("z", order.contains(key) ? order.indexOf(key) : x.optInt("z")).put("more", new JSONObject().put("dressing", clothing.contains(key))));
        }
        return l;
    }
}
