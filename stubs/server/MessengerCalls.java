// Part of the stand-in game server (job "profiles", for the messaging job to extend): private messages,
// the top-level list "messages" of {id, fromBimboId, toBimboId, content, time, read}.
package server;

import static server.Calls.on;
import static server.Calls.str;

import org.json.JSONArray;
import org.json.JSONObject;

import server.GameServer.Obj;

final class MessengerCalls {

    private MessengerCalls() {
    }

    static void register() {
        // sendMessage(bimbo, pseudo, text): {success: text or "", error: [texts]}; counts one unread for her
        on("Messenger.sendMessage", (r, o, a) -> {
            JSONObject me = ((Obj) a.get(0)).d, to = r.g.find("bimbos", "name", str(a, 1));
            JSONObject block = to == null ? null : ContactCalls.contact(r, to.optInt("id"), me.optInt("id"));
            String text = str(a, 2);
            JSONArray errors = new JSONArray();
            if (to == null) errors.put("Aucune bimbo ne s'appelle " + str(a, 1) + ".");
            else if (to.optInt("id") == me.optInt("id")) errors.put("Tu ne peux pas t'écrire à toi-même.");
            else if (block != null && "blacklist".equals(block.optString("type"))) errors.put(to.optString("name") + " ne veut pas de tes messages.");
            if (text == null || text.trim().isEmpty()) errors.put("Ton message est vide.");
            if (errors.length() > 0) return new JSONObject().put("success", "").put("error", errors);
            r.g.data.getJSONArray("messages").put(new JSONObject().put("id", r.g.nextId("messages", "id")).put("fromBimboId", me.optInt("id"))
                    .put("toBimboId", to.optInt("id")).put("content", text.trim()).put("time", GameServer.now()).put("read", false));
            to.put("unreadMessages", to.optInt("unreadMessages") + 1);
            return new JSONObject().put("success", "Message envoyé à " + to.optString("name") + ".").put("error", errors);
        });
    }
}
