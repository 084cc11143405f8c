// Stand-in game server: the handlers of the calls, keyed "class.method" in lower case, grouped by class.
// The log-in, home and cinema calls are here; each other area's calls are a group of their own
// (a <Group>Calls class beside this one, whose register() the static block below calls).
package server;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import server.GameServer.Call;
import server.GameServer.Obj;
import server.GameServer.Out;
import server.GameServer.Req;

final class Calls {

    static final Map<String, Call> MAP = new HashMap<>();

    static void on(String key, Call c) {
        MAP.put(key.toLowerCase(), c);
    }

    static int num(Object o) {
        if (o instanceof Number) return ((Number) o).intValue();
        try {
            return Integer.parseInt(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String str(List<Object> a, int i) {
        return i < a.size() && a.get(i) != null ? String.valueOf(a.get(i)) : null;
    }

    static void out(List<Object> a, int i, Object v) {
        ((Out) a.get(i)).v = v;
    }

    static JSONObject bimboById(Req r, Object id) {
        return r.g.find("bimbos", "id", num(id));
    }

    static List<Object> list(JSONArray a) {
        List<Object> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.opt(i));
        return l;
    }

    static JSONObject update(JSONObject b) throws Exception {
        if (b == null) return new JSONObject();
        return new JSONObject().put("bo", new JSONObject().put("int", b.optInt("bo")))
                .put("ba", new JSONObject().put("int", b.optInt("ba")))
                .put("level", new JSONObject().put("int", b.optInt("level")));
    }

    static {
        on("global.time", (r, o, a) -> GameServer.now());

        // Bimbo: _mabimbo and any other bimbo object
        on("Bimbo.getId", (r, o, a) -> o.d.optInt("id"));
        on("Bimbo.getName", (r, o, a) -> o.d.optString("name"));
        on("Bimbo.getLevel", (r, o, a) -> o.d.optInt("level"));
        on("Bimbo.getUserId", (r, o, a) -> o.d.optInt("userId"));
        on("Bimbo.getBoyfriendId", (r, o, a) -> o.d.optInt("boyfriendId"));
        on("Bimbo.getBO", (r, o, a) -> o.d.optInt("bo"));
        on("Bimbo.getBA", (r, o, a) -> o.d.optInt("ba"));
        on("Bimbo.getIQ", (r, o, a) -> o.d.optDouble("iq", 0));
        on("Bimbo.isSick", (r, o, a) -> o.d.optBoolean("sick"));
        on("Bimbo.isAnniversary", (r, o, a) -> o.d.optBoolean("anniversary"));
        on("Bimbo.getTrophies", (r, o, a) -> o.d.optJSONArray("trophies") != null && o.d.optJSONArray("trophies").length() > 0 ? o.d.optJSONArray("trophies") : false);
        on("Bimbo.getPet", (r, o, a) -> o.d.optJSONObject("pet") == null ? false : new Obj("Pet", o.d.optJSONObject("pet")));
        on("Bimbo.inTravel", (r, o, a) -> o.d.optJSONObject("trip") != null);
        on("Bimbo.reload", (r, o, a) -> true);
        on("Bimbo.getPlayingDays", (r, o, a) -> o.d.optInt("playingDays"));
        // the birthday's gift: given when the popup that tells it (event "anniv") is read, once a birthday (her playing days)
        on("Bimbo.getAnniversaryReward", (r, o, a) -> {
            int gift = o.d.optInt("anniversaryReward"), days = o.d.optInt("playingDays");
            if (r.s.account.getJSONObject("events").optBoolean("anniv") && o.d.optInt("anniversaryGiven", -1) != days)
                o.d.put("bo", o.d.optInt("bo") + gift).put("anniversaryGiven", days);
            return gift;
        });
        on("Bimbo.getWinAuction", (r, o, a) -> AuctionCalls.won(r, o.d, a.isEmpty() ? null : a.get(0)));
        on("Bimbo.canTravel", (r, o, a) -> o.d.optJSONObject("trip") == null && !o.d.optBoolean("sick"));
        on("Bimbo.getError", (r, o, a) -> o.d.optJSONObject("trip") != null ? "Ta bimbo est déjà en voyage." : o.d.optBoolean("sick") ? "Ta bimbo est malade." : null);
        on("Bimbo.returnFromVacation", (r, o, a) -> r.s.account.getJSONObject("events").remove("vacances") != null);
        on("Bimbo.getLayers", (r, o, a) -> a.size() > 1 && a.get(0) == null ? DressingCalls.layers(r, o.d, o.d, "bimbo", num(a.get(1)))
                : ShopCalls.without(o.d.optJSONObject("layers"), a));
        on("Bimbo.getSkinType", (r, o, a) -> o.d.optString("skinType"));
        on("Bimbo.getBimboTest", (r, o, a) -> new Obj("Bimbo", new JSONObject(r.g.data.getJSONObject("testBimbo").toString())));
        on("Bimbo.validatePseudo", (r, o, a) -> str(a, 0) != null && !str(a, 0).trim().isEmpty() && r.g.find("bimbos", "name", str(a, 0)) == null);
        on("Bimbo.suggestPseudo", (r, o, a) -> {
            int n = 1;
            while (r.g.find("bimbos", "name", str(a, 0) + n) != null) n++;
            return str(a, 0) + n;
        });

        // BimboVoyage: _bimboVoyage, the bimbo's current trip ({destId, level}); none = not on a trip
        on("BimboVoyage.getDestId", (r, o, a) -> o.d.length() == 0 ? (Object) false : o.d.optInt("destId"));
        on("BimboVoyage.getLevel", (r, o, a) -> o.d.length() == 0 ? null : o.d.optInt("level"));
        on("BimboVoyage.processEnd", (r, o, a) -> {
            r.s.account.getJSONObject("events").remove("finVoyage");
            return r.bimbo().remove("trip") != null ? (Object) true : "Ta bimbo n'est pas en voyage.";
        });

        // Viewcontroller
        on("Viewcontroller.getUpdate", (r, o, a) -> update(r.bimbo()));

        // Mobile
        on("Mobile.setPictureQuality", (r, o, a) -> true);
        on("Mobile.getHomeBackgroundList", (r, o, a) -> VoyageCalls.town(r));
        on("Mobile.getCharacterStatusForBimbo", (r, o, a) -> {
            JSONObject b = ((Obj) a.get(0)).d, pet = b.optJSONObject("pet");
            return new JSONObject().put("bimbo", new JSONObject().put("have", b.optBoolean("sick")))
                    .put("boyfriend", new JSONObject().put("have", false))
                    .put("pet", new JSONObject().put("have", pet != null && pet.optBoolean("sick")));
        });

        // Event
        on("Event.getEventNames", (r, o, a) -> r.g.data.getJSONArray("events"));
        on("Event.isEvent", (r, o, a) -> list(r.g.data.getJSONArray("events")).contains(str(a, 0)));
        on("Event.wasSeen", (r, o, a) -> list(bimboById(r, a.get(0)).optJSONArray("seenEvents")).contains(str(a, 1)));
        on("Event.saveView", (r, o, a) -> {
            JSONObject b = bimboById(r, a.get(0));
            if (b.optJSONArray("seenEvents") == null) b.put("seenEvents", new JSONArray());
            if (!list(b.getJSONArray("seenEvents")).contains(str(a, 1))) b.getJSONArray("seenEvents").put(str(a, 1));
            return true;
        });

        // Account (static error / generated password are per request)
        on("Account.getEvents", (r, o, a) -> {
            AuctionCalls.settle(r);
            return VoyageCalls.events(r);
        });
        on("Account.unsetEvent", (r, o, a) -> r.s.account.getJSONObject("events").remove(str(a, 0)) != null);
        on("Account.getStaticError", (r, o, a) -> r.error);
        on("Account.getGeneratedPassword", (r, o, a) -> r.password);
        on("Account.getOfferSubscription", (r, o, a) -> false);
        on("Account.registerDevice", (r, o, a) -> {
            JSONObject acc = r.g.find("accounts", "userId", num(a.get(0)));
            if (acc == null) return false;
            if (acc.optJSONObject("devices") == null) acc.put("devices", new JSONObject());
            acc.getJSONObject("devices").put(str(a, 1), str(a, 2));
            return true;
        });
        on("Account.removeDeviceToken", (r, o, a) -> {
            JSONObject acc = r.g.find("accounts", "userId", num(a.get(0)));
            return acc != null && acc.optJSONObject("devices") != null && acc.getJSONObject("devices").remove(str(a, 1)) != null;
        });
        on("Account.loginFacebook", (r, o, a) -> r.s.account != null && String.valueOf(str(a, 0)).equals(r.s.account.opt("uid")));
        on("Account.retrievePassword", (r, o, a) -> {
            boolean known = r.g.find("accounts", "email", str(a, 0)) != null;
            r.error = known ? "Un nouveau mot de passe a été envoyé à " + str(a, 0) + "."
                    : str(a, 0) == null || str(a, 0).trim().isEmpty() ? "Indique ton adresse e-mail." : "Aucun compte n'utilise cet e-mail.";
            out(a, 1, known ? null : r.error);
            return known;
        });
        // subscribeFast(pseudo, [email, password, ..., 'f', ..., facebook uid, appearance, referrer])
        on("Account.subscribeFast", (r, o, a) -> {
            String pseudo = str(a, 0), email = str(a, 1);
            if (pseudo == null || pseudo.trim().isEmpty() || r.g.find("bimbos", "name", pseudo) != null) {
                r.error = "Ce pseudo est déjà pris.";
                return false;
            }
            if (email != null && r.g.find("accounts", "email", email) != null) {
                r.error = "Cet e-mail est déjà utilisé.";
                return false;
            }
            int userId = r.g.nextId("accounts", "userId");
            if (email == null) email = "guest" + userId + "@example.org";
            String pass = str(a, 2) != null ? str(a, 2) : UUID.randomUUID().toString().substring(0, 8);
            JSONObject acc = new JSONObject().put("userId", userId).put("email", email).put("password", pass)
                    .put("guest", str(a, 2) == null).put("uid", a.size() > 8 && a.get(8) != null ? str(a, 8) : JSONObject.NULL)
                    .put("events", new JSONObject()).putOpt("referrer", str(a, 10));
            JSONObject b = new JSONObject(r.g.data.getJSONObject("newBimbo").toString())
                    .put("id", r.g.nextId("bimbos", "id")).put("userId", userId).put("name", pseudo);
            if (a.size() > 9 && a.get(9) != null) b.put("appearance", a.get(9));
            r.g.data.getJSONArray("accounts").put(acc);
            r.g.data.getJSONArray("bimbos").put(b);
            r.password = pass;
            return new JSONObject().put("email", email).put("password", pass);
        });
        on("Account.finalizeSuscribeGuest", (r, o, a) -> {
            JSONObject acc = r.g.find("accounts", "userId", num(a.get(0)));
            String email = str(a, 1) == null ? "" : str(a, 1), pass = str(a, 2) == null ? "" : str(a, 2);
            r.error = acc == null ? "Compte inconnu." : AccountCalls.emailError(r, email) != null ? AccountCalls.emailError(r, email)
                    : pass.length() < 6 ? "Le mot de passe est trop court." : null;
            if (r.error != null) return false;
            acc.put("email", email).put("password", pass).put("guest", false);
            return true;
        });

        // I18n, Election
        on("I18n.getFacebookAppId", (r, o, a) -> r.g.data.optString("facebookAppId"));
        on("I18n.strftime", (r, o, a) -> {
            Calendar c = Calendar.getInstance();
            return str(a, 0).replace("%Y", String.valueOf(c.get(Calendar.YEAR)))
                    .replace("%m", String.format("%02d", c.get(Calendar.MONTH) + 1))
                    .replace("%d", String.format("%02d", c.get(Calendar.DAY_OF_MONTH)))
                    .replace("%H", String.format("%02d", c.get(Calendar.HOUR_OF_DAY)))
                    .replace("%M", String.format("%02d", c.get(Calendar.MINUTE)))
                    .replace("%S", String.format("%02d", c.get(Calendar.SECOND)));
        });
        on("Election.getTypeidTrophee", (r, o, a) -> r.g.data.getJSONObject("electionTypeIds"));

        // DeviceIncrease (promo offer of a bimbo, out-param object) and DeviceNews (news of a bimbo)
        Call increase = (r, o, a) -> {
            JSONObject b = a.size() > 1 ? bimboById(r, a.get(0)) : r.bimbo(), p = b.optJSONObject("promo");
            out(a, a.size() - 1, new Obj("DeviceIncrease", p));
            return p != null && p.optLong("end") > GameServer.now();
        };
        on("DeviceIncrease.haveIncrease", increase);
        on("DeviceIncrease.haveIncreaseForBimboId", increase);
        on("DeviceIncrease.getProductIds", (r, o, a) -> o.d.optJSONArray("productIds") == null ? new JSONArray() : o.d.optJSONArray("productIds"));
        on("DeviceIncrease.getProductNames", (r, o, a) -> o.d.optJSONArray("productNames") == null ? new JSONArray() : o.d.optJSONArray("productNames"));
        on("DeviceIncrease.getDressValue", (r, o, a) -> o.d.optInt("value"));
        on("DeviceIncrease.getDressName", (r, o, a) -> o.d.optString("name"));
        on("DeviceIncrease.getPrice", (r, o, a) -> o.d.optInt("price"));
        on("DeviceIncrease.getEndTime", (r, o, a) -> o.d.optLong("end"));
        on("DeviceIncrease.getUrlImg", (r, o, a) -> o.d.optString("img", r.img("promo")));
        on("DeviceIncrease.process", (r, o, a) -> {
            JSONObject b = ((Obj) a.get(0)).d;
            if (o.d.length() == 0 || o.d.optInt("price") != 0) return false;
            for (Object id : list(o.d.optJSONArray("productIds"))) // a gift: its clothes join the bimbo's
                if (ShopCalls.owned(b, num(id)) == null) b.getJSONArray("owned").put(new JSONObject().put("buyId", ShopCalls.nextBuyId(b)).put("productId", num(id)).put("quantity", 1));
            b.remove("promo");
            return true;
        });
        on("DeviceNews.haveNewsForBimbo", (r, o, a) -> {
            JSONObject n = ((Obj) a.get(0)).d.optJSONObject("news");
            out(a, 1, new Obj("DeviceNews", n));
            return n != null;
        });
        on("DeviceNews.getId", (r, o, a) -> o.d.optInt("id"));
        on("DeviceNews.getText", (r, o, a) -> o.d.optString("txt"));
        on("DeviceNews.getActionKey", (r, o, a) -> o.d.optString("actionKey"));
        on("DeviceNews.getUrlImg", (r, o, a) -> o.d.optString("img", r.img("news")));

        // Messenger (unread counted from the messages), Challenge (count kept on the bimbo)
        on("Messenger.getCountNotReadMessage", (r, o, a) -> MessengerCalls.unread(r, bimboById(r, a.get(0))));
        on("Challenge.countNewChallengesFor", (r, o, a) -> bimboById(r, a.get(0)) == null ? 0 : bimboById(r, a.get(0)).optInt("newChallenges"));

        // Ban (a bimbo's ban {reason, date, contestable, text})
        on("Ban.getBanByName", (r, o, a) -> {
            JSONObject b = r.g.find("bimbos", "name", str(a, 0));
            return new Obj("Ban", b == null ? null : b.optJSONObject("ban"));
        });
        on("Ban.getReason", (r, o, a) -> o.d.optString("reason"));
        on("Ban.getContestationDate", (r, o, a) -> o.d.optString("date", null));
        on("Ban.isContestable", (r, o, a) -> {
            out(a, 0, o.d.optBoolean("contestable"));
            out(a, 1, o.d.optString("text"));
            return o.d.optBoolean("contestable");
        });
        on("Ban.contest", (r, o, a) -> {
            if (o.d.length() == 0 || !o.d.optBoolean("contestable") || str(a, 0) == null || str(a, 0).trim().isEmpty()) return false;
            o.d.put("contest", str(a, 0)).put("contestEmail", str(a, 1)).put("contestable", false)
                    .put("text", "Ta contestation a bien été reçue, elle est en cours d'examen.");
            return true;
        });

        on("Voyage.getFirstTravelFreeText", (r, o, a) -> r.g.data.getJSONObject("firstTravelText"));

        // Cinema: a movie costs cinemaPrice BO; without enough BO the access type is "money"
        on("Cinema.getPrice", (r, o, a) -> r.g.data.getInt("cinemaPrice"));
        on("Cinema.bimboHaveAccess", (r, o, a) -> {
            boolean ok = ((Obj) a.get(0)).d.optInt("bo") >= r.g.data.getInt("cinemaPrice");
            if (!ok) out(a, 1, "money");
            return ok;
        });
        on("Cinema.process", (r, o, a) -> {
            JSONObject b = ((Obj) a.get(0)).d;
            int price = r.g.data.getInt("cinemaPrice");
            if (b.optInt("bo") < price) return false;
            b.put("bo", b.optInt("bo") - price);
            return true;
        });

        // character creation: image folders, products
        on("Makeup.getDirs", (r, o, a) -> r.g.data.getJSONObject("dirs").getJSONObject("makeup"));
        on("Makeup.getExtensions", (r, o, a) -> r.g.data.getJSONObject("extensions"));
        on("Hairdresser.getDirs", (r, o, a) -> r.g.data.getJSONObject("dirs").getJSONObject("hair"));
        on("Hairdresser.getExtensions", (r, o, a) -> r.g.data.getJSONObject("extensions"));
        on("Skinsalon.getDir", (r, o, a) -> r.g.data.getJSONObject("dirs").getString("skin"));
        on("Product.getProductById", (r, o, a) -> new Obj("Product", r.g.find("products", "id", num(a.get(0))) != null
                ? r.g.find("products", "id", num(a.get(0))) : new JSONObject().put("id", num(a.get(0)))));
        on("Product.getPicture", (r, o, a) -> ShopCalls.picture(r, o.d));
        ShopCalls.register();
        AppartCalls.register();
        ProfileCalls.register();
        ContactCalls.register();
        MessengerCalls.register();
        EntrainementCalls.register();
        GameCalls.register();
        GameWordsCalls.register();
        JobCalls.register();
        RankingCalls.register();
        ChallengeCalls.register();
        LoveCalls.register();
        AccountCalls.register();
        ForumCalls.register();
        HealthCalls.register();
        ElectionCalls.register();
        DressingCalls.register();
        LevelCalls.register();
        PetCalls.register();
        AuctionCalls.register();
        ChristmasCalls.register();
        EasterCalls.register();
        SalonCalls.register();
        SceneryCalls.register();
        VoyageCalls.register();
        TripGameCalls.register();
    }
}
