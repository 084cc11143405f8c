/*
 * Base model for screens that talk to the server in batches. Subclasses queue named calls with
 * addMethod or addInstance and then call send. send may append an update call, hands the batch to
 * Request, keeps it for refresh and starts an empty batch. The first onResponse handles token,
 * session and authentication errors by resending or by logging in again. It applies "update"
 * values to the shared Bimbo and forwards clean replies to the two-argument onResponse that
 * subclasses extend. The context must implement OnApplicationModel, which receives loading and
 * error events.
 */
package lanvavel.mabimbo.android.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import lanvavel.mabimbo.android.activities.ApplicationActivity;
import lanvavel.mabimbo.android.helpers.JSONMap;
import lanvavel.mabimbo.android.helpers.Method;
import lanvavel.mabimbo.android.helpers.image.Image;
import lanvavel.mabimbo.android.helpers.network.HTTPHeader;
import lanvavel.mabimbo.android.helpers.network.Request;
import lanvavel.mabimbo.android.models.Entities.Bimbo;
import lanvavel.mabimbo.android.models.Entities.Site;
import lanvavel.mabimbo.android.old.lib.U;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationModel implements Request.ResponseListener<JSONMap> {

    /**
     * Request id used by reloadSession; the two-argument onResponse recognises it and refills
     * Bimbo from the reply.
     */
    static final private int CALL_RELOAD_SESSION = -1;
    /**
     * Batch being built; send replaces it with a new empty array after handing it over.
     */
    private JSONArray jsonRequest = new JSONArray();
    /**
     * Batch last sent; refresh sends this same array object again.
     */
    private JSONArray lastRequest = new JSONArray();
    /**
     * Counts consecutive "Authentication error" replies; every other outcome resets it.
     */
    private int countAuthentificationError = 0;
    protected JSONMap response;
    protected int requestId;
    protected Context context;
    protected Bimbo bimbo;
    /**
     * When true, send calls onLoad before sending.
     */
    protected boolean hasLoading = true;
    /**
     * hasUpdateValue decides whether send appends the update call; updateValueIsAdd keeps that
     * from happening twice within one send.
     */
    private boolean hasUpdateValue = true;
    private boolean updateValueIsAdd = false;
    protected Method method;
    /**
     * Passed as the first value of getUpdate and set back to false after every send.
     */
    private boolean allUpdateValue = false;
    private OnApplicationModel onApplicationModel;
    /**
     * Time of the latest send, used to log how long the reply took.
     */
    private long mStartTime = 0;

    public interface OnApplicationModel {
        void onLoad();

        void onLoadFinish();

        void onJSONError(JSONMap jsonMap);

        void onConnexionError(ApplicationModel model, int requestId );

        void onConnexionErrorCode(ApplicationModel model, int code, int requestId);
    }

    /**
     * Throws RuntimeException when the context does not implement OnApplicationModel, because
     * every load and error event is delivered to it.
     */
    public ApplicationModel(Context context, boolean hasUpdateValue) {
        this.context = context;
        this.hasUpdateValue = hasUpdateValue;
        Site.getInstance();
        this.method = Method.get();

        this.bimbo = Bimbo.Companion.getInstance();


        if(context instanceof OnApplicationModel) {
            onApplicationModel = (OnApplicationModel) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnApplicationModel");
        }
    }


    public ApplicationModel(Context context) {
        this(context, true);
    }

    /**
     * Drops any queued "update" entry before adding a new one, so there is only one "update" call.
     * On a trip, a getLevel call on "_bimboVoyage" is added under "updateTrip".
     */
    protected void updateValue() throws JSONException {
        Method method = Method.get();
        removeMethod("update");
        JSONObject update = new JSONObject();
        update.put("id", "update");

        update.put("method", method.setName("getUpdate").setClassName("Viewcontroller").addValue(allUpdateValue).addValue(false).getMethod());
        jsonRequest.put(update);

        if (bimbo.isTrip()) {
            JSONObject updateTrip = new JSONObject();
            updateTrip.put("id", "updateTrip");
            updateTrip.put("method", method.setName("getLevel").setReference("_bimboVoyage").getMethod());
            jsonRequest.put(updateTrip);
        }
    }

    /**
     * True only when there is an active network that reports itself connected.
     */
    public static boolean checkNetwork(Context ctx) {
        ConnectivityManager connMgr = (ConnectivityManager)
                ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Reads credentials from the "bimbo" preferences, getting empty strings when absent. It queues
     * the login calls and sends them under CALL_RELOAD_SESSION.
     */
    public void reloadSession() throws JSONException {
        // reload session
        SharedPreferences infos = context.getSharedPreferences("bimbo", Context.MODE_PRIVATE);
        String user = infos.getString("email", "");
        String pass = infos.getString("password", "");
        loadSession(user, pass);
        send(CALL_RELOAD_SESSION);
    }

    /**
     * Makes the last batch current and sends it again. send then replaces its "update" entry
     * instead of duplicating it.
     */
    public void refresh(int requestId) {
        jsonRequest = lastRequest;
        send(requestId);
    }


    /**
     * Puts the credentials on the shared header, then queues the Bimbo info calls and the isSick
     * and isAnniversary calls.
     */
    protected void loadSession(String email, String pass) throws JSONException {
        Request.getInstance().getHttp().setUser(email);
        Request.getInstance().getHttp().setPassword(pass);

        getBimboInfo();

        addMethod("isSick", method.setName("isSick").setReference("_mabimbo"));
        addMethod("isAnniversary", method.setName("isAnniversary").setReference("_mabimbo"));

    }

    protected void getBimboInfo() throws JSONException {

        getBoBa();

        addMethod("bimboId", method.setName("getId").setReference("_mabimbo"));
        addMethod("boyfriendId", method.setName("getBoyfriendId").setReference("_mabimbo"));
        addMethod("bimboName", method.setName("getName").setReference("_mabimbo"));
        addMethod("bimboLevel", method.setName("getLevel").setReference("_mabimbo"));
        addMethod("userId", method.setName("getUserId").setReference("_mabimbo"));
        addMethod("pet", method.setName("getPet").setReference("_mabimbo"));
        addMethod("quality", method.setName("setPictureQuality").setClassName("Mobile").addValue(Image.getQuality()));
    }

    protected void getBoBa() throws JSONException {


        addMethod("bo", method.setName("getBO").setReference("_mabimbo"));
        addMethod("ba", method.setName("getBA").setReference("_mabimbo"));
    }


    /**
     * Each entry has the form {id, method}. The id is the key under which the reply carries the
     * result, as the "update" and "updateTrip" lookups below show.
     */
    protected void addMethod(String method_id, Method method) throws JSONException {
        JSONObject json_method = method.getMethod();


        JSONObject m = new JSONObject();
        m.put("id", method_id);
        m.put("method", json_method);

        jsonRequest.put(m);
    }

    /**
     * Rebuilds the batch with every entry whose id differs, so all entries with that id go. An
     * entry without "id" makes getString throw JSONException.
     */
    protected void removeMethod(String method_id) throws JSONException {
        JSONArray temp = new JSONArray();

        for(int i = 0; i < jsonRequest.length(); i++) {
            JSONObject obj = jsonRequest.getJSONObject(i);
            String id = obj.getString("id");
            if(id != null && !id.equals(method_id)) {
                temp.put(obj);
            }
        }

        jsonRequest = temp;
    }

    protected void setHasUpdateValue(boolean val) {
        hasUpdateValue = val;
    }

    /**
     * An instance entry carries "class" where a call entry carries "method".
     */
    protected void addInstance(String instance_id, Method method) throws JSONException {
        JSONObject instance = new JSONObject();
        instance.put("id", instance_id);
        instance.put("class", method.getInstance());

        jsonRequest.put(instance);
    }

    protected void send(int requestId) {

        mStartTime = System.currentTimeMillis();

        if(hasLoading)
            onApplicationModel.onLoad();

        if(!updateValueIsAdd && hasUpdateValue) {
            try {
                updateValue();
                updateValueIsAdd = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The array is handed over and then replaced, so calls queued later go into a new batch
        // and leave the sent one unchanged.
        Request.getInstance().send(jsonRequest, requestId, this);
        allUpdateValue = false;
        lastRequest = jsonRequest;
        jsonRequest = new JSONArray();

        updateValueIsAdd = false;
    }

    @Override
    public void onResponse(JSONArray jsonRequest, JSONMap response, int requestId) {
        if (context instanceof ApplicationActivity && ApplicationActivity.Companion.isDestroy(context)) {
            return;
        }
        onApplicationModel.onLoadFinish();

        long mEndTime = System.currentTimeMillis();

        long computeTime = mEndTime - mStartTime;

        U.log("REQUEST : " + requestId +" / Model : " +  getClass().getSimpleName() + " in " + computeTime + "ms");

        // The isInt check skips an "update" that came back as a number rather than an object.
        if(response != null && response.hasKey("update") && !response.getJsonMapObject("update").isEmpty() && !response.isInt("update")) {

            int bo = response.getJsonMapObject("update").getMap("bo").getInt("int");
            int ba = response.getJsonMapObject("update").getMap("ba").getInt("int");
            int level = response.getJsonMapObject("update").getMap("level").getInt("int");
            bimbo.setBo(bo);
            bimbo.setBa(ba);
            if (!bimbo.isTrip()) {
                bimbo.setLevel(level);

            } else {
                // On a trip, the level comes from "updateTrip" and is used only when it is zero or
                // more.
                if (response.getInt("updateTrip") >= 0) {
                    bimbo.setLevel(response.getInt("updateTrip"));
                }
            }
        }

        // For "Invalid token" or "Session unitialized": if the last reply carried a token, the
        // last batch is resent. Otherwise sid and token are cleared, and the failed batch is
        // resent with a quality call in front, so [update, bimboId] becomes [quality, update,
        // bimboId]. This direct resend skips send, so no onLoad fires and lastRequest stays as it
        // was.
        if (response != null && response.hasJSONError() && (response.getErrorString("value").equals("Invalid token") || (response != null && response.getErrorString("value").equals("Session unitialized")))) {

            if(Request.hasToken) {
                refresh(requestId);
            } else {

                Request.getInstance().reloadTokenAndSid();
                try {
                    JSONObject quality = new JSONObject();
                    quality.put("id", "quality");
                    quality.put("method", Method.get().setName("setPictureQuality").setClassName("Mobile").addValue(Image.getQuality()).getMethod());

                    JSONArray newRequequest = new JSONArray();
                    newRequequest.put(quality);

                    for(int i = 0;i < jsonRequest.length();i++) {
                        newRequequest.put(jsonRequest.get(i));
                    }

                    jsonRequest = newRequequest;
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                Request.getInstance().send(jsonRequest, requestId, this);
            }


        } else if(response != null && response.getErrorString("name").equals("Authentication error")) {

            // With a token, counts 1 to 9 resend the last batch. Count 10 fails the "< 10" test
            // and falls through to the new login below. Count 11 reports a connection error and
            // resets the counter.
            countAuthentificationError ++;

            if(countAuthentificationError > 10) {
                U.log("error \u00e0 la noix " + countAuthentificationError);
                onApplicationModel.onConnexionError(this, requestId);
                countAuthentificationError = 0;
            } else if(Request.hasToken && countAuthentificationError < 10) {
                refresh(requestId);
            } else {
                Request.getInstance().reloadTokenAndSid();
                // Builds a header from the "bimboMobile" preferences. A stored uid wins, with type
                // 3. Email and password come next, with type 2 and sid cleared. With neither, a
                // connection error is reported.
                HTTPHeader h = HTTPHeader.getInstance("v1", context);

                SharedPreferences config = context.getSharedPreferences("bimboMobile", Context.MODE_PRIVATE);
                String user = config.getString("email", "");
                String pass = config.getString("password", "");
                String uid = config.getString("uid", "");

                if(!uid.isEmpty()) {
                    h.setUid(uid);
                    h.setType(3);
                    h.generateFingerprint();
                    h.generateSigning();
                    refresh(requestId);
                } else if(!user.isEmpty() && !pass.isEmpty()) {
                    h.setUser(user);
                    h.setPassword(pass);
                    h.setType(2);
                    h.setSid(null);
                    h.generateFingerprint();
                    h.generateSigning();
                    refresh(requestId);
                } else {
                    onApplicationModel.onConnexionError(this, requestId);
                    countAuthentificationError = 0;
                }
            }

        } else if(response != null && response.hasJSONError()){
            // Any other JSON error resets the counter and goes to onJSONError.
            countAuthentificationError = 0;
            onApplicationModel.onJSONError(response);
        } else if(response != null) {
            countAuthentificationError = 0;
            onResponse(response, requestId);
        }

    }

    /**
     * Hook that subclasses extend, reached only for replies without errors; it stores the reply
     * and id in fields. On a trip, a null, non-integer or negative "updateTrip" falls back to the
     * main level.
     */
    public void onResponse(JSONMap response, int requestId) {
        if (context instanceof ApplicationActivity && ApplicationActivity.Companion.isDestroy(context)) {
            return;
        }
        this.response = response;
        this.requestId = requestId;


        U.log("Model name : " + getClass().getSimpleName());
        if(response != null && response.hasKey("update") && !response.getJsonMapObject("update").isEmpty()) {
            int bo = response.getJsonMapObject("update").getMap("bo").getInt("int");
            int ba = response.getJsonMapObject("update").getMap("ba").getInt("int");
            int level = response.getJsonMapObject("update").getMap("level").getInt("int");
            bimbo.setBo(bo);
            bimbo.setBa(ba);
            if (!bimbo.isTrip()) {
                bimbo.setLevel(level);

            } else {
                if (response.isNull("updateTrip")) {
                    bimbo.setLevel(level);
                } else if (response.isInt("updateTrip") && response.getInt("updateTrip") >= 0) {
                    bimbo.setLevel(response.getInt("updateTrip"));
                } else {
                    bimbo.setLevel(level);
                }
            }
        }
        // After reloadSession, the Bimbo singleton is fetched again and filled from the whole
        // reply.
        if (requestId == CALL_RELOAD_SESSION) {
            bimbo = Bimbo.Companion.getInstance();
            bimbo.setBimboValues(response);
        }
    }

    @Override
    public void onErrorResponse(int code, int requestId) {
        if (context instanceof ApplicationActivity && ApplicationActivity.Companion.isDestroy(context)) {
            return;
        }
        onApplicationModel.onLoadFinish();
        if(code == 0) {
            this.requestId = requestId;
            onApplicationModel.onConnexionError(this, requestId);
            countAuthentificationError = 0;
        } else {
            onApplicationModel.onConnexionErrorCode(this, code, requestId);
            countAuthentificationError = 0;
        }
    }
}
