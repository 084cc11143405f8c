// Part of the stand-in game server: private messages, the top-level list
// "messages" of {id, fromBimboId, toBimboId, content, time, read[, deletedBy: [bimbo ids], reportedBy]}, newest
// first; a conversation is the messages between two bimbos, hidden for the one who deleted them.
package server;

import static server.Calls.bimboById;
import static server.Calls.num;
import static server.Calls.on;
import static server.Calls.str;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import server.GameServer.Obj;
import server.GameServer.Req;

final class MessengerCalls {

    private MessengerCalls() {
    }

    static void register() {
        // sendMessage(bimbo, pseudo, text): {success: text} or {error: [texts]}
        on("Messenger.sendMessage", (r, o, a) -> {
            JSONArray errors = send(r, ((Obj) a.get(0)).d, str(a, 1), str(a, 2));
            return errors.length() > 0 ? new JSONObject().put("error", errors)
                    : new JSONObject().put("success", "Message envoyé à " + r.g.find("bimbos", "name", str(a, 1)).optString("name") + ".");
        });
        on("Messager.sendMessage", (r, o, a) -> {
            JSONArray errors = send(r, ((Obj) a.get(0)).d, str(a, 1), str(a, 2));
            return new JSONObject().put("succes", errors.length() > 0 ? 0 : 1).put("donnees", errors.length() > 0 ? errors.getString(0) : "");
        });
        // getTalkList(bimbo, start, limit): her conversations, latest first; false past the last one
        on("Messenger.getTalkList", (r, o, a) -> {
            int me = ((Obj) a.get(0)).d.optInt("id");
            Map<Integer, List<JSONObject>> talks = new LinkedHashMap<>();
            for (JSONObject m : mine(r, me)) talks.computeIfAbsent(other(m, me), k -> new ArrayList<>()).add(m);
            JSONArray l = new JSONArray();
            int i = 0;
            for (Map.Entry<Integer, List<JSONObject>> t : talks.entrySet()) {
                JSONObject last = t.getValue().get(0), b = bimboById(r, t.getKey());
                if (i++ < num(a.get(1)) || l.length() >= num(a.get(2))) continue;
                boolean read = true;
                for (JSONObject m : t.getValue()) read &= m.optInt("toBimboId") != me || m.optBoolean("read");
                String text = last.optString("content");
                l.put(new JSONObject().put("id", last.optInt("id")).put("correspondentBimboId", t.getKey())
                        .put("correspondentBimboName", b.optString("name")).put("correspondentBimboAvatar", r.img("avatar-" + b.optInt("userId")))
                        .put("extractContent", text.length() > 40 ? text.substring(0, 40) + "…" : text).put("sendTime", time(last)).put("haveRead", read));
            }
            return l.length() == 0 ? (Object) false : l;
        });
        on("User.getAvatarURL", (r, o, a) -> r.img("avatar-" + num(a.get(0))));
        // getTalk(bimbo, correspondent's id, ...): the conversation, oldest first; false when there is none
        on("Messenger.getTalk", (r, o, a) -> {
            JSONObject me = ((Obj) a.get(0)).d, b = bimboById(r, a.get(1));
            List<Object> l = new ArrayList<>();
            for (JSONObject m : mine(r, me.optInt("id")))
                if (b != null && other(m, me.optInt("id")) == b.optInt("id"))
                    l.add(0, new JSONObject().put("id", m.optInt("id")).put("isCurrent", m.optInt("fromBimboId") == me.optInt("id"))
                            .put("content", m.optString("content")).put("sendTime", time(m)));
            return l.isEmpty() ? (Object) false : new JSONObject().put("class", "bimbo").put("currentBimboName", me.optString("name"))
                    .put("correspondentBimboName", b.optString("name")).put("list", new JSONArray(l));
        });
        on("Messenger.markAsRead", (r, o, a) -> {
            JSONObject me = ((Obj) a.get(0)).d;
            for (JSONObject m : mine(r, me.optInt("id")))
                if (m.optInt("toBimboId") == me.optInt("id") && m.optInt("fromBimboId") == num(a.get(1))) m.put("read", true);
            return unread(r, me);
        });
        // reportMessage(bimboId, [ids]) / deleteMessage(bimboId, [ids]): messages she received / of her conversations
        on("Messenger.reportMessage", (r, o, a) -> {
            List<JSONObject> l = listed(r, num(a.get(0)), a.get(1));
            for (JSONObject m : l) if (m.optInt("toBimboId") != num(a.get(0))) return error("Tu ne peux signaler que les messages que tu as reçus.");
            for (JSONObject m : l) m.put("reportedBy", num(a.get(0)));
            return l.isEmpty() ? error("Ce message n'existe plus.") : new JSONObject().put("success", "Le message a été signalé, merci.");
        });
        on("Messenger.deleteMessage", (r, o, a) -> {
            List<JSONObject> l = listed(r, num(a.get(0)), a.get(1));
            for (JSONObject m : l) hide(m, num(a.get(0)));
            unread(r, bimboById(r, a.get(0)));
            return l.isEmpty() ? error("Ce message n'existe plus.") : new JSONObject().put("success", l.size() > 1 ? "Messages supprimés." : "Message supprimé.");
        });
        // Messager.deleteMessage(bimboId, "id,id,"): deletes, for her, the conversation of each message
        on("Messager.deleteMessage", (r, o, a) -> {
            int me = num(a.get(0));
            List<JSONObject> l = listed(r, me, new JSONArray(str(a, 1).split(",")));
            for (JSONObject m : l)
                for (JSONObject n : mine(r, me)) if (other(n, me) == other(m, me)) hide(n, me);
            unread(r, bimboById(r, me));
            return new JSONObject().put("succes", l.isEmpty() ? 0 : 1);
        });
    }

    /** Sends her text to the bimbo of that pseudo; the refusals, none when it is sent. */
    private static JSONArray send(Req r, JSONObject me, String pseudo, String text) throws Exception {
        JSONObject to = r.g.find("bimbos", "name", pseudo);
        JSONObject block = to == null ? null : ContactCalls.contact(r, to.optInt("id"), me.optInt("id"));
        JSONArray errors = new JSONArray();
        if (to == null) errors.put("Aucune bimbo ne s'appelle " + pseudo + ".");
        else if (to.optInt("id") == me.optInt("id")) errors.put("Tu ne peux pas t'écrire à toi-même.");
        else if (block != null && "blacklist".equals(block.optString("type"))) errors.put(to.optString("name") + " ne veut pas de tes messages.");
        if (text == null || text.trim().isEmpty()) errors.put("Ton message est vide.");
        if (errors.length() > 0) return errors;
        JSONArray all = new JSONArray().put(new JSONObject().put("id", r.g.nextId("messages", "id")).put("fromBimboId", me.optInt("id"))
                .put("toBimboId", to.optInt("id")).put("content", text.trim()).put("time", GameServer.now()).put("read", false));
        for (Object m : Calls.list(r.g.data.getJSONArray("messages"))) all.put(m);
        r.g.data.put("messages", all);
        unread(r, to);
        return errors;
    }

    /** The bimbo's unread messages, counted from the list (and kept on her as unreadMessages). */
    static int unread(Req r, JSONObject b) throws Exception {
        if (b == null) return 0;
        int n = 0;
        for (JSONObject m : mine(r, b.optInt("id"))) if (m.optInt("toBimboId") == b.optInt("id") && !m.optBoolean("read")) n++;
        b.put("unreadMessages", n);
        return n;
    }

    /** The messages that she sent or received and didn't delete, newest first. */
    private static List<JSONObject> mine(Req r, int me) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject m : GameServer.each(r.g.data.optJSONArray("messages")))
            if ((m.optInt("fromBimboId") == me || m.optInt("toBimboId") == me) && !Calls.list(m.optJSONArray("deletedBy")).contains(me)) l.add(m);
        return l;
    }

    /** Her messages among those ids (a list of ids). */
    private static List<JSONObject> listed(Req r, int me, Object ids) {
        List<Object> wanted = new ArrayList<>();
        for (Object id : Calls.list(ids instanceof JSONArray ? (JSONArray) ids : new JSONArray())) wanted.add(num(id));
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject m : mine(r, me)) if (wanted.contains(m.optInt("id"))) l.add(m);
        return l;
    }

    private static int other(JSONObject m, int me) {
        return m.optInt("fromBimboId") == me ? m.optInt("toBimboId") : m.optInt("fromBimboId");
    }

    private static void hide(JSONObject m, int me) throws Exception {
        if (m.optJSONArray("deletedBy") == null) m.put("deletedBy", new JSONArray());
        m.getJSONArray("deletedBy").put(me);
    }

    private static String time(JSONObject m) {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(m.optLong("time") * 1000));
    }

    private static JSONObject error(String text) throws Exception {
        return new JSONObject().put("error", new JSONArray().put(text));
    }
}
