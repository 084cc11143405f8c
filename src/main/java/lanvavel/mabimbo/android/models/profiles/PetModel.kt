package lanvavel.mabimbo.android.models.profiles

import android.content.Context
import lanvavel.mabimbo.android.helpers.JSONMap
import lanvavel.mabimbo.android.models.ApplicationModel
import org.json.JSONException

class PetModel(context: Context) : ApplicationModel(context) {
    /**
     * Mon objet [OnPetModelListener] pour la communication entre cette classe et son contexte
     */
    private var onPetModelListener: OnPetModelListener? = null

    /**
     * Construction fails with a RuntimeException unless the context implements OnPetModelListener,
     * so the listener is set for the life of this model.
     */
    init {
        if (context is OnPetModelListener)
            this.onPetModelListener = context
        else throw RuntimeException("$context doit implémenter OnPetModelListener")
    }

    /**
     * "isOK" and "name" both reference the "pet" result, so "pet" must be added before them. All
     * four calls go out together in a single send.
     */
    fun load() {
        try {
            //Récupération du pet
            this.addMethod("pet", method
                    .setName("getPet")
                    .setReference("_mabimbo")
            )

            //Récupération de l'état du pet
            this.addMethod("isOK", method
                    .setName("isOK")
                    .setReference("pet")
            )

            //Récupération du nom du pet
            this.addMethod("name", method
                    .setName("getName")
                    .setReference("pet")
            )

            //Récupération du status du pet
            this.addMethod("status", method
                    .setName("getCharacterStatusForBimbo")
                    .setClassName("Mobile")
                    .addRef("_mabimbo")
            )

            this.send(CALL_LOAD)
        } catch (e: JSONException) {
            // If building the batch throws, nothing is sent and onLoad is never called.
            e.printStackTrace()

        }

    }

    override fun onResponse(response: JSONMap, requestId: Int) {
        super.onResponse(response, requestId)

        if (requestId == CALL_LOAD)
            this.onPetModelListener?.onLoad(response)

    }

    companion object {

        /*
            Constantes pour différentier les requêtes web
         */

        private const val CALL_LOAD = 1 // Request code pour récupérer les informations du pet
    }

    interface OnPetModelListener {
        fun onLoad(response: JSONMap)
    }
}
