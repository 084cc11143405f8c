// Part of the stand-in game server: the bimbos ranked by their BA (then level), those with
// none left out; "rankingYesterday" (bimbo ids in yesterday's order) gives each one's progression.
package server;

import static server.Calls.bimboById;
import static server.Calls.list;
import static server.Calls.on;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import server.GameServer.Obj;
import server.GameServer.Req;

final class RankingCalls {

    private RankingCalls() {
    }

    static void register() {
        on("Ranking.getTop", (r, o, a) -> rows(r, 0, 100, null));
        // getByBimboid(id): her place as an object for getNearbyPosition; true when she isn't ranked
        on("Ranking.getByBimboid", (r, o, a) -> {
            JSONObject b = bimboById(r, a.get(0));
            return b == null || !ranked(r).contains(b) ? new Obj("RankingBimbo", new JSONObject(), true) : new Obj("RankingBimbo", b, b.optInt("id"));
        });
        // her place with the two bimbos before and after her
        on("RankingBimbo.getNearbyPosition", (r, o, a) -> {
            int place = ranked(r).indexOf(o.d);
            return place < 0 ? new JSONArray() : rows(r, place - 2, place + 3, null);
        });
        // getTopFriend(bimbo): her friends (contacts of type friend) at their places
        on("Ranking.getTopFriend", (r, o, a) -> {
            List<Object> friends = new ArrayList<>();
            for (JSONObject c : GameServer.each(r.g.data.getJSONArray("contacts")))
                if (c.optInt("bimboId") == ((Obj) a.get(0)).d.optInt("id") && "friend".equals(c.optString("type"))) friends.add(c.optInt("contactBimboId"));
            return rows(r, 0, 100, friends);
        });
    }

    private static List<JSONObject> ranked(Req r) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject b : GameServer.each(r.g.data.optJSONArray("bimbos"))) if (b.optInt("ba") > 0) l.add(b);
        l.sort((x, y) -> x.optInt("ba") != y.optInt("ba") ? y.optInt("ba") - x.optInt("ba") : y.optInt("level") - x.optInt("level"));
        return l;
    }

    /** The rows of the places from..to - 1 (from 0), of the given bimbo ids only if ids isn't null. */
    private static JSONArray rows(Req r, int from, int to, List<Object> ids) throws Exception {
        List<JSONObject> l = ranked(r);
        List<Object> yesterday = list(r.g.data.optJSONArray("rankingYesterday"));
        JSONArray rows = new JSONArray();
        for (int i = Math.max(0, from); i < Math.min(to, l.size()); i++) {
            JSONObject b = l.get(i);
            if (ids != null && !ids.contains(b.optInt("id"))) continue;
            int before = yesterday.indexOf(b.optInt("id"));
            rows.put(new JSONObject().put("today", i + 1).put("progressive", before < 0 ? 0 : Integer.signum(before - i))
                    .put("bimboid", b.optInt("id")).put("level", b.optInt("level")).put("nom", b.optString("name"))
                    .put("bo", b.optInt("bo")).put("ba", b.optInt("ba")));
        }
        return rows;
    }
}
