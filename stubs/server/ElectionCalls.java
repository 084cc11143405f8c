// Part of the stand-in game server (the real one can't be had): the parade and the homes' contest,
// one set of calls for Election and the trips' ElectionHalloween, ElectionChristmas, ElectionSteampunk.
// A note is a record of data.json's "votes" {election, voterId, bimboId, type, note, final}: type 1 is the
// parade's, a home's is its room's election type id ("electionTypeIds"), the bimbo's "favoriteHousing";
// notes are 0, 1 or 3; an election is at its final round when "electionFinals" names it.
package server;

import static server.Calls.bimboById;
import static server.Calls.num;
import static server.Calls.on;
import static server.Calls.str;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import server.GameServer.Obj;
import server.GameServer.Req;

final class ElectionCalls {

    private static final int PARADE = 1;

    private ElectionCalls() {
    }

    static void register() {
        for (String cls : new String[]{"Election", "ElectionHalloween", "ElectionChristmas", "ElectionSteampunk"}) {
            on(cls + ".isFinal", (r, o, a) -> Calls.list(r.g.data.optJSONArray("electionFinals")).contains(cls));
            // getBimboList(): the other bimbos; getBimboList(false, "LOGEMENT"): those with a favourite home
            on(cls + ".getBimboList", (r, o, a) -> {
                JSONArray l = new JSONArray();
                for (JSONObject b : GameServer.each(r.g.data.getJSONArray("bimbos")))
                    if (b != r.bimbo() && (!"LOGEMENT".equals(str(a, 1)) || b.optInt("favoriteHousing") != 0))
                        l.put(new JSONObject().put("bimboid", b.optInt("id")));
                return l;
            });
            // bimboHaveVoteFor(voterId, type, isFinal): bimbo id -> note, false when none
            on(cls + ".bimboHaveVoteFor", (r, o, a) -> {
                JSONObject notes = new JSONObject();
                for (JSONObject v : votes(r, cls, a.get(2)))
                    if (v.optInt("voterId") == num(a.get(0)) && v.optInt("type") == num(a.get(1))) notes.put(v.optString("bimboId"), v.optInt("note"));
                return notes.length() == 0 ? (Object) false : notes;
            });
            // bimboHaveVoteTo(voterId, bimboId, type, isFinal): the note given, false when none
            on(cls + ".bimboHaveVoteTo", (r, o, a) -> {
                JSONObject v = vote(r, cls, num(a.get(0)), num(a.get(1)), num(a.get(2)), a.size() > 3 ? a.get(3) : false);
                return v == null ? (Object) false : v.optInt("note");
            });
            on(cls + ".getBimboLogementFavoris", (r, o, a) -> bimboById(r, a.get(0)) == null ? 0 : bimboById(r, a.get(0)).optInt("favoriteHousing"));
            on(cls + ".getPieceNameForTypeId", (r, o, a) -> {
                JSONObject ids = r.g.data.getJSONObject("electionTypeIds");
                for (String key : ids.keySet()) if (ids.optInt(key) == num(a.get(0))) return key;
                return null;
            });
            // vote(voter, bimboId, note, type[, isFinal]): true, or the error code that the client shows
            on(cls + ".vote", (r, o, a) -> {
                JSONObject voter = ((Obj) a.get(0)).d, b = bimboById(r, a.get(1));
                int note = num(a.get(2)), type = num(a.get(3));
                Object round = a.size() > 4 ? a.get(4) : false;
                if (b == null || voter.length() == 0) return 7;
                if (b.optInt("id") == voter.optInt("id")) return 0;
                if (voter.optInt("level") < r.g.data.optInt("electionVoteLevel")) return 1;
                if (type != PARADE && (type == 0 || type != b.optInt("favoriteHousing"))) return 3;
                if (vote(r, cls, voter.optInt("id"), b.optInt("id"), type, round) != null) return 5;
                if (!Arrays.asList(0, 1, 3).contains(note)) return 6;
                r.g.data.getJSONArray("votes").put(new JSONObject().put("election", cls).put("voterId", voter.optInt("id"))
                        .put("bimboId", b.optInt("id")).put("type", type).put("note", note).put("final", isFinal(round)));
                return true;
            });
            // getPodium(): the parade's three best by notes received; getPodium(2): the homes' contest's
            on(cls + ".getPodium", (r, o, a) -> {
                boolean homes = !a.isEmpty() && num(a.get(0)) == 2;
                List<JSONObject> ranked = new ArrayList<>();
                for (JSONObject b : GameServer.each(r.g.data.getJSONArray("bimbos")))
                    if (notes(r, cls, b, homes) > 0) ranked.add(b);
                ranked.sort((x, y) -> notes(r, cls, y, homes) - notes(r, cls, x, homes));
                JSONArray podium = new JSONArray();
                for (int i = 0; i < Math.min(3, ranked.size()); i++) {
                    JSONObject b = ranked.get(i);
                    boolean out = b.optBoolean("excludeFinalElection");
                    podium.put(new JSONObject().put("position", i + 1).put("bimboId", b.optInt("id")).put("excluded", out)
                            .put("bimboName", out ? "-" : b.optString("name"))
                            .put("img", r.img(homes ? "piece-" + b.optInt("id") + "-" + b.optInt("favoriteHousing") : "podium-excluded")));
                }
                return podium;
            });
        }
        // Scenery.getIdByKey(stringKey): a room's scenery id, 0 when unknown
        on("Scenery.getIdByKey", (r, o, a) -> {
            JSONObject s = r.g.find("sceneries", "stringKey", str(a, 0));
            return s == null ? 0 : s.optInt("id");
        });
    }

    private static boolean isFinal(Object round) {
        return "true".equals(String.valueOf(round)) || "1".equals(String.valueOf(round));
    }

    /** The notes of this election at the round given. */
    private static List<JSONObject> votes(Req r, String cls, Object round) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject v : GameServer.each(r.g.data.optJSONArray("votes")))
            if (cls.equals(v.optString("election")) && v.optBoolean("final") == isFinal(round)) l.add(v);
        return l;
    }

    private static JSONObject vote(Req r, String cls, int voterId, int bimboId, int type, Object round) {
        for (JSONObject v : votes(r, cls, round))
            if (v.optInt("voterId") == voterId && v.optInt("bimboId") == bimboId && v.optInt("type") == type) return v;
        return null;
    }

    /** The notes that the bimbo received at the election's current round, on the parade or for her homes. */
    private static int notes(Req r, String cls, JSONObject b, boolean homes) {
        int sum = 0;
        for (JSONObject v : votes(r, cls, Calls.list(r.g.data.optJSONArray("electionFinals")).contains(cls)))
            if (v.optInt("bimboId") == b.optInt("id") && (v.optInt("type") != PARADE) == homes) sum += v.optInt("note");
        return sum;
    }
}
