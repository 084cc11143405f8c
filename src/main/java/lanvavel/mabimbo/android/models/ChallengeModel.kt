/*
 * Builds batches of named remote calls for the challenge screens and routes each reply to one
 * listener. Each request method queues entries with addMethod, where later entries can point at
 * earlier keys such as bimbo or bimboList, and then calls send with a private request id.
 * onResponse gets that id back and picks the matching listener callback. The listener comes from
 * the context when it implements OnChallengeModelListener, or from setOnChallengeModelListener,
 * and it must be in place before any response arrives.
 */
package lanvavel.mabimbo.android.models

import android.content.Context
import lanvavel.mabimbo.android.helpers.JSONMap
import org.json.JSONException

class ChallengeModel(context: Context) : ApplicationModel(context) {
    /**
     * The page constants are public so callers can set mCurrentPage. The CALL ids are private and
     * only tag outgoing batches, so onResponse can tell the replies apart.
     */
    companion object {
        val PAGE_CHALLENGE = 1
        val PAGE_ACCEPTED = 2
        val PAGE_WAITING = 3

        private val CALL_LOAD = 1
        private val CALL_GET_CHALLENGER_INFO = 2
        private val CALL_CHALLENGE_LIST = 3
        private val CALL_CHALLENGE = 4
        private val CALL_MY_CHALLENGE = 5
        private val CALL_ACCEPT = 6
        private val CALL_REJECT = 7
    }

    /**
     * Set by the caller before myChallenges. Only PAGE_WAITING changes what myChallenges requests.
     * Any other value takes the accepted-challenges branch.
     */
    var mCurrentPage = PAGE_ACCEPTED
    /**
     * This stays null until init or the setter fills it, and onResponse throws while it is still
     * null.
     */
    private var onChallengeModelListener: OnChallengeModelListener? = null

    init {
        // A context that is not a listener is still accepted here. In that case
        // setOnChallengeModelListener has to be called before the first reply.
        if (context is OnChallengeModelListener) {
            this.onChallengeModelListener = context
        }
    }

    fun load() {
        // Queues the challengers and the current bimbo's stats in one batch tagged CALL_LOAD. If a
        // JSONException is thrown while building it, send is never reached, so onLoad is not
        // called and the error is only printed.
        try {
            this.addMethod("challenge", method.setName("getChallengersFor").setClassName("Challenge").addRef("_mabimbo"))
            this.addMethod("stats", method.setName("getStatsFor").setClassName("Challenge").addValue(bimbo.id))
            this.send(CALL_LOAD)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    fun getChallengerInfo(bimboId: Int) {
        try {
            this.addMethod("bimbo", method.setName("getBimboById").setClassName("Bimbo").addValue(bimboId))
            // The addRef("bimbo") points at the entry queued on the line above, so the bimbo
            // lookup is added first.
            this.addMethod("challengerInfo", method.setName("getChallengerInfo").setClassName("Challenge").addRef("_mabimbo").addRef("bimbo"))
            this.send(CALL_GET_CHALLENGER_INFO)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * Challenges several bimbos with the same stake in one batch. Keys carry each id, so ids 4 and
     * 9 give challenge_4, error_4, challenge_9 and error_9, followed by stats. A repeated id
     * reuses the same keys, and an empty list sends only stats. The reply is tagged
     * CALL_CHALLENGE_LIST and reaches onChallenge.
     */
    fun challenge(bimboId: List<Int>, stack: Int) {
        try {
            for (i in bimboId) {
                this.addMethod("challenge_$i", method.setName("challenge").setClassName("Challenge").addBimbo().addValue(i).addValue(stack).addValueRef("messageChallenge_$i"))
                this.addMethod("error_$i", method.setName("getStaticError").setClassName("Challenge"))
            }
            this.addMethod("stats", method.setName("getStatsFor").setClassName("Challenge").addValue(bimbo.id))
            this.send(CALL_CHALLENGE_LIST)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * This overload handles a single bimbo. It uses unsuffixed keys and no messageChallenge value
     * reference. Unlike the list overload, it passes any JSONException on to the caller.
     */
    @Throws(JSONException::class)
    fun challenge(bimboId: Int, stack: Int) {
        this.addMethod("challenge", method.setName("challenge").setClassName("Challenge").addBimbo().addValue(bimboId).addValue(stack))
        this.addMethod("error", method.setName("getStaticError").setClassName("Challenge"))
        this.addMethod("stats", method.setName("getStatsFor").setClassName("Challenge").addValue(bimbo.id))
    }

    /**
     * Fetches the current bimbo's challenge list for mCurrentPage, then queues one entry per shown
     * field, each applied to bimboList through setReference. A JSONException goes to the caller
     * rather than being printed.
     */
    @Throws(JSONException::class)
    fun myChallenges() {
        this.addMethod("stats", method.setName("getStatsFor").setClassName("Challenge").addValue(bimbo.id))
        // PAGE_WAITING asks for unaccepted challenges and skips challengeView. PAGE_ACCEPTED,
        // PAGE_CHALLENGE or any other value asks for accepted challenges and also queues viewFor
        // with the bimbo.
        if (mCurrentPage == PAGE_WAITING)
            this.addMethod("bimboList", method.setName("getUnacceptedChallengesFor").setClassName("Challenge").addValue(bimbo.id))
        else {
            this.addMethod("bimboList", method.setName("getAcceptedChallengesFor").setClassName("Challenge").addValue(bimbo.id))
            this.addMethod("challengeView", method.setName("viewFor").setReference("bimboList").addBimbo())
        }
        this.addMethod("challengeId", method.setName("getId").setReference("bimboList"))
        this.addMethod("bimboId", method.setName("getBimboId").setReference("bimboList"))
        this.addMethod("opponentId", method.setName("getOpponentBimboId").setReference("bimboList"))
        this.addMethod("bimboName", method.setName("getName").setReference("bimboList"))
        this.addMethod("opponentName", method.setName("getOpponentName").setReference("bimboList"))
        this.addMethod("stack", method.setName("getStake").setReference("bimboList"))
        // isAggressor, win and haveView each take the current bimbo id, so their answers are seen
        // from that bimbo's side.
        this.addMethod("isAggressor", method.setName("isAggressor").setReference("bimboList").addValue(bimbo.id))
        this.addMethod("win", method.setName("isWinner").setReference("bimboList").addValue(bimbo.id))
        this.addMethod("bimboAvatar", method.setName("getAvatar").setReference("bimboList"))
        this.addMethod("opponentAvatar", method.setName("getOpponentAvatar").setReference("bimboList"))
        this.addMethod("bimboScore", method.setName("getPoints").setReference("bimboList"))
        this.addMethod("opponentScore", method.setName("getOpponentPoints").setReference("bimboList"))
        this.addMethod("haveView", method.setName("haveBeenViewedBy").setReference("bimboList").addValue(bimbo.id))
        this.addMethod("infos", method.setName("getChallengersLevelAndBA").setReference("bimboList"))

        this.send(CALL_MY_CHALLENGE)
    }

    @Throws(JSONException::class)
    fun accept(challengeId: Int) {
        // Accept and reject both pass the challenge id first and then the bimbo. Each is sent
        // alone under its own request id.
        this.addMethod("accept", method.setName("accept").setClassName("Challenge").addValue(challengeId).addBimbo())
        this.send(CALL_ACCEPT)
    }

    @Throws(JSONException::class)
    fun reject(challengeId: Int) {
        this.addMethod("reject", method.setName("reject").setClassName("Challenge").addValue(challengeId).addBimbo())
        this.send(CALL_REJECT)
    }

    fun setOnChallengeModelListener(onChallengeModelListener: OnChallengeModelListener) {
        this.onChallengeModelListener = onChallengeModelListener
    }

    public override fun onResponse(response: JSONMap, requestId: Int) {
        // super.onResponse runs first for every reply. With no listener set, this throws for every
        // request id, including unknown ones. With a listener set, unknown ids are ignored, and
        // both CALL_CHALLENGE_LIST and CALL_CHALLENGE end in onChallenge.
        super.onResponse(response, requestId)
        if (this.onChallengeModelListener == null) {
            throw RuntimeException("$context doit implémenter OnChallengeModelListener ou appeler setOnChallengeModelListener")
        } else if (requestId == CALL_LOAD) {
            onChallengeModelListener?.onLoad(response)
        } else if (requestId == CALL_GET_CHALLENGER_INFO) {
            onChallengeModelListener?.onChallengerInfo(response)
        } else if (requestId == CALL_CHALLENGE_LIST) {
            onChallengeModelListener?.onChallenge(response)
        } else if (requestId == CALL_CHALLENGE) {
            onChallengeModelListener?.onChallenge(response)
        } else if (requestId == CALL_MY_CHALLENGE) {
            onChallengeModelListener?.onMyChallenge(response)
        } else if (requestId == CALL_ACCEPT) {
            onChallengeModelListener?.onChallengeAccept(response)
        } else if (requestId == CALL_REJECT) {
            onChallengeModelListener?.onChallengeReject(response)
        }
    }

    /**
     * Each callback gets the JSONMap of the batch whose request id matches it.
     */
    interface OnChallengeModelListener {
        fun onLoad(response: JSONMap)

        fun onChallengerInfo(response: JSONMap)

        fun onChallenge(response: JSONMap)

        fun onMyChallenge(response: JSONMap)

        fun onChallengeAccept(response: JSONMap)

        fun onChallengeReject(response: JSONMap)
    }
}
