// Part of the stand-in game server (the real one can't be had): the trips' games.
// Each is a record of data.json's "games" with its trip's destId (GameCalls lists, starts and pays it): ski (GameSki,
// played with skis that she owns, a product of type "ski"), beach-volley, safari (GameKenya), Halloween, gifts
// (GameChristmas), fan (GameChina, from the seeds of her play) and steampunk. A score is won from its minimum on and pays
// its share of the winnings (the score over the game's full score); the fan pays by the steps found, the steampunk by the hat.
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import server.GameServer.Obj;

final class TripGameCalls {

    private static final Random RANDOM = new Random();

    private TripGameCalls() {
    }

    /** A score as the client counts it: a whole number, in steps of step, won from min on; full pays all winBO. */
    private static GameCalls.Check score(int step, int min, int full) {
        return (p, a) -> {
            String s = Calls.str(a, 0);
            if (s == null || !s.matches("-?[0-9]+") || Integer.parseInt(s) % step != 0) return false;
            int score = Integer.parseInt(s);
            p.put("share", Math.max(0, Math.min(score, full)) * 100.0 / full);
            return score >= min;
        };
    }

    /** The patterns (0 to 11) of a fan step's seed, sorted: its last digit tells how many, each is two digits mod 12. */
    static List<Integer> patterns(int seed) {
        int count = seed % 10 < 6 ? 3 : seed % 10 < 9 ? 2 : 1;
        List<Integer> l = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int id = Integer.parseInt(String.valueOf(seed).substring(2 * i, 2 * i + 2)) % 12;
            while (l.contains(id)) id = (id + 1) % 12;
            l.add(id);
        }
        Collections.sort(l);
        return l;
    }

    static void register() {
        Calls.on("GameSki.haveSki", (r, o, a) -> {
            if (o.d.length() == 0) return false;
            for (JSONObject own : GameServer.each(o.d.getJSONObject("bimbo").optJSONArray("owned"))) {
                JSONObject p = r.g.find("products", "id", own.optInt("productId"));
                if (p != null && "ski".equals(p.optString("type"))) return true;
            }
            return false;
        });
        // getSeeds(bimbo): six steps of the fan for her play, kept to check the answer
        Calls.on("GameChina.getSeeds", (r, o, a) -> {
            JSONObject g = r.g.find("games", "class", "GameChina");
            JSONArray seeds = new JSONArray();
            for (int i = 0; i < 6; i++) seeds.put(100000 + RANDOM.nextInt(900000));
            GameCalls.play(((Obj) a.get(0)).d, g).put("seeds", seeds);
            return seeds;
        });

        GameCalls.check("GameSki", score(50, 100, 750)); // 50 a gate (again each second in it), 15 gates
        GameCalls.check("GameVolley", score(50, 250, 1000)); // 50 a ball sent back
        GameCalls.check("GameKenya", score(5, 100, 1000)); // 50 an animal of 20, less for a tourist or a miss
        GameCalls.check("GameHalloween", score(1, 5, 20)); // a ghost of 20
        GameCalls.check("GameChristmas", score(1, 5, 25)); // a gift of 25
        // the fan: (seeds, {step: [buttons 1 to 12]}, level): won with 3 steps of 6 found, paid by the steps
        GameCalls.check("GameChina", (p, a) -> {
            JSONArray seeds = p.optJSONArray("seeds");
            if (seeds == null || !seeds.toString().equals(String.valueOf(a.get(0))) || !(a.get(1) instanceof JSONObject)) return false;
            int found = 0;
            for (int k = 0; k < seeds.length(); k++) {
                JSONArray step = ((JSONObject) a.get(1)).optJSONArray(String.valueOf(k));
                List<Integer> got = new ArrayList<>();
                for (int i = 0; step != null && i < step.length(); i++) got.add(step.getInt(i) - 1);
                Collections.sort(got);
                if (got.equals(patterns(seeds.getInt(k)))) found++;
            }
            p.put("share", found * 100.0 / 6);
            return found >= 3;
        });
        // the steampunk: the hat chosen then the hat of the coin, 1 to 3 each
        GameCalls.check("GameSteampunk", (p, a) -> String.valueOf(Calls.str(a, 0)).matches("([1-3])\\1"));
    }
}
