// Part of the stand-in game server, for timed training: the bimbo's timed activity
// (Entrainement: sport, library, dance, pet play and wash) and its speed-up by rewarded ads (AdinCube, Vungle).
// A running activity is the bimbo's "training" record; the types are data.json's "trainings".
package server;

import static server.Calls.num;
import static server.Calls.on;
import static server.Calls.out;
import static server.Calls.str;

import org.json.JSONObject;

import server.GameServer.Obj;
import server.GameServer.Req;

final class EntrainementCalls {

    private EntrainementCalls() {
    }

    static long remaining(JSONObject t) {
        return Math.max(0, t.optLong("start") + t.optInt("duration") - GameServer.now());
    }

    /** An integral value as an int, so that counters stay ints. */
    static Object number(double v) {
        return v == Math.rint(v) ? (Object) (int) v : v;
    }

    /**
     * The bimbo's activity; once its time is up, its change is applied to her (or her pet) and the
     * record leaves her, so that its end is answered once.
     */
    static JSONObject settle(JSONObject b) throws Exception {
        JSONObject t = b.optJSONObject("training");
        if (t == null || remaining(t) > 0) return t;
        JSONObject target = t.optBoolean("pet") ? b.optJSONObject("pet") : b;
        String key = t.getJSONObject("valueChange").keys().next(), stat = t.getString("stat");
        double amount = t.getJSONObject("valueChange").getDouble(key);
        if (target != null) target.put(stat, number(target.optDouble(stat, 0) + (key.startsWith("less") ? -amount : amount)));
        b.put("training", JSONObject.NULL);
        return t;
    }

    /** Rewarded ads that a user watched today (server's day) for a recipient. */
    static int ads(Req r, int userId, String recipient) {
        int n = 0;
        for (JSONObject e : GameServer.each(r.g.data.optJSONArray("adRewards")))
            if (e.optInt("userId") == userId && e.optString("recipient").equals(recipient) && e.optLong("day") == GameServer.now() / 86400) n++;
        return n;
    }

    static void register() {
        on("Bimbo.getWeight", (r, o, a) -> o.d.optDouble("weight", 0));

        // Entrainement: retrieve(bimbo, pet) gives the running activity (false when none), read by the getters
        on("Entrainement.retrieve", (r, o, a) -> new Obj("Entrainement", settle(((Obj) a.get(0)).d)));
        on("Entrainement.getRemainingTime", (r, o, a) -> (int) remaining(o.d));
        on("Entrainement.checkAndGetStateCode", (r, o, a) -> o.d.length() == 0 ? 0 : remaining(o.d) > 0 ? o.d.optInt("code") : o.d.optInt("endCode"));
        on("Entrainement.getGlobalState", (r, o, a) -> o.d.length() > 0);
        on("Entrainement.getValueChange", (r, o, a) -> o.d.optJSONObject("valueChange") == null ? new JSONObject() : o.d.optJSONObject("valueChange"));
        on("Entrainement.getDurationTime", (r, o, a) -> o.d.optInt("duration"));
        // register(bimbo, type): refused while an activity runs, for an unknown type, or without a pet for a pet's
        // activity; the change is bounded by the type's min / max of the stat
        on("Entrainement.register", (r, o, a) -> {
            JSONObject b = ((Obj) a.get(0)).d, type = r.g.find("trainings", "type", str(a, 1));
            if (type == null || b.length() == 0) return false;
            settle(b);
            if (b.optJSONObject("training") != null) return false;
            JSONObject target = type.optBoolean("pet") ? b.optJSONObject("pet") : b;
            if (target == null) return false;
            String key = type.getString("key"), stat = type.getString("stat");
            double cur = target.optDouble(stat, 0), amount = type.getDouble("value");
            amount = Math.max(0, key.startsWith("less") ? Math.min(amount, cur - type.optDouble("min", 0))
                    : Math.min(amount, type.optDouble("max", Double.MAX_VALUE) - cur));
            b.put("training", new JSONObject().put("type", str(a, 1)).put("code", type.getInt("code"))
                    .put("endCode", type.getInt("endCode")).put("start", GameServer.now()).put("duration", type.getInt("duration"))
                    .put("pet", type.optBoolean("pet")).put("stat", stat).put("valueChange", new JSONObject().put(key, number(amount))));
            return true;
        });

        // AdinCube: a watched rewarded ad (its event key counts once) takes its amount off the running activity,
        // within speedUpPerDay ads a day; doProcessEvent(key, userId, date, amount, currency, name, recipient, out status)
        on("AdinCube.countForDayForUserAndRecipient", (r, o, a) -> ads(r, num(a.get(0)), str(a, 1)));
        on("AdinCube.doProcessEvent", (r, o, a) -> {
            int userId = num(a.get(1));
            if (r.g.find("adRewards", "key", str(a, 0)) != null || ads(r, userId, str(a, 6)) >= r.g.data.getInt("speedUpPerDay")) {
                out(a, 7, "refused");
                return false;
            }
            r.g.data.getJSONArray("adRewards").put(new JSONObject().put("key", str(a, 0)).put("userId", userId)
                    .put("recipient", str(a, 6)).put("day", GameServer.now() / 86400));
            JSONObject b = r.g.find("bimbos", "userId", userId), t = b == null ? null : b.optJSONObject("training");
            if (t != null) t.put("start", t.optLong("start") - ("minutes".equals(str(a, 4)) ? 60L : 1L) * num(a.get(3)));
            out(a, 7, "ok");
            return true;
        });
        on("Vungle.countVideoForDayForUser", (r, o, a) -> ads(r, num(a.get(0)), "vungle"));
    }
}
