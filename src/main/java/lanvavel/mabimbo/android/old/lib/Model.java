/*
 * Batches API calls into one JSON-like array text, sends it through an HTTP object kept by each
 * model, and unpacks the reply for subclasses. A caller starts with one of the newRequest methods,
 * adds calls with the add methods (each entry ends in a comma), then calls sendRequest, which
 * closes the array, posts it and returns the content map. Replies that carry bo and ba update the
 * Bimbo singleton. Static flags share session loss between all models: send marks it, modelCall
 * rebuilds a login batch on a ModelThread, and uiCall copies the returned identity and event data
 * into Bimbo, Trip and Event.
 */
package lanvavel.mabimbo.android.old.lib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import lanvavel.mabimbo.android.helpers.image.Image;
import lanvavel.mabimbo.android.models.Entities.Bimbo;
import lanvavel.mabimbo.android.models.Entities.Trip;
import lanvavel.mabimbo.android.old.activities.connexion.ConnexionActivity;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;
import lanvavel.mabimbo.android.old.lib.event.Event;
import lanvavel.mabimbo.android.old.lib.http.HTTP;
import lanvavel.mabimbo.android.old.lib.http.HTTPHeader;
import lanvavel.mabimbo.android.old.lib.interfaces.ModelInterface;

import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Pattern;

public abstract class Model implements ModelInterface {

    public static int lastId = -1;
    /**
     * Set by send when the API reports an error while no session id exists outside
     * ConnexionActivity; modelCall then runs reloadSession for any id, and uiCall clears it.
     */
    public static boolean reloadingSession = false;
    /**
     * Set by modelCall after reloadSession so that the next uiCall treats the reply as login data;
     * uiCall clears it.
     */
    public static boolean refreshSession = false;

    // Constants for Model
    public static final int CALL_RELOAD = -1;
    /**
     * Both negative ids are the ones modelCall handles itself: CALL_RELOAD replays the last
     * request and CALL_REFRESH_SESSION logs in again.
     */
    public static final int CALL_REFRESH_SESSION = -2;
    public static final int CALL_DISCONNECT = -3;

    // Main attributes
    public CustomFragmentActivity activity;
    /**
     * Created once by the first newRequest call and reused for every later batch, so its header is
     * built only once per model.
     */
    protected HTTP request;
    public boolean haveLoader = true;
    /**
     * True only during the sendRequest made for CALL_RELOAD; it makes send post lastRequest
     * instead of the batch just built.
     */
    private boolean isReloading = false;
    /**
     * True only while reloadSession runs from modelCall, so the login batch does not overwrite
     * lastRequest.
     */
    private boolean isRefreshSession = false;
    /**
     * Holds the open array, such as "[{...},{...}," until terminateRequestContent removes the
     * final comma and appends "]".
     */
    private StringBuilder requestContent;
    private CustomMap responseModel;
    /**
     * Kept so that the next runThread can ask the previous thread to stop.
     */
    private ModelThread currentThread;
    protected Bimbo bimbo = Bimbo.Companion.getInstance();
    /**
     * Static, so a reload from any model replays the last batch sent by any model.
     */
    private static String lastRequest;

    /**
     * Converts the single-quoted params that callers write into double-quoted text. Backslashes
     * are doubled first, after which a backslash-quote pair comes back to a single backslash
     * before the quote. Every apostrophe then becomes a double quote, and only after that does the
     * marker |*quote*| become a real apostrophe, so callers must use the marker to keep one.
     * Example: {'value':'it|*quote*|s'} becomes {"value":"it's"}. Tabs become \t and any line
     * break becomes <br>. A null input is returned as it is.
     */
    private String formatQuote (String content) {
        if (content != null) {
        content = content.replace("\\", "\\\\")
                .replace("\\\"", "\"")
                .replace("'", "\"")
                .replace("|*quote*|", "'")
                .replace("\t", "\\t")
                .replace("\r\n", "<br>")
                .replace("\n", "<br>")
                .replace("\r", "<br>");
        }
        return content;
    }

    /**
     * Same steps as formatQuote but without turning apostrophes into double quotes, so the params
     * must already use double quotes. There is no null check, so a null input throws.
     */
    private String formatQuoteMessaging(String content) {
        return content.replace("\\","\\\\")
                .replace("\\\"","\"")
                .replace("|*quote*|","'")
                .replace("\t", "\\t")
                .replace("\r\n","<br>")
                .replace("\n","<br>")
                .replace("\r","<br>");
    }

    /**
     * Keeps apostrophes and writes each \n as the two characters \n rather than <br>; tabs and \r
     * are left untouched.
     */
    private String formatForum(String content) {
        return content.replace("\\","\\\\")
                .replace("\\\"","\"")
                .replace("|*quote*|","'")
                .replace("\n","\\n");
    }

    /**
     * Pattern.matches must match the whole text, so this only removes a comma that ends the
     * buffer. A batch with no calls gives "[]".
     */
    private void terminateRequestContent() {
        if(Pattern.matches("(.*),$",requestContent.toString())) {
            requestContent.setLength(requestContent.length() - 1); // Remove last comma
        }
        // Close the request content
        requestContent.append("]");
    }

    /**
     * Create a new request to the API
     */
    public void newRequest() {
        // Starts a fresh buffer; anything added since the last send is dropped.
        requestContent = new StringBuilder("[");
        if (this.request == null) {
            // Used in the header whenever the package lookup fails.
            String version = "1";
            try {
                    version = this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
            }
            this.request = new HTTP();
            this.request.setHeader(HTTPHeader.getInstance(version, this.activity));
        }
        // Every batch from this method carries the travel call, whose reply key uiCall reads as
        // "travel".
        addRequestWithId("travel","inTravel","_mabimbo");
    }

    /**
     * Create a new request to the API
     */
    public void newRequestBoBa() {
        requestContent = new StringBuilder("[");
        if (this.request == null) {
            String version = "1";
            try {
                version = this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            this.request = new HTTP();
            this.request.setHeader(HTTPHeader.getInstance(version, this.activity));
        }
        addRequestWithId("travel","inTravel","_mabimbo");
        // The ids bo and ba match the content keys that send reads to update Bimbo.
        addRequestWithId("bo", "getBO", "_mabimbo");
        addRequestWithId("ba", "getBA", "_mabimbo");
    }

    /**
     * Create a new request to the API without verifing is the bimbo is in travel
     */
    public void newRequestWithoutTravel() {
        requestContent = new StringBuilder("[");
        if (request == null) {
            String version = "1";
            try {
                version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            request = new HTTP();
            request.setHeader(HTTPHeader.getInstance(version, activity));
        }
    }

    /**
     * Builds a flat object string from the map. Only the text before the first "~" in each value
     * is kept, and when b is false a non-empty value gets ".png" added. Example: {"hat":"cap~3"}
     * with b false gives {"hat":"cap.png"}; with b true it gives {"hat":"cap"}. Keys and values
     * are not escaped, and a null value throws on toString.
     */
    protected String dictionaryToObjectString(CustomMap dic, Boolean b) {
        Integer compteur = 0;
        StringBuilder objet = new StringBuilder("{");
        for (Map.Entry<String, Object> e : dic.entrySet()) {
            String[] value = e.getValue().toString().split("~");
            String jpg = "";
            // No .png extension for bimbo values or empty values
            if (!b && !value[0].equals("")) {
                jpg = ".png";
            }
            // compteur only tells the first entry apart so that commas go between entries, not
            // before the first one.
            if (compteur == 0) {
                objet = objet.append("\"").append(e.getKey()).append("\":\"").append(value[0]).append(jpg).append("\"");
            } else {
                objet = objet.append(",\"").append(e.getKey()).append("\":\"").append(value[0]).append(jpg).append("\"");
            }
            compteur++;
        }
        objet = objet.append("}");
        U.log("DRESS : " + objet);
        return objet.toString();
    }


    /**
     * Wraps each string in double quotes without escaping. Example: a, b gives ["a","b"], and an
     * empty list gives [].
     */
    protected String arrayToArrayString(ArrayList<String> array) {
        Integer compteur = 0;
        StringBuilder objet = new StringBuilder("").append("[");
        for (String value : array) {
            if (compteur == 0) {
                objet = objet.append("\"").append(value).append("\"");
            } else {
                objet = objet.append(",\"").append(value).append("\"");
            }
            compteur++;
        }
        return objet.append("]").toString();
    }

    /**
     * Add a request to a given id with no params
     *
     * @param id
     *            Id of the request
     * @param method
     *            Name of the method
     */
    public void addMethodRequestWithId(String id, String method) {
        // Requires a newRequest method to have run first; otherwise requestContent is null and
        // this throws.
        requestContent = requestContent.append("{\"id\":\"").append(id).append("\",\"method\":{\"name\":\"").append(method).append("\"}},");
    }

    /**
     * Add a request to a given id with no params
     *
     * @param id
     *            Id of the request
     * @param method
     *            Name of the method
     * @param reference
     *            Name of the reference of the method
     */
    public void addRequestWithId(String id, String method, String reference) {
        // The reference names the object the method runs on, either a server name such as _mabimbo
        // or the id of an earlier entry in the same batch, as checkActivities does with
        // currentActivity.
        requestContent = requestContent.append("{\"id\":\"")
                .append(id)
                .append("\",\"method\":{\"name\":\"")
                .append(method)
                .append("\",\"reference\":\"")
                .append(reference)
                .append("\"}},");
    }

    /**
     * Add a request to a given id with params
     *
     * @param id
     *            Id of the request
     * @param method
     *            Name of the method
     * @param reference
     *            Name of the reference of the method
     * @param eparams
     *            Params of the request
     */
    public void addRequestWithId(String id, String method, String reference, String eparams) {
        // The id chooses the escaping: updateMessage uses formatForum, sendMessage uses
        // formatQuoteMessaging, and every other id uses formatQuote. A null id throws
        // NullPointerException in the switch.
        switch (id) {
            case "updateMessage":
                eparams = formatForum(eparams);
                requestContent = requestContent.append("{\"id\":\"").append(id).append("\",\"method\":{\"name\":\"").append(method).append("\",\"eparams\":[").append(eparams).append("],\"reference\":\"").append(reference).append("\"}},");
                break;
            case "sendMessage":
                eparams = formatQuoteMessaging(eparams);
                requestContent = requestContent.append("{\"id\":\"").append(id).append("\",\"method\":{\"name\":\"").append(method).append("\",\"eparams\":[").append(eparams).append("],\"reference\":\"").append(reference).append("\"}},");
                break;
            default:
                eparams = formatQuote(eparams);
                requestContent = requestContent.append("{\"id\":\"").append(id).append("\",\"method\":{\"name\":\"").append(method).append("\",\"eparams\":[").append(eparams).append("],\"reference\":\"").append(reference).append("\"}},");
                break;
        }
    }

    /**
     * Same layout as addRequestWithId but under the key "params" instead of "eparams"; only
     * sendMessage and updateMessage keep their apostrophes.
     */
    public void addRequestWithPlainParams(String id, String method, String reference, String params) {
        if (!id.equals("sendMessage") && !id.equals("updateMessage"))
            requestContent = requestContent.append("{\"id\":\"").append(id).append("\",\"method\":{\"name\":\"").append(method).append("\",\"params\":[").append(formatQuote(params)).append("],\"reference\":\"").append(reference).append("\"}},");
        else
            requestContent = requestContent.append("{\"id\":\"").append(id).append("\",\"method\":{\"name\":\"").append(method).append("\",\"params\":[").append(formatQuoteMessaging(params)).append("],\"reference\":\"").append(reference).append("\"}},");
    }

    /**
     * Add a static request to a given id with no params
     *
     * @param id
     *            Id of the request
     * @param method
     *            Name of the method
     * @param classname
     *            Name of the class
     */
    public void addStaticRequestWithId(String id, String method, String classname) {
        // Calls a method on a named class instead of on a referenced object, so there is no
        // reference key.
        requestContent = requestContent.append("{\"id\":\"").append(id).append("\",\"method\":{\"name\":\"").append(method).append("\",\"classname\":\"").append(classname).append("\"}},");
    }

    /**
     * Add a static request to a given id with params : This method shouldn't be
     * used without eparams
     *
     * @param id
     *            Id of the request
     * @param method
     *            Name of the method
     * @param classname
     *            Name of the class
     * @param eparams
     *            E params of the request
     */
    public void addStaticRequestWithId(String id, String method, String classname, String eparams) {
        // The five ids listed here go through formatForum, so their params are sent with
        // apostrophes and line breaks as given; all other ids have single quotes turned into
        // double quotes by formatQuote.
        if (!id.equals("saveDress") && !id.equals("sendMessage") && !id.equals("sendTopic") &&
                !id.equals("addStatus") && !id.equals("addCom"))
        requestContent = requestContent.append("{\"id\":\"").append(id).append("\",\"method\":{\"name\":\"").append(method).append("\",\"classname\":\"").append(classname).append("\",\"eparams\":[").append(formatQuote(eparams)).append("]}},");
        else
            requestContent = requestContent.append("{\"id\":\"").append(id).append("\",\"method\":{\"name\":\"").append(method).append("\",\"classname\":\"").append(classname).append("\",\"eparams\":[").append(formatForum(eparams)).append("]}},");
    }

    /**
     * Same id rule as the addStaticRequestWithId above, under the key "params".
     */
    public void addStaticRequestWithPlainParams(String id, String method, String classname, String params) {
        if (!id.equals("saveDress") && !id.equals("sendMessage") && !id.equals("sendTopic") &&
                !id.equals("addStatus") && !id.equals("addCom"))
            requestContent = requestContent.append("{\"id\":\"").append(id).append("\",\"method\":{\"name\":\"").append(method).append("\",\"classname\":\"").append(classname).append("\",\"params\":[").append(formatQuote(params)).append("]}},");
        else
            requestContent = requestContent.append("{\"id\":\"").append(id).append("\",\"method\":{\"name\":\"").append(method).append("\",\"classname\":\"").append(classname).append("\",\"params\":[").append(formatForum(params)).append("]}},");
    }

    /**
     * Add an instantiation with params
     *
     * @param id
     *            Id of the request
     */
    public void addInstantiationWithId(String id, String classname, String eparams) {
        // Writes a "class" entry rather than a "method" one; params always go through formatQuote.
        requestContent = requestContent.append("{\"id\":\"").append(id).append("\",\"class\":{\"name\":\"").append(classname).append("\",\"eparams\":[").append(formatQuote(eparams)).append("]}},");
    }

    /**
     * Send the request
     *
     * @return The response object (empty if error)
     */
    public CustomMap sendRequest() {
        // The error is reset before each send so that send can record a new one. Without a prior
        // newRequest there is no HTTP object, and an empty map is returned.
        if (this.request != null) {
            this.request.setError(HTTP.ERROR_NONE);
            // May be null: send returns null when offline, when no response arrives, or when the
            // API reports an error while a session id exists.
            this.responseModel = this.send();
        } else {
            this.responseModel = new CustomMap();
        }
        return this.responseModel;
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A connection that is still being set up counts as online.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    public CustomMap send() {
        if (!isOnline()) {
            U.log("INTERNET ERROR");
            // Keeps an error that is already recorded instead of replacing it with the internet
            // error.
            if (this.request.getError() == null) {
                this.request.setError(HTTP.ERROR_INTERNET);
            }
            return null;
        } else {
            CustomMap content = null;
            U.log("SEND METHOD");
            // The invalid-token count is reset at the start of each send.
            request.setNbInvalidToken(0);

            // Graphic Quality setting
            if (this.request.getHeader().getSid() == null || this.isReloading) {
                requestContent.replace(0, 1, ""); // Remove the open bracket
                requestContent = new StringBuilder("[{\"id\":\"quality\",\"method\":{\"name\":\"setPictureQuality\",\"classname\":\"Mobile\",\"eparams\":"
                                + "[{\"value\":\"" + Image.getQuality() + "\"}]}},").append(requestContent);
            }

            terminateRequestContent();

            // On a replay the buffer is closed but not sent; the stored lastRequest goes instead.
            if (this.isReloading) {
                U.log("last request : "+lastRequest);
                this.request.setContent(lastRequest);
            } else {
                if (!isRefreshSession) {
                    lastRequest = requestContent.toString();
                }
                this.request.setContent(requestContent.toString());
            }
            CustomMap res = this.request.sendReceiveRequest();
            if (res == null) {
                U.log("RES == NULL");
            } else {
                // Reponse standard
                CustomMap error = res.getMap("error");
                // Only a non-empty "array" inside the error map counts as a failure; an error map
                // with an empty array is handled like success.
                if (!error.isEmpty()) {
                    // Une erreur a été envoyée
                    if (error.getArray("array").size() > 0) {
                        CustomMap error1 = (CustomMap)error.getArray("array").get(0);
                        U.log("API ERROR", "Erreur reçue de l'API: " + error1.get("value"));
                        // The first error value is stored on the request for the caller to read.
                        this.request.setStringError(error1.get("value").toString());
                        // With no session id, ConnexionActivity gets the whole reply so it can
                        // show the error, while any other screen sets reloadingSession so that the
                        // next modelCall logs in again.
                        if (this.request.getHeader().getSid() == null) {
                            if (this.activity != null && this.activity instanceof ConnexionActivity)
                                content = res;
                            else
                                reloadingSession = true;
                        }
                    } else {
                        // Tout s'est bien passé
                        content = res.getMap("content");
                        if (content.containsKey("bo")) {
                            bimbo.setBo(content.getInteger("bo"));
                        }
                        if (content.containsKey("ba")) {
                            bimbo.setBa(content.getInteger("ba"));
                        }
                    }
                } else {
                    // Tout s'est bien passé
                    content = res.getMap("content");
                    if (content.containsKey("bo")) {
                        bimbo.setBo(content.getInteger("bo"));
                    }
                    if (content.containsKey("ba")) {
                        bimbo.setBa(content.getInteger("ba"));
                    }
                }
            }
            return content;
        }
    }

    @Override
    public HTTP getRequest() {
        return this.request;
    }

    public void setRequest(HTTP request) {
        this.request = request;
    }

    /**
     * Counts the thread on the activity, flags any running thread to stop, then starts a new
     * ModelThread for this id.
     */
    public void runThread(final int id, boolean haveLoader) {
        activity.nbThreadsRun++;
        U.log("THREAD++");

        if (this.currentThread != null) {
            currentThread.setShouldStop(true);
        }
        // haveLoader holds the passed value only while the thread is built and started; it is set
        // back to true afterwards, so any later read sees true.
        this.haveLoader = haveLoader;
        this.currentThread = new ModelThread(activity, this, id);
        currentThread.execute((Object[]) null);
        this.haveLoader = true;
    }
    /**
     * Run the thread of the model
     */
    @Override
    public void runThread(int id) {
        this.runThread(id, true);
    }

    @Override
    public CustomMap modelCall(int id) {
        CustomMap map = null;
        // A replay sends lastRequest again through sendRequest, with isReloading set only for that
        // call.
        if (id == CALL_RELOAD) {
            this.isReloading = true;
            map = this.sendRequest();
            this.isReloading = false;
        }
        else if (id == CALL_REFRESH_SESSION || reloadingSession || refreshSession) {
            this.isRefreshSession = true;
            map = this.reloadSession();
            this.isRefreshSession = false;
            refreshSession = true;
        }
        return map;
    }

    @Override
    public void uiCall(int id, CustomMap res) {
        // A reply reaching the UI ends any pending session reload.
        if (reloadingSession)
            reloadingSession = false;
        // ba is read whenever bo is present, and the toolbar is redrawn to show both.
        if(res.getInteger("bo") != null){
            bimbo.setBo(res.getInteger("bo"));
            bimbo.setBa(res.getInteger("ba"));
            activity.updateToolbar();
        }
        if ((id == CALL_REFRESH_SESSION || refreshSession)) {
            refreshSession = false;
            // bimboName is only present in the reloadSession batch, so its presence means the
            // reply holds fresh login data.
            if (res.get("bimboName") != null) { // On vérifie si les nouvelles informations sont présentes (reconnexion)
                Trip destinationManager = Trip.getInstance();
                // The destination id is kept only when travel is true; otherwise the trip id is
                // reset to 0.
                if (res.get("destId") != null && res.getBoolean("travel")) {
                    destinationManager.setId(Integer.parseInt(res.get("destId").toString()));
                } else {
                    destinationManager.setId(0);
                }

                // The singleton is fetched again before its fields are filled in.
                bimbo = Bimbo.Companion.getInstance();
                bimbo.setUserId(Integer.parseInt(res.get("userId").toString()));
                bimbo.setId(Integer.parseInt(res.get("bimboId").toString()));
                bimbo.setName(res.get("bimboName").toString());
                bimbo.setLevel(Integer.parseInt(res.get("bimboLevel").toString()));

                // The level is set in turn from bimboLevel, then destId and destLevel when each is
                // a string or a number, so the last one present is the value kept.
                if (res.get("destId") instanceof String || res.get("destId") instanceof Number) {
                    bimbo.setLevel(res.getInteger("destId"));
                }
                bimbo.setBoyfriendId(res.getInteger("boyfriendId"));
                bimbo.setHavePet(!U.isBoolean(res.get("havePet")));
                if (res.get("destLevel") instanceof String || res.get("destLevel") instanceof Number) {
                    bimbo.setLevel(res.getInteger("destLevel"));
                }

                checkEvent(res, "isEaster", "easter");
                checkEvent(res, "isEasterOffer", "easter-offer");
                checkEvent(res, "isSteampunkTravel", "steampunk-travel");

                // The view is rebuilt only when another part of the app has asked for it, and the
                // request is cleared after one use.
                if (CustomFragmentActivity.forceReloadView) {
                    activity.reload();
                    CustomFragmentActivity.forceReloadView = false;
                }
            }
        }
    }

    /**
     * Applies one event flag from the reply, but only when the key is present and Bimbo is not on
     * a trip. When the event is off, its saved key is removed, so a later return of the event
     * counts as unseen. wasSeen is true exactly when the key is still saved, so an event that is
     * on and already seen stays seen.
     */
    private void checkEvent(CustomMap res, String event, String sp) {
        if (res.get(event) != null && !bimbo.isTrip()) {
            boolean have = res.getBoolean(event);
            SharedPreferences customSharedPreference = activity.getSharedPreferences("bimboMobile", Activity.MODE_PRIVATE);
            if (!have && customSharedPreference.contains(sp)) {
                SharedPreferences.Editor edit = customSharedPreference.edit();
                edit.remove(sp);
                edit.apply();
            }
            Event.getInstance().setEvent(sp, have);
            if (customSharedPreference.contains(sp)) {
                Event.getInstance().setWasSeen(sp, true);
            } else {
                Event.getInstance().setWasSeen(sp, false);
            }
        }
    }

    public abstract CustomMap refreshPage();

    /**
     * Does nothing until a newRequest method has created the HTTP object.
     */
    public void disconnect() {
        if (this.request != null) {
            this.request.disconnect();
        }
    }

    /**
     * Builds and sends a fresh login batch. newRequest adds the travel call, and login clears the
     * session id and token and sets the stored credentials. The ids added here are the keys uiCall
     * reads.
     */
    public CustomMap reloadSession() {
        newRequest();
        login();
        SharedPreferences sp = this.activity.getSharedPreferences(ConnexionActivity.class.getSimpleName(), 0);
        String registration_id = sp.getString("registration_id", "");

        addRequestWithId("bimboId", "getId", "_mabimbo");
        addRequestWithId("boyfriendId", "getBoyfriendId", "_mabimbo");
        addRequestWithId("bimboName", "getName", "_mabimbo");
        addRequestWithId("bimboLevel", "getLevel", "_mabimbo");
        addRequestWithId("userId", "getUserId", "_mabimbo");
        addRequestWithId("isSick", "isSick", "_mabimbo");
        addRequestWithId("isBimboAnniversary", "isAnniversary", "_mabimbo");
        addRequestWithId("destId", "getDestId", "_bimboVoyage");
        addRequestWithId("destLevel", "getLevel", "_bimboVoyage");
        addRequestWithId("boyfriendId", "getBoyfriendId", "_mabimbo");
        addRequestWithId("havePet", "getPet", "_mabimbo");
        // These single-quoted params go through formatQuote and reach the server as double-quoted
        // JSON.
        addStaticRequestWithId("isEaster", "isEvent", "Event", "{'value':'easter'}");
        addStaticRequestWithId("isEasterOffer", "isEvent", "Event", "{'value':'easter-offer'}");
        addStaticRequestWithId("isSteampunkTravel", "isEvent", "Event", "{'value':'steampunk-travel'}");
        addStaticRequestWithId("quality", "setPictureQuality", "Mobile", "{'value':'" + Image.getQuality() + "'}");
        // The device token is sent only when a non-blank id is stored. Its first param refers to
        // the userId entry earlier in this batch.
        if (registration_id != null && !registration_id.trim().equals("")) {
            addStaticRequestWithId("registerDeviceToken", "registerDevice", "Account", "{'reference':'userId'},{'value':'" + registration_id + "'},{'value':'" + Build.MODEL + "'}");
        }
        return sendRequest();
    }

    public ModelThread getCurrentThread() {
        return currentThread;
    }

    public CustomMap checkActivities(){
        // newRequestBoBa adds bo and ba, so this reply also updates the Bimbo counters.
        newRequestBoBa();
        addRequestWithId("bimboId", "getId", "_mabimbo");
        // Stores the result under the id currentActivity so that the calls below can use it as
        // their reference.
        addStaticRequestWithId("currentActivity", "retrieve", "Entrainement", "{'reference':'_mabimbo'},{'reference':'_pet'}");
        addRequestWithId("globalState", "getGlobalState", "currentActivity");
        addRequestWithId("checkAndGetStateCode", "checkAndGetStateCode", "currentActivity");
        addRequestWithId("remainingTime", "getRemainingTime", "currentActivity");
        addRequestWithId("valueChange", "getValueChange", "currentActivity");
        addRequestWithId("duration", "getDurationTime", "currentActivity");
        // The user id is written without quotes, so it is sent as a number.
        addStaticRequestWithId("nbSpeedUp","countVideoForDayForUser","Vungle","{'value':"+bimbo.getUserId()+"}");
        addStaticRequestWithId("update","getUpdate","Viewcontroller");
        return sendRequest();
    }

    public CustomMap checkAndStartActivity(){
        newRequest();
        addRequestWithId("bimboIsSick","isSick","_mabimbo");
        addRequestWithId("bimboId", "getId", "_mabimbo");
        addStaticRequestWithId("currentActivity", "retrieve", "Entrainement", "{'reference':'_mabimbo'},{'reference':'_pet'}");
        addRequestWithId("globalState", "getGlobalState", "currentActivity");
        return sendRequest();
    }

    /**
     * The parameter hides the activity field, so it is only the name put into the register call.
     * An apostrophe in it becomes a double quote unless written as |*quote*|.
     */
    public CustomMap startActivity(String activity){
        newRequest();
        addRequestWithId("bimboId", "getId", "_mabimbo");
        addStaticRequestWithId("register","register", "Entrainement", "{'reference':'_mabimbo'},{'value':'"+activity+"'}");
        addStaticRequestWithId("currentActivity", "retrieve", "Entrainement", "{'reference':'_mabimbo'},{'reference':'_pet'}");
        return sendRequest();
    }

    /**
     * Returns the builder itself, so anything the caller appends becomes part of the pending
     * batch.
     */
    public StringBuilder getRequestContent(){
        return requestContent;
    }

    /**
     * Credentials come from the bimboMobile preferences, and missing entries become empty strings.
     * Clearing the session id and token here is what makes send add the quality call.
     */
    private void login() {
        SharedPreferences customSharedPreference = activity.getSharedPreferences("bimboMobile", Activity.MODE_PRIVATE);
        String mail = customSharedPreference.getString("email", "");
        String password = customSharedPreference.getString("password", "");
        String uid = customSharedPreference.getString("uid", "");
        this.request.setType(2);
        this.request.setUid(uid);
        this.request.setSid(null);
        this.request.setToken(null);
        this.request.setUser(mail, password);
        this.request.setOptionLogin(false, false, null);
    }
}
