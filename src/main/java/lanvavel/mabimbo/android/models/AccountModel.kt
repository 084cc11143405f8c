/*
 * Builds batched remote calls for the account screen and sends each reply back to the hosting
 * screen. Each public action queues named calls with addMethod, where a later call can point at an
 * earlier result by its label, such as the "user" obtained from "_mabimbo". The action then sends
 * the batch under its own request id. onResponse matches that id and forwards the reply to the
 * matching OnAccountModelListener callback. The Context passed in must implement that listener, or
 * construction fails.
 */
package lanvavel.mabimbo.android.models

import android.content.Context
import lanvavel.mabimbo.android.helpers.JSONMap
import lanvavel.mabimbo.android.models.Entities.Account
import org.json.JSONException

class AccountModel(context: Context) : ApplicationModel(context) {
    private var mOnAccountModelListener: OnAccountModelListener? = null

    interface OnAccountModelListener {
        fun onLoad(response: JSONMap)
        fun onUpdate(response: JSONMap)
        fun onCheckEmail(response: JSONMap)
        fun onCloseAccount(response: JSONMap)
        fun onResetAccount(response: JSONMap)
        fun onGoToVacation(response: JSONMap)
    }

    /**
     * Throws RuntimeException unless the context is the listener; the private field is not
     * reassigned anywhere else, so every callback below has a receiver.
     */
    init {
        if (context is OnAccountModelListener) {
            mOnAccountModelListener = context
        } else {
            throw RuntimeException("$context doit implémenter OnAccountModelListener")
        }
    }

    /**
     * Queues the flags on _mabimbo, the fields of the user it returns, the country list from
     * Account and the forum fields from _punuser, then sends them together as CALL_LOAD; the reply
     * reaches onLoad.
     */
    fun load() {
        try {
            // Registered first because every call below that references "user" depends on this
            // label.
            addMethod("user", method.setName("getUser").setReference("_mabimbo"))
            addMethod("isMale", method.setName("isMale").setReference("_mabimbo"))
            addMethod("canSponsor", method.setName("canSponsor").setReference("_mabimbo"))
            addMethod(
                "isExcludeParade",
                method.setName("isExcludeFinalElection").setReference("_mabimbo")
            )

            addMethod("isMale", method.setName("isMale").setReference("user"))
            addMethod("birthday", method.setName("getBirthDay").setReference("user"))
            addMethod("birthmonth", method.setName("getBirthMonth").setReference("user"))
            addMethod("birthyear", method.setName("getBirthYear").setReference("user"))
            addMethod("firstname", method.setName("getFirstName").setReference("user"))
            addMethod("lastName", method.setName("getLastName").setReference("user"))
            addMethod("allowComs", method.setName("allowReceiveComs").setReference("user"))
            addMethod("allowMp", method.setName("allowReceiveMp").setReference("user"))
            addMethod("allowAge", method.setName("allowShowAge").setReference("user"))
            addMethod("allowSex", method.setName("allowShowSex").setReference("user"))
            addMethod("allowDesc", method.setName("showProfilDesc").setReference("user"))
            addMethod("receiveMpAlert", method.setName("receiveMpAlerts").setReference("user"))
            addMethod("receivePartnerAds", method.setName("receivePartnerAds").setReference("user"))
            addMethod("autologin", method.setName("useAutoLogin").setReference("user"))
            addMethod("country", method.setName("getCountryId").setReference("user"))
            addMethod("cp", method.setName("getPostalCode").setReference("user"))
            addMethod("address", method.setName("getAddress").setReference("user"))
            addMethod("email", method.setName("getEmail").setReference("user"))
            // Static call on the Account class, so it does not depend on the user reference.
            addMethod("countries", method.setName("getCountryList").setClassName("Account"))

            // These forum fields are read from _punuser, not from the user object.
            addMethod("forumSign", method.setName("getSignature").setReference("_punuser"))
            addMethod("forumSite", method.setName("getWebsite").setReference("_punuser"))
            addMethod("city", method.setName("getLocation").setReference("_punuser"))
            send(CALL_LOAD)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Compares the edited account with its default copy and queues only the groups that differ,
     * each under its own label. For example, changing only the email queues getUser plus setEmail,
     * sends them and returns true; changing nothing sends nothing and returns false. A
     * JSONException also returns false.
     */
    fun update(account: Account, accountDefault: Account): Boolean {
        try {
            var hasUpdate = false
            addMethod("user", method.setName("getUser").setReference("_mabimbo"))
            if (account.hasUpdatedForum(accountDefault)) {
                addMethod(
                    "updateForum", method.setName("updateProfil").setReference("_punuser")
                        .addValue(account.sign)
                        .addValue(account.webSite).addValue(account.city)
                )
                hasUpdate = true
            }
            // The value sent is canGoToFinalParade, passed to editExcludeFinalElection as it
            // stands.
            if (account.hasUpdatedParade(accountDefault)) {
                addMethod(
                    "updateParade",
                    method.setName("editExcludeFinalElection").setReference("_mabimbo")
                        .addValue(account.canGoToFinalParade)
                )
                hasUpdate = true
            }
            if (account.hasUpdateEmail(accountDefault)) {
                addMethod(
                    "updateEmail",
                    method.setName("setEmail").setReference("user").addValue(account.email)
                )
                hasUpdate = true
            }
            if (account.hasUpdateProfile(accountDefault)) {
                // A negative postal code is sent as an empty value
                addMethod(
                    "updateProfil", method.setName("updateProfil").setReference("user")
                        .addValue(account.birthday).addValue(account.birthmonth)
                        .addValue(account.birthyear).addValue(account.sex)
                        .addValue(account.country).addValue(account.lastname)
                        .addValue(account.firstname).addValue(account.canReceiveMpAlert)
                        .addValue(account.canReceivePartnerAd)
                        .addValue(if (account.cp < 0) "" else account.cp).addValue(account.address)
                        .addValue(account.isAutoConnect)
                        .addValue(account.allowDesc).addValue(account.allowMp)
                        .addValue(account.allowCom)
                        .addValue(account.allowAge).addValue(account.allowSex)
                )
                hasUpdate = true
            }

            // Queued only when the password check reports PWD_VALID; any other status leaves the
            // password out without blocking the other groups.
            if (account.hasUpdatePassword() == Account.PWD_VALID) {
                addMethod(
                    "updatePassword", method.setName("setPassword").setReference("user").addValue(
                        account.pwdOld
                    ).addValue(account.pwdNew)
                )
                hasUpdate = true
            }

            if (hasUpdate) {
                send(CALL_UPDATE)
            } else {
                // Nothing to send: drop the queued getUser so it does not go out with the next request.
                removeMethod("user")
            }

            return hasUpdate
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * getUser must come before close, because close is invoked on the "user" result.
     */
    fun closeAccount() {
        try {
            addMethod("user", method.setName("getUser").setReference("_mabimbo"))
            addMethod("close", method.setName("close").setReference("user"))
            send(CALL_CLOSE_ACCOUNT)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Needs no user reference; the call goes straight to _mabimbo.
     */
    fun goToVacation() {
        try {
            addMethod("goToVacation", method.setName("goOnVacation").setReference("_mabimbo"))
            send(CALL_GO_TO_VACATION)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Passes "errorReset" through addValueRef rather than addValue, unlike the other arguments in
     * this class.
     */
    fun resetAccount() {
        try {
            addMethod(
                "reset",
                method.setName("reset").setReference("_mabimbo").addValueRef("errorReset")
            )
            send(CALL_RESET_ACCOUNT)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Validates the email with a static User call and asks for User's static error in the same
     * batch, so the check and its error text arrive in one round trip.
     */
    fun checkEmail(account: Account) {
        try {
            addMethod(
                "checkEmail",
                method.setName("validateEmail").setClassName("User").addValue(account.email)
            )
            addMethod("errorEmail", method.setName("getStaticError").setClassName("User"))
            send(CALL_CHECK_EMAIL)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * The parent handler runs first. The reply then goes to the one callback whose request id
     * matches, and any other id is ignored here.
     */
    override fun onResponse(response: JSONMap, requestId: Int) {
        super.onResponse(response, requestId)
        if (requestId == CALL_LOAD) {
            mOnAccountModelListener?.onLoad(response)
        } else if (requestId == CALL_UPDATE) {
            mOnAccountModelListener?.onUpdate(response)
        } else if (requestId == CALL_CHECK_EMAIL) {
            mOnAccountModelListener?.onCheckEmail(response)
        } else if (requestId == CALL_CLOSE_ACCOUNT) {
            mOnAccountModelListener?.onCloseAccount(response)
        } else if (requestId == CALL_RESET_ACCOUNT) {
            mOnAccountModelListener?.onResetAccount(response)
        } else if (requestId == CALL_GO_TO_VACATION) {
            mOnAccountModelListener?.onGoToVacation(response)
        }
    }

    companion object {
        /**
         * Request ids attached to each batch and matched in onResponse; they must stay distinct
         * within this class.
         */
        private val CALL_LOAD = 44225
        private val CALL_UPDATE = 44226
        private val CALL_CHECK_EMAIL = 44227
        private val CALL_CLOSE_ACCOUNT = 44228
        private val CALL_RESET_ACCOUNT = 44229
        private val CALL_GO_TO_VACATION = 44230

        /**
         * Public status strings; this class never compares against them itself.
         */
        val MAIL_OK = "ok"
        val MAIL_USED = "nok_already_use"
        val MAIL_INVALID = "nok_wrong_mail"
    }
}
