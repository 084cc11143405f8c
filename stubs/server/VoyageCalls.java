// Part of the stand-in game server (the real one can't be had): the travel agency, trips and coming home.
// A destination is a record of data.json's "destinations" {id (Trip's id: 1 Kenya, 3 Christmas, 5 steampunk), name,
// description, durationMin (days), [bonus] {type-title, module-message, type-level}, rooms [{name, bo (price), ba (gain),
// poster (image name)}], town (Home's towns there, as "bg")}. Voyage.init keeps her choice as the bimbo's "booking"
// {destId, [room]}; valid pays the room and makes it her "trip" {destId, level, room, packing}, the suitcase game's time;
// setArrived ends the packing and sets the trip's "end" (durationMin days later), when the account gets "finVoyage".
// Home's town "voyage" opens the scenery of trips 1 to 5 only (the client's Trip.getDecoId), so the home of the Alps (6)
// and of Ibiza (7) is the town "mountain" or "beach", which the client opens as the sceneries 10 and 9.
// An account with the event "event-first-travel-free" pays nothing for its first trip.
package server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import server.GameServer.Obj;
import server.GameServer.Out;
import server.GameServer.Req;

final class VoyageCalls {

    private VoyageCalls() {
    }

    private static JSONObject destination(Req r, Object id) {
        return r.g.find("destinations", "id", Calls.num(id));
    }

    private static JSONObject room(JSONObject dest, Object key) throws Exception {
        int i = Calls.num(key) - 1;
        return dest == null || i < 0 ? null : dest.getJSONArray("rooms").optJSONObject(i);
    }

    private static boolean firstFree(Req r) throws Exception {
        return r.s.account.getJSONObject("events").optBoolean("event-first-travel-free");
    }

    /** The towns of Home: her trip's when she is away, else the usual ones. */
    static JSONArray town(Req r) throws Exception {
        JSONObject b = r.bimbo(), trip = b == null ? null : b.optJSONObject("trip");
        JSONObject dest = trip == null ? null : destination(r, trip.optInt("destId"));
        return dest == null ? r.g.data.getJSONArray("bg") : dest.getJSONArray("town");
    }

    /** The account's events, with "finVoyage" once her trip's time is over. */
    static JSONObject events(Req r) throws Exception {
        JSONObject events = r.s.account.getJSONObject("events"), b = r.bimbo(), trip = b == null ? null : b.optJSONObject("trip");
        if (trip != null && trip.has("end") && trip.getLong("end") <= GameServer.now()) events.put("finVoyage", true);
        return events;
    }

    static void register() {
        Calls.on("Voyage.getListTravel", (r, o, a) -> {
            List<Object> l = new ArrayList<>();
            for (JSONObject d : GameServer.each(r.g.data.getJSONArray("destinations"))) l.add(new Obj("Trip", d));
            return l;
        });
        Calls.on("Voyage.getTravelTerms", (r, o, a) -> r.g.data.getJSONObject("travelTerms"));
        // init(bimboId, destId): her choice, with the rooms and their prices (none for a first free trip)
        Calls.on("Voyage.init", (r, o, a) -> {
            JSONObject b = Calls.bimboById(r, a.get(0)), dest = destination(r, a.get(1));
            if (b == null || dest == null) return false;
            if (b.optInt("vacationDays") < dest.optInt("durationMin")) return "error_not_enough_day";
            b.put("booking", new JSONObject().put("destId", dest.getInt("id")));
            JSONObject rooms = new JSONObject();
            for (int i = 0; i < dest.getJSONArray("rooms").length(); i++) {
                JSONObject room = dest.getJSONArray("rooms").getJSONObject(i);
                rooms.put(String.valueOf(i + 1), new JSONObject().put("name", room.getString("name"))
                        .put("bo", firstFree(r) ? 0 : room.getInt("bo")).put("ba", room.getInt("ba")));
            }
            return new JSONObject().put("rooms", rooms);
        });
        Calls.on("Voyage.login", (r, o, a) -> ((Obj) a.get(0)).d.optJSONObject("trip") != null ? (Object) true
                : "Tu n'as pas réservé de voyage.");

        Calls.on("Trip.getId", (r, o, a) -> o.d.getInt("id"));
        Calls.on("Trip.getName", (r, o, a) -> o.d.getString("name"));
        Calls.on("Trip.getDescription", (r, o, a) -> o.d.getString("description"));
        Calls.on("Trip.getPictureAgency", (r, o, a) -> r.img("agency-" + o.d.getInt("id")));
        Calls.on("Trip.getDurationMin", (r, o, a) -> o.d.getInt("durationMin"));
        // haveBonus(bimbo, out bonus): called on the whole list, the out-parameter keeps a trip's bonus once one has it
        Calls.on("Trip.haveBonus", (r, o, a) -> {
            JSONObject bonus = o.d.optJSONObject("bonus");
            if (bonus != null || ((Out) a.get(1)).v == null) Calls.out(a, 1, new Obj("Bonus", bonus));
            return bonus != null;
        });
        Calls.on("Trip.getPosters", (r, o, a) -> {
            JSONObject posters = new JSONObject();
            for (int i = 0; i < o.d.getJSONArray("rooms").length(); i++)
                posters.put(String.valueOf(i + 1), r.img(o.d.getJSONArray("rooms").getJSONObject(i).getString("poster")));
            return posters;
        });

        // _bimboVoyage: before valid there is no trip yet, so these read her booking
        Calls.on("BimboVoyage.saveRoomAndGetSummary", (r, o, a) -> {
            JSONObject booking = r.bimbo().optJSONObject("booking");
            JSONObject dest = booking == null ? null : destination(r, booking.getInt("destId")), room = room(dest, a.get(0));
            if (room == null) return false;
            booking.put("room", Calls.num(a.get(0)));
            return dest.getString("name") + ", " + room.getString("name") + " : " + (firstFree(r) ? 0 : room.getInt("bo")) + " BO";
        });
        Calls.on("BimboVoyage.valid", (r, o, a) -> {
            JSONObject b = ((Obj) a.get(0)).d, booking = b.optJSONObject("booking");
            JSONObject dest = booking == null ? null : destination(r, booking.getInt("destId")), room = room(dest, booking == null ? 0 : booking.opt("room"));
            if (b.optBoolean("sick")) return "Ta bimbo est malade.";
            if (b.optJSONObject("trip") != null) return "Ta bimbo est déjà en voyage.";
            if (room == null) return "Choisis d'abord ta destination et ta chambre.";
            int price = firstFree(r) ? 0 : room.getInt("bo");
            if (b.optInt("bo") < price) return "Tu n'as pas assez de BO pour ce voyage.";
            b.put("bo", b.optInt("bo") - price).put("ba", b.optInt("ba") + room.getInt("ba")).remove("booking");
            b.put("trip", new JSONObject().put("destId", dest.getInt("id")).put("level", 1).put("room", booking.getInt("room")).put("packing", true));
            r.s.account.getJSONObject("events").remove("event-first-travel-free");
            return true;
        });
        Calls.on("BimboVoyage.setArrived", (r, o, a) -> {
            if (o.d.length() == 0) return false;
            if (o.d.optBoolean("packing"))
                o.d.put("end", GameServer.now() + 86400L * destination(r, o.d.getInt("destId")).getInt("durationMin")).remove("packing");
            return true;
        });

        // the suitcase game: won when her 4 intruders are out of the suitcase
        GameCalls.check("GameValise", (p, a) -> Calls.num(Calls.str(a, 0)) == 4 ? Boolean.TRUE : null);
    }
}
