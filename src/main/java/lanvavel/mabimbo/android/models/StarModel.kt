/*
 * Fetches star content, photo price and bonus data for the screen, and asks the server to take a
 * photo, by batching named server calls and sending them under one request id. load and
 * takeAPicture each queue their calls with addMethod before send. onResponse then routes the reply
 * by that id to onLoad or onTakeAPhoto on the listener bound at construction.
 */
package lanvavel.mabimbo.android.models

import android.content.Context

import lanvavel.mabimbo.android.helpers.JSONMap
import lanvavel.mabimbo.android.helpers.image.Image

import org.json.JSONException

class StarModel(context: Context) : ApplicationModel(context) {

    companion object {

        // Service call id
        private val CALL_LOAD = 1
        private val CALL_TAKE_A_PICTURE = 2
    }

    // On the other binder call: interface implemented on activity
    private var mOnStarModelListener: OnStarModelListener? = null

    interface OnStarModelListener {

        fun onLoad(response: JSONMap)
        fun onTakeAPhoto(response: JSONMap)
    }

    /**
     * Throws a RuntimeException when the context does not implement OnStarModelListener, so every
     * constructed instance has a listener.
     */
    init {
        if (context is OnStarModelListener) {
            this.mOnStarModelListener = context as OnStarModelListener
        } else {
            throw RuntimeException(context.toString() + " doit implémenter OnStarModelListener")
        }
    }

    fun load() {


        try {
            // The picture quality from Image.getQuality() is queued first, ahead of the content
            // calls in the same batch.
            addMethod("quality", method.setName("setPictureQuality").
                        setClassName("Mobile").addValue(Image.getQuality()))

            addMethod("info", method.setName("getBoulevardContentForBimbo").setClassName("Star").addRef("_mabimbo").addValueRef("nfo").addValue(true))
            addMethod("price", method.setName("getPhotoPrice").setClassName("Star"))
            // haveBonus stores its outcome under the reference name bonus via addValueRef, and the
            // next infoBonus call reads it through setReference, so the two must stay in this
            // order.
            addMethod("haveBonus", method.setName("haveBonus").setClassName("Star").addRef("_mabimbo").addValueRef("bonus"))
            addMethod("infoBonus", method.setName("getInformation").setReference("bonus"))

            send(CALL_LOAD)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun takeAPicture() {
        try {
            // Besides the photo call, the price and bonus calls from load are queued again, so
            // onTakeAPhoto receives those fields in the same reply.
            addMethod("takeAPicture", method.setName("takePhoto").setClassName("Star").addRef("_mabimbo"))
            addMethod("price", method.setName("getPhotoPrice").setClassName("Star"))
            addMethod("haveBonus", method.setName("haveBonus").setClassName("Star").addRef("_mabimbo").addValueRef("bonus"))
            addMethod("infoBonus", method.setName("getInformation").setReference("bonus"))

            send(CALL_TAKE_A_PICTURE)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    override fun onResponse(response: JSONMap, requestId: Int) {
        super.onResponse(response, requestId)

        if (requestId == CALL_LOAD) {
            this.mOnStarModelListener?.onLoad(response)
        } else if (requestId == CALL_TAKE_A_PICTURE) {
            this.mOnStarModelListener?.onTakeAPhoto(response)
        }
    }
}
