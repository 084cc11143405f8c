// Part of the stand-in game server (the real one can't be had), for the beauty salon: the salon's services are
// data.json's "services" of type "beaute", each with its "class" (Makeup, Tattoo, Hairdresser, Skinsalon), its prices,
// the ids that it offers ("lists"), the layers that its screen hides ("hide"); what they change on the bimbo:
// "makeup" {layer: id}, "tattoo" [one id per slot, 0 = none], "haircut" {hairId, hairColorId, hairIdGradient, ...},
// "skinType" and "skinId", and the pictures of her "layers" (dirs and extensions of data.json).
package server;

import static server.Calls.num;
import static server.Calls.on;
import static server.Calls.str;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import server.GameServer.Call;
import server.GameServer.Obj;
import server.GameServer.Req;

final class SalonCalls {

    /** The make-up layers in validMakeup's order of arguments, and the keys that getMakeUp gives them. */
    private static final String[] MAKEUP = {"lip", "eyebrow", "eyelid", "lens", "blusher", "mascara"};
    private static final String[] MAKEUP_FR = {"levres", "sourcils", "paupieres", "lentilles", "joues", "mascara"};
    /** The hair parts in validHaircut's order of arguments (an id and a colour each, then the same in gradient). */
    private static final String[] HAIR = {"hair", "wick", "fringe"};

    private SalonCalls() {
    }

    private static JSONObject service(Req r, String cls) {
        return r.g.find("services", "class", cls);
    }

    private static JSONObject dirs(Req r) throws Exception {
        return r.g.data.getJSONObject("dirs");
    }

    private static String ext(Req r) throws Exception {
        return r.g.data.getJSONObject("extensions").getString("normal");
    }

    private static boolean offers(JSONObject s, String list, int id) throws Exception {
        return Calls.list(s.getJSONObject("lists").optJSONArray(list)).contains(id);
    }

    private static JSONObject own(JSONObject b, String key) throws Exception {
        if (b.optJSONObject(key) == null) b.put(key, new JSONObject());
        return b.getJSONObject(key);
    }

    private static JSONArray tattoos(JSONObject b) throws Exception {
        if (b.optJSONArray("tattoo") == null) b.put("tattoo", new JSONArray("[0, 0, 0, 0, 0, 0, 0, 0, 0, 0]"));
        return b.getJSONArray("tattoo");
    }

    /** Sets the picture of one of her layers (false: none). */
    private static void layer(JSONObject b, String key, Object picture) throws Exception {
        JSONObject l = b.optJSONObject("layers") == null ? null : b.getJSONObject("layers").optJSONObject(key);
        if (l != null) l.put("picture", picture == null ? false : picture);
    }

    /** "error_not_available" when she may not have the service now (sick), "error_no_money" under its cost; else pays it (and wins its BA). */
    private static String pay(JSONObject b, JSONObject s, int cost, boolean ba) throws Exception {
        if (b == null || s == null || !HealthCalls.available(b, s)) return "error_not_available";
        if (b.optInt("bo") < cost) return "error_no_money";
        b.put("bo", b.optInt("bo") - cost).put("ba", b.optInt("ba") + (ba ? s.optInt("ba") : 0));
        return null;
    }

    static void register() {
        // Bimbo: her look as the salon reads it
        on("Bimbo.getMakeUp", (r, o, a) -> {
            JSONObject m = new JSONObject(), mine = own(o.d, "makeup");
            for (int i = 0; i < MAKEUP.length; i++) m.put(MAKEUP_FR[i], mine.optInt(MAKEUP[i]));
            return m;
        });
        on("Bimbo.getTattoo", (r, o, a) -> tattoos(o.d));
        // getHaircut(true): each part's id and colour, plain and gradient (a part without a colour has the first one)
        on("Bimbo.getHaircut", (r, o, a) -> {
            JSONObject h = new JSONObject(), mine = own(o.d, "haircut");
            int first = service(r, "Hairdresser").getJSONArray("colors").getInt(0);
            for (String k : HAIR)
                for (String f : new String[]{"Id", "ColorId", "IdGradient", "ColorIdGradient"}) h.put(k + f, mine.optInt(k + f, f.startsWith("Color") ? first : 0));
            return h;
        });
        on("Bimbo.isFat", (r, o, a) -> o.d.optDouble("weight", 0) > 70);

        // new Makeup|Tattoo|Hairdresser|Skinsalon(bimbo, service); the lists of the service; the layers that its screen hides
        for (String cls : new String[]{"Makeup", "Tattoo", "Hairdresser", "Skinsalon"}) {
            on(cls + ".new", (r, o, a) -> a.get(1) instanceof Obj && ((Obj) a.get(1)).d.length() > 0
                    ? new Obj(cls, new JSONObject().put("bimbo", ((Obj) a.get(0)).d).put("service", ((Obj) a.get(1)).d), true) : new Obj(cls, null));
            on(cls + ".getLayersToHide", (r, o, a) -> o.d.getJSONObject("service").getJSONArray("hide"));
        }
        for (String k : MAKEUP)
            on("Makeup.get" + Character.toUpperCase(k.charAt(0)) + k.substring(1) + "List", (r, o, a) -> o.d.getJSONObject("service").getJSONObject("lists").getJSONArray(k));
        on("Tattoo.getList", (r, o, a) -> o.d.getJSONObject("service").getJSONObject("lists").getJSONArray("tattoo"));
        for (String k : HAIR)
            on("Hairdresser.get" + Character.toUpperCase(k.charAt(0)) + k.substring(1) + "List", (r, o, a) -> {
                JSONArray l = new JSONArray();
                for (Object id : Calls.list(o.d.getJSONObject("service").getJSONObject("lists").getJSONArray(k))) l.put(new JSONObject().put("id", id));
                return l;
            });

        // where the pictures are
        on("Tattoo.getDir", (r, o, a) -> dirs(r).getString("tattoo"));
        on("Tattoo.getExtensions", (r, o, a) -> r.g.data.getJSONObject("extensions"));
        on("Tattoo.getImageNames", (r, o, a) -> service(r, "Tattoo").getJSONArray("names"));
        on("Hairdresser.getUnderHairList", (r, o, a) -> service(r, "Hairdresser").getJSONArray("under"));
        on("Hairdresser.getFullColorList", (r, o, a) -> service(r, "Hairdresser").getJSONArray("colors"));
        on("Hairdresser.getDirAndExtensionColor", (r, o, a) -> new JSONObject().put("dir", dirs(r).getJSONObject("hairColor")).put("extension", ext(r)));

        // the skins: her skin, the skin types and their ids, the skins' folder
        Call init = (r, o, a) -> {
            JSONObject b = o.d.getJSONObject("bimbo"), skin = service(r, "Skinsalon");
            return new JSONObject().put("bimboSkinId", b.optInt("skinId", 1)).put("bimboSkinType", b.optString("skinType", skin.getString("defaultSkin")))
                    .put("skinType", skin.getJSONObject("lists")).put("src", new JSONObject().put("skin", dirs(r).getString("skin")));
        };
        on("Skinsalon.getInit", init);
        on("Hairdresser.getInit", init);
        on("Skinsalon.getDefaultSkinType", (r, o, a) -> service(r, "Skinsalon").getString("defaultSkin"));
        on("Skinsalon.getSkinType", (r, o, a) -> new JSONArray(service(r, "Skinsalon").getJSONObject("lists").keySet()));
        on("Skinsalon.getNameForType", (r, o, a) -> {
            JSONObject names = new JSONObject(), all = service(r, "Skinsalon").getJSONObject("names");
            for (Object t : Calls.list(a.get(0) instanceof JSONArray ? (JSONArray) a.get(0) : null)) names.put(String.valueOf(t), all.optString(String.valueOf(t)));
            return names;
        });

        // validMakeup(lip, eyebrow, eyelid, lens, blusher, mascara): null = unchanged; the price for each new one (0 = taken off: free)
        on("Makeup.validMakeup", (r, o, a) -> {
            JSONObject b = o.d.getJSONObject("bimbo"), s = o.d.getJSONObject("service"), mine = own(b, "makeup"), chosen = new JSONObject();
            int cost = 0;
            for (int i = 0; i < MAKEUP.length; i++) {
                if (str(a, i) == null || num(a.get(i)) == mine.optInt(MAKEUP[i])) continue;
                int id = num(a.get(i));
                if (id != 0 && !offers(s, MAKEUP[i], id)) return "error_makeup_disallow";
                chosen.put(MAKEUP[i], id);
                if (id != 0) cost += s.optInt("price");
            }
            String no = chosen.length() == 0 ? "error_edit_makeup" : pay(b, s, cost, true);
            if (no != null) return no;
            for (String k : chosen.keySet()) {
                int id = chosen.getInt(k);
                mine.put(k, id);
                layer(b, k, id == 0 ? null : dirs(r).getJSONObject("makeup").getJSONObject(k).getString("normal") + id + ext(r));
            }
            return true;
        });

        // valid(ten ids, one per slot): the price for each new tattoo (0 = taken off: free); the BA only for a new one
        on("Tattoo.valid", (r, o, a) -> {
            JSONObject b = o.d.getJSONObject("bimbo"), s = o.d.getJSONObject("service");
            JSONArray mine = tattoos(b), names = s.getJSONArray("names");
            int cost = 0, changed = 0;
            for (int i = 0; i < mine.length(); i++) {
                int id = num(a.get(i));
                if (id == mine.optInt(i)) continue;
                if (id != 0 && !offers(s, "tattoo", id)) return "error_tattoo_disallow";
                changed++;
                if (id != 0) cost += s.optInt("price");
            }
            String no = changed == 0 ? "error_edit_tattoo" : pay(b, s, cost, cost > 0);
            if (no != null) return no;
            for (int i = 0; i < mine.length(); i++) {
                int id = num(a.get(i));
                mine.put(i, id);
                layer(b, "tattoo" + (i + 1), id == 0 ? null : dirs(r).getString("tattoo") + id + "/" + names.getString(i) + ext(r));
            }
            return true;
        });

        // validHaircut(hair, colour, wick, colour, fringe, colour, then the same three in gradient): the price of the cut,
        // and for each new part the secondary price (fringe, wick) or the third one (a gradient); a part of id 0 is none
        on("Hairdresser.validHaircut", (r, o, a) -> {
            JSONObject b = o.d.getJSONObject("bimbo"), s = o.d.getJSONObject("service"), mine = own(b, "haircut"), next = new JSONObject();
            if (num(a.get(0)) == 0) return "error_hair_empty";
            List<Object> colors = Calls.list(s.getJSONArray("colors"));
            int cost = s.optInt("price");
            boolean changed = false;
            for (int g = 0; g < 2; g++)
                for (int i = 0; i < HAIR.length; i++) {
                    String id = HAIR[i] + "Id" + (g == 1 ? "Gradient" : ""), color = HAIR[i] + "ColorId" + (g == 1 ? "Gradient" : "");
                    int n = num(a.get(6 * g + 2 * i)), c = num(a.get(6 * g + 2 * i + 1));
                    if (n != 0 && (!offers(s, HAIR[i], n) || !colors.contains(c))) return "error_edit_haircut";
                    next.put(id, n).put(color, c);
                    if (n == mine.optInt(id) && (n == 0 || c == mine.optInt(color, num(colors.get(0))))) continue;
                    changed = true;
                    if (n != 0 && (g == 1 || i > 0)) cost += s.optInt(g == 1 ? "thirdPrice" : "secondaryPrice");
                }
            String no = changed ? pay(b, s, cost, true) : "error_edit_haircut";
            if (no != null) return no;
            b.put("haircut", next);
            boolean under = Calls.list(s.getJSONArray("under")).contains(next.getInt("hairId"));
            for (int g = 0; g < 2; g++)
                for (String k : HAIR) {
                    int n = next.getInt(k + "Id" + (g == 1 ? "Gradient" : ""));
                    String picture = n == 0 ? null : dirs(r).getJSONObject("hair").getJSONObject(k).getString("normal") + n
                            + (g == 1 ? "/gradient/" : "/normal/") + next.getInt(k + "ColorId" + (g == 1 ? "Gradient" : "")) + ext(r);
                    String key = (k.equals("hair") ? "hair" + (g == 1 ? "Gradient" : "") : k + (g == 1 ? "Gradient" : ""));
                    if (k.equals("hair")) {
                        layer(b, key + "F", under ? null : picture);
                        layer(b, key + "B", under ? picture : null);
                    } else layer(b, key, picture);
                }
            return true;
        });

        // valid(skin type, id): the price of a new skin; her skin layers ("more": {"skin": true}) take it
        on("Skinsalon.valid", (r, o, a) -> {
            JSONObject b = o.d.getJSONObject("bimbo"), s = o.d.getJSONObject("service");
            String type = String.valueOf(str(a, 0));
            int id = num(a.get(1));
            if (!s.getJSONObject("lists").has(type) || !offers(s, type, id)) return "error_not_available";
            String no = type.equals(b.optString("skinType")) && id == b.optInt("skinId") ? "error_edit_makeup" : pay(b, s, s.optInt("price"), true);
            if (no != null) return no;
            b.put("skinType", type).put("skinId", id);
            for (String k : b.getJSONObject("layers").keySet()) {
                JSONObject l = b.getJSONObject("layers").getJSONObject(k);
                if (l.optJSONObject("more") != null && l.getJSONObject("more").optBoolean("skin"))
                    l.put("picture", dirs(r).getString("skin") + type + "/" + id + ext(r));
            }
            return true;
        });
    }
}
