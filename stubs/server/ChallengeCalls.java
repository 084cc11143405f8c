// Part of the stand-in game server (the real one can't be had): challenges between bimbos (a challenge from a talk,
// and the challenge screens). A challenge is a record of data.json's "challenges" {id, bimboId
// (who challenged), opponentBimboId, stake (BO), accepted, points, opponentPoints, viewedBy (bimbo ids that have seen
// the result), time}. The stake is held when the challenge is sent and matched when it is accepted; the duel is then
// played at once: each side scores her share of 100 points by BA + 10 x level, and the one with more points takes both
// stakes (a tie gives each hers back). A bimbo's newChallenges (Home's badge) counts the challenges that wait for her
// answer and the results that she hasn't seen.
package server;

import static server.Calls.bimboById;
import static server.Calls.list;
import static server.Calls.num;
import static server.Calls.on;
import static server.Calls.out;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import server.GameServer.Obj;
import server.GameServer.Req;

final class ChallengeCalls {

    private ChallengeCalls() {
    }

    static void register() {
        on("Challenge.getChallengersFor", (r, o, a) -> {
            JSONObject me = ((Obj) a.get(0)).d;
            List<Object> l = new ArrayList<>();
            for (JSONObject b : GameServer.each(r.g.data.getJSONArray("bimbos")))
                if (b.optInt("id") != me.optInt("id") && pending(r, me, b) == null) l.add(info(r, me, b));
            return l;
        });
        on("Challenge.getChallengerInfo", (r, o, a) -> info(r, ((Obj) a.get(0)).d, ((Obj) a.get(1)).d));
        on("Challenge.getStatsFor", (r, o, a) -> {
            int won = 0;
            for (JSONObject c : GameServer.each(r.g.data.getJSONArray("challenges"))) if (winner(c) == num(a.get(0))) won++;
            return new JSONObject().put("won", won);
        });
        // challenge(me, her id, stake[, out: success text]); the refusal is getStaticError's
        on("Challenge.challenge", (r, o, a) -> {
            JSONObject me = ((Obj) a.get(0)).d, her = bimboById(r, a.get(1));
            int stake = num(a.get(2));
            r.error = her == null ? "Cette bimbo n'existe pas." : her.optInt("id") == me.optInt("id") ? "Tu ne peux pas te défier toi-même."
                    : pending(r, me, her) != null ? "Tu as déjà un défi en cours avec " + her.optString("name") + "."
                    : stake > me.optInt("bo") ? "Tu n'as que " + me.optInt("bo") + " BO : tu ne peux pas miser " + stake + " BO."
                    : stake < 0 || stake > her.optInt("bo") ? "Cette mise est trop élevée." : null;
            if (r.error != null) return false;
            me.put("bo", me.optInt("bo") - stake);
            r.g.data.getJSONArray("challenges").put(new JSONObject().put("id", r.g.nextId("challenges", "id"))
                    .put("bimboId", me.optInt("id")).put("opponentBimboId", her.optInt("id")).put("stake", stake).put("accepted", false)
                    .put("viewedBy", new JSONArray()).put("time", GameServer.now()));
            recount(r, her);
            if (a.size() > 3) out(a, 3, "Tu as défié " + her.optString("name") + " pour " + stake + " BO !");
            return true;
        });
        on("Challenge.getStaticError", (r, o, a) -> r.error);
        on("Challenge.getUnacceptedChallengesFor", (r, o, a) -> challenges(r, num(a.get(0)), false));
        on("Challenge.getAcceptedChallengesFor", (r, o, a) -> challenges(r, num(a.get(0)), true));
        on("Challenge.getAcceptedChallengeById", (r, o, a) -> {
            JSONObject c = r.g.find("challenges", "id", num(a.get(0)));
            return new Obj("Challenge", c == null || !c.optBoolean("accepted") ? null : new JSONObject(c.toString()));
        });
        // accept(id, me): only the challenged bimbo, if she can match the stake; the duel is played at once
        on("Challenge.accept", (r, o, a) -> {
            JSONObject c = r.g.find("challenges", "id", num(a.get(0))), me = ((Obj) a.get(1)).d;
            if (c == null || c.optBoolean("accepted") || c.optInt("opponentBimboId") != me.optInt("id") || me.optInt("bo") < c.optInt("stake"))
                return false;
            JSONObject him = bimboById(r, c.optInt("bimboId"));
            int stake = c.optInt("stake"), s1 = score(him), s2 = score(me), p = s1 + s2 == 0 ? 50 : Math.round(100f * s1 / (s1 + s2));
            me.put("bo", me.optInt("bo") - stake);
            c.put("accepted", true).put("points", p).put("opponentPoints", 100 - p).put("time", GameServer.now());
            for (JSONObject b : new JSONObject[]{him, me})
                if (winner(c) == 0 || winner(c) == b.optInt("id")) b.put("bo", b.optInt("bo") + (winner(c) == 0 ? stake : 2 * stake));
            recount(r, him, me);
            return true;
        });
        // reject(id, me): the challenged bimbo refuses or the challenger withdraws; the stake goes back
        on("Challenge.reject", (r, o, a) -> {
            JSONArray all = r.g.data.getJSONArray("challenges");
            int me = ((Obj) a.get(1)).d.optInt("id");
            for (int i = 0; i < all.length(); i++) {
                JSONObject c = all.getJSONObject(i), him = bimboById(r, c.optInt("bimboId"));
                if (c.optInt("id") != num(a.get(0)) || c.optBoolean("accepted") || (me != c.optInt("bimboId") && me != c.optInt("opponentBimboId")))
                    continue;
                him.put("bo", him.optInt("bo") + c.optInt("stake"));
                all.remove(i);
                recount(r, him, bimboById(r, c.optInt("opponentBimboId")));
                return true;
            }
            return false;
        });

        // a challenge, as read when it was fetched (viewFor marks the stored one)
        on("Challenge.getId", (r, o, a) -> o.d.optInt("id"));
        on("Challenge.getBimboId", (r, o, a) -> o.d.optInt("bimboId"));
        on("Challenge.getOpponentBimboId", (r, o, a) -> o.d.optInt("opponentBimboId"));
        on("Challenge.getName", (r, o, a) -> bimboById(r, o.d.optInt("bimboId")).optString("name"));
        on("Challenge.getOpponentName", (r, o, a) -> bimboById(r, o.d.optInt("opponentBimboId")).optString("name"));
        on("Challenge.getAvatar", (r, o, a) -> r.img("avatar-" + bimboById(r, o.d.optInt("bimboId")).optInt("userId")));
        on("Challenge.getOpponentAvatar", (r, o, a) -> r.img("avatar-" + bimboById(r, o.d.optInt("opponentBimboId")).optInt("userId")));
        on("Challenge.getStake", (r, o, a) -> o.d.optInt("stake"));
        on("Challenge.getPoints", (r, o, a) -> o.d.optInt("points"));
        on("Challenge.getOpponentPoints", (r, o, a) -> o.d.optInt("opponentPoints"));
        on("Challenge.isAggressor", (r, o, a) -> o.d.optInt("bimboId") == num(a.get(0)));
        on("Challenge.isWinner", (r, o, a) -> winner(o.d) != 0 && winner(o.d) == num(a.get(0)));
        on("Challenge.haveBeenViewedBy", (r, o, a) -> list(o.d.optJSONArray("viewedBy")).contains(num(a.get(0))));
        on("Challenge.getChallengersLevelAndBA", (r, o, a) -> {
            JSONObject b = bimboById(r, o.d.optInt("bimboId")), her = bimboById(r, o.d.optInt("opponentBimboId"));
            return new JSONObject().put("ba", b.optInt("ba")).put("level", b.optInt("level"))
                    .put("opponentBa", her.optInt("ba")).put("opponentLevel", her.optInt("level"));
        });
        on("Challenge.viewFor", (r, o, a) -> {
            JSONObject c = r.g.find("challenges", "id", o.d.optInt("id"));
            int me = ((Obj) a.get(0)).d.optInt("id");
            if (c == null || !c.optBoolean("accepted") || list(c.optJSONArray("viewedBy")).contains(me)) return false;
            c.getJSONArray("viewedBy").put(me);
            recount(r, ((Obj) a.get(0)).d);
            return true;
        });
    }

    /** Their newChallenges: the challenges that wait for her answer, and the results that she hasn't seen. */
    private static void recount(Req r, JSONObject... bimbos) throws Exception {
        for (JSONObject b : bimbos) {
            int n = 0, id = b.optInt("id");
            for (JSONObject c : GameServer.each(r.g.data.getJSONArray("challenges")))
                if (c.optBoolean("accepted") ? (c.optInt("bimboId") == id || c.optInt("opponentBimboId") == id)
                        && !list(c.optJSONArray("viewedBy")).contains(id) : c.optInt("opponentBimboId") == id) n++;
            b.put("newChallenges", n);
        }
    }

    /** An opponent as the lists show her; the most she can be challenged for is what both can stake. */
    private static JSONObject info(Req r, JSONObject me, JSONObject her) throws Exception {
        return new JSONObject().put("bimboId", her.optInt("id")).put("maxBet", Math.min(me.optInt("bo"), her.optInt("bo")))
                .put("nom", her.optString("name")).put("niveau", her.optInt("level")).put("ba", her.optInt("ba"))
                .put("avatar", r.img("avatar-" + her.optInt("userId")));
    }

    /** The challenge between the two, either way, that waits for an answer. */
    private static JSONObject pending(Req r, JSONObject x, JSONObject y) {
        for (JSONObject c : GameServer.each(r.g.data.optJSONArray("challenges"))) {
            int a = c.optInt("bimboId"), b = c.optInt("opponentBimboId");
            if (!c.optBoolean("accepted") && (a == x.optInt("id") && b == y.optInt("id") || a == y.optInt("id") && b == x.optInt("id")))
                return c;
        }
        return null;
    }

    /** The bimbo's challenges, accepted or waiting, newest first. */
    private static List<Object> challenges(Req r, int bimboId, boolean accepted) throws Exception {
        List<Object> l = new ArrayList<>();
        for (JSONObject c : GameServer.each(r.g.data.getJSONArray("challenges")))
            if (c.optBoolean("accepted") == accepted && (c.optInt("bimboId") == bimboId || c.optInt("opponentBimboId") == bimboId))
                l.add(0, new Obj("Challenge", new JSONObject(c.toString())));
        return l;
    }

    private static int score(JSONObject b) {
        return b.optInt("ba") + 10 * b.optInt("level");
    }

    /** The id of the bimbo with more points; 0 while the challenge waits, or on a tie. */
    private static int winner(JSONObject c) {
        if (!c.optBoolean("accepted") || c.optInt("points") == c.optInt("opponentPoints")) return 0;
        return c.optInt(c.optInt("points") > c.optInt("opponentPoints") ? "bimboId" : "opponentBimboId");
    }
}
