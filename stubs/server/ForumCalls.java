// Part of the stand-in game server: categories, forums, topics and posts (top-level lists
// "forumCategories", "forums" {id, categoryId, name, resume[, postGroups, moderators: user ids]}, "forumTopics"
// {id, forumId, name, views, pinned, closed}, "forumPosts" {id, topicId, userId, message, time}) and the groups
// "forumGroups" {id, title, canPostTopics, canPostReplies[, userIds]} (a group without userIds takes everyone).
// The bimbo is the forum user (PunUser); markAllAsRead keeps the time on her as forumLastVisit.
package server;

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

final class ForumCalls {

    private ForumCalls() {
    }

    static void register() {
        on("PunUser.getGroupId", (r, o, a) -> group(r, o.d.optInt("userId")).optInt("id"));
        on("PunUser.getLastVisit", (r, o, a) -> o.d.optLong("forumLastVisit"));
        on("PunUser.markAllAsRead", (r, o, a) -> o.d.put("forumLastVisit", GameServer.now()) != null);
        on("PunGroup.getPunGroupById", (r, o, a) -> new Obj("PunGroup", r.g.find("forumGroups", "id", num(a.get(0)))));
        on("PunGroup.canPostTopics", (r, o, a) -> o.d.optBoolean("canPostTopics"));
        on("PunGroup.canPostReplies", (r, o, a) -> o.d.optBoolean("canPostReplies"));

        // getCategoriesInfos(groupId): each category with its forums and their last post
        on("PunCategory.getCategoriesInfos", (r, o, a) -> {
            JSONArray l = new JSONArray();
            for (JSONObject c : GameServer.each(r.g.data.getJSONArray("forumCategories"))) {
                JSONArray forums = new JSONArray();
                for (JSONObject f : GameServer.each(r.g.data.getJSONArray("forums"))) {
                    if (f.optInt("categoryId") != c.optInt("id")) continue;
                    JSONObject last = null;
                    for (JSONObject t : topics(r, f.optInt("id"))) if (last == null || lastPost(r, t).optLong("time") > last.optLong("time")) last = lastPost(r, t);
                    forums.put(dated(r, new JSONObject().put("id", f.optInt("id")).put("name", f.optString("name")).put("resume", f.optString("resume")), last));
                }
                l.put(new JSONObject().put("nameCat", c.optString("name")).put("forums", forums));
            }
            return l;
        });
        // getNewPostsInfos(start, limit, searchId, pseudo, groupId, lastVisit): topics with posts since her last visit
        on("PunSearch.getNewPostsInfos", (r, o, a) -> {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject t : topics(r, 0)) if (lastPost(r, t).optLong("time") > num(a.get(5))) found.add(t);
            return found.isEmpty() ? (Object) false : new JSONObject().put("id", num(a.get(5))).put("result", page(r, found, a));
        });

        // PunForum (getPunForumById(id, groupId)): writing rights by group (postGroups) and moderators
        on("PunForum.getPunForumById", (r, o, a) -> new Obj("PunForum", r.g.find("forums", "id", num(a.get(0)))));
        on("PunForum.canPostTopics", (r, o, a) -> canPost(r, o.d));
        on("PunForum.canPostReplies", (r, o, a) -> canPost(r, o.d));
        on("PunForum.countTopics", (r, o, a) -> topics(r, o.d.optInt("id")).size());
        on("PunForum.isModerator", (r, o, a) -> moderator(o.d, num(a.get(0))));
        on("PunForum.getTopicsInfos", (r, o, a) -> page(r, topics(r, o.d.optInt("id")), a));

        // PunTopic (getPunTopicById(id, groupId)); a page of posts counts as a view
        on("PunTopic.getPunTopicById", (r, o, a) -> new Obj("PunTopic", r.g.find("forumTopics", "id", num(a.get(0)))));
        on("PunTopic.getForumId", (r, o, a) -> o.d.optInt("forumId"));
        on("PunTopic.getName", (r, o, a) -> o.d.optString("name"));
        on("PunTopic.isClosed", (r, o, a) -> o.d.optBoolean("closed"));
        on("PunTopic.getLastMessageId", (r, o, a) -> o.d.length() == 0 ? 0 : lastPost(r, o.d).optInt("id"));
        on("PunTopic.getPageOf", (r, o, a) -> {
            List<JSONObject> posts = posts(r, o.d.optInt("id"));
            int i = 0;
            while (i < posts.size() && posts.get(i).optInt("id") != num(a.get(0))) i++;
            return (i < posts.size() ? i : 0) / Math.max(1, num(a.get(1))) + 1;
        });
        on("PunTopic.getPostsInfos", (r, o, a) -> {
            if (o.d.length() == 0) return null;
            o.d.put("views", o.d.optInt("views") + 1);
            List<JSONObject> posts = posts(r, o.d.optInt("id"));
            JSONArray l = new JSONArray();
            for (int i = num(a.get(0)); i >= 0 && i < Math.min(posts.size(), num(a.get(0)) + num(a.get(1))); i++) {
                JSONObject p = posts.get(i), g = group(r, p.optInt("userId"));
                l.put(new JSONObject().put("id", p.optInt("id")).put("author", author(r, p)).put("authorId", p.optInt("userId"))
                        .put("authorGroupId", g.optInt("id")).put("title", g.optString("title")).put("avatar", r.img("avatar-" + p.optInt("userId")))
                        .put("message", html(p.optString("message"))).put("date", date(p)).put("online", p.optInt("userId") == r.s.account.optInt("userId")));
            }
            return l;
        });

        // PunPost
        on("PunPost.getPunPostById", (r, o, a) -> new Obj("PunPost", r.g.find("forumPosts", "id", num(a.get(0)))));
        on("PunPost.isFirst", (r, o, a) -> o.d.length() > 0 && posts(r, o.d.optInt("topicId")).get(0) == o.d);
        on("PunPost.getDate", (r, o, a) -> o.d.optLong("time"));
        on("PunPost.getContent", (r, o, a) -> o.d.optString("message"));
        on("PunPost.getContentAsQuote", (r, o, a) -> "[quote=" + author(r, o.d) + "]" + o.d.optString("message") + "[/quote]\n");
        // register(errors, user, message, topic, ...) replies; register(errors, user, message, title, false, forumId, ...) starts a topic
        on("PunPost.register", (r, o, a) -> {
            JSONObject me = ((Obj) a.get(1)).d, topic = a.get(3) instanceof Obj ? ((Obj) a.get(3)).d : null;
            JSONObject forum = r.g.find("forums", "id", topic != null ? topic.optInt("forumId") : num(a.get(5)));
            String title = topic == null ? str(a, 3) : null, error = refusal(r, me, forum, topic, str(a, 2));
            if (error == null && topic == null && blank(title)) error = "Donne un titre à ton sujet.";
            out(a, 0, error == null ? null : new JSONArray().put(error));
            if (error != null) return false;
            if (topic == null) {
                topic = new JSONObject().put("id", r.g.nextId("forumTopics", "id")).put("forumId", forum.optInt("id"))
                        .put("name", title.trim()).put("views", 0).put("pinned", false).put("closed", false);
                r.g.data.getJSONArray("forumTopics").put(topic);
            }
            int id = r.g.nextId("forumPosts", "id");
            r.g.data.getJSONArray("forumPosts").put(new JSONObject().put("id", id).put("topicId", topic.optInt("id"))
                    .put("userId", me.optInt("userId")).put("message", str(a, 2).trim()).put("time", GameServer.now()));
            return title == null ? id : topic.optInt("id");
        });
        // update(errors, user, message, false, false, subject): her own post (or a moderator's edit); the subject renames the topic
        on("PunPost.update", (r, o, a) -> {
            JSONObject me = ((Obj) a.get(1)).d, topic = r.g.find("forumTopics", "id", o.d.optInt("topicId"));
            JSONObject forum = topic == null ? null : r.g.find("forums", "id", topic.optInt("forumId"));
            String error = o.d.length() == 0 ? "Ce message n'existe plus." : !mine(r, me, forum, o.d) ? "Tu ne peux modifier que tes messages."
                    : refusal(r, me, forum, topic, str(a, 2));
            if (error == null && str(a, 5) != null && blank(str(a, 5))) error = "Donne un titre à ton sujet.";
            out(a, 0, error == null ? null : new JSONArray().put(error));
            if (error != null) return false;
            o.d.put("message", str(a, 2).trim()).put("edited", GameServer.now());
            if (str(a, 5) != null && posts(r, topic.optInt("id")).get(0) == o.d) topic.put("name", str(a, 5).trim());
            return true;
        });
        // delete(): her own post; the first one takes its topic with it
        on("PunPost.delete", (r, o, a) -> {
            JSONObject me = r.bimbo(), topic = r.g.find("forumTopics", "id", o.d.optInt("topicId"));
            if (topic == null || !mine(r, me, r.g.find("forums", "id", topic.optInt("forumId")), o.d)) return false;
            boolean first = posts(r, topic.optInt("id")).get(0) == o.d;
            remove(r, "forumPosts", p -> p == o.d || first && p.optInt("topicId") == topic.optInt("id"));
            if (first) remove(r, "forumTopics", t -> t == topic);
            return true;
        });
    }

    /** Why she can't write this message there, or null. */
    private static String refusal(Req r, JSONObject me, JSONObject forum, JSONObject topic, String message) {
        boolean staff = group(r, me.optInt("userId")).optInt("id") == 1 || forum != null && moderator(forum, me.optInt("userId"));
        if (me.optBoolean("forumBanned")) return "Tu es bannie du forum.";
        if (forum == null) return "Ce forum n'existe pas.";
        if (!canPost(r, forum) || !group(r, me.optInt("userId")).optBoolean(topic == null ? "canPostTopics" : "canPostReplies"))
            return "Tu ne peux pas écrire dans ce forum.";
        if (topic != null && topic.optBoolean("closed") && !staff) return "Ce sujet est fermé.";
        return blank(message) ? "Ton message est vide." : null;
    }

    private static boolean mine(Req r, JSONObject me, JSONObject forum, JSONObject post) {
        return post.optInt("userId") == me.optInt("userId") || group(r, me.optInt("userId")).optInt("id") == 1
                || forum != null && moderator(forum, me.optInt("userId"));
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static JSONObject group(Req r, int userId) {
        for (JSONObject g : GameServer.each(r.g.data.optJSONArray("forumGroups")))
            if (g.optJSONArray("userIds") == null || Calls.list(g.optJSONArray("userIds")).contains(userId)) return g;
        return new JSONObject();
    }

    private static boolean canPost(Req r, JSONObject forum) {
        JSONArray groups = forum.optJSONArray("postGroups");
        return forum.length() > 0 && (groups == null || Calls.list(groups).contains(group(r, r.s.account.optInt("userId")).optInt("id")));
    }

    private static boolean moderator(JSONObject forum, int userId) {
        return Calls.list(forum.optJSONArray("moderators")).contains(userId);
    }

    /** The forum's topics (all of them for 0): pinned first, then by their last post, latest first. */
    private static List<JSONObject> topics(Req r, int forumId) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject t : GameServer.each(r.g.data.optJSONArray("forumTopics"))) if (forumId == 0 || t.optInt("forumId") == forumId) l.add(t);
        l.sort((x, y) -> x.optBoolean("pinned") != y.optBoolean("pinned") ? (x.optBoolean("pinned") ? -1 : 1)
                : Long.compare(lastPost(r, y).optLong("time"), lastPost(r, x).optLong("time")));
        return l;
    }

    /** The topic's posts, oldest first. */
    private static List<JSONObject> posts(Req r, int topicId) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject p : GameServer.each(r.g.data.optJSONArray("forumPosts"))) if (p.optInt("topicId") == topicId) l.add(p);
        l.sort((x, y) -> x.optLong("time") != y.optLong("time") ? Long.compare(x.optLong("time"), y.optLong("time")) : x.optInt("id") - y.optInt("id"));
        return l;
    }

    private static JSONObject lastPost(Req r, JSONObject topic) {
        List<JSONObject> l = posts(r, topic.optInt("id"));
        return l.isEmpty() ? new JSONObject() : l.get(l.size() - 1);
    }

    /** topics[start, start + limit) of (start, limit, ...) as the topic list shows them. */
    private static JSONArray page(Req r, List<JSONObject> topics, List<Object> a) throws Exception {
        JSONArray l = new JSONArray();
        for (int i = Math.max(0, num(a.get(0))); i < Math.min(topics.size(), num(a.get(0)) + num(a.get(1))); i++) {
            JSONObject t = topics.get(i);
            List<JSONObject> posts = posts(r, t.optInt("id"));
            l.put(dated(r, new JSONObject().put("id", t.optInt("id")).put("name", t.optString("name")).put("author", posts.isEmpty() ? "" : author(r, posts.get(0)))
                    .put("nbView", t.optInt("views")).put("nbAnswer", Math.max(0, posts.size() - 1)).put("pinned", t.optBoolean("pinned"))
                    .put("closed", t.optBoolean("closed")), lastPost(r, t)));
        }
        return l;
    }

    /** Adds the last post's date and author (none: empty texts and no lastDate). */
    private static JSONObject dated(Req r, JSONObject o, JSONObject last) throws Exception {
        if (last == null || last.length() == 0) return o.put("lastDateString", "").put("lastAuthor", "");
        return o.put("lastDate", last.optLong("time")).put("lastDateString", date(last)).put("lastAuthor", author(r, last));
    }

    private static String author(Req r, JSONObject post) {
        JSONObject b = r.g.find("bimbos", "userId", post.optInt("userId"));
        return b == null ? "" : b.optString("name");
    }

    private static String date(JSONObject post) {
        return new SimpleDateFormat("'Le' dd/MM/yyyy 'à' HH:mm").format(new Date(post.optLong("time") * 1000));
    }

    /** The post's text as the HTML that the topic page shows: quotes as blocks, lines kept. */
    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replaceAll("\\[quote=([^\\]]*)\\]", "<blockquote><b>$1 a écrit :</b><br />").replace("[/quote]", "</blockquote>")
                .replace("\n", "<br />");
    }

    private static void remove(Req r, String list, java.util.function.Predicate<JSONObject> gone) throws Exception {
        JSONArray kept = new JSONArray();
        for (JSONObject o : GameServer.each(r.g.data.optJSONArray(list))) if (!gone.test(o)) kept.put(o);
        r.g.data.put(list, kept);
    }
}
