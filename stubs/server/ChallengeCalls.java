// Part of the stand-in game server (job "messaging", for the challenges job to extend): a bimbo challenges
// another, the top-level list "challenges" of {id, bimboId, opponentBimboId, stake (BO), time, accepted}; each
// new one counts in the opponent's newChallenges.
package server;

import static server.Calls.bimboById;
import static server.Calls.num;
import static server.Calls.on;
import static server.Calls.out;

import org.json.JSONObject;

import server.GameServer.Obj;

final class ChallengeCalls {

    private ChallengeCalls() {
    }

    static void register() {
        // getChallengerInfo(bimbo, opponent): the stake goes up to what both of them have
        on("Challenge.getChallengerInfo", (r, o, a) -> {
            JSONObject me = ((Obj) a.get(0)).d, other = ((Obj) a.get(1)).d;
            return new JSONObject().put("bimboId", other.optInt("id")).put("nom", other.optString("name")).put("niveau", other.optInt("level"))
                    .put("ba", other.optInt("ba")).put("avatar", r.img("avatar-" + other.optInt("userId")))
                    .put("maxBet", Math.min(me.optInt("bo"), other.optInt("bo")));
        });
        // challenge(bimbo, opponent's id, stake[, out: success text]): false with the reason in getStaticError
        on("Challenge.challenge", (r, o, a) -> {
            JSONObject me = ((Obj) a.get(0)).d, other = bimboById(r, a.get(1));
            int stake = num(a.get(2));
            r.error = other == null ? "Cette bimbo n'existe pas." : other == me ? "Tu ne peux pas te défier toi-même."
                    : stake < 0 || stake > me.optInt("bo") || stake > other.optInt("bo") ? "Cette mise est trop élevée." : null;
            for (JSONObject c : GameServer.each(r.g.data.optJSONArray("challenges")))
                if (r.error == null && c.optInt("bimboId") == me.optInt("id") && c.optInt("opponentBimboId") == other.optInt("id") && !c.optBoolean("accepted"))
                    r.error = "Tu as déjà défié " + other.optString("name") + ".";
            if (r.error != null) return false;
            r.g.data.getJSONArray("challenges").put(new JSONObject().put("id", r.g.nextId("challenges", "id")).put("bimboId", me.optInt("id"))
                    .put("opponentBimboId", other.optInt("id")).put("stake", stake).put("time", GameServer.now()).put("accepted", false));
            other.put("newChallenges", other.optInt("newChallenges") + 1);
            if (a.size() > 3) out(a, 3, "Tu as défié " + other.optString("name") + " pour " + stake + " BO !");
            return true;
        });
        on("Challenge.getStaticError", (r, o, a) -> r.error);
    }
}
