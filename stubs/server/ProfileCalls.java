// Part of the stand-in game server: any bimbo read by id or name, her neighbours,
// likes (LikeCounter), star photos (Star), the wall (Wall, WallCom) and the forum ban (PunUser).
package server;

import static server.Calls.bimboById;
import static server.Calls.list;
import static server.Calls.num;
import static server.Calls.on;
import static server.Calls.out;
import static server.Calls.str;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import server.GameServer.Obj;
import server.GameServer.Req;

final class ProfileCalls {

    private ProfileCalls() {
    }

    static void register() {
        // Bimbo: any bimbo (getBimboByid is the same call, names match without case)
        on("Bimbo.getBimboById", (r, o, a) -> new Obj("Bimbo", bimboById(r, a.get(0))));
        on("Bimbo.getBimboIdByName", (r, o, a) -> {
            JSONObject b = r.g.find("bimbos", "name", str(a, 0));
            return b == null ? 0 : b.optInt("id");
        });
        on("Bimbo.getNameById", (r, o, a) -> bimboById(r, a.get(0)) == null ? "" : bimboById(r, a.get(0)).optString("name"));
        on("Bimbo.haveBoyfriend", (r, o, a) -> o.d.optInt("boyfriendId") > 0);
        on("Bimbo.getProfilePops", (r, o, a) -> {
            JSONObject p = o.d.optJSONObject("pops") == null ? new JSONObject() : o.d.optJSONObject("pops");
            return new JSONObject().put("popMiss", "Popularité : " + p.optInt("miss"))
                    .put("popLogement", "Logement : " + p.optInt("housing"));
        });
        // neighbours in id order, the viewing bimbo (argument) left out of another's; 0 = none
        on("Bimbo.getSurroundingProfiles", (r, o, a) -> {
            int self = o.d.optInt("id"), viewer = a.isEmpty() ? 0 : num(a.get(0)), prev = 0, next = 0;
            for (JSONObject b : GameServer.each(r.g.data.getJSONArray("bimbos"))) {
                int id = b.optInt("id");
                if (id == viewer && viewer != self) continue;
                if (id < self && id > prev) prev = id;
                if (id > self && (next == 0 || id < next)) next = id;
            }
            return new JSONObject().put("previous", new JSONObject().put("bimboid", prev))
                    .put("next", new JSONObject().put("bimboid", next));
        });

        // PunUser: the bimbo as forum user; a banned one can't write on walls, forum or messages
        on("PunUser.isBanned", (r, o, a) -> o.d.optBoolean("forumBanned"));

        // LikeCounter(bimbo): the bimbo's "waouh", one per visitor (likedBy: the visitors' bimbo ids)
        on("LikeCounter.new", (r, o, a) -> new Obj("LikeCounter", ((Obj) a.get(0)).d, true));
        on("LikeCounter.getCurrentCounter", (r, o, a) -> likes(o.d).length());
        on("LikeCounter.saveUserAction", (r, o, a) -> {
            JSONObject me = ((Obj) a.get(0)).d;
            JSONArray likes = likes(o.d);
            String msg;
            boolean ok = false;
            if (o.d.optInt("id") == me.optInt("id")) msg = "Tu ne peux pas dire waouh à ta propre bimbo.";
            else if (list(likes).contains(me.optInt("id"))) msg = "Tu as déjà dit waouh à " + o.d.optString("name") + ".";
            else {
                likes.put(me.optInt("id"));
                msg = "Tu as dit waouh à " + o.d.optString("name") + " !";
                ok = true;
            }
            out(a, 1, ok ? "success" : "error");
            out(a, 2, msg);
            out(a, 3, likes.length());
            return ok ? (Object) likes.length() : false;
        });

        // Star: the star of the day on the boulevard (stars, by day), photos in starPhotos, price photoPrice;
        // the first photo is free, a bimbo's starBonus makes retakes free
        on("Star.getPhotoPrice", (r, o, a) -> r.g.data.getInt("photoPrice"));
        on("Star.getBoulevardContentForBimbo", (r, o, a) -> {
            JSONObject me = ((Obj) a.get(0)).d, star = star(r);
            JSONObject shown = photo(r, me, star) != null ? new JSONObject() : new JSONObject()
                    .put("background", r.img("boulevard-" + star.optInt("id"))).put("ba", star.optInt("ba"))
                    .put("name", star.optString("name")).put("isGirl", star.optBoolean("isGirl"));
            out(a, 1, new JSONObject().put("star", shown).put("layers", star.getJSONObject("layers")));
            return new JSONObject().put("success", true).put("star_free_is_here", photos(r, me.optInt("id")).isEmpty() ? "star_free_is_here" : "");
        });
        on("Star.takePhoto", (r, o, a) -> {
            JSONObject me = ((Obj) a.get(0)).d, star = star(r);
            int price = photos(r, me.optInt("id")).isEmpty() ? 0 : r.g.data.getInt("photoPrice");
            String error = me.optInt("level") < star.optInt("level") ? "error_level_access"
                    : photo(r, me, star) != null ? "error_already_take" : me.optInt("bo") < price ? "error_bo" : "";
            if (error.isEmpty()) {
                me.put("bo", me.optInt("bo") - price).put("ba", me.optInt("ba") + star.optInt("ba"));
                r.g.data.getJSONArray("starPhotos").put(new JSONObject().put("id", r.g.nextId("starPhotos", "id"))
                        .put("bimboId", me.optInt("id")).put("starId", star.optInt("id")).put("time", GameServer.now()).put("try", 1));
            }
            return new JSONObject().put("success", error.isEmpty()).put("ba", error.isEmpty() ? star.optInt("ba") : 0).put("message", error);
        });
        on("Star.takeNewPhoto", (r, o, a) -> {
            JSONObject me = ((Obj) a.get(1)).d, p = r.g.find("starPhotos", "id", num(a.get(0)));
            boolean free = me.optJSONObject("starBonus") != null;
            int price = free ? 0 : r.g.data.getInt("photoPrice");
            if (p == null || p.optInt("bimboId") != me.optInt("id")) return "error_photo";
            if (me.optInt("bo") < price) return "error_bo";
            me.put("bo", me.optInt("bo") - price);
            p.put("try", p.optInt("try") + 1).put("time", GameServer.now());
            return free ? "success_take_new_free" : "success_take_new_pay";
        });
        on("Star.haveBonus", (r, o, a) -> {
            JSONObject bonus = ((Obj) a.get(0)).d.optJSONObject("starBonus");
            out(a, 1, new Obj("StarBonus", bonus));
            return bonus != null;
        });
        on("StarBonus.getInformation", (r, o, a) -> o.d.length() == 0 ? false : o.d);
        on("Star.getTakeListForUser", (r, o, a) -> {
            JSONObject owner = r.g.find("bimbos", "userId", num(a.get(0)));
            JSONArray l = new JSONArray();
            for (JSONObject p : photos(r, owner == null ? -1 : owner.optInt("id"))) {
                JSONObject star = r.g.find("stars", "id", p.optInt("starId"));
                String img = "star-photo-" + p.optInt("id") + "-" + p.optInt("try");
                l.put(new JSONObject().put("photoid", p.optInt("id")).put("starid", star.optInt("id")).put("starname", star.optString("name"))
                        .put("date", new SimpleDateFormat("dd/MM/yyyy").format(new Date(p.optLong("time") * 1000)))
                        .put("imgurl_h", r.img(img)).put("imgurl_s", r.img(img + "-s")).put("try", p.optInt("try")));
            }
            int stars = r.g.data.getJSONArray("stars").length();
            return new JSONObject().put("list", l).put("text", new JSONObject().put("pronom2", "l'")
                    .put("title", "<b>" + l.length() + "</b> star(s) photographiée(s) sur " + stars));
        });

        // Wall(bimbo): the comments on the wall of the bimbo's user (wallComs); the owner sees all, a visitor
        // the validated ones and her own. WallCom: one comment
        on("Wall.new", (r, o, a) -> new Obj("Wall", ((Obj) a.get(0)).d, true));
        on("Wall.getComs", (r, o, a) -> {
            List<JSONObject> l = coms(r, o.d, Boolean.TRUE.equals(a.get(0)));
            List<Object> page = new ArrayList<>();
            for (int i = num(a.get(1)); i < l.size() && i < num(a.get(1)) + num(a.get(2)); i++) page.add(new Obj("WallCom", l.get(i)));
            return page;
        });
        on("Wall.countComs", (r, o, a) -> coms(r, o.d, Boolean.TRUE.equals(a.get(0))).size());
        on("WallCom.getComById", (r, o, a) -> new Obj("WallCom", r.g.find("wallComs", "id", num(a.get(0)))));
        on("WallCom.getId", (r, o, a) -> o.d.optInt("id"));
        on("WallCom.isValid", (r, o, a) -> o.d.optBoolean("valid"));
        on("WallCom.isStatus", (r, o, a) -> o.d.optBoolean("status"));
        on("WallCom.getAuthorAvatar", (r, o, a) -> r.img("avatar-" + o.d.optInt("authorUserId")));
        on("WallCom.getAuthorName", (r, o, a) -> {
            JSONObject b = r.g.find("bimbos", "userId", o.d.optInt("authorUserId"));
            return b == null ? "" : b.optString("name");
        });
        on("WallCom.getContent", (r, o, a) -> o.d.optString("content"));
        on("WallCom.getTimestamp", (r, o, a) -> o.d.optLong("time"));
        on("WallCom.validate", (r, o, a) -> owner(r, o) && o.d.put("valid", true) != null);
        on("WallCom.report", (r, o, a) -> owner(r, o) && !o.d.optBoolean("valid") && o.d.put("reportedBy", str(a, 0)) != null);
        on("WallCom.delete", (r, o, a) -> {
            JSONArray all = r.g.data.getJSONArray("wallComs");
            for (int i = 0; owner(r, o) && i < all.length(); i++)
                if (all.getJSONObject(i) == o.d) return all.remove(i) != null;
            return false;
        });
        // addStatus(userId, text): the bimbo's own status, valid at once; answers its id, 0 if refused
        on("WallCom.addStatus", (r, o, a) -> {
            JSONObject me = r.bimbo();
            if (me == null || num(a.get(0)) != me.optInt("userId") || blank(str(a, 1)) || me.optBoolean("forumBanned")) return 0;
            return addCom(r, num(a.get(0)), num(a.get(0)), str(a, 1), true);
        });
        // addCom(wall's userId, author's userId, text, 1): waits for the owner's validation
        on("WallCom.addCom", (r, o, a) -> {
            JSONObject me = r.bimbo();
            int wall = num(a.get(0)), author = num(a.get(1));
            if (me == null || author != me.optInt("userId") || wall == author || r.g.find("bimbos", "userId", wall) == null
                    || blank(str(a, 2)) || me.optBoolean("forumBanned")) return false;
            return addCom(r, wall, author, str(a, 2), false) > 0;
        });
    }

    private static JSONArray likes(JSONObject b) throws Exception {
        if (b.optJSONArray("likedBy") == null) b.put("likedBy", new JSONArray());
        return b.getJSONArray("likedBy");
    }

    private static JSONObject star(Req r) throws Exception {
        JSONArray stars = r.g.data.getJSONArray("stars");
        return stars.getJSONObject((int) (GameServer.now() / 86400 % stars.length()));
    }

    private static List<JSONObject> photos(Req r, int bimboId) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject p : GameServer.each(r.g.data.optJSONArray("starPhotos")))
            if (p.optInt("bimboId") == bimboId) l.add(p);
        return l;
    }

    private static JSONObject photo(Req r, JSONObject bimbo, JSONObject star) {
        for (JSONObject p : photos(r, bimbo.optInt("id"))) if (p.optInt("starId") == star.optInt("id")) return p;
        return null;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** The comments of the bimbo's wall, newest first; visitor: the validated ones and the visitor's own. */
    private static List<JSONObject> coms(Req r, JSONObject bimbo, boolean visitor) {
        int me = r.bimbo() == null ? 0 : r.bimbo().optInt("userId");
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject c : GameServer.each(r.g.data.optJSONArray("wallComs")))
            if (c.optInt("wallUserId") == bimbo.optInt("userId", -1) && !c.has("reportedBy")
                    && (!visitor || c.optBoolean("valid") || c.optInt("authorUserId") == me)) l.add(0, c);
        l.sort((x, y) -> Long.compare(y.optLong("time"), x.optLong("time")));
        return l;
    }

    private static boolean owner(Req r, Obj com) {
        return r.bimbo() != null && com.d.length() > 0 && com.d.optInt("wallUserId") == r.bimbo().optInt("userId");
    }

    private static int addCom(Req r, int wall, int author, String text, boolean status) throws Exception {
        int id = r.g.nextId("wallComs", "id");
        r.g.data.getJSONArray("wallComs").put(new JSONObject().put("id", id).put("wallUserId", wall).put("authorUserId", author)
                .put("content", text.trim()).put("time", GameServer.now()).put("valid", status).put("status", status));
        return id;
    }
}
