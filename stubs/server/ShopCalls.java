// Part of the stand-in game server (the real one can't be had), for the shops: browsing the shops and
// products of data.json ("shops", "products"), the session's basket, buying into the bimbo's "owned" list,
// sales ("salesPercent"), shop bonuses ("shopBonuses"; a bimbo's "waitingBonuses" and "activeBonuses") and
// the shop window ("shopWindows").
package server;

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

final class ShopCalls {

    private ShopCalls() {
    }

    static void register() {
        // Shop: a shop with the filters of its params, e.g. "s-1_c-18_q-top_tp-2-5_tf-1_p-1-500_tpi-15"
        on("Shop.getShopWithParams", (r, o, a) -> {
            JSONObject f = new JSONObject();
            for (String part : String.valueOf(str(a, 0)).split("_"))
                if (part.indexOf('-') > 0) f.put(part.substring(0, part.indexOf('-')), part.substring(part.indexOf('-') + 1));
            JSONObject shop = r.g.find("shops", "id", f.optString("s"));
            return new Obj("Shop", shop == null ? null : new JSONObject(shop.toString()).put("filter", f));
        });
        on("Shop.getName", (r, o, a) -> o.d.optString("name"));
        on("Shop.getId", (r, o, a) -> o.d.optInt("id"));
        on("Shop.getCategory", (r, o, a) -> o.d.getJSONObject("filter").opt("c"));
        on("Shop.getCategoryList", (r, o, a) -> o.d.optJSONObject("categories"));
        on("Shop.getStringCharacter", (r, o, a) -> o.d.opt("character"));
        on("Shop.haveLevelView", (r, o, a) -> !products(r, o, "level").isEmpty());
        on("Shop.haveUnlockedView", (r, o, a) -> !products(r, o, "unlocked").isEmpty());
        on("Shop.haveUsableProduct", (r, o, a) -> !products(r, o, "usable").isEmpty());
        // getProductList(start, limit[, false, out moreData]): a page of the shop's products that pass its filters
        on("Shop.getProductList", (r, o, a) -> {
            JSONObject f = o.d.getJSONObject("filter");
            String[] p = f.optString("p", "0-1000000").split("-"), colors = f.optString("tp").split("-");
            List<Object> page = new ArrayList<>();
            int n = 0;
            for (JSONObject pr : products(r, o, f.optString("c", null))) {
                if (!pr.optString("name").toLowerCase().contains(f.optString("q").toLowerCase())
                        || f.has("tp") && !Arrays.asList(colors).contains(pr.optString("color"))
                        || f.has("tf") && !list(pr.optJSONArray("tags")).contains(num(f.opt("tf")))
                        || price(r, pr) < num(p[0]) || price(r, pr) > num(p[1]) || n++ < num(a.get(0))) continue;
                if (page.size() < num(a.get(1))) page.add(new Obj("Product", pr));
            }
            if (a.size() > 3) {
                JSONObject b = null;
                for (JSONObject bonus : bonuses(r, "activeBonuses")) if (bonus.optInt("shop") == o.d.optInt("id")) b = bonus;
                out(a, 3, b == null ? false : new JSONObject().put("bonus", new JSONObject().put("statusTitle", b.optString("title") + " : " + b.optString("more"))));
            }
            return page.isEmpty() ? "Aucun article ne correspond à ta recherche." : page;
        });
        on("Shop.getShopList", (r, o, a) -> {
            JSONObject l = new JSONObject();
            for (JSONObject s : GameServer.each(r.g.data.getJSONArray("shops")))
                l.put(s.optString("name"), new JSONObject().put("name", s.optString("name")).put("paramsStr", "s-" + s.optInt("id")));
            return l;
        });
        on("Shop.getLayersToHideForCharacter", (r, o, a) -> r.g.data.getJSONObject("shopHiddenLayers").optJSONArray(String.valueOf(str(a, 0))));
        // showWaitingBonus(bimbo, out nfo): the bonuses of this shop that wait for the bimbo to choose one
        on("Shop.showWaitingBonus", (r, o, a) -> {
            JSONObject choices = new JSONObject();
            for (JSONObject b : bonuses(r, "waitingBonuses"))
                if (b.optInt("shop") == o.d.optInt("id"))
                    choices.put(String.valueOf(b.optInt("id")), new JSONObject().put("type-title", b.optString("title")).put("type-more", " : " + b.optString("more")));
            out(a, 1, new JSONObject().put("title", "Un bonus t'attend !").put("desc", "Choisis le bonus à activer dans cette boutique.")
                    .put("btnQuit", "Plus tard").put("btnActive", "Activer").put("bonusListText", choices));
            return choices.length() > 0;
        });
        on("Bonus.activeShopBonusWithId", (r, o, a) -> {
            JSONObject b = ((Obj) a.get(0)).d;
            List<Object> waiting = list(b.optJSONArray("waitingBonuses"));
            if (!waiting.remove((Object) num(a.get(1)))) return false;
            b.put("waitingBonuses", new JSONArray(waiting));
            arr(b, "activeBonuses").put(num(a.get(1)));
            return "Ton bonus est activé !";
        });
        on("Sales.haveSales", (r, o, a) -> {
            out(a, 0, r.g.data.optInt("salesPercent"));
            return r.g.data.optInt("salesPercent") > 0;
        });
        on("Dressing.getTagListForCharacter", (r, o, a) -> {
            JSONObject tags = r.g.data.getJSONObject("tags").optJSONObject(String.valueOf(str(a, 0)));
            return tags == null ? new JSONObject() : tags;
        });

        // Product: a product of data.json "products" (prices in BO less the sales)
        on("Product.getName", (r, o, a) -> o.d.optString("name"));
        on("Product.getId", (r, o, a) -> o.d.optInt("id"));
        on("Product.getPrice", (r, o, a) -> price(r, o.d));
        on("Product.getColorVariations", (r, o, a) -> o.d.has("variations") ? o.d.getJSONArray("variations") : new JSONArray().put(o.d.optInt("id")));
        on("Product.getAction", (r, o, a) -> o.d.has("layer") ? new JSONObject().put(o.d.getString("layer"), 1) : new JSONObject());
        on("Product.isAllowToBuy", (r, o, a) -> refusal(r, o.d) == null);
        on("Product.isUnlockedWithBonus", (r, o, a) -> {
            if (!a.isEmpty()) out(a, 0, refusal(r, o.d));
            return o.d.has("bonus") && unlocked(r, o.d);
        });

        // Basket: the session's basket {lines: [{id, quantity}]}; its content is one product per line
        on("Basket.getSumQuantity", (r, o, a) -> {
            int n = 0;
            for (JSONObject l : GameServer.each(o.d.optJSONArray("lines"))) n += l.optInt("quantity");
            return n;
        });
        on("Basket.getSumPrice", (r, o, a) -> sum(r, o.d, "price"));
        on("Basket.getContent", (r, o, a) -> {
            List<Object> c = new ArrayList<>();
            for (JSONObject l : GameServer.each(o.d.optJSONArray("lines")))
                c.add(new Obj("BasketLine", new JSONObject(r.g.find("products", "id", l.optInt("id")).toString()).put("quantity", l.optInt("quantity"))));
            return c;
        });
        for (String m : new String[]{"getName", "getId", "getPrice", "getPicture"}) on("BasketLine." + m, Calls.MAP.get(("Product." + m).toLowerCase()));
        on("BasketLine.getQuantity", (r, o, a) -> o.d.optInt("quantity"));
        on("Basket.addProduct", (r, o, a) -> {
            JSONObject p = r.g.find("products", "id", num(a.get(0))), line = line(o.d, num(a.get(0)));
            String no = p == null ? "Ce produit n'existe pas." : refusal(r, p);
            if (no == null && p.has("layer") && (line != null || owned(r.bimbo(), p.optInt("id")) != null))
                no = "Tu as déjà " + p.optString("name") + ".";
            if (no != null) return new JSONObject().put("success", false).put("message", no);
            int q = a.size() > 1 ? Math.max(1, num(a.get(1))) : 1;
            if (line == null) arr(o.d, "lines").put(new JSONObject().put("id", p.optInt("id")).put("quantity", q));
            else line.put("quantity", line.optInt("quantity") + q);
            return new JSONObject().put("success", true).put("message", "");
        });
        on("Basket.removeProduct", (r, o, a) -> {
            JSONObject line = line(o.d, num(a.get(0)));
            if (line == null) return new JSONObject().put("success", false).put("message", "Ce produit n'est pas dans ton panier.");
            line.put("quantity", line.optInt("quantity") - 1);
            List<Object> lines = list(o.d.getJSONArray("lines"));
            if (line.optInt("quantity") <= 0) lines.remove(line);
            o.d.put("lines", new JSONArray(lines));
            return new JSONObject().put("success", true).put("message", "");
        });
        on("Basket.clear", (r, o, a) -> o.d.remove("lines") != null);
        // buyContent: false when the bimbo lacks BO or BA for it (the basket stays), else one [kind, text] per line
        // (no comma in the texts: the client splits on them) and the basket is emptied
        on("Basket.buyContent", (r, o, a) -> {
            JSONObject b = r.bimbo();
            if (o.d.optJSONArray("lines") == null || sum(r, o.d, "price") > b.optInt("bo") || sum(r, o.d, "ba") > b.optInt("ba")) return false;
            List<Object> said = new ArrayList<>();
            for (JSONObject l : GameServer.each(o.d.getJSONArray("lines"))) {
                JSONObject p = r.g.find("products", "id", l.optInt("id")), own = owned(b, p.optInt("id"));
                String no = refusal(r, p);
                if (no != null) {
                    said.add(new JSONArray().put("error").put(no));
                    continue;
                }
                int q = l.optInt("quantity");
                b.put("bo", b.optInt("bo") - q * price(r, p)).put("ba", b.optInt("ba") - q * p.optInt("ba"));
                if (own == null) arr(b, "owned").put(new JSONObject().put("buyId", nextBuyId(b)).put("productId", p.optInt("id")).put("quantity", q));
                else own.put("quantity", own.optInt("quantity") + q);
                said.add(new JSONArray().put("success").put(p.optString("name") + (q > 1 ? " x" + q : "") + (p.has("layer") ? " est dans ton dressing !" : " est dans tes affaires !")));
            }
            o.d.remove("lines");
            return said;
        });

        // ShopWindow.getDresses(shop, [tpi], page): the page-th outfit of the shop's window on a mannequin, false past the last
        on("ShopWindow.getDresses", (r, o, a) -> {
            List<JSONObject> windows = new ArrayList<>();
            for (JSONObject w : GameServer.each(r.g.data.getJSONArray("shopWindows"))) if (w.optInt("shop") == num(a.get(0))) windows.add(w);
            if (num(a.get(2)) >= windows.size()) return false;
            JSONArray layers = new JSONArray();
            int price = 0, level = 0;
            JSONObject at = r.bimbo().optJSONObject("layers");
            for (Object id : list(windows.get(num(a.get(2))).getJSONArray("products"))) {
                JSONObject p = r.g.find("products", "id", id), l = at == null ? null : at.optJSONObject(p.optString("layer"));
                price += price(r, p);
                level = Math.max(level, p.optInt("level"));
                layers.put(new JSONObject().put("picture", picture(r, p)).put("x", l == null ? 0 : l.optInt("x")).put("y", l == null ? 0 : l.optInt("y"))
                        .put("more", new JSONObject().put("product", new JSONObject().put("productId", p.optInt("id")))));
            }
            JSONObject dummy = new JSONObject().put("picture", r.img("mannequin")).put("more", new JSONObject().put("layers", layers));
            return new JSONObject().put("price", price).put("level", level).put("dummy", new JSONArray().put(dummy));
        });

        // the pet and the layers, as far as the shop reads them (no pet: null)
        on("Pet.getTagId", (r, o, a) -> o.d.length() == 0 ? null : o.d.opt("tagId"));
        on("Pet.getPetTypeId", (r, o, a) -> o.d.length() == 0 ? null : o.d.opt("typeId"));
        on("Pet.newPetsAreOnline", (r, o, a) -> r.g.data.getJSONObject("petLayer").optBoolean("newPets"));
        on("Layer.getPetWidth", (r, o, a) -> r.g.data.getJSONObject("petLayer").optInt("width"));
        on("Layer.getPetHeight", (r, o, a) -> r.g.data.getJSONObject("petLayer").optInt("height"));
        on("Bimbo.haveSiliconedBoobs", (r, o, a) -> o.d.optBoolean("siliconedBoobs"));
    }

    /** Bimbo.getLayers(layersToHide): her layers without those that the shop hides. */
    static JSONObject without(JSONObject layers, List<Object> a) throws Exception {
        if (layers == null || a.isEmpty() || !(a.get(0) instanceof JSONArray)) return layers;
        JSONObject l = new JSONObject(layers.toString());
        for (Object k : list((JSONArray) a.get(0))) l.remove(String.valueOf(k));
        return l;
    }

    static String picture(Req r, JSONObject p) {
        return p.optString("picture", r.img("product-" + p.optInt("id")));
    }

    /** The shop's products in a category: its id, "level" (her level), "unlocked" (by her bonus), "usable" (hers to use), null (all). */
    private static List<JSONObject> products(Req r, Obj shop, String category) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject p : GameServer.each(r.g.data.getJSONArray("products")))
            if (p.optInt("shop") == shop.d.optInt("id") && (category == null || category.equals(p.optString("category"))
                    || "level".equals(category) && p.optInt("level") == r.bimbo().optInt("level")
                    || "unlocked".equals(category) && p.has("bonus") && unlocked(r, p)
                    || "usable".equals(category) && p.has("type") && owned(r.bimbo(), p.optInt("id")) != null)) l.add(p);
        return l;
    }

    private static int price(Req r, JSONObject p) {
        return p.optInt("price") * (100 - r.g.data.optInt("salesPercent")) / 100;
    }

    /** Why the bimbo can't buy the product, or null when she can. */
    private static String refusal(Req r, JSONObject p) {
        if (p.has("bonus") && !unlocked(r, p)) return p.optString("name") + " : réservé au bonus " + r.g.find("shopBonuses", "id", p.optInt("bonus")).optString("title") + ".";
        return p.optInt("level") > r.bimbo().optInt("level") ? p.optString("name") + " : il faut être niveau " + p.optInt("level") + "." : null;
    }

    private static boolean unlocked(Req r, JSONObject p) {
        return list(r.bimbo().optJSONArray("activeBonuses")).contains(p.optInt("bonus"));
    }

    private static List<JSONObject> bonuses(Req r, String state) {
        List<JSONObject> l = new ArrayList<>();
        for (Object id : list(r.bimbo().optJSONArray(state))) l.add(r.g.find("shopBonuses", "id", id));
        return l;
    }

    private static int sum(Req r, JSONObject basket, String what) {
        int n = 0;
        for (JSONObject l : GameServer.each(basket.optJSONArray("lines"))) {
            JSONObject p = r.g.find("products", "id", l.optInt("id"));
            n += l.optInt("quantity") * (what.equals("price") ? price(r, p) : p.optInt(what));
        }
        return n;
    }

    private static JSONObject line(JSONObject basket, int id) {
        for (JSONObject l : GameServer.each(basket.optJSONArray("lines"))) if (l.optInt("id") == id) return l;
        return null;
    }

    static JSONObject owned(JSONObject bimbo, int productId) {
        for (JSONObject o : GameServer.each(bimbo.optJSONArray("owned"))) if (o.optInt("productId") == productId) return o;
        return null;
    }

    static JSONArray arr(JSONObject o, String key) throws Exception {
        if (o.optJSONArray(key) == null) o.put(key, new JSONArray());
        return o.getJSONArray(key);
    }

    static int nextBuyId(JSONObject bimbo) {
        int max = 0;
        for (JSONObject o : GameServer.each(bimbo.optJSONArray("owned"))) max = Math.max(max, o.optInt("buyId"));
        return max + 1;
    }
}
