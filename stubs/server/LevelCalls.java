// Part of the stand-in game server (the real one can't be had): missions and level-up. A mission is a record of
// data.json's "missions" {level, destId (0 = the bimbo's own levels, else the trip's levels at that destination), kind (what
// it counts in the bimbo's state, see count), target, txt}; its counter is computed from her state when asked. The gains of
// passing a level are a record of "levelGains" {level, destId, bo, ba, [pictures] (image names, a trip's souvenirs)}.
// During a trip (the bimbo's "trip" {destId, level}) the trip's own level goes up.
package server;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import server.GameServer.Obj;
import server.GameServer.Req;

final class LevelCalls {

    private LevelCalls() {
    }

    /** The level that the missions of destId are for: the trip's at its destination, else the bimbo's own. */
    private static int level(JSONObject b, int destId) {
        JSONObject trip = b.optJSONObject("trip");
        return destId == 0 ? b.optInt("level") : trip != null && trip.optInt("destId") == destId ? trip.optInt("level") : -1;
    }

    private static List<JSONObject> missions(Req r, JSONObject b, int destId) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject m : GameServer.each(r.g.data.optJSONArray("missions")))
            if (m.optInt("destId") == destId && m.optInt("level") == level(b, destId)) l.add(m);
        return l;
    }

    private static JSONObject gain(Req r, int level, int destId) {
        for (JSONObject g : GameServer.each(r.g.data.optJSONArray("levelGains")))
            if (g.optInt("destId") == destId && g.optInt("level") == level) return g;
        return new JSONObject();
    }

    /** What a mission of this kind counts in the bimbo's state now. */
    private static int count(Req r, JSONObject b, String kind) throws Exception {
        int n = 0, id = b.optInt("id");
        switch (kind) {
            case "clothes": // clothes owned (products worn on a layer)
                for (JSONObject own : GameServer.each(b.optJSONArray("owned"))) {
                    JSONObject p = r.g.find("products", "id", own.optInt("productId"));
                    if (p != null && p.has("layer")) n += own.optInt("quantity", 1);
                }
                return n;
            case "games": // games played today
                JSONObject plays = b.optJSONObject("gamePlays");
                for (Iterator<String> k = plays == null ? new ArrayList<String>().iterator() : plays.keys(); k.hasNext(); ) {
                    JSONObject p = plays.getJSONObject(k.next());
                    if (p.optLong("day") == GameServer.now() / 86400) n += p.optInt("plays");
                }
                return n;
            case "challenges": // challenges launched or received
                for (JSONObject c : GameServer.each(r.g.data.optJSONArray("challenges")))
                    if (c.optInt("bimboId") == id || c.optInt("opponentBimboId") == id) n++;
                return n;
            case "votes": // notes given at the parades
                for (JSONObject v : GameServer.each(r.g.data.optJSONArray("votes"))) if (v.optInt("voterId") == id) n++;
                return n;
            case "dresses": // outfits saved
                return b.optJSONArray("dresses") == null ? 0 : b.optJSONArray("dresses").length();
            case "job":
                return b.optInt("jobId") > 0 ? 1 : 0;
            case "home":
                return b.optInt("housingId") != 0 ? 1 : 0;
            case "boyfriend":
                return b.optInt("boyfriendId") != 0 ? 1 : 0;
            case "placed": // objects placed in her rooms (characters left out)
                for (JSONObject p : GameServer.each(b.optJSONArray("placed"))) if (p.optInt("productId") != 0) n++;
                return n;
            case "hygiene": // a gauge, full when unset
                return HealthCalls.gauge(b, kind);
            default: // a figure of hers: bo, ba, iq
                return (int) b.optDouble(kind, 0);
        }
    }

    /** What the mission counts now, up to its target. */
    private static int counter(Req r, JSONObject b, JSONObject m) throws Exception {
        return Math.min(count(r, b, m.optString("kind")), m.optInt("target"));
    }

    static void register() {
        // getMissionsForBimbo(bimbo, destId): null when her level has no missions
        Calls.on("Level.getMissionsForBimbo", (r, o, a) -> {
            JSONObject b = ((Obj) a.get(0)).d;
            List<Object> l = new ArrayList<>();
            for (JSONObject m : missions(r, b, Calls.num(a.get(1))))
                l.add(new Obj("Mission", new JSONObject(m.toString()).put("bimboId", b.optInt("id"))));
            return l.isEmpty() ? null : l;
        });
        Calls.on("Mission.getThumbnail", (r, o, a) -> r.img("mission-" + o.d.optString("kind")));
        Calls.on("Mission.getTxt", (r, o, a) -> o.d.optString("txt"));
        Calls.on("Mission.isOk", (r, o, a) -> counter(r, Calls.bimboById(r, o.d.optInt("bimboId")), o.d) == o.d.optInt("target"));
        Calls.on("Mission.getCounter", (r, o, a) -> counter(r, Calls.bimboById(r, o.d.optInt("bimboId")), o.d) + "/" + o.d.optInt("target"));

        // process(bimbo, destId[, bimboVoyage]): 0 no missions at this level, 1 a mission left, else up a level with the gains
        Calls.on("Level.process", (r, o, a) -> {
            JSONObject b = ((Obj) a.get(0)).d;
            int destId = Calls.num(a.get(1)), level = level(b, destId);
            List<JSONObject> l = missions(r, b, destId);
            if (l.isEmpty()) return 0;
            for (JSONObject m : l) if (counter(r, b, m) < m.optInt("target")) return 1;
            JSONObject g = gain(r, level, destId);
            (destId == 0 ? b : b.getJSONObject("trip")).put("level", level + 1);
            b.put("bo", b.optInt("bo") + g.optInt("bo")).put("ba", b.optInt("ba") + g.optInt("ba"));
            return new JSONObject().put("txt", new JSONArray().put("Bravo ! Tu passes au niveau " + (level + 1)
                    + (destId == 0 ? "" : " de ton voyage") + " et tu gagnes " + g.optInt("bo") + " BO et " + g.optInt("ba") + " BA."));
        });

        // GainLevelTravel: what passing the trip's level gives ({string, img [{url}]})
        Calls.on("GainLevelTravel.getByLevelAndDestid", (r, o, a) -> new Obj("GainLevelTravel", gain(r, Calls.num(a.get(1)), Calls.num(a.get(2)))));
        Calls.on("GainLevelTravel.getGain", (r, o, a) -> {
            JSONArray img = new JSONArray();
            for (Object p : Calls.list(o.d.optJSONArray("pictures"))) img.put(new JSONObject().put("url", r.img(String.valueOf(p))));
            return new JSONObject().put("string", "En passant ce niveau, tu gagnes " + o.d.optInt("bo") + " BO et " + o.d.optInt("ba") + " BA.")
                    .put("img", img);
        });
    }
}
