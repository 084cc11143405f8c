// Part of the stand-in game server (the real one can't be had): the job agency's calls (jobs, training courses, quitting).
// A job is a record of data.json's "jobs" {id, name, iq, level, duration (minutes), price, fastPrice, salary (BO a day),
// bonus (BA given at the end of its fast course)}. The bimbo's job is her "jobId" (0 = none), the jobs she has held
// "jobsDone", those she trained for fast "fastJobs", and her course "trainingCourse" {jobId, bimboId, fast, price,
// end (unix s)}, null when none; a fast course is over as soon as it starts.
package server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import server.GameServer.Obj;
import server.GameServer.Out;
import server.GameServer.Req;

final class JobCalls {

    /** The outcome of the request's action (start, cancel, end), that getError / getSuccess / haveBonus give back. */
    private static final String OUTCOME = "Job.outcome";

    private JobCalls() {
    }

    private static boolean fail(Req r, int code, String text) throws Exception {
        r.results.put(OUTCOME, new JSONObject().put("error", code).put("errorTxt", text));
        return false;
    }

    private static boolean done(Req r, String text, int bonus) throws Exception {
        r.results.put(OUTCOME, new JSONObject().put("success", true).put("successTxt", text).put("bonus", bonus));
        return true;
    }

    private static Object outcome(Req r, List<Object> a, String key) {
        JSONObject s = (JSONObject) r.results.get(OUTCOME);
        if (!a.isEmpty() && a.get(0) instanceof Out) Calls.out(a, 0, s == null ? null : s.opt(key + "Txt"));
        return s == null ? null : s.opt(key);
    }

    private static JSONObject job(Req r, Object id) {
        return r.g.find("jobs", "id", Calls.num(id));
    }

    private static boolean has(JSONObject b, String list, int id) {
        return Calls.list(b.optJSONArray(list)).contains(id);
    }

    private static void add(JSONObject b, String list, int id) throws Exception {
        if (b.optJSONArray(list) == null) b.put(list, new JSONArray());
        if (!has(b, list, id)) b.getJSONArray(list).put(id);
    }

    private static Obj course(JSONObject b) {
        return new Obj("TrainingCourse", b.optJSONObject("trainingCourse"));
    }

    private static boolean over(JSONObject c) {
        return c.length() > 0 && GameServer.now() >= c.optLong("end");
    }

    /** start(fast): pays the course and puts it on the bimbo, after the checks of the real agency. */
    private static boolean start(Req r, Obj o, boolean fast) throws Exception {
        JSONObject c = o.d, b = Calls.bimboById(r, c.optInt("bimboId")), j = job(r, c.optInt("jobId"));
        if (b == null || j == null) return fail(r, 0, "Ce métier n'existe pas.");
        int price = j.optInt(fast ? "fastPrice" : "price");
        if (b.optJSONObject("trainingCourse") != null) return fail(r, 4, "Tu as déjà une formation en cours.");
        if (b.optInt("level") < j.optInt("level")) return fail(r, 1, "Il faut être niveau " + j.optInt("level") + " pour ce métier.");
        if (b.optDouble("iq", 0) < j.optInt("iq")) return fail(r, 2, "Il faut " + j.optInt("iq") + " de QI pour ce métier.");
        if (fast && has(b, "fastJobs", j.optInt("id"))) return fail(r, 5, "Tu as déjà suivi la formation rapide de ce métier.");
        if (b.optInt("bo") < price) return fail(r, 3, "Tu n'as pas assez de BO.");
        b.put("bo", b.optInt("bo") - price);
        c.put("fast", fast).put("price", price).put("end", GameServer.now() + (fast ? 0 : 60L * j.optInt("duration")));
        b.put("trainingCourse", c);
        if (fast) add(b, "fastJobs", j.optInt("id"));
        return done(r, "Ta formation de " + j.optString("name") + " a commencé.", 0);
    }

    static void register() {
        Calls.on("Bimbo.getJobId", (r, o, a) -> o.d.optInt("jobId") > 0 ? (Object) o.d.optInt("jobId") : false);
        Calls.on("Bimbo.isEmployed", (r, o, a) -> o.d.optInt("jobId") > 0);
        Calls.on("Bimbo.isOnTrainingCourses", (r, o, a) -> o.d.optJSONObject("trainingCourse") != null);
        Calls.on("Bimbo.getTrainingCourse", (r, o, a) -> course(o.d));
        Calls.on("Bimbo.quitJob", (r, o, a) -> {
            JSONObject j = job(r, o.d.optInt("jobId"));
            Calls.out(a, 0, j == null ? "Tu n'as pas de métier à quitter." : "Tu as démissionné : tu n'es plus " + j.optString("name") + ".");
            if (j == null) return false;
            o.d.put("jobId", 0);
            return true;
        });

        // the jobs: each item of the available list also tells whether the bimbo qualifies for it
        Calls.on("Job.getJobsAvailableFor", (r, o, a) -> {
            JSONObject b = ((Obj) a.get(0)).d;
            List<Object> l = new ArrayList<>();
            for (JSONObject j : GameServer.each(r.g.data.getJSONArray("jobs")))
                l.add(new Obj("Job", j, new JSONObject(j.toString()).put("available",
                        b.optInt("level") >= j.optInt("level") && b.optDouble("iq", 0) >= j.optInt("iq"))));
            return l;
        });
        Calls.on("Job.getJobsDoneBy", (r, o, a) -> {
            List<Object> l = new ArrayList<>();
            for (Object id : Calls.list(((Obj) a.get(0)).d.optJSONArray("jobsDone"))) l.add(new Obj("Job", job(r, id)));
            return l;
        });
        Calls.on("Job.getJobById", (r, o, a) -> new Obj("Job", job(r, a.get(0))));
        Calls.on("Job.getId", (r, o, a) -> o.d.optInt("id"));
        Calls.on("Job.getName", (r, o, a) -> o.d.optString("name"));
        Calls.on("Job.getPictoImg", (r, o, a) -> r.img("job-" + o.d.optInt("id")));
        Calls.on("Job.getRequiredIQ", (r, o, a) -> o.d.optInt("iq"));
        Calls.on("Job.getRequiredLevel", (r, o, a) -> o.d.optInt("level"));
        Calls.on("Job.getTrainingDuration", (r, o, a) -> o.d.optInt("duration"));
        Calls.on("Job.getNormalPrice", (r, o, a) -> o.d.optInt("price"));
        Calls.on("Job.getFastPrice", (r, o, a) -> o.d.optInt("fastPrice"));
        Calls.on("Job.getSalary", (r, o, a) -> o.d.optInt("salary"));
        Calls.on("Job.haveDoneFormationFast", (r, o, a) -> {
            Calls.out(a, 1, "Tu as déjà suivi la formation rapide de ce métier.");
            JSONObject b = Calls.bimboById(r, a.get(0));
            return b != null && has(b, "fastJobs", o.d.optInt("id"));
        });
        // the bonus of a bimbo's fast course for this job
        Calls.on("Job.getBonusFor", (r, o, a) -> {
            JSONObject b = Calls.bimboById(r, a.get(0)), c = b == null ? null : b.optJSONObject("trainingCourse");
            return c != null && c.optInt("jobId") == o.d.optInt("id") && c.optBoolean("fast") ? o.d.optInt("bonus") : 0;
        });
        Calls.on("Job.haveBonus", (r, o, a) -> Calls.num(outcome(r, a, "bonus")) > 0);
        Calls.on("Job.getSuccess", (r, o, a) -> outcome(r, a, "success"));
        Calls.on("Job.getError", (r, o, a) -> outcome(r, a, "error"));
        Calls.on("Job.getTrainingCourseFor", (r, o, a) -> new Obj("TrainingCourse",
                new JSONObject().put("jobId", o.d.optInt("id")).put("bimboId", ((Obj) a.get(0)).d.optInt("id"))));

        // TrainingCourse: a course of the bimbo's (or one just made for her by getTrainingCourseFor)
        Calls.on("TrainingCourse.start", (r, o, a) -> start(r, o, Boolean.TRUE.equals(a.get(0))));
        Calls.on("TrainingCourse.getRemainingTime", (r, o, a) -> (int) Math.max(0, (o.d.optLong("end") - GameServer.now() + 59) / 60));
        Calls.on("TrainingCourse.isOver", (r, o, a) -> over(o.d));
        Calls.on("TrainingCourse.getJob", (r, o, a) -> new Obj("Job", job(r, o.d.optInt("jobId"))));
        Calls.on("TrainingCourse.getError", (r, o, a) -> outcome(r, a, "error"));
        Calls.on("TrainingCourse.getSuccess", (r, o, a) -> outcome(r, a, "success"));
        // cancel: a running course is given up and its price paid back
        Calls.on("TrainingCourse.cancel", (r, o, a) -> {
            JSONObject b = Calls.bimboById(r, o.d.optInt("bimboId"));
            if (b == null || o.d.length() == 0 || over(o.d)) return fail(r, 0, "Tu n'as pas de formation à annuler.");
            b.put("bo", b.optInt("bo") + o.d.optInt("price")).put("trainingCourse", JSONObject.NULL);
            return done(r, "Formation annulée.", 0);
        });
        // end(bonus, out fast): once over, the bimbo takes the job (its salary counts in her daily budget) and the bonus BA
        Calls.on("TrainingCourse.end", (r, o, a) -> {
            JSONObject b = Calls.bimboById(r, o.d.optInt("bimboId")), j = job(r, o.d.optInt("jobId"));
            Calls.out(a, 1, o.d.optBoolean("fast"));
            if (b == null || j == null || !over(o.d)) return fail(r, 0, "Ta formation n'est pas finie.");
            int bonus = Calls.num(a.get(0));
            b.put("jobId", j.optInt("id")).put("ba", b.optInt("ba") + bonus).put("trainingCourse", JSONObject.NULL);
            add(b, "jobsDone", j.optInt("id"));
            return done(r, "Tu es maintenant " + j.optString("name") + " !", bonus);
        });
    }
}
