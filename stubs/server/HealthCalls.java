// Part of the stand-in game server (the real one can't be had), for health and the hospital: the bimbo's
// gauges ("hunger", "hygiene", "moral": 0-100, absent = 100; "weight"; "sick"), the use of owned consumables
// (ProductUse, Product.getProductsOf: a product's "effects" {stat: +n or a value} go to the bimbo, or to her pet
// when the product's character is "pet"), the services of data.json's "services" (by "type": "clinique", ...)
// and the clinic (Clinic: an operation sets the service's "sets" flag on her; the psy, a service with "moral", raises it once a day).
package server;

import static server.Calls.bimboById;
import static server.Calls.num;
import static server.Calls.on;
import static server.Calls.out;
import static server.Calls.str;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import server.GameServer.Obj;
import server.GameServer.Req;

final class HealthCalls {

    /** The products that the eat popup lists (the wash popup asks for a type). */
    private static final List<String> EATEN = Arrays.asList("food", "medicine");

    private HealthCalls() {
    }

    static int gauge(JSONObject b, String stat) {
        return b.optInt(stat, 100);
    }

    private static String label(String stat) {
        switch (stat) {
            case "hunger": return "Faim";
            case "hygiene": return "Hygiène";
            case "moral": return "Moral";
            case "weight": return "Poids";
            default: return "Guérison";
        }
    }

    /** A product's effects as a player reads them, e.g. "+30 Hygiène". */
    static String effect(JSONObject p) {
        List<String> l = new ArrayList<>();
        JSONObject e = p.optJSONObject("effects");
        for (String k : e == null ? new ArrayList<String>() : e.keySet())
            l.add(e.opt(k) instanceof Number ? String.format("%+d %s", e.optInt(k), label(k)) : label(k));
        return String.join(", ", l);
    }

    /** The bimbo's (or her pet's) owned products, with their quantity, whose type passes; false when none. */
    private static Object owned(Req r, Object bimboId, boolean pet, List<String> types) throws Exception {
        List<Object> l = new ArrayList<>();
        JSONObject b = bimboById(r, bimboId);
        for (JSONObject own : GameServer.each(b == null ? null : b.optJSONArray("owned"))) {
            JSONObject p = r.g.find("products", "id", own.optInt("productId"));
            if (p != null && own.optInt("quantity") > 0 && types.contains(p.optString("type"))
                    && p.optString("character").equals(pet ? "pet" : "bimbo"))
                l.add(new Obj("Product", new JSONObject(p.toString()).put("quantity", own.optInt("quantity"))));
        }
        return l.isEmpty() ? false : l;
    }

    private static JSONObject message(boolean ok, String text) throws Exception {
        return new JSONObject().put("type", ok ? "success_message" : "error_message").put("message", text);
    }

    static boolean available(JSONObject b, JSONObject s) {
        if ("beaute".equals(s.optString("type"))) return !b.optBoolean("sick");
        if (s.has("sets")) return !b.optBoolean(s.optString("sets")) && gauge(b, "moral") >= s.optInt("minMoral");
        return !s.has("moral") || b.optLong("psyDay", -1) != GameServer.now() / 86400;
    }

    static void register() {
        // Bimbo: her state as the health screen reads it (getBo is Bimbo.getBO: handlers are keyed without case)
        on("Bimbo.getMoral", (r, o, a) -> gauge(o.d, "moral"));
        on("Bimbo.getHygiene", (r, o, a) -> gauge(o.d, "hygiene"));
        on("Bimbo.haveHousing", (r, o, a) -> o.d.optInt("housingId") != 0);
        // isOK(out items, out msg): false with what is wrong when a gauge is under 30 or she is sick
        on("Bimbo.isOK", (r, o, a) -> {
            List<String> items = new ArrayList<>(), said = new ArrayList<>();
            String[][] checks = {{"hunger", "elle a faim"}, {"hygiene", "elle est sale"}, {"moral", "elle déprime"}};
            for (String[] c : checks) if (gauge(o.d, c[0]) < 30) {
                items.add(c[0]);
                said.add(c[1]);
            }
            if (o.d.optBoolean("sick")) {
                items.add("sick");
                said.add("elle est malade");
            }
            out(a, 0, items);
            out(a, 1, said.isEmpty() ? "" : "Ta bimbo ne va pas bien : " + String.join(", ", said) + ".");
            return items.isEmpty();
        });
        // the four gauges of the health screen; weight: 100 % at the sport's lowest weight, 5 % less a kilo above
        on("ViewController.getBimboPictos", (r, o, a) -> {
            JSONObject b = r.bimbo(), p = new JSONObject();
            String[][] rows = {{"hunger", "Manger"}, {"moral", "Voir le psy"}, {"hygiene", "Se laver"}};
            for (String[] row : rows)
                p.put(row[0], new JSONObject().put("pct", gauge(b, row[0])).put("actionText", row[1]).put("pictoText", label(row[0]))
                        .put("valueText", gauge(b, row[0]) + "/100").put("value", gauge(b, row[0])));
            double w = b.optDouble("weight", 0), min = r.g.find("trainings", "type", "sport").optDouble("min");
            String kg = String.valueOf(EntrainementCalls.number(w));
            return p.put("weight", new JSONObject().put("pct", (int) Math.max(0, Math.min(100, 100 - 5 * (w - min))))
                    .put("actionText", "Faire du sport").put("pictoText", label("weight")).put("valueText", kg + " kg").put("value", kg));
        });

        // Product: the consumables that she owns (getProductsOf(bimboId[, pet]): what is eaten)
        on("Product.getProductsOf", (r, o, a) -> owned(r, a.get(0), a.size() > 1 && a.get(1) instanceof Obj && ((Obj) a.get(1)).d.length() > 0, EATEN));
        on("Product.getQuantity", (r, o, a) -> a.size() > 1 && a.get(1) instanceof Obj // getQuantity(true, bimbo): how many she owns
                ? SceneryCalls.quantity(((Obj) a.get(1)).d, o.d.optInt("id")) : o.d.optInt("quantity"));
        on("Product.getHelper", (r, o, a) -> o.d.optString("help"));
        on("Product.getEffect", (r, o, a) -> effect(o.d));

        // ProductUse: retrieve(productId, bimbo, ...) her owned product ("product_not_your" when she has none of it)
        on("ProductUse.getProductListForTypeAndBimbo", (r, o, a) -> owned(r, a.get(1), a.size() > 2 && Boolean.TRUE.equals(a.get(2)), Arrays.asList(str(a, 0))));
        on("ProductUse.retrieve", (r, o, a) -> {
            JSONObject b = ((Obj) a.get(1)).d, p = r.g.find("products", "id", num(a.get(0))), own = ShopCalls.owned(b, num(a.get(0)));
            if (p == null || own == null || own.optInt("quantity") < 1) return new Obj("ProductUse", new JSONObject(), "product_not_your");
            return new Obj("ProductUse", new JSONObject(p.toString()).put("buyId", own.optInt("buyId")).put("bimboId", b.optInt("id")));
        });
        // utilize(): uses one of them up and applies its effects (gauges kept within 0-100); refused when they change nothing
        on("ProductUse.utilize", (r, o, a) -> {
            if (o.d.length() == 0) return null;
            if (SceneryCalls.isDeco(o.d)) return SceneryCalls.use(r, o, a); // an object of her home is not used up
            JSONObject b = bimboById(r, o.d.optInt("bimboId")), own = ShopCalls.owned(b, o.d.optInt("id"));
            JSONObject target = o.d.optString("character").equals("pet") ? b.optJSONObject("pet") : b, e = o.d.optJSONObject("effects");
            if (own == null || own.optInt("quantity") < 1) return message(false, "Tu n'as plus de " + o.d.optString("name") + ".");
            if (target == null || e == null) return message(false, o.d.optString("name") + " ne s'utilise pas ici.");
            JSONObject after = new JSONObject();
            boolean changes = false;
            for (String k : e.keySet()) {
                boolean n = e.opt(k) instanceof Number;
                after.put(k, n ? (Object) Math.max(0, Math.min(100, gauge(target, k) + e.optInt(k))) : e.opt(k));
                changes |= !after.opt(k).equals(n ? (Object) gauge(target, k) : (Object) target.optBoolean(k));
            }
            if (!changes) return message(false, o.d.optString("name") + (target == b ? " : ta bimbo" : " : ton animal") + " n'en a pas besoin.");
            for (String k : e.keySet()) target.put(k, after.opt(k));
            own.put("quantity", own.optInt("quantity") - 1);
            return message(true, "Tu as utilisé " + o.d.optString("name") + " : " + effect(o.d) + ".");
        });

        // Services: data.json's "services" by type or id; each service's getters (a list of them answers per item)
        on("Services.getByType", (r, o, a) -> {
            List<Object> l = new ArrayList<>();
            for (JSONObject s : GameServer.each(r.g.data.getJSONArray("services"))) if (s.optString("type").equals(str(a, 0))) l.add(new Obj("Services", s));
            return l;
        });
        on("Services.getById", (r, o, a) -> new Obj("Services", r.g.find("services", "id", num(a.get(0)))));
        on("Services.getId", (r, o, a) -> o.d.optInt("id"));
        on("Services.getName", (r, o, a) -> o.d.optString("name"));
        on("Services.getType", (r, o, a) -> o.d.optString("type"));
        on("Services.getDescription", (r, o, a) -> o.d.optString("description"));
        on("Services.getInformation", (r, o, a) -> o.d.optString("information"));
        on("Services.getPictureURL", (r, o, a) -> o.d.optString("picture", r.img("service-" + o.d.optInt("id"))));
        on("Services.getBA", (r, o, a) -> o.d.optInt("ba"));
        on("Services.getPrice", (r, o, a) -> o.d.optInt("price"));
        on("Services.getSecondaryPrice", (r, o, a) -> o.d.optInt("secondaryPrice"));
        on("Services.getThirdPrice", (r, o, a) -> o.d.optInt("thirdPrice"));
        on("Services.getFourthPrice", (r, o, a) -> o.d.optInt("fourthPrice"));
        // haveBonus(bimbo, out bonus): the service's "bonus" {type-title, module-message, type-level}, if it has one
        on("Services.haveBonus", (r, o, a) -> {
            out(a, 1, new Obj("Bonus", o.d.optJSONObject("bonus")));
            return o.d.has("bonus");
        });
        on("Services.isAvailableForBimbo", (r, o, a) -> available(((Obj) a.get(0)).d, o.d));

        // Clinic(bimbo, service id): valid() pays the service and gives its BA and its change;
        // "error_not_available" (done already, moral too low, psy seen today) or "error_no_money"
        on("Clinic.new", (r, o, a) -> new Obj("Clinic", new JSONObject().put("bimboId", ((Obj) a.get(0)).d.optInt("id")).put("service", num(a.get(1)))));
        on("Clinic.valid", (r, o, a) -> {
            JSONObject b = bimboById(r, o.d.optInt("bimboId")), s = r.g.find("services", "id", o.d.optInt("service"));
            if (b == null || s == null || !"clinique".equals(s.optString("type")) || !available(b, s)) return "error_not_available";
            if (b.optInt("bo") < s.optInt("price")) return "error_no_money";
            b.put("bo", b.optInt("bo") - s.optInt("price")).put("ba", b.optInt("ba") + s.optInt("ba"));
            if (s.has("sets")) b.put(s.getString("sets"), true);
            else b.put("moral", Math.min(100, gauge(b, "moral") + s.optInt("moral"))).put("psyDay", GameServer.now() / 86400);
            return true;
        });
    }
}
