/*
 * Builds batches of remote method calls for a dressing screen and hands each batch's response to a
 * listener. Each public action queues named calls with addMethod and a chained `method` builder
 * inherited from ApplicationModel, then calls send with one request id. onResponse maps that id
 * back to one callback of OnDressingModelListener, which the Context passed to the constructor
 * must implement. dressingType picks which character the calls target (bimbo, boyfriend or pet)
 * and keeps the `type` string sent in many calls in step. search and hasAttic are read each time a
 * clothes page is requested, so set them before calling clothesForCategory or the attic methods.
 */
package lanvavel.mabimbo.android.models

import android.content.Context

import lanvavel.mabimbo.android.helpers.JSONMap
import lanvavel.mabimbo.android.helpers.image.Image
import lanvavel.mabimbo.android.models.Entities.DressingCategory
import lanvavel.mabimbo.android.models.Entities.DressingCloth
import lanvavel.mabimbo.android.models.Entities.DressingDress
import lanvavel.mabimbo.android.models.Entities.Layers
import lanvavel.mabimbo.android.models.Entities.SearchProduct

import org.json.JSONObject

class DressingModel(context: Context) : ApplicationModel(context) {

    /**
     * Assigned only in init, where a Context that does not implement the listener throws instead,
     * so it is non-null once construction succeeds.
     */
    private var mOnDressingModelListener: OnDressingModelListener? = null
    /**
     * The setter maps the numeric kind to the string sent as the character type. For example,
     * DRESSING_PET gives "pet", and any value other than 2 or 3 gives "bimbo". The initializer
     * does not run the setter, which is why `type` below starts as "bimbo" to match
     * DRESSING_BIMBO.
     */
    var dressingType = DRESSING_BIMBO
        set(value) {
            field = value
            type = if (value==DRESSING_BOYFRIEND) {
                "boyfriend"
            }else if (value==DRESSING_PET) {
                "pet"
            } else {
                "bimbo"
            }
        }
    /**
     * Sent as the character-type argument by deleteDress, saveDress, clothesForCategory and the
     * scenery calls. It is a public var, so assigning it directly bypasses the dressingType
     * setter.
     */
    var type = "bimbo"
    var search = SearchProduct()
    var hasAttic = false


    /**
     * Fails construction with a RuntimeException when the Context cannot receive callbacks, so a
     * missing listener shows up at creation rather than on the first response.
     */
    init {
        if (context is OnDressingModelListener) {
            mOnDressingModelListener = context
        } else {
            throw RuntimeException(context.toString() + " doit implémenter " + "OnDressingModelListener")
        }
    }

    /**
     * Queues the full initial data set for the current dressingType and sends it as one CALL_LOAD
     * request, whose response reaches onLoad. The picture-quality call is queued for every type.
     * The layers key embeds the id, so dressId 5 yields "layers-5", and the listener must read
     * that exact key. An unknown dressingType queues only the quality call.
     */
    fun load(dressId: Int) {
        addMethod(
                "quality",
                method
                        .setName("setPictureQuality")
                        .setClassName("Mobile")
                        .addValue(Image.getQuality())
        )

        if (dressingType==DRESSING_BIMBO) {

            addMethod(
                    "layers-" + dressId,
                    method
                            .setName("getLayers")
                            .setReference("_mabimbo")
                            .addNullValue()
                            .addValue(dressId)
            )
            addMethod(
                    "dressId",
                    method
                            .setName("getDressId")
                            .setReference("_mabimbo")
            )
            addMethod(
                    "categories",
                    method
                            .setName("getCategories")
                            .setClassName("Dressing")
                            .addValue("bimbo")
            )
            addMethod(
                    "dressList",
                    method
                            .setName("getListDress")
                            .setReference("_mabimbo")
                            .addValue(true)
            )
            addMethod(
                    "isSick",
                    method
                            .setName("isSick")
                            .setReference("_mabimbo")
            )
            addMethod(
                    "tags",
                    method
                            .setName("getTagListForCharacter")
                            .setClassName("Dressing")
                            .addValue("bimbo")
            )
        } else if (dressingType==DRESSING_BOYFRIEND) {
            // The boyfriend is fetched first under the key "boyfriend", the same name the
            // getLayers call below uses as its reference, so these two calls stay in this order
            // within one batch.
            addMethod(
                "boyfriend",
                method
                    .setName("getBoyfriend")
                    .setReference("_mabimbo")
            )
            addMethod(
                    "layers-" + dressId,
                    method
                            .setName("getLayers")
                            .setReference("boyfriend")
                            .addNullValue()
                            .addValue(dressId)
            )
            addMethod(
                    "dressId",
                    method
                            .setName("getBoyfriendDressId")
                            .setReference("_mabimbo")
            )
            addMethod(
                "categories",
                method
                    .setName("getCategories")
                    .setClassName("Dressing")
                    .addValue("boyfriend")
            )
            addMethod(
                "dressList",
                method
                    .setName("getListBoyfriendDress")
                    .setReference("_mabimbo")
                    .addValue(true)
            )

            // Only the boyfriend branch asks for clothing offers, passing the ids of the inherited
            // `bimbo` object, so both ids must already be loaded when this runs.
            addMethod(
                    "clothingOffers",
                    method
                            .setName("clothingOffers")
                            .setClassName("Mari")
                            .addValue(bimbo.id)
                            .addValue(bimbo.boyfriendId)

            )

            addMethod(
                "tags",
                method
                    .setName("getTagListForCharacter")
                    .setClassName("Dressing")
                    .addValue("boyfriend")
            )

        }else if (dressingType== DRESSING_PET) {
            // For the pet, getLayers is called on "_pet" with "_mabimbo" as its first argument.
            // The dress id and list still come from the bimbo's own getDressId and getListDress.
            addMethod(
                "layers-" + dressId,
                method
                    .setName("getLayers")
                    .setReference("_pet")
                    .addRef("_mabimbo")
                    .addNullValue()
                    .addValue(dressId)
            )
            addMethod(
                "dressId",
                method
                    .setName("getDressId")
                    .setReference("_mabimbo")
            )
            addMethod(
                "categories",
                method
                    .setName("getCategories")
                    .setClassName("Dressing")
                    .addValue("pet")
            )
            addMethod(
                "dressList",
                method
                    .setName("getListDress")
                    .setReference("_mabimbo")
                    .addValue(true)
            )
            addMethod(
                "tags",
                method
                    .setName("getTagListForCharacter")
                    .setClassName("Dressing")
                    .addValue("pet")
            )
        }
        send(CALL_LOAD)
    }

    /**
     * Reloads just the layers and the current dress id after the dress changes, sent as
     * CALL_LOAD_DRESS to onLoadDress. The boyfriend branch also refreshes the dress list and
     * clothing offers, which the other branches do not.
     */
    fun loadDress(dressId: Int) {
        if (dressingType== DRESSING_BIMBO) {
            addMethod(
                    "layers-" + dressId,
                    method
                            .setName("getLayers")
                            .setReference("_mabimbo")
                            .addNullValue()
                            .addValue(dressId)
            )
            addMethod(
                    "dressId",
                    method
                            .setName("getDressId")
                            .setReference("_mabimbo")
            )
        } else if (dressingType== DRESSING_BOYFRIEND) {
            addMethod(
                "boyfriend",
                method
                    .setName("getBoyfriend")
                    .setReference("_mabimbo")
            )
            addMethod(
                    "layers-" + dressId,
                    method
                            .setName("getLayers")
                            .setReference("boyfriend")
                            .addNullValue()
                            .addValue(dressId)
            )
            addMethod(
                "dressId",
                method
                    .setName("getBoyfriendDressId")
                    .setReference("_mabimbo")
            )
            addMethod(
                "dressList",
                method
                    .setName("getListBoyfriendDress")
                    .setReference("_mabimbo")
                    .addValue(true)
            )

            addMethod(
                "clothingOffers",
                method
                    .setName("clothingOffers")
                    .setClassName("Mari")
                    .addValue(bimbo.id)
                    .addValue(bimbo.boyfriendId)

            )
        }else if (dressingType== DRESSING_PET) {
            // A pet dress id of 0 sends two nulls instead of the id, but the result key is still
            // built from the id, giving "layers-0".
            if (dressId == 0) {
                addMethod(
                    "layers-" + dressId,
                    method
                        .setName("getLayers")
                        .setReference("_pet")
                        .addRef("_mabimbo")
                        .addNullValue()
                        .addNullValue()
                )
            } else {
                addMethod(
                    "layers-" + dressId,
                    method
                        .setName("getLayers")
                        .setReference("_pet")
                        .addRef("_mabimbo")
                        .addNullValue()
                        .addValue(dressId)
                )
            }


            addMethod(
                "dressId",
                method
                    .setName("getDressId")
                    .setReference("_mabimbo")
            )

        }
        send(CALL_LOAD_DRESS)
    }

    /**
     * Deletes by id within the current character type, so the same id under a different `type`
     * string is a different request.
     */
    fun deleteDress(dressId: Int) {
        addMethod(
            "deleteDress",
            method
                .setName("deleteDress")
                .setClassName("Dressing")
                .addRef("_mabimbo")
                .addValue(dressId)
                .addValue(type)
        )
        send(CALL_DELETE_DRESS)
    }

    /**
     * Saves the layer set as a new or existing dress and, in the same batch, refreshes the current
     * dress id. The id is sent only when positive and otherwise as JSON null, so a dress with id 0
     * is sent with a null id. layersValue holds each layer's key in iteration order, sent next to
     * the ids from getLayersId.
     */
    fun saveDress(layers: Layers, dress: DressingDress) {
        val layersValue = ArrayList<Any?>(layers.size())
        for (layer in layers) {
            layersValue.add(layer.key)
        }
        addMethod(
                "saveDress",
                method
                        .setName("saveDress")
                        .setClassName("Dressing")
                        .addRef("_mabimbo")
                        .addValue(layers.getLayersId())
                        .addValue(dress.name)
                        .addValue(if (dress.id > 0) dress.id else JSONObject.NULL)
                        .addValue(type)
                        .addValue(true)
                        .addValue(layersValue)
        )
        // Boyfriend dresses read and select through the "Mari" class with "_mabimbo" as an
        // argument, while the other types call the same names directly on "_mabimbo". The select
        // step is queued only for an existing dress (id > 0).
        if (dressingType== DRESSING_BOYFRIEND) {
            addMethod(
                "dressId",
                method
                    .setName("getBoyfriendDressId")
                    .setReference("_mabimbo")
            )
            if (dress.id > 0) {
                addMethod(
                    "dressSelect",
                    method
                        .setName("setDressId")
                        .setClassName("Mari")
                        .addRef("_mabimbo")
                        .addValue(dress.id)
                )
            }
        }else{
            addMethod(
                    "dressId",
                    method
                            .setName("getDressId")
                            .setReference("_mabimbo")
            )
            if (dress.id > 0) {
                addMethod(
                        "dressSelect",
                        method
                                .setName("setDressId")
                                .setReference("_mabimbo")
                                .addValue(dress.id)
                )
            }
        }
        send(CALL_SAVE_DRESS)
    }

    /**
     * Sends a single select call as CALL_SELECT_DRESS. As in saveDress, the boyfriend goes through
     * "Mari" and every other type goes through "_mabimbo".
     */
    fun selectDress(dressId: Int) {
        if (dressingType== DRESSING_BOYFRIEND) {
            addMethod(
                "selectDress",
                method
                    .setName("setDressId")
                    .setClassName("Mari")
                    .addRef("_mabimbo")
                    .addValue(dressId)
            )
        }else{
            addMethod(
                    "selectDress",
                    method
                            .setName("setDressId")
                            .setReference("_mabimbo")
                            .addValue(dressId)
            )
        }

        send(CALL_SELECT_DRESS)
    }

    /**
     * Requests one page of clothes plus its total count, and optionally an attic page and its
     * count, all in one CALL_CLOTHES_FOR_CATEGORY batch. Without a category the page holds
     * LIMIT_LOEAD_CLOTHES + 2 = 55 items. The offset then adds one per full page already passed,
     * using integer division. For example, start 0 gives 0, start 54 gives 54, and start 110 gives
     * 110 + 110/55 = 112. With a category, limit 53 and start are used unchanged.
     */
    fun clothesForCategory(category: DressingCategory?, start: Int = 0, startAttic: Int = 0) {
        val limit = if(category == null) LIMIT_LOEAD_CLOTHES + 2 else  LIMIT_LOEAD_CLOTHES
        val offest = if(category == null) (start + (start / limit)) else start
        addMethod(
                "clothes",
                method
                        .setName("getClothesForCategorie")
                        .setClassName("Dressing")
                        .addRef("_mabimbo")
                        .addValue(category?.id)
                        .addValue(offest)
                        .addValue(limit)
                        .addValue(true)
                        .addValue(search.words)
                        .addValue(type)
                        .addValue("date")
                        .addValue(false)
                        .addValue(search.colors)
                        .addValue(search.tagId)
                        .addValue(true)
        )
        // Queued directly after the clothes listing under its own key. The count is not given any
        // arguments here.
        addMethod(
                "clothCount",
                method
                        .setName("getTotalCount")
                        .setClassName("Dressing")
        )
        // The attic listing always uses 55 items with startAttic as its raw offset. It differs
        // from the main listing in the eighth argument, true here and false above, and in those
        // paging values.
        if (hasAttic) {
            val limitAttic = LIMIT_LOEAD_CLOTHES + 2
            addMethod(
                    "attics",
                    method
                            .setName("getClothesForCategorie")
                            .setClassName("Dressing")
                            .addRef("_mabimbo")
                            .addValue(category?.id)
                            .addValue(startAttic)
                            .addValue(limitAttic)
                            .addValue(true)
                            .addValue(search.words)
                            .addValue(type)
                            .addValue("date")
                            .addValue(true)
                            .addValue(search.colors)
                            .addValue(search.tagId)
                            .addValue(true)
            )
            addMethod(
                    "atticCount",
                    method
                            .setName("getTotalCount")
                            .setClassName("Dressing")
            )
        }
        send(CALL_CLOTHES_FOR_CATEGORY)
    }

    /**
     * Loads scenery data and the dress id chosen for each scenery for the current `type`, sent as
     * CALL_GET_DRESS_BY_SCENERY. getSceneriesInfo uses "scenery" as its reference, the key of the
     * call queued just before it, so that order is kept.
     */
    fun getDressByScenery() {
        addMethod(
            "scenery",
            method
                .setName("getSceneryById")
                .setClassName("Scenery")
                .addValue(1)
                .addRef("_mabimbo")
                .addValue(0)
        )
        addMethod(
            "sceneries",
            method
                .setName("getSceneriesInfo")
                .setReference("scenery")
                .addNullValue()
                .addValue(true)
        )
        addMethod(
            "dressByScenery",
            method
                .setName("getDressIdsSceneriesForBimboAndCharacter")
                .setClassName("Dressing")
                .addRef("_mabimbo")
                .addValue(type)
        )

        send(CALL_GET_DRESS_BY_SCENERY)
    }

    /**
     * Queues one call per map entry, in the map's insertion order, sending the dress id before the
     * scenery id. Keys are built from the dress id, so two sceneries mapped to dress 7 both
     * produce "setDressForScenery_7". An empty map queues nothing before send.
     */
    fun setDressForScenery(dressByScenery: LinkedHashMap<Int, Int>) {
        for ((sceneryId,dressId) in dressByScenery) {
            addMethod(
                "setDressForScenery_$dressId",
                method
                    .setName("setDressIdForSceneryAndCharacter")
                    .setClassName("Dressing")
                    .addRef("_mabimbo")
                    .addValue(dressId)
                    .addValue(sceneryId)
                    .addValue(type)
            )
        }

        send(CALL_SET_DRESS_FOR_SCENERY)
    }

    /**
     * The attic change and the reloaded clothes pages go out in one batch sent by
     * clothesForCategory, so the caller gets the result through onLoadClothes rather than a
     * separate callback. Pass the current start values so the reloaded pages match what is shown.
     */
    fun addClothToAttic(cloth: DressingCloth, category: DressingCategory?, start: Int = 0, startAttic: Int = 0) {
        addMethod(
            "addAttic",
            method
                .setName("manageAttic")
                .setClassName("Dressing")
                .addRef("_mabimbo")
                .addValue(cloth.getId())
         )
        clothesForCategory(category, start, startAttic)
    }

    /**
     * Same call and key as addClothToAttic, with an extra "remove" argument. It reloads the
     * clothes pages in the same batch in the same way.
     */
    fun removeClothToAttic(cloth: DressingCloth, category: DressingCategory?, start: Int = 0, startAttic: Int = 0) {
        addMethod(
            "addAttic",
            method
                .setName("manageAttic")
                .setClassName("Dressing")
                .addRef("_mabimbo")
                .addValue(cloth.getId())
                .addValue("remove")
        )
        clothesForCategory(category, start, startAttic)
    }

    /**
     * Lets the base class handle the response first, then forwards it by request id.
     * CALL_SAVE_DRESS and CALL_EDIT_DRESS both reach onSaveDress. An id not listed here reaches no
     * callback.
     */
    override fun onResponse(response: JSONMap, requestId: Int) {
        super.onResponse(response, requestId)
        if (requestId == CALL_LOAD) {
            if (mOnDressingModelListener != null) {
                mOnDressingModelListener!!.onLoad(response)
            }
        } else if (requestId == CALL_CLOTHES_FOR_CATEGORY) {
            if (mOnDressingModelListener != null) {
                mOnDressingModelListener!!.onLoadClothes(response)
            }
        } else if (requestId == CALL_LOAD_DRESS) {
            if (mOnDressingModelListener != null) {
                mOnDressingModelListener!!.onLoadDress(response)
            }
        } else if (requestId == CALL_DELETE_DRESS) {
            if (mOnDressingModelListener != null) {
                mOnDressingModelListener!!.onDeleteDress(response)
            }
        } else if (requestId == CALL_SELECT_DRESS) {
            if (mOnDressingModelListener != null) {
                mOnDressingModelListener!!.onSelectDress(response)
            }
        } else if (requestId == CALL_SAVE_DRESS) {
            if (mOnDressingModelListener != null) {
                mOnDressingModelListener!!.onSaveDress(response)
            }
        } else if (requestId == CALL_EDIT_DRESS) {
            if (mOnDressingModelListener != null) {
                mOnDressingModelListener!!.onSaveDress(response)
            }
        } else if (requestId == CALL_GET_DRESS_BY_SCENERY) {
            if (mOnDressingModelListener != null) {
                mOnDressingModelListener!!.onGetDressByScenery(response)
            }
        } else if (requestId == CALL_SET_DRESS_FOR_SCENERY) {
            if (mOnDressingModelListener != null) {
                mOnDressingModelListener!!.onSetDressFoScenery(response)
            }
        }
    }

    /**
     * One callback per request kind, each receiving the whole response map keyed by the names
     * given to addMethod, such as "dressId" or "layers-5".
     */
    interface OnDressingModelListener {
        fun onLoad(response: JSONMap)
        fun onLoadClothes(response: JSONMap)
        fun onLoadDress(response: JSONMap)
        fun onDeleteDress(response: JSONMap)
        fun onSelectDress(response: JSONMap)
        fun onSaveDress(response: JSONMap)
        fun onGetDressByScenery(response: JSONMap)
        fun onSetDressFoScenery(response: JSONMap)
    }

    /**
     * Request ids run consecutively from 1, so CALL_LOAD_DRESS is 3 and CALL_SET_DRESS_FOR_SCENERY
     * is 9. Inserting a new id in the chain shifts every id after it. LIMIT_LOEAD_CLOTHES is the
     * base page size used by clothesForCategory, and DRESSING_* are the values accepted by
     * dressingType.
     */
    companion object {
        private val CALL_LOAD = 1
        private val CALL_CLOTHES_FOR_CATEGORY = 2
        private val CALL_LOAD_DRESS = CALL_CLOTHES_FOR_CATEGORY + 1
        private val CALL_DELETE_DRESS = CALL_LOAD_DRESS + 1
        private val CALL_SELECT_DRESS = CALL_DELETE_DRESS + 1
        private val CALL_SAVE_DRESS = CALL_SELECT_DRESS + 1
        private val CALL_EDIT_DRESS = CALL_SAVE_DRESS + 1
        private val CALL_GET_DRESS_BY_SCENERY = CALL_EDIT_DRESS + 1
        private val CALL_SET_DRESS_FOR_SCENERY = CALL_GET_DRESS_BY_SCENERY + 1
        val LIMIT_LOEAD_CLOTHES = 53
        val DRESSING_BIMBO = 1
        val DRESSING_BOYFRIEND = 2
        val DRESSING_PET = 3
    }

}
