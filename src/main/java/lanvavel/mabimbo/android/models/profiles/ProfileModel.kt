package lanvavel.mabimbo.android.models.profiles

import android.content.Context
import lanvavel.mabimbo.android.helpers.JSONMap
import lanvavel.mabimbo.android.models.ApplicationModel
import org.json.JSONException

/**
 * Classe de base dérivée de [ApplicationModel] regroupant les fonctions communes
 * aux profils (contacts, messages)
 */
open class ProfileModel(context: Context) : ApplicationModel(context) {

    /**
     * Mon objet [lanvavel.mabimbo.android.models.profiles.ProfileModel.OnProfileModelListener]
     * pour la communication entre cette classe et les models s'y rapportant
     */
    private var onProfileModelListener: OnProfileModelListener? = null

    /**
     * Unlike the subclasses, a context without OnProfileModelListener is accepted. Until
     * setOnProfileModelListener is called, profile responses are silently dropped by the safe
     * calls in onResponse.
     */
    init {
        if (context is OnProfileModelListener)
            this.onProfileModelListener = context
    }

    /**
     * Déclaration de mon objet [lanvavel.mabimbo.android.models.profiles.ProfileModel.OnProfileModelListener]
     */
    fun setOnProfileModelListener(onProfileModelListener: OnProfileModelListener) {
        // Replaces any listener taken from the context in init.
        this.onProfileModelListener = onProfileModelListener
    }


    /**
     * Méthode gérant l'envoi d'un message à un utilisateur
     *
     * @param pseudo  pseudo de l'utilisateur à qui doit être envoyer le message
     * @param message Message à destination d'une personne
     */
    fun sendMessage(pseudo: String, message: String) {
        try {

            // Both calls use the same pseudo and are sent in one batch. "bimboSendId" looks up the
            // recipient id by name, independently of the message result.
            this.addMethod("sendMessage", method // Envoi un message
                    .setName("sendMessage")
                    .setClassName("Messenger")
                    .addRef("_mabimbo")
                    .addValue(pseudo)
                    .addValue(message)
            )

            this.addMethod("bimboSendId", method // Récupération de l'id du bimbo à qui doit-être envoyer le message
                    .setName("getBimboIdByName")
                    .setClassName("Bimbo")
                    .addValue(pseudo)
            )

            this.send(CALL_SEND_MESSAGE)
        } catch (e: JSONException) {
            // A JSONException while building stops the send, and no callback follows.
            e.printStackTrace()
        }

    }


    /**
     * Récupération des contacts du bimbo
     */
    fun getContact() {
        try {
            this.addMethod("listContacts", method // Récupère la liste des contacts
                    .setName("getList")
                    .setClassName("Contact")
                    .addRef("_mabimbo")
            )

            // "_punuser" is a reference not built in this batch. The ban status comes back in the
            // same response as the contact list.
            this.addMethod("isBanned", method // Vérifie si l'utilisateur est banni
                    .setName("isBanned")
                    .setReference("_punuser")
            )

            this.send(CALL_CONTACT)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }


    /**
     * Ajout d'un nouveau contact à la liste des contact du bimbo
     *
     * @param pseudo Le pseudo du nouveau contact
     */
    fun addContact(pseudo: String) {
        try {
            // Here the current bimbo's id is passed as a plain value rather than as a reference.
            val contactMethod = method.setName("addContactName")
                    .setClassName("Contact")
                    .addValue(bimbo.id)
                    .addValue(pseudo)

            this.addMethod("addContact", contactMethod) // Ajoute un contact

            this.send(CALL_ADD_CONTACT)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * The base class runs first. Codes not listed here, including those of subclasses, pass
     * through the when without effect.
     */
    override fun onResponse(response: JSONMap, requestId: Int) {
        super.onResponse(response, requestId)

        when (requestId) {
            CALL_CONTACT -> this.onProfileModelListener?.onListContact(response)
            CALL_SEND_MESSAGE -> this.onProfileModelListener?.onSendMessage(response)
            CALL_ADD_CONTACT -> this.onProfileModelListener?.onAddContact(response)
        }

    }

    /**
     * These codes start at 258, so they do not overlap the small codes of subclasses such as
     * PictureModel, whose onResponse calls this one first.
     */
    companion object {
        /*
            Constantes pour la requête web
         */
        private const val CALL_CONTACT = 258 // Requête pour obtenir la liste des contact
        private const val CALL_SEND_MESSAGE = 259 // Requête pour envoyer un message
        private const val CALL_ADD_CONTACT = 260 // Requête pour ajouter un nouveau contact
    }

    /**
     * Listener notifié des réponses des requêtes de profil
     */
    interface OnProfileModelListener {
        /**
         * Callback de la requête d'ajout de contact
         *
         * @param response Le retour de la requête d'ajout de contact
         */
        fun onAddContact(response: JSONMap)

        /**
         * Callback de la requête de récupération de la liste des contacts
         *
         * @param response Le retour de la requête de récupération de la liste des contacts
         */
        fun onListContact(response: JSONMap)

        /**
         * Callback de la requête d'envoi de message
         *
         * @param response Le retour de la requête d'envoi de message
         */
        fun onSendMessage(response: JSONMap)
    }
}
