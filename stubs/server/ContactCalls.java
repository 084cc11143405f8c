// Part of the stand-in game server: a bimbo's contacts,
// the top-level list "contacts" of {bimboId, contactBimboId, type: "friend" | "blacklist"}.
package server;

import static server.Calls.bimboById;
import static server.Calls.on;
import static server.Calls.str;

import org.json.JSONArray;
import org.json.JSONObject;

import server.GameServer.Obj;
import server.GameServer.Req;

final class ContactCalls {

    private ContactCalls() {
    }

    static void register() {
        // getList(bimbo or its id[, type = "friend", ...]): the contacts of that type, with their bimbo's figures; false if none
        on("Contact.getList", (r, o, a) -> {
            JSONObject me = a.get(0) instanceof Obj ? ((Obj) a.get(0)).d : bimboById(r, a.get(0));
            String type = a.size() > 1 && str(a, 1) != null ? str(a, 1) : "friend";
            JSONArray l = new JSONArray();
            for (JSONObject c : GameServer.each(r.g.data.getJSONArray("contacts"))) {
                JSONObject b = bimboById(r, c.optInt("contactBimboId"));
                if (me == null || b == null || c.optInt("bimboId") != me.optInt("id") || !type.equals(c.optString("type"))) continue;
                l.put(new JSONObject().put("contactBimboId", b.optInt("id")).put("contactUserId", b.optInt("userId"))
                        .put("contactBimboName", b.optString("name")).put("contactBimboSex", "f").put("contactBimboAvatar", r.img("avatar-" + b.optInt("userId")))
                        .put("contactBimboLevel", b.optInt("level")).put("contactBimboBo", b.optInt("bo")).put("contactBimboBa", b.optInt("ba"))
                        .put("contactBimboPlayingDays", b.optInt("playingDays")));
            }
            return l.length() == 0 ? (Object) false : l;
        });
        // addContactName(bimboId, pseudo): adds her as a friend, or takes her off the blacklist
        on("Contact.addContactName", (r, o, a) -> {
            JSONObject me = bimboById(r, a.get(0)), other = r.g.find("bimbos", "name", str(a, 1));
            JSONArray errors = new JSONArray();
            String success = "";
            if (me == null || other == null) errors.put("Aucune bimbo ne s'appelle " + str(a, 1) + ".");
            else if (me == other) errors.put("Tu ne peux pas t'ajouter à tes contacts.");
            else {
                JSONObject c = contact(r, me.optInt("id"), other.optInt("id"));
                if (c != null && "friend".equals(c.optString("type"))) errors.put(other.optString("name") + " est déjà dans tes contacts.");
                else {
                    if (c == null) r.g.data.getJSONArray("contacts").put(c = new JSONObject().put("bimboId", me.optInt("id")).put("contactBimboId", other.optInt("id")));
                    c.put("type", "friend");
                    success = other.optString("name") + " a été ajoutée à tes contacts.";
                }
            }
            return new JSONObject().put("success", success).put("error", errors);
        });
        // blockContact(bimboId, contact's bimboId): puts her on the blacklist (her messages no longer arrive)
        on("Contact.blockContact", (r, o, a) -> {
            JSONObject me = bimboById(r, a.get(0)), other = bimboById(r, a.get(1));
            JSONObject c = me == null || other == null ? null : contact(r, me.optInt("id"), other.optInt("id"));
            if (other == null || me == null) return result("", "Cette bimbo n'existe pas.");
            if (me == other) return result("", "Tu ne peux pas te bloquer toi-même.");
            if (c != null && "blacklist".equals(c.optString("type"))) return result("", other.optString("name") + " est déjà dans ta liste noire.");
            if (c == null) r.g.data.getJSONArray("contacts").put(c = new JSONObject().put("bimboId", me.optInt("id")).put("contactBimboId", other.optInt("id")));
            c.put("type", "blacklist");
            return result(other.optString("name") + " a été ajoutée à ta liste noire.", null);
        });
        on("Contact.contactIsBlock", (r, o, a) -> {
            JSONObject c = contact(r, Calls.num(a.get(0)), Calls.num(a.get(1)));
            return c != null && "blacklist".equals(c.optString("type"));
        });
        // removeContact(bimboId, contact's bimboId): takes her off the contacts or the blacklist
        on("Contact.removeContact", (r, o, a) -> {
            JSONObject c = contact(r, Calls.num(a.get(0)), Calls.num(a.get(1))), other = bimboById(r, a.get(1));
            if (c == null) return result("", "Cette bimbo n'est pas dans tes listes.");
            JSONArray all = r.g.data.getJSONArray("contacts");
            for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i) == c) all.remove(i);
            return result(other.optString("name") + (c.optString("type").equals("friend") ? " a été retirée de tes contacts." : " a été retirée de ta liste noire."), null);
        });
    }

    private static JSONObject result(String success, String error) throws Exception {
        return new JSONObject().put("success", success).put("error", error == null ? new JSONArray() : new JSONArray().put(error));
    }

    /** The record of other in bimboId's contacts (friend or blacklist), or null. */
    static JSONObject contact(Req r, int bimboId, int other) {
        for (JSONObject c : GameServer.each(r.g.data.optJSONArray("contacts")))
            if (c.optInt("bimboId") == bimboId && c.optInt("contactBimboId") == other) return c;
        return null;
    }
}
