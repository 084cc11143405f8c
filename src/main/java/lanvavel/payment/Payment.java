package lanvavel.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import lanvavel.payment.purchase.IabHelper;
import lanvavel.payment.purchase.IabResult;
import lanvavel.payment.purchase.Inventory;
import lanvavel.payment.purchase.Purchase;
import lanvavel.payment.purchase.SkuDetails;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okio.Buffer;
import okio.BufferedSink;

/**
 * Encapsule l'api in-app billing et l'api PHP du serveur.
 * Effectue automatiquement la consommation de l'achat et permet d'obtenir les produits
 * ainsi que les événements liés au paiement au travers de l'interface {@link Payment.OnPaymentListener}
 */
public class Payment implements IabHelper.OnIabSetupFinishedListener,
        IabHelper.QueryInventoryFinishedListener, IabHelper.OnIabPurchaseFinishedListener,
        IabHelper.OnConsumeFinishedListener {

    /**
     * Appelé lorsqu'il y a un problème de logique ou d'API
     */
    public static final int STATUS_FAIL = 0;

    /**
     * Appelé lorsqu'il y a un problème avec l'initialisation de l'API
     */
    public static final int STATUS_FAIL_SETTING = 1;

    /**
     * Tag utilisée pour le logcat
     */
    private static final String TAG = "payment";

    /**
     * Contexte de l'activité où le paiement est utilisé
     */
    private Context context;

    /**
     * L'api in-app billing
     */
    private IabHelper iabHelper;

    /**
     * Domaine national du site
     */
    private String domain;

    /**
     * Id de l'utilisateur connecté
     */
    private int userId;

    /**
     * Id du jeu de l'application
     */
    private String siteId;

    /**
     * Code pays de l'application
     */
    private String country;

    /**
     * Monnaie du pays
     */
    private String currency;

    /**
     * Clé publique de l'application
     */
    private String publicKey;

    /**
     * Liste des sku (ou identifiant produit) de l'application
     */
    private List<String> skuList;

    /**
     * Prix courant du produit actuellement utilisé
     */
    private String currentPrice;

    /**
     * Code de la réponse (utile pour la méthode launchPurchaseFlow)
     */
    private int responseCode;

    /**
     * État permettant l'exécution de certaines méthodes
     */
    private boolean hasAlreadyPurchase = false;

    /**
     * Receives product, consumption and failure events. Several paths call it without a null
     * check, so set it before getPurchaseProduct.
     */
    private OnPaymentListener onPaymentListener;

/* INITIALISATION */

    /**
     * Classe permettant d'encapsuler l'API in-app billing
     *
     * @param context contexte de l'activité où sera utilisé le paiement
     */
    public Payment(Context context) {
        this.context = context;
    }

    /**
     * Initialisation des données de configuration pour le paiement
     *
     * @param userId      user id
     * @param gameId      game id
     * @param countryCode code du pays de l'application
     * @param moneyCode   monnaie du pays de l'application
     */
    public void config(int userId, int gameId, String countryCode, String moneyCode) {
        // The int gameId is stored as its decimal string. Overloads without a domain keep any
        // domain set earlier, for example through setDomain.
        this.userId = userId;
        this.siteId = String.valueOf(gameId);
        this.country = countryCode;
        this.currency = moneyCode;
    }

    /**
     * Initialisation des données de configuration pour le paiement
     *
     * @param userId      user id
     * @param gameId      game id
     * @param countryCode code du pays de l'application
     * @param moneyCode   monnaie du pays de l'application
     * @param domain      domaine national du site (fr, com, it, etc...)
     */
    public void config(int userId, int gameId, String countryCode, String moneyCode, String domain) {
        this.userId = userId;
        this.siteId = String.valueOf(gameId);
        this.country = countryCode;
        this.currency = moneyCode;
        this.domain = domain;
    }

    /**
     * Initialisation des données de configuration pour le paiement
     *
     * @param userId      user id
     * @param gameId      game id
     * @param countryCode code du pays de l'application
     * @param moneyCode   monnaie du pays de l'application
     */
    public void config(int userId, String gameId, String countryCode, String moneyCode) {
        this.userId = userId;
        this.siteId = gameId;
        this.country = countryCode;
        this.currency = moneyCode;
    }

    /**
     * Initialisation des données de configuration pour le paiement
     *
     * @param userId      user id
     * @param gameId      game id
     * @param countryCode code du pays de l'application
     * @param moneyCode   monnaie du pays de l'application
     * @param domain      domaine national du site (fr, com, it, etc...)
     */
    public void config(int userId, String gameId, String countryCode, String moneyCode, String domain) {
        this.userId = userId;
        this.siteId = gameId;
        this.country = countryCode;
        this.currency = moneyCode;
        this.domain = domain;
    }

    /**
     * Définir la liste des sku (id produit) de l'application
     *
     * @param skuList liste des sku
     */
    public void setSkuList(List<String> skuList) {
        this.skuList = skuList;
    }

    /**
     * Définir la clé publique fournie par le playstore (dans ReadMe vous verrez plus de détails)
     *
     * @param publicKey la clé publique encodé en base 64
     */
    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    /**
     * Initialisation de l'étape de paiement.
     * Doit être appelé qu'après avoir exécuter la méthode config et setSkuList
     */
    private void setup() {
        System.out.println("IAB HELPER");
        // A new helper is built on every call, so both the initial load and each refresh after
        // consuming owned items start from a fresh setup.
        iabHelper = new IabHelper(context, publicKey);
        // Reset so that the refresh loop in onConsumeFinished stops once an inventory query finds
        // nothing owned.
        hasAlreadyPurchase = false;
        iabHelper.startSetup(this);
    }

/* METHODES PRIVÉES API IN-APP */

    @Override
    public void onIabSetupFinished(IabResult result) {
        if (!result.isSuccess()) {
            // Oh noes, there was a problem.
            Log.d(TAG, "Problem setting up In-app Billing: " + result);
            if (onPaymentListener != null) {
                onPaymentListener.onPaymentFail(STATUS_FAIL_SETTING);
            }
            return;
        }
        // Hooray, IAB is fully set up. Now, let's get an inventory of stuff we own.
        iabHelper.queryInventoryAsync(true, skuList, this);
    }

    /**
     * Doit être appeler dans la méthode onDestroy de votre activité
     */
    public void destroy() {
        if (iabHelper != null) {
            iabHelper.dispose();
        }
        iabHelper = null;
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
        // On failure the listener gets no callback, neither onGetProduct nor onPaymentFail.
        if (result.isFailure()) {
            Log.d(TAG, "Finished with failure : " + result);
        } else {
            List<SkuDetails> skuDetailsList = new ArrayList<>();
            for (String product : skuList) {
                // The details are added even when null, so index i of the list always matches
                // index i of skuList. The UI maps positions to images on this basis.
                skuDetailsList.add(inv.getSkuDetails(product));
                if (inv.hasPurchase(product)) {
                    // Owned items are consumed here without notifying the server. The flag makes
                    // onConsumeFinished run setup again to reload the inventory.
                    hasAlreadyPurchase = true;
                    if (inv.getPurchase(product) != null) {
                        Log.d(TAG, "Finished with failure : " + product);
                        iabHelper.consumeAsync(inv.getPurchase(product), this);
                    }
                }
            }
            // Kept and passed to launchPurchaseFlow in goToProduct, so a product should be
            // selected only after onGetProduct has fired.
            responseCode = result.getResponse();
            if (onPaymentListener != null) {
                // This can fire again after a refresh triggered by consuming owned items.
                onPaymentListener.onGetProduct(skuDetailsList);
            }
        }
    }

/* METHODES PRIVÉES API SERVEUR */

    /**
     * Methode permettant de demander la liste des produits à la playstore.
     * Le résultat sera dispatcher par l'interface {@link Payment.OnPaymentListener#onGetProduct}
     */
    public void getPurchaseProduct() {
        setup();
    }

    /**
     * Methode permettant de lancer l'interface de paiement pour le produit dont l'id est donné en paramètre
     *
     * @param skuDetails le produit permettant de déterminer l'id du produit
     */
    public void goToProduct(SkuDetails skuDetails) {
        // Requires getPurchaseProduct to have created iabHelper and destroy not to have been
        // called yet. A pending async flag is ended here so a new purchase flow can start.
        if (iabHelper.mAsyncInProgress) {
            iabHelper.flagEndAsync();
        }
        // A null entry comes from a sku for which the inventory returned no details.
        if (skuDetails == null) {
            throw new RuntimeException("Le produit n'existe pas, vérifier l'identifiant du produit");
        }
        // Keeps the first "digits,digits" group and turns the comma into a dot, for example "1,99
        // €" becomes "1.99". A price without a comma, such as "$1.99", matches nothing and is kept
        // whole.
        currentPrice = skuDetails.getPrice().replaceAll(".*?(\\d+,\\d+).*", "$1").replace(",", ".");
        iabHelper.launchPurchaseFlow((Activity) context, skuDetails.getSku(), responseCode, this);
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, final Purchase info) {
        if (result.isFailure()) {
            Log.d(TAG, "Error purchasing : " + result);
            onPaymentListener.onPaymentFail(STATUS_FAIL);
        } else if (result.isSuccess() && skuList.contains(info.getSku())) {
            // notify the server, which then consumes the purchase
            Log.d(TAG, "Consume purchase : " + info);
            callLanvavelApi(info);
        } else {
            Log.d(TAG, "Purchase finished mais c'est pas normal si le message là s'affiche");
        }
    }

    /**
     * Methode permettant de notifier l'api php du serveur qu'un achat a été confirmé par google play
     *
     * @param info données de l'achat retournées par google play
     */
    private void callLanvavelApi(final Purchase info) {
        // amount is the price captured by the last goToProduct. signedData and signature are sent
        // exactly as received.
        RequestBody form = new FormEncodingBuilder()
                .add("userId", String.valueOf(userId))
                .add("siteId", String.valueOf(siteId))
                .add("transaction", info.getOrderId())
                .add("amount", currentPrice)
                .add("reference", info.getSku())
                .add("country", country)
                .add("currency", currency)
                .add("signedData", info.getOriginalJson())
                .add("signature", info.getSignature())
                .build();
        // OkHttp runs Callback methods on a worker thread. This handler lets the success path
        // consume the purchase and notify the listener on the main thread.
        final Handler handler = new Handler(context.getMainLooper());

        // domain forms the host, so it must be set through config or setDomain before any
        // purchase.
        Request request = new Request.Builder()
                .url("https://www." + domain + "/bma/v1/bank/transaction/notification/googleplay")
                .post(form)
                .build();
        BufferedSink bufferedSink = new Buffer();
        try {
            form.writeTo(bufferedSink);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Call call = new OkHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                onPaymentListener.onPaymentFail(STATUS_FAIL);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                Log.d(TAG, response.isSuccessful() + " / " + response.code());
                if (response.isSuccessful()) {
                    // string() reads the whole body, which is then closed.
                    String res = response.body().string();
                    response.body().close();
                    Log.d(TAG, res);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Consumption happens only after the server accepts the notification.
                            // If the call fails, the purchase stays owned until the next inventory
                            // query consumes it.
                            iabHelper.consumeAsync(info, Payment.this);
                            // This call passes the sku, which the listener parses for an amount.
                            onPaymentListener.onConsumePurchase(info.getSku());
                        }
                    });
                } else {
                    Log.d(TAG, response.message());
                    onPaymentListener.onPaymentFail(STATUS_FAIL);
                }
            }
        });
    }

    @Override
    public void onConsumeFinished(Purchase purchase, IabResult result) {
        if (result.isSuccess()) {
            if (onPaymentListener != null) {
                onPaymentListener.onConsumePurchase(result.getMessage());
            }
        } else {
            onPaymentListener.onPaymentFail(STATUS_FAIL);
        }

        // After owned items are consumed, the inventory is reloaded. setup clears the flag, and
        // the loop ends once a query finds nothing owned.
        if (hasAlreadyPurchase) {
            setup();
        }
    }

/* AUTRES METHODES */

    /**
     * Doit être appelé dans la méthode onActivityResult de votre activité
     *
     * @param requestCode code de la requête
     * @param resultCode  code du résultat
     * @param data        retour
     * @return true si l'activité est manipulé par l'API, false sinon
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper must exist. This is not usable before getPurchaseProduct or after destroy.
        return iabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public List<String> getSkuList() {
        return this.skuList;
    }

    public void setOnPaymentListener(OnPaymentListener onPaymentListener) {
        this.onPaymentListener = onPaymentListener;
    }

    public interface OnPaymentListener {

        void onGetProduct(List<SkuDetails> products);

        void onConsumePurchase(String result);

        void onPaymentFail(int status);
    }
}
