/*
 * Sends batches of API calls to the server and hands the parsed replies back on the main thread,
 * through one shared instance built by getInstance. send puts the JSON array of calls and the
 * stored sid and token into the HTTPHeader. If HTTPCrypto has no public key yet, send fetches one
 * in the background and calls itself again. Otherwise the header turns the batch into parameters,
 * which are posted as one form field with OkHttp. Replies pass through getResponseListener, which
 * builds a JSONMap, keeps any new sid or token for the next send, and calls the listener.
 */
package lanvavel.mabimbo.android.helpers.network;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.NetworkOnMainThreadException;

import lanvavel.mabimbo.android.MabimboApplication;
import lanvavel.mabimbo.android.helpers.JSONMap;
import lanvavel.mabimbo.android.models.Entities.Site;
import lanvavel.mabimbo.android.old.lib.U;

import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {

    /**
     * Text of the last request and reply, exposed through the static getters. Text containing
     * "checkAndGetStateCode" is not stored, so both keep the last exchange that was not such a
     * call.
     */
    private static String lastRequest;
    private static String lastResponse;
    public static final int MAX_TRY = 10;
    /**
     * Header builder filled at every send with content, sid and token; its JSONParse produces the
     * parameters that are posted.
     */
    private HTTPHeader http;


    /**
     * The type parameter is named JSONMap, so inside this interface it is a type variable, not the
     * imported helpers class; ApplicationModel binds it to that class.
     */
    public interface ResponseListener<JSONMap> {
        void onResponse(JSONArray jsonRequest, JSONMap response, int requestId);

        /**
         * code is the HTTP status for a non-success reply, or 0 when the call failed, the key
         * could not be fetched, retries ran out or JSONParse returned null.
         */
        void onErrorResponse(int code, int requestId);
    }

    private static Request _instance;

    public static final MediaType MEDIA_TYPE = MediaType.parse("application/x-www-form-urlencoded; charset=UTF-8");
    /**
     * Every call carries this tag, so cancelRequest can cancel all calls in flight at once.
     */
    private static final Object TAG_CALL = new Object();
    /**
     * In seconds; applied to read, connect and write timeouts alike.
     */
    private static final int TIMEOUT = 30;
    private OkHttpClient okHttpClient;
    /**
     * Static and shared by all callers. It is set to false at the start of every parsed reply and
     * set true only when that reply carries a non-empty token. ApplicationModel reads it to choose
     * between simply resending and clearing sid and token first.
     */
    public static boolean hasToken = true;
    /**
     * Last non-empty sid and token seen in replies, copied into the header on every send and
     * cleared by reloadTokenAndSid.
     */
    private String sid;
    private String token;


    /**
     * Bound to the main looper and recreated on each send. OkHttp callbacks run on a background
     * thread, so every listener call and retry is posted through it.
     */
    private Handler handler;
    /**
     * One counter for the whole instance, shared by key-fetch retries and body-read retries.
     */
    private int nbTry = 0;


    private Request() {

    }

    /**
     * Creates the instance on first use with the application context and 30-second timeouts; later
     * calls return the same object without rebuilding it.
     */
    public static Request getInstance() {
        if (_instance == null) {
            _instance = new Request();
            _instance.okHttpClient = new OkHttpClient();
            _instance.http = HTTPHeader.getInstance("2.2.6v1", MabimboApplication.getContext());
            _instance.okHttpClient.setReadTimeout(TIMEOUT, TimeUnit.SECONDS);
            _instance.okHttpClient.setConnectTimeout(TIMEOUT, TimeUnit.SECONDS);
            _instance.okHttpClient.setWriteTimeout(TIMEOUT, TimeUnit.SECONDS);
        }
        return _instance;
    }


    /**
     * With reloadHeader true, this always builds a new instance, so the sid, token and retry count
     * held by the old one are dropped.
     */
    public static Request getInstance(Context context, boolean reloadHeader) {
        if (_instance == null || reloadHeader) {
            _instance = new Request();
            _instance.okHttpClient = new OkHttpClient();
            _instance.http = HTTPHeader.getInstance("2.2.6v1", context, reloadHeader);
            _instance.okHttpClient.setReadTimeout(TIMEOUT, TimeUnit.SECONDS);
            _instance.okHttpClient.setConnectTimeout(TIMEOUT, TimeUnit.SECONDS);
            _instance.okHttpClient.setWriteTimeout(TIMEOUT, TimeUnit.SECONDS);
        }
        return _instance;
    }


    public OkHttpClient getClient() {
        return okHttpClient;
    }


    /**
     * Parses the raw body, records and logs it, then builds a JSONMap from "content", adding
     * "error" when present. If the body is not JSON or has no "content" array, the listener still
     * gets a null map, and sid and token are not read.
     */
    private void getResponseListener(JSONArray jsonRequest, ResponseListener<JSONMap> responseListener, String response, int requestId) {
        JSONObject jsonResponse = null;

        // Reset before parsing, so a reply without a token leaves the flag false.
        hasToken = false;


        try {
            jsonResponse = new JSONObject(response);
            if (!response.contains("checkAndGetStateCode")) {
                lastResponse = jsonResponse.toString();
            }

            // toString(4) pretty-prints with a four-space indent for the log.
            largeLog("response : " + jsonResponse.toString(4));
        } catch (JSONException e) {
            largeLog("response : " + response);

            e.printStackTrace();
        }

        // With a null listener only the logging and lastResponse happen, and sid and token are not
        // captured.
        if (responseListener != null) {
            JSONMap jsonMap = null;
            if (jsonResponse != null) {
                try {
                    if (jsonResponse.has("error")) {
                        jsonMap = new JSONMap(jsonResponse.getJSONArray("content"), jsonResponse.getJSONArray("error"));
                    } else {
                        jsonMap = new JSONMap(jsonResponse.getJSONArray("content"));
                    }


                    if (jsonResponse.has("sid")) {
                        String s = jsonResponse.getString("sid");
                        // A missing or empty value keeps the previous one.
                        if (s != null && !s.isEmpty()) {
                            sid = s;
                        }
                    }

                    if (jsonResponse.has("token")) {
                        String t = jsonResponse.getString("token");
                        if (t != null && !t.isEmpty()) {
                            token = t;
                            hasToken = true;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            responseListener.onResponse(jsonRequest, jsonMap, requestId);
        }
    }

    /**
     * Splits long text into pieces of at most 4000 characters by recursing on the rest; for
     * example, 9000 characters are logged as 4000, 4000 and 1000.
     */
    private void largeLog(String message) {
        if (message.length() > 4000) {
            U.log(message.substring(0, 4000));
            largeLog(message.substring(4000));
        } else U.log(message);
    }


    public HTTPHeader getHttp() {
        return http;
    }



    public void send(final JSONArray jsonRequest, final int requestId, final ResponseListener<JSONMap> responseListener) {

        // The header is filled before the key check, so a retried send posts the same content
        // again.
        http.setContent(jsonRequest);
        http.setSid(sid);
        http.setToken(token);

        handler = new Handler(MabimboApplication.getContext().getMainLooper());


        // When the key is missing, it is fetched on a background thread, and the result is handled
        // back on the main thread. An empty key raises nbTry; a non-empty key resets it, and send
        // runs again to check pubKey anew. Starting from 0, the eleventh consecutive failure makes
        // nbTry 11, which fails the 11 <= 10 test and reports error 0.
        if (HTTPCrypto.pubKey == null || HTTPCrypto.pubKey.isEmpty()) {
            U.log("KEY IS NULL OR EMPTY");
            AsyncTask<Object, String, String> task = new AsyncTask<Object, String, String>() {
                @Override
                protected String doInBackground(Object... params) {
                    return HTTPCrypto.getKey();
                }

                @Override
                protected void onPostExecute(final String key) {
                    super.onPostExecute(key);
                    if (key == null || key.isEmpty()) {
                        nbTry++;
                    } else {
                        nbTry = 0;
                    }

                    if (nbTry <= 10) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                send(jsonRequest, requestId, responseListener);
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                responseListener.onErrorResponse(0, requestId);
                            }
                        });
                    }

                }
            };
            task.execute(new Object());

        } else {

            try {
                // A null result reports error 0 at once on the caller's thread, without going
                // through the handler.
                JSONObject param = http.JSONParse(jsonRequest);

                if (param == null) {
                    U.log("Request : null");
                    lastRequest = "null";
                    responseListener.onErrorResponse(0, requestId);
                } else {
                    if (!param.toString().contains("checkAndGetStateCode")) {
                        lastRequest = param.toString();
                    }
                    U.log("Request : " + param.toString());
                    FormEncodingBuilder builder = new FormEncodingBuilder();
                    // The whole parameter object travels as the single form field "request".
                    builder.add("request", param.toString());

                    RequestBody rq = builder.build();

                    // FORCE_NETWORK bypasses any response cache; every batch is posted to the API
                    // address of Site.
                    com.squareup.okhttp.Request request = new com.squareup.okhttp.Request.Builder()
                            .url(Site.getInstance().getApi())
                            .cacheControl(CacheControl.FORCE_NETWORK)
                            .post(rq)
                            .tag(TAG_CALL)
                            .build();

                    Call call = okHttpClient.newCall(request);
                    call.enqueue(new Callback() {

                        @Override
                        public void onFailure(com.squareup.okhttp.Request request, IOException e) {
                            e.printStackTrace();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    responseListener.onErrorResponse(0, requestId);
                                }
                            });
                        }

                        @Override
                        public void onResponse(final Response response) throws IOException {
                            U.log("HTTP code : " + response.code());

                            if (response.isSuccessful()) {
                                try {
                                    // string() reads the full body on the background thread,
                                    // before the parse is posted to the main thread.
                                    final String res = response.body().string();
                                    response.body().close();

                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            getResponseListener(jsonRequest, responseListener, res, requestId);
                                        }
                                    });
                                    // Runs before the posted parse does, so the counter is already
                                    // 0 when the listener is called.
                                    nbTry = 0;
                                } catch (IOException | NetworkOnMainThreadException | IllegalThreadStateException e) {
                                    // retry the whole request until MAX_TRY is reached
                                    if (nbTry < 10) {
                                        // The count is checked here but raised inside the posted
                                        // runnable. Starting at 0, a read failure is retried while
                                        // nbTry is 0 through 9. The failure that finds it at 10
                                        // resets it and reports error 0, so there are ten retries.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                nbTry++;
                                                send(jsonRequest, requestId, responseListener);
                                            }
                                        });
                                    } else {
                                        nbTry = 0;
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                responseListener.onErrorResponse(0, requestId);
                                            }
                                        });
                                    }
                                    e.printStackTrace();
                                }
                            } else {
                                // A non-2xx status is not retried; the status goes straight to
                                // onErrorResponse.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        responseListener.onErrorResponse(response.code(), requestId);

                                    }
                                });
                            }
                        }
                    });
                }
            } catch (JSONException e) {
                // A JSONException from JSONParse is only printed, and the listener gets no
                // callback.
                e.printStackTrace();
            }
        }
    }

    public static String getLastRequest() {
        return lastRequest;
    }

    public static String getLastResponse() {
        return lastResponse;
    }

    /**
     * Cancels every call tagged TAG_CALL. getInstance must have run first, or _instance is null
     * here.
     */
    public static void cancelRequest() {
        _instance.getClient().cancel(TAG_CALL);
    }

    /**
     * The next send then passes null sid and token to the header.
     */
    public void reloadTokenAndSid() {
        token = null;
        sid = null;
    }
}
