// Part of the stand-in game server, for the love life: the nightclub (Disco), the bimbo's
// boyfriend (Mari: one of data.json's "men", whose id is the bimbo's boyfriendId) and the day's actions
// with him (MariAction: data.json's "mariActions", each done once a day, kept in the bimbo's mariActionsDone).
package server;

import static server.Calls.bimboById;
import static server.Calls.on;
import static server.Calls.out;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import server.GameServer.Obj;
import server.GameServer.Req;

final class LoveCalls {

    private LoveCalls() {
    }

    static long today() {
        return GameServer.now() / 86400;
    }

    /** Men don't want a sick bimbo: the nightclub's entry and seducing are refused. */
    static boolean allowed(Req r, JSONObject b) {
        if (!b.optBoolean("sick")) return true;
        r.error = "disgust_men";
        return false;
    }

    /** Whether the bimbo (by id) already seduced or broke up today (one of them a day). */
    static boolean actedToday(Req r, Object bimboId, List<Object> a) {
        JSONObject b = bimboById(r, bimboId);
        boolean done = b == null || b.optLong("manActionDay", -1) == today();
        if (done) out(a, 2, "Tu as déjà vu un homme aujourd'hui, reviens demain.");
        return done;
    }

    static boolean taken(Req r, int manId) {
        return r.g.find("bimbos", "boyfriendId", manId) != null;
    }

    /** The next of the day's actions that the bimbo has not done today; null when none is left. */
    static JSONObject action(Req r, JSONObject b) {
        if (b == null || b.optInt("boyfriendId") <= 0) return null;
        for (JSONObject act : GameServer.each(r.g.data.optJSONArray("mariActions"))) {
            boolean done = false;
            for (JSONObject d : GameServer.each(b.optJSONArray("mariActionsDone")))
                done |= d.optInt("id") == act.optInt("id") && d.optLong("day") == today();
            if (!done) return act;
        }
        return null;
    }

    static void register() {
        // Disco: the nightclub's entry (the static error is the request's), one seduce or break-up a day
        on("Disco.accessIsAllow", (r, o, a) -> allowed(r, ((Obj) a.get(0)).d));
        on("Disco.getStaticError", (r, o, a) -> r.error);
        on("Disco.bimboHaveActionManToday", (r, o, a) -> actedToday(r, a.get(0), a));
        on("Disco.saveBimboActionMan", (r, o, a) -> {
            if (actedToday(r, a.get(0), a)) {
                out(a, 1, "Une seule rencontre par jour.");
                return false;
            }
            bimboById(r, a.get(0)).put("manActionDay", today());
            return true;
        });

        // Bimbo: seduce gives her the best free man of her level; false = she has one, 1 = level too low, 2 = failed
        on("Bimbo.seduce", (r, o, a) -> {
            if (o.d.optInt("boyfriendId") > 0) return false;
            JSONObject best = null;
            boolean any = false;
            for (JSONObject m : GameServer.each(r.g.data.getJSONArray("men"))) {
                if (m.optInt("level") > o.d.optInt("level")) continue;
                any = true;
                if (!taken(r, m.optInt("id")) && (best == null || m.optInt("level") > best.optInt("level"))) best = m;
            }
            if (!any) return 1;
            if (best == null || !allowed(r, o.d)) return 2;
            o.d.put("boyfriendId", best.optInt("id"));
            return true;
        });
        // divorce: refused when single or when he lives with her
        on("Bimbo.divorce", (r, o, a) -> {
            JSONObject m = r.g.find("men", "id", o.d.optInt("boyfriendId"));
            if (m == null || m.optBoolean("roommate")) return false;
            o.d.put("boyfriendId", 0);
            return true;
        });
        on("Bimbo.getBoyfriend", (r, o, a) -> new Obj("Mari", r.g.find("men", "id", o.d.optInt("boyfriendId"))));

        // Mari: the boyfriend, one of the men
        on("Mari.getName", (r, o, a) -> o.d.optString("name"));
        on("Mari.getJob", (r, o, a) -> o.d.optString("job"));
        on("Mari.getSalary", (r, o, a) -> o.d.optInt("salary"));
        on("Mari.getPopularity", (r, o, a) -> o.d.optInt("popularity"));
        on("Mari.isRoommate", (r, o, a) -> o.d.optBoolean("roommate"));

        // MariAction: the next action with him today; isOk = she can pay it; processValid pays it and gives its BA
        on("MariAction.bimboHaveAction", (r, o, a) -> action(r, ((Obj) a.get(0)).d) != null);
        on("MariAction.retrieve", (r, o, a) -> new Obj("MariAction", action(r, ((Obj) a.get(0)).d)));
        on("MariAction.getTxt", (r, o, a) -> o.d.length() == 0 ? new JSONObject() : new JSONObject()
                .put("string", o.d.optString("txt") + " : -" + o.d.optInt("price") + " BO, +" + o.d.optInt("ba") + " BA")
                .put("url", new JSONArray().put(r.img("mari-action-" + o.d.optInt("id")))));
        on("MariAction.isOk", (r, o, a) -> o.d.length() > 0 && r.bimbo().optInt("bo") >= o.d.optInt("price"));
        on("MariAction.processValid", (r, o, a) -> {
            JSONObject b = r.bimbo();
            if (o.d.length() == 0 || action(r, b) != o.d || b.optInt("bo") < o.d.optInt("price")) return false;
            b.put("bo", b.optInt("bo") - o.d.optInt("price")).put("ba", b.optInt("ba") + o.d.optInt("ba"));
            if (b.optJSONArray("mariActionsDone") == null) b.put("mariActionsDone", new JSONArray());
            b.getJSONArray("mariActionsDone").put(new JSONObject().put("id", o.d.optInt("id")).put("day", today()));
            return true;
        });
    }
}
