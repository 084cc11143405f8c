/*
 * Queues and sends remote calls that list, add, delete, block and unblock contacts, then hands
 * each reply to the hosting Context. Every public method adds one or two named calls with
 * addMethod and ends with send and its own request id. onResponse maps that id back to the
 * matching OnContactModelListener callback. The Context given to the constructor must implement
 * that interface, or construction throws.
 */
package lanvavel.mabimbo.android.models

import android.content.Context
import lanvavel.mabimbo.android.helpers.JSONMap
import lanvavel.mabimbo.android.models.Entities.Contact
import org.json.JSONException

class ContactModel(context: Context) : ApplicationModel(context) {

    companion object {
        private val CALL_LOAD = 1
        private val CALL_BLACK_LIST = 2
        private val CALL_ADD_BLACK_LIST = 3
        private val CALL_ADD_WHITE_LIST = 4
        private val CALL_DELETE_CONTACT = 5
        private val CALL_ADD_CONTACT = 6
    }

    /**
     * Set only in init, to the Context itself; the shown code never clears it.
     */
    private var mOnContactModelListener: OnContactModelListener?

    init {
        if (context is OnContactModelListener) {
            this.mOnContactModelListener = context
        } else {
            throw RuntimeException("$context doit implémenter OnContactModelListener")
        }
    }

    fun load() {
        try {
            // The key "contacts" is shared with blackList and addContact, so a listener reads the
            // list the same way from all three replies; this one asks for the "friend" list.
            addMethod("contacts", method.setName("getList").setClassName("Contact").addRef("_mabimbo").addValue("friend").addValue(true).addValue(""))
            // "isBanned" is queued with every list request, so each list reply also carries that
            // status.
            addMethod("isBanned", method.setName("isBanned").setReference("_punuser"))
            send(CALL_LOAD)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun blackList() {
        try {
            // Same query as load except for the "blacklist" type, and it is sent under id 2 so the
            // reply reaches onBlackList instead of onLoad.
            addMethod("contacts", method.setName("getList").setClassName("Contact").addRef("_mabimbo").addValue("blacklist").addValue(true).addValue(""))
            addMethod("isBanned", method.setName("isBanned").setReference("_punuser"))
            send(CALL_BLACK_LIST)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun setInBlacklist(contact: Contact) {
        try {
            // Identifies the contact by bimboId, while setInWhiteList below passes the contact's
            // name instead.
            addMethod("block", method.setName("blockContact").setClassName("Contact").addValue(bimbo.id).addValue(contact.bimboId))
            send(CALL_ADD_BLACK_LIST)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun setInWhiteList(contact: Contact) {
        try {
            // Unblocking goes through addContactName with contact.name, the same remote call that
            // addContact makes with a typed pseudo.
            addMethod("unblock", method.setName("addContactName").setClassName("Contact").addValue(bimbo.id).addValue(contact.name))
            send(CALL_ADD_WHITE_LIST)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun deleteContact(contact: Contact) {
        try {
            addMethod("delete", method.setName("removeContact").setClassName("Contact").addValue(bimbo.id).addValue(contact.bimboId))
            send(CALL_DELETE_CONTACT)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun addContact(pseudo: String) {
        try {
            addMethod("contact", method.setName("addContactName").setClassName("Contact").addValue(bimbo.id).addValue(pseudo))
            // The friend list is queued after the add call in the same batch, so onAddContact gets
            // the list under "contacts" alongside the add result under "contact".
            addMethod("contacts", method.setName("getList").setClassName("Contact").addRef("_mabimbo").addValue("friend").addValue(true).addValue(""))
            send(CALL_ADD_CONTACT)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    override fun onResponse(response: JSONMap, requestId: Int) {
        super.onResponse(response, requestId)

        // Example: deleteContact sends id 5, so its reply reaches onDeleteContact; any id outside
        // 1 to 6 falls through every branch.
        if (requestId == CALL_LOAD) {
            mOnContactModelListener?.let { it.onLoad(response) }
        } else if (requestId == CALL_BLACK_LIST) {
            mOnContactModelListener?.let { it.onBlackList(response) }
        } else if (requestId == CALL_ADD_BLACK_LIST) {
            mOnContactModelListener?.let { it.onAddBlackList(response) }
        } else if (requestId == CALL_ADD_WHITE_LIST) {
            mOnContactModelListener?.let { it.onAddWhiteList(response) }
        } else if (requestId == CALL_DELETE_CONTACT) {
            mOnContactModelListener?.let { it.onDeleteContact(response) }
        } else if (requestId == CALL_ADD_CONTACT) {
            mOnContactModelListener?.let { it.onAddContact(response) }
        }
    }

    interface OnContactModelListener {
        fun onLoad(response: JSONMap)
        fun onBlackList(response: JSONMap)
        fun onAddBlackList(response: JSONMap)
        fun onAddWhiteList(response: JSONMap)
        fun onDeleteContact(response: JSONMap)
        fun onAddContact(response: JSONMap)
    }
}
