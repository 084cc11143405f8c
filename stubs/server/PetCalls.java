// Part of the stand-in game server (the real one can't be had), for the pet: adopting one of data.json's
// "petTypes" (Pet), the bimbo's pets (her current "pet" {id, name, typeId, tagId, ba, hunger, hygiene, moral}, the
// others in "otherPets"), her pet slots ("petSlots" unlocked of her, 1 when absent; data.json's "petSlots": the BO
// to have bought at the bank, "bankBought", to unlock each further slot) and the pet's gauges (0-100, absent = 100).
package server;

import static server.Calls.bimboById;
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

final class PetCalls {

    static final String MODULE_SLOT = "pet-slot";

    private PetCalls() {
    }

    /** Her pets, the current one among them, by id. */
    private static List<JSONObject> pets(JSONObject b) {
        List<JSONObject> l = GameServer.each(b.optJSONArray("otherPets"));
        if (b.optJSONObject("pet") != null) l.add(b.optJSONObject("pet"));
        l.sort((x, y) -> x.optInt("id") - y.optInt("id"));
        return l;
    }

    private static int slots(JSONObject b) {
        return b.optInt("petSlots", 1);
    }

    /** The BO to have bought at the bank for her next slot, -1 when no slot is left to unlock. */
    private static int nextSum(Req r, JSONObject b) throws Exception {
        JSONArray sums = r.g.data.getJSONObject("petSlots").getJSONArray("bankSums");
        return slots(b) < sums.length() ? sums.optInt(slots(b)) : -1;
    }

    private static boolean canUnlock(Req r, JSONObject b, Object module) throws Exception {
        return MODULE_SLOT.equals(module) && nextSum(r, b) >= 0 && b.optInt("bankBought") >= nextSum(r, b);
    }

    private static int gauge(JSONObject pet, String stat) {
        return pet.optInt(stat, 100);
    }

    static void register() {
        // Bimbo: her pets and whether a slot is free for one more (out: how many she may have)
        on("Bimbo.getPets", (r, o, a) -> {
            List<Object> l = new ArrayList<>();
            for (JSONObject p : pets(o.d)) l.add(new Obj("Pet", p));
            return l;
        });
        on("Bimbo.canHaveNewPet", (r, o, a) -> {
            if (a.size() > 0) out(a, 0, slots(o.d));
            return o.d.length() > 0 && pets(o.d).size() < slots(o.d);
        });

        // Pet: a pet type of the shop or a pet of hers (getTagId, getPetTypeId: ShopCalls)
        on("Pet.getPetList", (r, o, a) -> {
            List<Object> l = new ArrayList<>();
            for (JSONObject t : GameServer.each(r.g.data.getJSONArray("petTypes"))) l.add(new Obj("Pet", t));
            return l;
        });
        on("Pet.getId", (r, o, a) -> o.d.optInt("id"));
        on("Pet.getName", (r, o, a) -> o.d.optString("name"));
        on("Pet.getPrice", (r, o, a) -> o.d.optInt("price"));
        on("Pet.getBA", (r, o, a) -> o.d.optInt("ba"));
        on("Pet.getHunger", (r, o, a) -> gauge(o.d, "hunger"));
        on("Pet.getHygiene", (r, o, a) -> gauge(o.d, "hygiene"));
        on("Pet.getMoral", (r, o, a) -> gauge(o.d, "moral"));
        // isOK([out items, out msg]): false with what is wrong when a gauge is under 30
        on("Pet.isOK", (r, o, a) -> {
            List<String> items = new ArrayList<>(), said = new ArrayList<>();
            String[][] checks = {{"hunger", "il a faim"}, {"hygiene", "il est sale"}, {"moral", "il s'ennuie"}};
            for (String[] c : checks) if (gauge(o.d, c[0]) < 30) {
                items.add(c[0]);
                said.add(c[1]);
            }
            if (a.size() > 1) {
                out(a, 0, items);
                out(a, 1, said.isEmpty() ? "" : "Ton animal ne va pas bien : " + String.join(", ", said) + ".");
            }
            return items.isEmpty();
        });
        // register(bimbo, typeId, name, out info): she pays the type's price, gets its BA, and the new pet is her current one
        on("Pet.register", (r, o, a) -> {
            JSONObject b = ((Obj) a.get(0)).d, type = r.g.find("petTypes", "typeId", num(a.get(1)));
            String name = str(a, 2) == null ? "" : str(a, 2).trim();
            String refused = name.isEmpty() ? "Donne un nom à ton animal."
                    : type == null ? "Cet animal n'est pas à adopter."
                    : pets(b).size() >= slots(b) ? "Tu n'as plus de place pour un nouvel animal."
                    : b.optInt("bo") < type.optInt("price") ? "Il te faut " + type.optInt("price") + " BO pour adopter ce " + type.optString("name") + "." : null;
            out(a, 3, refused);
            if (refused != null) return false;
            int id = 0;
            for (JSONObject other : GameServer.each(r.g.data.getJSONArray("bimbos"))) for (JSONObject p : pets(other)) id = Math.max(id, p.optInt("id"));
            b.put("bo", b.optInt("bo") - type.optInt("price")).put("ba", b.optInt("ba") + type.optInt("ba"));
            if (b.optJSONObject("pet") != null) b.append("otherPets", b.getJSONObject("pet"));
            // a new pet's gauges and layers (data.json's newPet): the body picture of its type, an empty collar and coat
            JSONObject pet = new JSONObject(r.g.data.getJSONObject("newPet").toString());
            pet.getJSONObject("layers").getJSONObject("body").put("picture", "/game/layer/pet-" + type.optInt("typeId") + ".png");
            b.put("pet", pet.put("id", id + 1).put("name", name).put("typeId", type.optInt("typeId"))
                    .put("tagId", type.optInt("tagId")).put("ba", type.optInt("ba")));
            return true;
        });
        // setPetForBimboId(petId, bimboId): one of her pets becomes the current one
        on("Pet.setPetForBimboId", (r, o, a) -> {
            JSONObject b = bimboById(r, a.get(1));
            JSONArray others = b == null ? null : b.optJSONArray("otherPets");
            for (int i = 0; others != null && i < others.length(); i++) if (others.getJSONObject(i).optInt("id") == num(a.get(0))) {
                JSONObject chosen = (JSONObject) others.remove(i);
                if (b.optJSONObject("pet") != null) others.put(b.getJSONObject("pet"));
                b.put("pet", chosen);
                return true;
            }
            return b != null && b.optJSONObject("pet") != null && b.getJSONObject("pet").optInt("id") == num(a.get(0));
        });
        // the slots "1".."n": a pet of hers, free ("pet-choice"), to unlock ("pet-lock"), none ("pet-disable")
        on("Pet.getStatusSlotsForBimbo", (r, o, a) -> {
            JSONObject b = ((Obj) a.get(0)).d, status = new JSONObject(), s = r.g.data.getJSONObject("petSlots");
            int pets = pets(b).size(), locks = s.getJSONArray("bankSums").length();
            for (int i = 1; i <= s.getInt("count"); i++)
                status.put(String.valueOf(i), i <= pets ? "pet" : i <= slots(b) ? "pet-choice" : i <= locks ? "pet-lock" : "pet-disable");
            return status;
        });

        // UnlockModule(bimbo, module): her next pet slot, once she has bought its sum of BO at the bank
        on("UnlockModule.bimboHaveConditionsForModule", (r, o, a) -> {
            JSONObject b = ((Obj) a.get(0)).d;
            out(a, 2, new JSONObject().put("nextUnlockSum", String.valueOf(Math.max(0, nextSum(r, b))))
                    .put("balanceSum", String.valueOf(b.optInt("bankBought"))));
            return canUnlock(r, b, a.get(1));
        });
        on("UnlockModule.unlockModuleForBimbo", (r, o, a) -> {
            JSONObject b = ((Obj) a.get(0)).d;
            if (!canUnlock(r, b, a.get(1))) return false;
            b.put("petSlots", slots(b) + 1);
            return true;
        });
        on("UnlockModule.saveLockedModuleClickForBimbo", (r, o, a) -> {
            JSONObject b = ((Obj) a.get(0)).d, clicks = b.optJSONObject("lockedModuleClicks");
            if (clicks == null) b.put("lockedModuleClicks", clicks = new JSONObject());
            clicks.put(str(a, 1), clicks.optInt(str(a, 1)) + 1);
            return true;
        });

        // the current pet's three gauges as the pet's health screen shows them
        on("ViewController.getPetPictos", (r, o, a) -> {
            JSONObject pet = r.bimbo().optJSONObject("pet"), p = new JSONObject();
            String[][] rows = {{"hunger", "Nourrir", "Faim"}, {"moral", "Jouer", "Moral"}, {"hygiene", "Laver", "Hygiène"}};
            for (String[] row : rows) {
                int v = pet == null ? 0 : gauge(pet, row[0]);
                p.put("pet-" + row[0], new JSONObject().put("pct", v).put("actionText", row[1]).put("pictoText", row[2])
                        .put("valueText", v + "/100").put("value", v));
            }
            return p;
        });
    }
}
