/*
 * Drives the home screen's server calls. Each public method queues a batch of named entries with
 * addMethod, some of which point back, by reference, at names introduced earlier in the same
 * batch, such as "news", "ban" or "promo". The batch is then sent under one request id from the
 * companion object. onResponse maps that id to the matching OnHomeModelListener callback; for the
 * unset-event and gift ids it only sets hasLoading back to true, which unsetEvent and processGift
 * clear before sending.
 */
package lanvavel.mabimbo.android.models

import android.content.Context

import lanvavel.mabimbo.android.helpers.JSONMap
import lanvavel.mabimbo.android.helpers.image.Image

import org.json.JSONException

class HomeModel : ApplicationModel {

    /**
     * This is null only when the second constructor is given null. In that case onResponse ignores
     * every response, including the hasLoading resets.
     */
    private var mOnHomeModelListener: OnHomeModelListener? = null

    interface OnHomeModelListener {
        fun onLoadHome(response: JSONMap)
        fun onCheckEvent(response: JSONMap)
        fun onCancelTrip(response: JSONMap)
        fun onVacationEnd(response: JSONMap)
        fun onBanInfo(response: JSONMap)
        fun onBanContest(response: JSONMap)
        fun onFirstTravel(response: JSONMap)
        fun onEndTrip(response: JSONMap)
        fun onLoadPromo(response: JSONMap)
    }

    constructor(context: Context) : super(context) {
        // After this check the compiler treats context as OnHomeModelListener, so the assignment
        // below needs no cast.
        if (context !is OnHomeModelListener) {
            throw RuntimeException("$context doit implémenter OnHomeModelListener")
        }
        mOnHomeModelListener = context
    }

    /**
     * Lets a caller supply a listener other than the context, with no type check on the context.
     * Passing null gives a model that sends requests but reports nothing back.
     */
    constructor(context: Context, onHomeModelListener: OnHomeModelListener?) : super(context) {
        mOnHomeModelListener = onHomeModelListener
    }

    /**
     * This override does not call super.onResponse, so all handling of home replies happens in
     * this when block. CALL_CHECK_EVENT_SEEN has no branch, so replies to wasSeenEvent reach no
     * callback.
     */
    override fun onResponse(response: JSONMap, requestId: Int) {
        if (mOnHomeModelListener != null) {
            when {
                requestId == CALL_LOAD -> mOnHomeModelListener?.onLoadHome(response)
                requestId == CALL_CHECK_EVENT -> mOnHomeModelListener?.onCheckEvent(response)
                requestId == CALL_GO_TO_HOME -> mOnHomeModelListener?.onCancelTrip(response)
                requestId == CALL_VACATION_END -> mOnHomeModelListener?.onVacationEnd(response)
                requestId == CALL_BAN_INFO -> mOnHomeModelListener?.onBanInfo(response)
                requestId == CALL_BAN_CONTEST -> mOnHomeModelListener?.onBanContest(response)
                // Unset-event replies fire no callback and only restore hasLoading. They come from
                // both unsetEvent and validFirstTravel.
                requestId == CALL_UNSET_EVENT -> hasLoading = true
                requestId == CALL_FIRST_TRAVEL -> mOnHomeModelListener?.onFirstTravel(response)
                requestId == CALL_END_TRIP -> mOnHomeModelListener?.onEndTrip(response)
                requestId == CALL_LOAD_PROMO -> mOnHomeModelListener?.onLoadPromo(response)
                requestId == CALL_PROCESS_GIFT -> hasLoading = true
            }
        }
    }

    // -------------------------------------- CALL FUNCTIONS ------------------------------------------

    /**
     * Charge les informations principales pour la page d'accueil
     */
    fun loadHome() {
        // Queues one large batch so the home page gets all its data from a single send under
        // CALL_LOAD. Image.getQuality() is read when loadHome runs, not when the reply arrives.
        try {
            addMethod(
                "quality",
                method.setName("setPictureQuality")
                    .setClassName("Mobile")
                    .addValue(Image.getQuality())
            )
            addMethod(
                "bg",
                method.setName("getHomeBackgroundList").setClassName("Mobile")
            )
            addMethod(
                "events",
                method.setName("getEventNames").setClassName("Event")
            )
            addMethod(
                "myEvents",
                method.setName("getEvents").setClassName("Account")
            )
            // This entry names only a method, with no class name or reference, unlike every other
            // entry in this batch.
            addMethod(
                "time",
                method.setName("time")
            )
            addMethod(
                "playingDays",
                method.setName("getPlayingDays").setReference("_mabimbo")
            )
            addMethod(
                "anniversaryReward",
                method.setName("getAnniversaryReward").setReference("_mabimbo")
            )
            addMethod(
                "winAuction",
                method.setName("getWinAuction")
                    .setReference("_mabimbo")
                    .addValue(false)
            )
            addMethod(
                "budget",
                method.setName("getDailyBudgetStatus").setReference("_mabimbo")
            )
            addMethod(
                "currentDate",
                method.setName("strftime")
                    .setClassName("I18n")
                    .addValue("%Y-%m-%d")
            )
            // addValueRef("promo") introduces the name "promo". No later entry in this batch
            // refers to it.
            addMethod(
                "promo",
                method.setName("haveIncrease")
                    .setClassName("DeviceIncrease")
                    .addValueRef("promo")
            )
            // addValueRef("news") introduces the name that the four following entries read through
            // setReference("news"). Those entries are queued after this one.
            addMethod(
                "haveNews",
                method.setName("haveNewsForBimbo")
                    .setClassName("DeviceNews")
                    .addBimbo()
                    .addValueRef("news")
            )
            addMethod(
                "newsId",
                method.setName("getId").setReference("news")
            )
            addMethod(
                "newsImg",
                method.setName("getUrlImg").setReference("news")
            )
            addMethod(
                "newsTxt",
                method.setName("getText").setReference("news")
            )
            addMethod(
                "newsActionKey",
                method.setName("getActionKey").setReference("news")
            )
            // messageCount and challengeCount pass bimbo.id as a plain value, whereas status below
            // uses addBimbo().
            addMethod(
                "messageCount",
                method.setName("getCountNotReadMessage")
                    .setClassName("Messenger")
                    .addValue(bimbo.id)
            )
            addMethod(
                "challengeCount",
                method.setName("countNewChallengesFor")
                    .setClassName("Challenge")
                    .addValue(bimbo.id)
            )
            addMethod(
                "status",
                method.setName("getCharacterStatusForBimbo")
                    .setClassName("Mobile")
                    .addBimbo()
            )

            send(CALL_LOAD)
        } catch (e: JSONException) {
            // On a JSONException the batch is not sent and no callback fires. The same holds for
            // every method below.
            e.printStackTrace()
        }
    }

    /**
     * Vérifie quels events sont actifs
     */
    fun checkEvent() {
        // Each entry's key is the same string passed to isEvent. Adding an event to check means
        // adding one more entry with that name used in both places.
        try {
            addMethod(
                "easter",
                method.setName("isEvent").setClassName("Event").addValue("easter")
            )
            addMethod(
                "easter-offer",
                method.setName("isEvent").setClassName("Event").addValue("easter-offer")
            )
            addMethod(
                "steampunk-travel",
                method.setName("isEvent").setClassName("Event").addValue("steampunk-travel")
            )
            addMethod(
                "christmas-travel",
                method.setName("isEvent").setClassName("Event").addValue("christmas-travel")
            )
            addMethod(
                "halloween-travel",
                method.setName("isEvent").setClassName("Event").addValue("halloween-travel")
            )
            addMethod(
                "advent-calendar",
                method.setName("isEvent").setClassName("Event").addValue("advent-calendar")
            )
            addMethod(
                "friend-gift",
                method.setName("isEvent").setClassName("Event").addValue("friend-gift")
            )
            addMethod(
                "santa-claus-list",
                method.setName("isEvent").setClassName("Event").addValue("santa-claus-list")
            )
            addMethod(
                "santa-claus-offer",
                method.setName("isEvent").setClassName("Event").addValue("santa-claus-offer")
            )
            send(CALL_CHECK_EVENT)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Retire un event
     */
    fun unsetEvent(event: String) {
        try {
            // hasLoading is cleared before queuing. The CALL_UNSET_EVENT branch of onResponse sets
            // it back to true, but only when a listener is set.
            hasLoading = false

            addMethod(
                "unset",
                method.setName("unsetEvent")
                    .setClassName("Account")
                    .addValue(event)
            )
            send(CALL_UNSET_EVENT)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Met fin aux vacances
     */
    fun vacationEnd() {
        try {
            // Two entries go in one send: the return from vacation on "_mabimbo", then unsetting
            // the "vacances" event. onVacationEnd receives the reply for both.
            addMethod(
                "vacationEnd",
                method.setName("returnFromVacation").setReference("_mabimbo")
            )
            addMethod(
                "unsetEvent",
                method.setName("unsetEvent").setClassName("Account").addValue("vacances")
            )
            send(CALL_VACATION_END)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Indique que l'event a été vu par l'utilisateur
     */
    fun wasSeenEvent(eventName: String) {
        try {
            // Passes the player id first, then the event name. firstTravel uses the same call with
            // "first-travel-free".
            addMethod(
                "wasSeen",
                method.setName("wasSeen")
                    .setClassName("Event")
                    .addValue(bimbo.id)
                    .addValue(eventName)
            )
            send(CALL_CHECK_EVENT_SEEN)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Charge les informations pour compléter le formulaire de contestation de bannissement
     */
    fun getBanInfo() {
        try {
            // The ban is looked up by the player's name under the key "ban", and the next three
            // entries refer to it with setReference("ban"). isContestable also introduces
            // "contestableStatus" and "contestableText", which no other entry here uses.
            addMethod(
                "ban",
                method.setName("getBanByName")
                    .setClassName("Ban")
                    .addValue(bimbo.name)
            )
            addMethod(
                "date",
                method.setName("getContestationDate")
                    .setReference("ban")
            )
            addMethod(
                "reason",
                method.setName("getReason")
                    .setReference("ban")
            )
            addMethod(
                "isContestable",
                method.setName("isContestable")
                    .setReference("ban")
                    .addValueRef("contestableStatus")
                    .addValueRef("contestableText")
            )
            send(CALL_BAN_INFO)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Envoie le formulaire de contestation
     * @param contest - Texte de la contestation
     */
    fun sendBanContest(email: String, contest: String) {
        try {
            // The ban is looked up again in this batch because contest refers to it by "ban". This
            // works whether or not getBanInfo was called earlier.
            addMethod(
                "ban",
                method.setName("getBanByName")
                    .setClassName("Ban")
                    .addValue(bimbo.name)
            )
            // The arguments go in the order contest text, then email, which is the reverse of this
            // method's parameter order.
            addMethod(
                "contest",
                method.setName("contest")
                    .setReference("ban")
                    .addValue(contest)
                    .addValue(email)
            )
            send(CALL_BAN_CONTEST)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Donne les informations pour la promotion à afficher au joueur
     */
    fun loadPromo() {
        try {
            // haveIncreaseForBimboId introduces "promo". The seven entries after it each read one
            // value from it through setReference("promo"), and all replies arrive together in
            // onLoadPromo.
            addMethod(
                "haveIncrease",
                method.setName("haveIncreaseForBimboId")
                    .setClassName("DeviceIncrease")
                    .addValue(bimbo.id)
                    .addValueRef("promo")
            )
            addMethod(
                "promoProductId",
                method.setName("getProductIds").setReference("promo")
            )
            addMethod(
                "promoValue",
                method.setName("getDressValue").setReference("promo")
            )
            addMethod(
                "promoDressName",
                method.setName("getDressName").setReference("promo")
            )
            addMethod(
                "promoDressPrice",
                method.setName("getPrice").setReference("promo")
            )
            addMethod(
                "promoProductNames",
                method.setName("getProductNames").setReference("promo")
            )
            addMethod(
                "promoEnd",
                method.setName("getEndTime").setReference("promo")
            )
            addMethod(
                "promoImg",
                method.setName("getUrlImg").setReference("promo")
            )

            send(CALL_LOAD_PROMO)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun processGift() {
        // Clears hasLoading, looks up the player's increase as "promo", then calls process on it
        // with the player and false. The reply fires no callback and only restores hasLoading.
        try {
            hasLoading = false

            addMethod(
                "haveIncrease",
                method.setName("haveIncreaseForBimboId")
                    .setClassName("DeviceIncrease")
                    .addValue(bimbo.id)
                    .addValueRef("promo")
            )
            addMethod(
                "processGift",
                method.setName("process").setReference("promo").addBimbo().addValue(false)
            )

            send(CALL_PROCESS_GIFT)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Récupère l'information permettant de savoir si le joueur peut voyager
     */
    fun firstTravel() {
        try {
            // Combines checks and bookkeeping in one send. It asks whether "_mabimbo" can travel
            // and for its error, fetches the free first-travel text, unsets "ouvertureAgence" and
            // marks "first-travel-free" as seen. All results reach onFirstTravel.
            addMethod(
                "canTravel",
                method.setName("canTravel").setReference("_mabimbo")
            )
            addMethod(
                "error",
                method.setName("getError").setReference("_mabimbo")
            )
            addMethod(
                "firstTravelText",
                method.setName("getFirstTravelFreeText").setClassName("Voyage")
            )
            addMethod(
                "unset",
                method.setName("unsetEvent").setClassName("Account").addValue("ouvertureAgence")
            )
            addMethod(
                "wasSeen",
                method.setName("wasSeen")
                    .setClassName("Event")
                    .addValue(bimbo.id)
                    .addValue("first-travel-free")
            )

            send(CALL_FIRST_TRAVEL)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun validFirstTravel() {
        // Records a view of "first-travel-free" through saveView and reuses CALL_UNSET_EVENT, so
        // the reply only sets hasLoading to true. Unlike unsetEvent, this method does not clear
        // hasLoading first.
        try {
            addMethod(
                "validTravel",
                method.setName("saveView")
                    .setClassName("Event")
                    .addValue(bimbo.id)
                    .addValue("first-travel-free")
            )
            send(CALL_UNSET_EVENT)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun cancelTrip() {
        try {
            // Ends the trip on "_bimboVoyage" with the player and true, then reloads "_mabimbo"
            // and fetches the background list again. The CALL_GO_TO_HOME id maps the reply to
            // onCancelTrip.
            addMethod(
                "cancelTrip",
                method.setName("processEnd").setReference("_bimboVoyage").addBimbo().addValue(true)
            )
            addMethod(
                "reload",
                method.setName("reload").setReference("_mabimbo")
            )
            addMethod(
                "bg",
                method.setName("getHomeBackgroundList").setClassName("Mobile")
            )

            send(CALL_GO_TO_HOME)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun endTrip() {
        try {
            // Makes the same processEnd call as cancelTrip, but alone, without the reload and
            // background entries. The reply goes to onEndTrip.
            addMethod(
                "endTrip",
                method.setName("processEnd")
                    .setReference("_bimboVoyage")
                    .addBimbo()
                    .addValue(true)
            )
            send(CALL_END_TRIP)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Request ids 1 to 12 are distinct within this class and are only compared in onResponse. A
     * new request needs a new id here and, if its reply matters, a branch there. The same numbers
     * in the other models are separate constants.
     */
    companion object {
        private var CALL_LOAD = 1
        private var CALL_CHECK_EVENT = 2
        private var CALL_CHECK_EVENT_SEEN = 3
        private var CALL_GO_TO_HOME = 4
        private var CALL_VACATION_END = 5
        private var CALL_BAN_INFO = 6
        private var CALL_BAN_CONTEST = 7
        private var CALL_UNSET_EVENT = 8
        private var CALL_FIRST_TRAVEL = 9
        private var CALL_END_TRIP = 10
        private var CALL_LOAD_PROMO = 11
        private var CALL_PROCESS_GIFT = 12
    }
}
