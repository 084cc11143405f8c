/*
 * Builds batches of remote calls for a bimbo's photo page and for retaking a photo, and routes
 * each response to the hosting context by request code. Each public method queues named calls with
 * addMethod, and send then dispatches them under one code. Some calls name an earlier key, such as
 * "bimbo", as their reference. onResponse lets the parent handle the response first, then picks
 * the listener callback that matches the code.
 */
package lanvavel.mabimbo.android.models.profiles

import android.content.Context
import lanvavel.mabimbo.android.helpers.JSONMap
import org.json.JSONException

class PictureModel(context: Context) : ProfileModel(context) {

    private var onPictureModelListener: OnPictureModelListener? = null

    /**
     * Construction throws RuntimeException unless the context implements OnPictureModelListener,
     * so every instance has a context that can receive its callbacks.
     */
    init {
        if (context is OnPictureModelListener)
            this.onPictureModelListener = context
        else throw RuntimeException("$context doit implémenter OnPictureModelListener")

    }

    fun load(bimboId: Int) {
        try {
            this.addMethod("bimbo", method // Récupération du bimbo
                    .setName("getBimboByid")
                    .setClassName("Bimbo")
                    .addValue(bimboId)
            )

            // "bimboId", "userId" and "bimboName" use the "bimbo" key queued just above as their
            // reference.
            this.addMethod("bimboId", method // Récupération de l'id du bimbo
                    .setName("getId")
                    .setReference("bimbo")
            )

            this.addMethod("userId", method // Récupération de l'id de l'utilisateur
                    .setName("getUserId")
                    .setReference("bimbo")
            )

            this.addMethod("bimboName", method // Récupération du pseudo du bimbo
                    .setName("getName")
                    .setReference("bimbo")
            )

            this.addMethod("price", method // Récupération du prix d'une photo
                    .setName("getPhotoPrice")
                    .setClassName("Star")
            )

            // Passes the "userId" key and "_mabimbo" as references, followed by the literal value
            // true.
            this.addMethod("album", method // Récupération de l'album photo du bimbo
                    .setName("getTakeListForUser")
                    .setClassName("Star")
                    .addRef("userId")
                    .addRef("_mabimbo")
                    .addValue(true)
            )

            this.addMethod("otherProfiles", method // récupération des profils voisins
                    .setName("getSurroundingProfiles")
                    .setReference("bimbo")
                    .addValue(bimbo.id)
            )

            this.send(CALL_LOAD)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun retakePicture(pictureId: Int) {
        try {
            this.addMethod("retakePicture", method
                    .setName("takeNewPhoto")
                    .setClassName("Star")
                    .addValue(pictureId)
                    .addRef("_mabimbo")
                    .addValue(true)
            )

            // Tags the request with CALL_TAKE_PICTURE so that onResponse routes the reply to
            // onTakePicture.
            this.send(CALL_TAKE_PICTURE)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * Only codes 1 and 2 reach a callback here; any other code is handled by super.onResponse
     * alone.
     */
    override fun onResponse(response: JSONMap, requestId: Int) {
        super.onResponse(response, requestId)

        if (requestId == CALL_LOAD)
            this.onPictureModelListener?.onLoad(response)
        else if (requestId == CALL_TAKE_PICTURE)
            this.onPictureModelListener?.onTakePicture(response)

    }

    /**
     * ProfileModel uses codes 258 to 260, so these two codes never collide with the parent's
     * codes.
     */
    companion object {
        /*
            Constantes pour différentier les requêtes web
         */
        private val CALL_LOAD = 1 // Request code pour obtenir la page principale du profil
        private val CALL_TAKE_PICTURE = 2 // Request pour reprendre une photo
    }

    interface OnPictureModelListener {
        fun onLoad(response: JSONMap)
        fun onTakePicture(response: JSONMap)
    }


}
