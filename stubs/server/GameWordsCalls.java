// Part of the stand-in game server (the real one can't be had): the games of memory, words and luck,
// on GameCalls' "games" records. GameBag (range ton sac): paid when validated within its goalTime. GameKemo (the
// typewriter): [tries], [words] (capitals, up to 12 letters). GameScratch: validate(hearts found, 0 to 4), a quarter of
// the winnings each. GameSpelling (the dictation): [texts] [{text, words}], lines split by \n, each field written
// "prefix#shown word[#punctuation]" as the client reads it, words its right spellings in order.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import server.GameServer.Obj;

final class GameWordsCalls {

    private GameWordsCalls() {
    }

    /** Today's play of this game object. */
    private static JSONObject play(Obj o) throws Exception {
        return GameCalls.play(o.d.getJSONObject("bimbo"), o.d.getJSONObject("game"));
    }

    /** The position in a list of n of the play started: the next one at each play of the day. */
    private static int pick(JSONObject play, int n) {
        return Math.max(0, play.optInt("plays") - 1) % n;
    }

    static void register() {
        Calls.on("GameBag.getPicturesURL", (r, o, a) -> {
            JSONArray l = new JSONArray();
            for (Object pic : Calls.list(o.d.getJSONObject("game").optJSONArray("pictures"))) l.put(r.img((String) pic));
            return l;
        });

        // the word to find, kept with the tries that the play allows
        Calls.on("GameKemo.getAWord", (r, o, a) -> {
            JSONObject g = o.d.getJSONObject("game"), p = play(o);
            JSONArray words = g.getJSONArray("words");
            p.put("word", words.getString(pick(p, words.length()))).put("tries", g.optInt("tries"));
            return p.getString("word");
        });
        Calls.on("GameKemo.getSizeOfWord", (r, o, a) -> play(o).optString("word").length());
        Calls.on("GameKemo.getAllowedTries", (r, o, a) -> o.d.getJSONObject("game").optInt("tries"));
        // validate(found, tries used): won when the word handed out was found within its tries
        GameCalls.check("GameKemo", (p, a) -> {
            int tries = Calls.num(Calls.str(a, 1));
            return "true".equals(Calls.str(a, 0)) && p.has("word") && tries >= 1 && tries <= p.optInt("tries");
        });

        // validate(hearts found): a quarter of the winnings a heart, none is lost
        GameCalls.check("GameScratch", (p, a) -> {
            int hearts = Calls.num(Calls.str(a, 0));
            p.put("share", hearts * 25);
            return hearts > 0 && hearts <= 4;
        });

        // the dictation of the play, its right spellings kept for validate
        Calls.on("GameSpelling.getTextIndex", (r, o, a) -> {
            JSONArray texts = o.d.getJSONObject("game").getJSONArray("texts");
            JSONObject p = play(o);
            int i = pick(p, texts.length());
            p.put("text", i).put("words", texts.getJSONObject(i).getJSONArray("words"));
            return i;
        });
        Calls.on("GameSpelling.getText", (r, o, a) ->
                o.d.getJSONObject("game").getJSONArray("texts").getJSONObject(play(o).optInt("text")).getString("text"));
        // validate([the fields typed]): each field unlike its right spelling is a mistake; won with more words right than
        // wrong, paid the share of the words right (so the BA only with none wrong)
        GameCalls.check("GameSpelling", (p, a) -> {
            JSONArray words = p.optJSONArray("words");
            Object typed = a.isEmpty() ? null : a.get(0);
            if (words == null || !(typed instanceof JSONArray)) return null;
            int right = 0;
            for (int i = 0; i < words.length(); i++)
                if (words.getString(i).equals(((JSONArray) typed).optString(i).trim())) right++;
            p.put("share", right * 100 / words.length());
            return right * 2 > words.length();
        });
    }
}
