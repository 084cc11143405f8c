// Part of the stand-in game server (the real one can't be had): the player's account
// (User: her record of data.json's "accounts", with the profile fields below), her forum details (PunUser: the bimbo's
// "signature", "website", "location"), sponsoring, vacation, the final election, resetting, the day's budget (with Home's
// once-a-day popup of it) and her statistics (Bimbo), the countries ("countries"), the FAQ ("faq": categories with their
// questions) and the help popups of the screens (Mobile.getHelpForModuleKey, "help" by the screen's key).
package server;

import static server.Calls.num;
import static server.Calls.on;
import static server.Calls.out;
import static server.Calls.str;

import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import server.GameServer.Obj;
import server.GameServer.Req;

final class AccountCalls {

    /** The account's profile fields, in the order of User.updateProfil's parameters, and their values when unset. */
    private static final String[] PROFILE = {"birthDay", "birthMonth", "birthYear", "sex", "countryId", "lastName", "firstName",
            "receiveMpAlerts", "receivePartnerAds", "postalCode", "address", "useAutoLogin", "showProfilDesc", "allowReceiveMp",
            "allowReceiveComs", "allowShowAge", "allowShowSex"};
    private static final Object[] UNSET = {1, 1, 2000, "f", 0, "", "", false, false, "", "", true, false, true, true, true, true};

    static final String EMAIL_USED = "Cette adresse e-mail est déjà utilisée.";

    private AccountCalls() {
    }

    /** Why this e-mail can't be an account's (empty, malformed, another account's already); null when it can. */
    static String emailError(Req r, String email) {
        return email == null || email.isEmpty() ? "Indique ton adresse e-mail."
                : !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? "Adresse e-mail non valide."
                : r.g.find("accounts", "email", email) != null ? EMAIL_USED : null;
    }

    private static JSONObject row(String title, int bo, int ba, Object alert) throws Exception {
        return new JSONObject().put("title", title).put("bo", bo).put("ba", ba).putOpt("alert", alert);
    }

    private static JSONObject info(String txt) throws Exception {
        return new JSONObject().put("type", "info").put("txt", txt);
    }

    private static String signed(int n) {
        return n > 0 ? "+" + n : String.valueOf(n);
    }

    private static int count(Req r, String list, String key, int value) {
        int n = 0;
        for (JSONObject o : GameServer.each(r.g.data.optJSONArray(list))) if (o.optInt(key) == value) n++;
        return n;
    }

    private static int length(JSONArray a) {
        return a == null ? 0 : a.length();
    }

    private static JSONObject question(Req r, int id) throws Exception {
        for (JSONObject c : GameServer.each(r.g.data.getJSONArray("faq")))
            for (JSONObject q : GameServer.each(c.getJSONArray("questions"))) if (q.optInt("id") == id) return q;
        return null;
    }

    static void register() {
        // User: the account of the bimbo; validateEmail says why an e-mail is refused in getStaticError
        on("Bimbo.getUser", (r, o, a) -> new Obj("User", r.g.find("accounts", "userId", o.d.optInt("userId"))));
        for (int i = 0; i < PROFILE.length; i++) {
            String f = PROFILE[i];
            Object unset = UNSET[i];
            on(unset instanceof Boolean ? "User." + f : "User.get" + Character.toUpperCase(f.charAt(0)) + f.substring(1),
                    (r, o, a) -> o.d.has(f) ? o.d.get(f) : unset);
        }
        on("User.isMale", (r, o, a) -> "m".equals(o.d.optString("sex")));
        on("User.getEmail", (r, o, a) -> o.d.optString("email"));
        on("User.updateProfil", (r, o, a) -> {
            if (a.size() < PROFILE.length) return false;
            for (int i = 0; i < PROFILE.length; i++) o.d.put(PROFILE[i], a.get(i) == null ? UNSET[i] : a.get(i));
            return true;
        });
        on("User.validateEmail", (r, o, a) -> {
            String error = emailError(r, str(a, 0));
            r.error = error == null ? "ok" : error.equals(EMAIL_USED) ? "nok_already_use" : "nok_wrong_mail";
            return error == null;
        });
        on("User.getStaticError", (r, o, a) -> r.error);
        on("User.setEmail", (r, o, a) -> emailError(r, str(a, 0)) == null && o.d.put("email", str(a, 0)) != null);
        // setPassword(old, new): the old one must be hers
        on("User.setPassword", (r, o, a) -> o.d.optString("password").equals(str(a, 0)) && str(a, 1) != null
                && str(a, 1).length() >= 6 && o.d.put("password", str(a, 1)) != null);
        // a closed account can't log in any more
        on("User.close", (r, o, a) -> o.d.length() > 0 && o.d.put("closed", true) != null);
        on("Account.getCountryList", (r, o, a) -> r.g.data.getJSONArray("countries"));

        // PunUser: the bimbo's forum details
        on("PunUser.getSignature", (r, o, a) -> o.d.optString("signature"));
        on("PunUser.getWebsite", (r, o, a) -> o.d.optString("website"));
        on("PunUser.getLocation", (r, o, a) -> o.d.optString("location"));
        on("PunUser.updateProfil", (r, o, a) -> o.d.put("signature", str(a, 0)).put("website", str(a, 1)).put("location", str(a, 2)) != null);

        // Bimbo: sponsoring ({canSponsor, error}: an e-mail account from level 4), the final election, vacation, reset
        on("Bimbo.isMale", (r, o, a) -> o.d.optBoolean("male"));
        on("Bimbo.canSponsor", (r, o, a) -> {
            JSONObject acc = r.g.find("accounts", "userId", o.d.optInt("userId"));
            String error = acc == null || acc.optBoolean("guest") ? "EMAIL_VALIDE" : o.d.optInt("level") < 4 ? "NIVEAU_4" : null;
            return new JSONObject().put("canSponsor", error == null).put("error", error == null ? "" : error);
        });
        on("Bimbo.isExcludeFinalElection", (r, o, a) -> o.d.optBoolean("excludeFinalElection"));
        on("Bimbo.editExcludeFinalElection", (r, o, a) -> o.d.put("excludeFinalElection", Boolean.parseBoolean(str(a, 0))) != null);
        // goOnVacation: with vacation days left and not already away; Bimbo.returnFromVacation (Home) ends it
        on("Bimbo.goOnVacation", (r, o, a) -> {
            JSONObject events = r.s.account.getJSONObject("events");
            if (o.d.optInt("vacationDays") <= 0 || events.optBoolean("vacances")) return false;
            events.put("vacances", true);
            return true;
        });
        // reset(out: error): the bimbo starts again as a new one (her name and look stay), not while on a trip
        on("Bimbo.reset", (r, o, a) -> {
            if (o.d.optJSONObject("trip") != null) {
                out(a, 0, "Tu ne peux pas recommencer pendant un voyage.");
                return false;
            }
            JSONObject fresh = new JSONObject(r.g.data.getJSONObject("newBimbo").toString());
            for (Iterator<String> k = fresh.keys(); k.hasNext(); ) {
                String key = k.next();
                o.d.put(key, fresh.get(key));
            }
            o.d.remove("gamePlays");
            return true;
        });

        // getDailyBudget: rows {title, bo, ba[, alert]} for her salary, her home and the day's games, then the total
        on("Bimbo.getDailyBudget", (r, o, a) -> {
            JSONObject b = o.d, job = r.g.find("jobs", "id", b.optInt("jobId")), home = r.g.find("homes", "id", b.optInt("housingId"));
            boolean rents = home != null && !b.optBoolean("housingOwned");
            int spent = 0;
            JSONObject plays = b.optJSONObject("gamePlays");
            for (Iterator<String> k = plays == null ? Collections.<String>emptyIterator() : plays.keys(); k.hasNext(); ) {
                String id = k.next();
                JSONObject game = r.g.find("games", "id", id), p = plays.getJSONObject(id);
                if (game != null && p.optLong("day") == GameServer.now() / 86400) spent += p.optInt("plays") * game.optInt("price");
            }
            JSONObject rows = new JSONObject()
                    .put("salary", row(job == null ? "Salaire" : "Salaire (" + job.optString("name") + ")", job == null ? 0 : job.optInt("salary"), 0,
                            job == null ? info("Trouve un emploi à l'agence pour toucher un salaire.") : false))
                    .put("housing", row(home == null ? "Logement" : (rents ? "Loyer (" : "Logement (") + home.optString("type") + ")",
                            rents ? -home.optInt("rent") : 0, home == null ? 0 : home.optInt("ba"),
                            home == null ? info("Trouve un logement à l'agence immobilière.") : false))
                    .put("games", row("Jeux du jour", -spent, 0, null));
            int bo = 0, ba = 0;
            for (Iterator<String> k = rows.keys(); k.hasNext(); ) {
                JSONObject row = rows.getJSONObject(k.next());
                bo += row.getInt("bo");
                ba += row.getInt("ba");
            }
            return rows.put("total", row("Total", bo, ba, null));
        });
        // getDailyBudgetStatus: Home's once-a-day popup {icon, title, more, total, btn} from getDailyBudget's rows: the rows with
        // BO then the advice; icon "warning" when she spends more than she earns, "info" with advice, else "ok"
        on("Bimbo.getDailyBudgetStatus", (r, o, a) -> {
            JSONObject rows = (JSONObject) r.call("Bimbo", "getDailyBudget", o, Collections.emptyList()), total = rows.getJSONObject("total");
            StringBuilder more = new StringBuilder(), advice = new StringBuilder();
            for (String key : new String[] {"salary", "housing", "games"}) {
                JSONObject row = rows.getJSONObject(key);
                if (row.getInt("bo") != 0) more.append(row.getString("title")).append(" : ").append(signed(row.getInt("bo"))).append(" BO\n");
                if (row.opt("alert") instanceof JSONObject) advice.append(row.getJSONObject("alert").getString("txt")).append("\n");
            }
            int bo = total.getInt("bo"), ba = total.getInt("ba");
            return new JSONObject().put("icon", bo < 0 ? "warning" : advice.length() > 0 ? "info" : "ok").put("title", "Budget du jour")
                    .put("more", more.append(advice).toString().trim()).put("btn", "Voir mon budget")
                    .put("total", signed(bo) + " BO" + (ba != 0 ? " / " + signed(ba) + " BA" : ""));
        });
        // getStats: counted from her records (challenges won as the challenges' own Challenge.getStatsFor counts them)
        on("Bimbo.getStats", (r, o, a) -> {
            JSONObject b = o.d, pops = b.optJSONObject("pops") == null ? new JSONObject() : b.optJSONObject("pops");
            int clothes = 0, deco = 0;
            for (JSONObject own : GameServer.each(b.optJSONArray("owned"))) {
                JSONObject p = r.g.find("products", "id", own.optInt("productId"));
                if (p != null && p.has("layer")) clothes += own.optInt("quantity", 1);
                if (p != null && "deco".equals(p.optString("type"))) deco += own.optInt("quantity", 1);
            }
            Object won = r.call("Challenge", "getStatsFor", null, Collections.<Object>singletonList(b.optInt("id")));
            return new JSONObject().put("forumMessage", count(r, "forumPosts", "userId", b.optInt("userId")))
                    .put("challengeVictories", won instanceof JSONObject ? ((JSONObject) won).optInt("won") : 0)
                    .put("popMiss", pops.optInt("miss")).put("popLogement", pops.optInt("housing"))
                    .put("clothes", clothes).put("ikeland", deco).put("playingDays", b.optInt("playingDays"))
                    .put("starPictures", count(r, "starPhotos", "bimboId", b.optInt("id")))
                    .put("trophies", length(b.optJSONArray("trophies"))).put("auctions", length(b.optJSONArray("wonAuctions")))
                    .put("dayVacAvailable", b.optInt("vacationDays"));
        });

        // Faq: categories {id, intitule, nbQuestions}, a category's questions {id, intitule}, a question with its answer
        on("Faq.getCategories", (r, o, a) -> {
            JSONArray l = new JSONArray();
            for (JSONObject c : GameServer.each(r.g.data.getJSONArray("faq")))
                l.put(new JSONObject().put("id", c.optInt("id")).put("intitule", c.optString("intitule")).put("nbQuestions", c.getJSONArray("questions").length()));
            return l;
        });
        on("Faq.getQuestions", (r, o, a) -> {
            JSONArray l = new JSONArray();
            JSONObject c = r.g.find("faq", "id", num(a.get(0)));
            for (JSONObject q : GameServer.each(c == null ? null : c.getJSONArray("questions")))
                l.put(new JSONObject().put("id", q.optInt("id")).put("intitule", q.optString("intitule")));
            return l;
        });
        on("Faq.getQuestion", (r, o, a) -> question(r, num(a.get(0))));

        // Mobile.getHelpForModuleKey(key[:trip]): the screen's help {title, backgroundColor, textList, imgKeyList}; {} = none
        on("Mobile.getHelpForModuleKey", (r, o, a) -> {
            JSONObject help = r.g.data.getJSONObject("help").optJSONObject(String.valueOf(str(a, 0)).split(":")[0]);
            return help == null ? new JSONObject() : help;
        });
    }
}
