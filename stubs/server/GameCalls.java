// Part of the stand-in game server (the real one can't be had): the game room and its games (the other games' Calls
// reuse it). A game is a record of data.json's "games" {id (the room's id), class (its server class),
// [difficulty] (what tells apart records of one class, the constructor's second argument), name, description, price (BO),
// winBO, winBA, perDay (plays a day), [destId] (a trip's game, listed and allowed only on that trip), [goalTime] (s),
// [size], [pictures] (image names), [bonus] {type-title, module-message, type-level}}.
// The bimbo's plays are her "gamePlays" {"<id>": {day, plays, start, level, paid}}: canPlayToday starts a play (the price
// is paid, the play counted for the day of GameServer.now()), validate ends it with the result checked and the winnings paid.
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import server.GameServer.Obj;
import server.GameServer.Req;

final class GameCalls {

    /** A class's check of a result: true won, false lost, null no result yet (the play goes on). */
    interface Check {
        Boolean run(JSONObject play, List<Object> a) throws Exception;
    }

    private static final Map<String, Check> CHECKS = new HashMap<>();

    private GameCalls() {
    }

    static void check(String cls, Check c) {
        CHECKS.put(cls, c);
    }

    /** The bimbo's plays of the game, for today (a new day starts the count again, her level stays). */
    static JSONObject play(JSONObject b, JSONObject game) throws Exception {
        if (b.optJSONObject("gamePlays") == null) b.put("gamePlays", new JSONObject());
        JSONObject p = b.getJSONObject("gamePlays").optJSONObject(game.optString("id"));
        if (p == null) b.getJSONObject("gamePlays").put(game.optString("id"), p = new JSONObject());
        if (p.optLong("day") != GameServer.now() / 86400) p.put("day", GameServer.now() / 86400).put("plays", 0);
        return p;
    }

    private static boolean onTrip(JSONObject b, JSONObject game) {
        JSONObject trip = b.optJSONObject("trip");
        if (game.optBoolean("packing")) return trip != null && trip.optBoolean("packing"); // the suitcase, before leaving
        return trip == null ? game.optInt("destId") == 0 : trip.optInt("destId") == game.optInt("destId");
    }

    private static boolean canPlay(JSONObject b, JSONObject game) throws Exception {
        return onTrip(b, game) && play(b, game).optInt("plays") < game.optInt("perDay") && b.optInt("bo") >= game.optInt("price");
    }

    private static String winnings(JSONObject game) {
        return game.optInt("winBO") + " BO" + (game.optInt("winBA") > 0 ? " + " + game.optInt("winBA") + " BA" : "");
    }

    static void register() {
        Calls.on("Game.getListFor", (r, o, a) -> {
            JSONObject b = ((Obj) a.get(0)).d;
            JSONArray l = new JSONArray();
            for (JSONObject g : GameServer.each(r.g.data.getJSONArray("games")))
                if (onTrip(b, g) && !g.optBoolean("packing")) l.put(new JSONObject().put("id", g.getInt("id")).put("name", g.optString("name"))
                        .put("description", g.optString("description")).put("winnings", "Prix : " + g.optInt("price") + " BO, gain : " + winnings(g))
                        .put("canPlay", canPlay(b, g)).put("price", g.optInt("price") + " BO").put("image", r.img("game-" + g.getInt("id"))));
            return l;
        });
        Calls.on("Bonus.getInformation", (r, o, a) -> o.d.length() == 0 ? (Object) false : o.d);

        for (String cls : new String[]{"GamePuzzle", "GameBag", "GameDiamind", "GameKemo", "GameSpelling", "GameKiss",
                "GameScratch", "GameSki", "GameVolley", "GameValise", "GameSudoku", "GameKenya", "GameHalloween",
                "GameChristmas", "GameChina", "GameSteampunk"}) {
            // new <class>(bimbo [, difficulty] [, destId]): the game record of that class (and difficulty)
            Calls.on(cls + ".new", (r, o, a) -> {
                for (JSONObject g : GameServer.each(r.g.data.getJSONArray("games")))
                    if (cls.equals(g.optString("class")) && (!g.has("difficulty") || g.optString("difficulty").equals(Calls.str(a, 1))))
                        return new Obj(cls, new JSONObject().put("game", g).put("bimbo", ((Obj) a.get(0)).d), true);
                return new Obj(cls, null);
            });
            Calls.on(cls + ".isAllowOnTravel", (r, o, a) -> o.d.length() > 0 && onTrip(o.d.getJSONObject("bimbo"), o.d.getJSONObject("game")));
            Calls.on(cls + ".canPlayToday", (r, o, a) -> {
                if (o.d.length() == 0) return false;
                JSONObject b = o.d.getJSONObject("bimbo"), g = o.d.getJSONObject("game"), p = play(b, g);
                if (!canPlay(b, g)) return false;
                b.put("bo", b.optInt("bo") - g.optInt("price"));
                p.put("plays", p.optInt("plays") + 1).put("start", GameServer.now());
                return true;
            });
            Calls.on(cls + ".getPrice", (r, o, a) -> o.d.optJSONObject("game").optInt("price"));
            Calls.on(cls + ".getWinningsInfos", (r, o, a) -> new JSONArray().put(winnings(o.d.getJSONObject("game"))));
            Calls.on(cls + ".haveBonus", (r, o, a) -> {
                JSONObject bonus = o.d.optJSONObject("game").optJSONObject("bonus");
                Calls.out(a, 1, new Obj("Bonus", bonus));
                return bonus != null;
            });
            Calls.on(cls + ".getSize", (r, o, a) -> o.d.optJSONObject("game").optInt("size"));
            Calls.on(cls + ".getGoalTime", (r, o, a) -> o.d.optJSONObject("game").optInt("goalTime"));
            // one of the game's pictures, the next one at each play
            Calls.on(cls + ".getPicture", (r, o, a) -> {
                JSONObject g = o.d.getJSONObject("game");
                JSONArray pics = g.getJSONArray("pictures");
                return r.img(pics.getString(Math.max(0, play(o.d.getJSONObject("bimbo"), g).optInt("plays") - 1) % pics.length()));
            });
            Calls.on(cls + ".getLevel", (r, o, a) -> play(o.d.getJSONObject("bimbo"), o.d.getJSONObject("game")).optInt("level", 1));
            // validate([result ...]): the started play ends if its time is within the goal and its class accepts the result
            Calls.on(cls + ".validate", (r, o, a) -> {
                if (o.d.length() == 0) return false;
                JSONObject b = o.d.getJSONObject("bimbo"), g = o.d.getJSONObject("game"), p = play(b, g);
                if (!p.has("start")) return false;
                boolean late = g.has("goalTime") && GameServer.now() - p.getLong("start") > g.getInt("goalTime");
                Boolean won = late ? Boolean.FALSE : CHECKS.containsKey(cls) ? CHECKS.get(cls).run(p, a) : Boolean.TRUE;
                double share = p.optDouble("share", 100); // a class's check may pay a share (%) of the winnings
                p.remove("share");
                if (won == null) return false;
                p.remove("start");
                p.put("paid", new JSONObject().put("bo", won ? (int) Math.round(g.optInt("winBO") * share / 100) : 0).put("ba", won ? (int) (g.optInt("winBA") * share / 100) : 0));
                b.put("bo", b.optInt("bo") + p.getJSONObject("paid").getInt("bo")).put("ba", b.optInt("ba") + p.getJSONObject("paid").getInt("ba"));
                return won;
            });
            Calls.on(cls + ".getWinnings", (r, o, a) -> {
                JSONObject paid = play(o.d.getJSONObject("bimbo"), o.d.getJSONObject("game")).optJSONObject("paid");
                return paid == null ? "" : "<b>+" + paid.optInt("bo") + " BO</b>" + (paid.optInt("ba") > 0 ? "<br /><br /><b>+" + paid.optInt("ba") + " BA</b>" : "");
            });
        }

        // Sudoku: the grid at the start and at the end, 81 digits each, block by block as the client writes them
        // (block columns, then block rows, then in a block each column top to bottom); won when the end grid keeps the
        // start's digits and each row, column and block holds 1 to 9; an unsolved grid is no result, the play goes on.
        check("GameSudoku", (p, a) -> {
            String start = Calls.str(a, 0), end = Calls.str(a, 1);
            if (start == null || end == null || !start.matches("[0-9]{81}") || !end.matches("[1-9]{81}")) return null;
            int[][] grid = new int[9][9];
            for (int k = 0; k < 81; k++) {
                if (start.charAt(k) != '0' && start.charAt(k) != end.charAt(k)) return null;
                grid[(k % 27) / 9 * 3 + k % 3][k / 27 * 3 + (k % 9) / 3] = end.charAt(k) - '0';
            }
            for (int i = 0; i < 9; i++) {
                int row = 0, col = 0, block = 0;
                for (int j = 0; j < 9; j++) {
                    row |= 1 << grid[i][j];
                    col |= 1 << grid[j][i];
                    block |= 1 << grid[i / 3 * 3 + j / 3][i % 3 * 3 + j % 3];
                }
                if (row != 0x3fe || col != 0x3fe || block != 0x3fe) return null;
            }
            return true;
        });
        // Kiss: the level reached (won: her level + 1, up to 10) or 1 (lost, back to level 1)
        check("GameKiss", (p, a) -> {
            int level = p.optInt("level", 1), sent = Calls.num(Calls.str(a, 0));
            p.put("level", sent == level + 1 ? Math.min(sent, 10) : 1);
            return sent == level + 1;
        });
    }
}
