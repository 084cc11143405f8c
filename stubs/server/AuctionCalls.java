// Part of the stand-in game server (the real one can't be had): the auction house (EncheresActivity and
// EncheresDetailsActivity). A lot is a record of data.json's "auctions" {id, productId, rarete, startsIn, endsIn (seconds
// from the first auction call, which then sets its unix start and end), bids [{bimboId, bo, time}]}. A bid must top the
// last one and stay within her BO, and holds nothing. Once a lot's end is past, its last bidder has won it: a record
// {nom, fin, bo, produitId, img, userid} in her "wonAuctions" and the account event "enchereWin" (Home's popup); paying
// her won lots takes their price, puts the products in her "owned" and marks the records "paid".
package server;

import static server.Calls.bimboById;
import static server.Calls.num;
import static server.Calls.on;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import server.GameServer.Obj;
import server.GameServer.Req;

final class AuctionCalls {

    private AuctionCalls() {
    }

    static void register() {
        on("Auction.getProductsNumberForBimbo", (r, o, a) -> running(r, null).size());
        on("Auction.getParticipingNumberForBimbo", (r, o, a) -> running(r, ((Obj) a.get(0)).d).size());
        // getProductsForBimbo(bimbo, limit, start[, 1: the lots she has bid on]): a page of the lots of the moment
        on("Auction.getProductsForBimbo", (r, o, a) -> {
            List<JSONObject> l = running(r, a.size() > 3 && num(a.get(3)) == 1 ? ((Obj) a.get(0)).d : null);
            List<Object> page = new ArrayList<>();
            for (int i = num(a.get(2)); i < l.size() && page.size() < num(a.get(1)); i++) page.add(row(r, l.get(i)));
            return page.isEmpty() ? null : page;
        });
        on("Auction.getCalendar", (r, o, a) -> {
            List<Object> l = new ArrayList<>();
            for (JSONObject lot : lots(r)) if (lot.getLong("start") > GameServer.now()) l.add(row(r, lot).put("debut", date(lot.getLong("start"))));
            return l.isEmpty() ? null : l;
        });
        on("Auction.getNextSame", (r, o, a) -> {
            List<Object> l = new ArrayList<>();
            for (JSONObject lot : lots(r))
                if (lot.optInt("productId") == num(a.get(0)) && lot.getLong("start") > GameServer.now()) l.add(date(lot.getLong("start")));
            return l;
        });
        on("Auction.getLastAndTotalForAuction", (r, o, a) -> {
            JSONObject lot = lot(r, a.get(0)), last = last(lot);
            if (last == null) return new JSONObject();
            return new JSONObject().put("lastUserId", bimboById(r, last.opt("bimboId")).optInt("userId")).put("lastBo", last.optInt("bo"))
                    .put("total", lot.getJSONArray("bids").length()).put("lastTime", date(last.getLong("time")));
        });
        // bid(bimbo, lot, bo): true, else 7 (no such lot running), 3 (she owns the product), 4 (hers is the last bid),
        // 5 (not above the last bid), 0 (more than her BO)
        on("Auction.bid", (r, o, a) -> {
            JSONObject b = ((Obj) a.get(0)).d, lot = lot(r, a.get(1)), last = last(lot);
            int bo = num(a.get(2));
            long now = GameServer.now();
            if (lot == null || now < lot.getLong("start") || now >= lot.getLong("end")) return 7;
            if (ShopCalls.owned(b, lot.optInt("productId")) != null) return 3;
            if (last != null && last.optInt("bimboId") == b.optInt("id")) return 4;
            if (bo <= (last == null ? 0 : last.optInt("bo"))) return last == null ? 7 : 5;
            if (bo > b.optInt("bo")) return 0;
            lot.getJSONArray("bids").put(new JSONObject().put("bimboId", b.optInt("id")).put("bo", bo).put("time", now));
            return true;
        });
        // pays all the lots that she has won and not paid; else false and the static error 1 (none) or 0 (BO short)
        on("Auction.payWinAuctionForBimbo", (r, o, a) -> {
            JSONObject b = ((Obj) a.get(0)).d;
            List<JSONObject> due = won(r, b, false);
            int total = 0;
            for (JSONObject w : due) total += w.optInt("bo");
            r.error = due.isEmpty() ? "1" : total > b.optInt("bo") ? "0" : null;
            if (r.error != null) return false;
            b.put("bo", b.optInt("bo") - total);
            for (JSONObject w : due) {
                w.put("paid", true);
                JSONObject own = ShopCalls.owned(b, w.optInt("produitId"));
                if (own == null) ShopCalls.arr(b, "owned").put(new JSONObject().put("buyId", ShopCalls.nextBuyId(b)).put("productId", w.optInt("produitId")).put("quantity", 1));
                else own.put("quantity", own.optInt("quantity") + 1);
            }
            return true;
        });
        on("Auction.getStaticError", (r, o, a) -> r.error == null ? null : num(r.error));
        on("Auction.unsetEvent", Calls.MAP.get("account.unsetevent"));
        on("Bimbo.haveWinAuction", (r, o, a) -> !won(r, o.d, false).isEmpty());
    }

    /** Bimbo.getWinAuction([paid]): the lots that she has won; with '0' or false, those that she hasn't paid yet. */
    static List<JSONObject> won(Req r, JSONObject b, Object paid) throws Exception {
        settle(r);
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject w : GameServer.each(b.optJSONArray("wonAuctions")))
            if (paid == null || Boolean.TRUE.equals(paid) || num(paid) != 0 || !w.optBoolean("paid")) l.add(w);
        return l;
    }

    /** Gives each lot whose end is past to its last bidder (once). */
    static void settle(Req r) throws Exception {
        for (JSONObject lot : lots(r)) {
            JSONObject last = last(lot);
            if (last == null || lot.optBoolean("closed") || lot.getLong("end") > GameServer.now()) continue;
            JSONObject b = bimboById(r, last.opt("bimboId")), p = product(r, lot);
            ShopCalls.arr(b, "wonAuctions").put(new JSONObject().put("nom", p.optString("name")).put("fin", date(lot.getLong("end")))
                    .put("bo", last.optInt("bo")).put("produitId", p.optInt("id")).put("img", ShopCalls.picture(r, p))
                    .put("userid", b.optInt("userId")));
            r.g.find("accounts", "userId", b.optInt("userId")).getJSONObject("events").put("enchereWin", true);
            lot.put("closed", true);
        }
    }

    /** The lots, each with its unix start and end (and its bids' times) from the first call on. */
    private static List<JSONObject> lots(Req r) throws Exception {
        List<JSONObject> l = GameServer.each(r.g.data.getJSONArray("auctions"));
        long now = GameServer.now();
        for (JSONObject lot : l) {
            if (!lot.has("end")) lot.put("start", now + lot.getLong("startsIn")).put("end", now + lot.getLong("endsIn"));
            for (JSONObject bid : GameServer.each(lot.getJSONArray("bids"))) if (!bid.has("time")) bid.put("time", now);
        }
        return l;
    }

    private static JSONObject lot(Req r, Object id) throws Exception {
        for (JSONObject lot : lots(r)) if (lot.optInt("id") == num(id)) return lot;
        return null;
    }

    /** The lots of the moment (all, or those that this bimbo has bid on). */
    private static List<JSONObject> running(Req r, JSONObject bidder) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        long now = GameServer.now();
        for (JSONObject lot : lots(r)) {
            boolean hers = bidder == null;
            for (JSONObject bid : GameServer.each(lot.getJSONArray("bids"))) hers = hers || bid.optInt("bimboId") == bidder.optInt("id");
            if (hers && lot.getLong("start") <= now && now < lot.getLong("end")) l.add(lot);
        }
        return l;
    }

    private static JSONObject last(JSONObject lot) throws Exception {
        return lot == null || lot.getJSONArray("bids").length() == 0 ? null : lot.getJSONArray("bids").getJSONObject(lot.getJSONArray("bids").length() - 1);
    }

    private static JSONObject product(Req r, JSONObject lot) {
        return r.g.find("products", "id", lot.optInt("productId"));
    }

    /** A lot as the lists show it. */
    private static JSONObject row(Req r, JSONObject lot) throws Exception {
        JSONObject p = product(r, lot), last = last(lot);
        return new JSONObject().put("eid", lot.optInt("id")).put("produitId", p.optInt("id")).put("nom", p.optString("name"))
                .put("rarete", lot.optInt("rarete")).put("img", ShopCalls.picture(r, p)).put("fin", date(lot.getLong("end")))
                .put("restant", lot.getLong("end") - GameServer.now()).put("n", lot.getJSONArray("bids").length())
                .putOpt("max", last == null ? null : last.optInt("bo"));
    }

    private static String date(long unix) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(unix * 1000));
    }
}
