/*
 * Builds batches of remote calls for a profile's comment wall and hands each response to the
 * hosting Context. Each public method queues named entries through addMethod or addInstance on the
 * shared method builder. A later entry refers to an earlier one by passing its key to setReference
 * or addRef. The method then calls send with a request id, and onResponse matches that id and
 * forwards the JSONMap to the matching OnCommentModelListener callback, so the Context must
 * implement that interface before construction.
 */
package lanvavel.mabimbo.android.models.profiles

import android.content.Context
import lanvavel.mabimbo.android.helpers.JSONMap
import org.json.JSONException

class CommentModel(context: Context) : ProfileModel(context) {
    /**
     * Set once in init from the Context, and every callback in onResponse goes through it.
     */
    private var onCommentModelListener: OnCommentModelListener? = null

    companion object {
        /**
         * Request ids passed to send and matched again in onResponse; each must stay distinct
         * within this class or a response reaches the wrong callback.
         */
        private var CALL_LOAD = 1
        private var CALL_COM_VALID = 2
        private var CALL_COM_REPORT = 3
        private var CALL_COM_DELETE = 4
        private var CALL_COM_ADD_STATUS = 5
        private var CALL_COM_ADD_COM = 6
        /**
         * Page size used by load, serving both as the number of comments asked for and as the step
         * of the offset; it can be read from outside but is set only here.
         */
        var NB_COM_BY_PAGE = 20
            private set
    }

    init {
        // Failing here means a model never exists without a listener, even though the field is
        // declared nullable.
        if (context is OnCommentModelListener) {
            onCommentModelListener = context
        } else {
            throw RuntimeException("$context doit implémenter OnCommentModelListener")
        }
    }

    /**
     * Queues, under one CALL_LOAD request, the bimbo lookup and its surrounding profiles, then a
     * Wall built on it with one page of comments and their fields, the total count and the ban
     * flag.
     */
    fun load(bimboId: Int, page: Int) {
        try {
            super.addMethod("bimbo", method.setName("getBimboById").setClassName("Bimbo").addValue(bimboId))
            super.addMethod("bimboId", method.setName("getId").setReference("bimbo"))
            // Passes the locally held bimbo.id, not the bimboId argument, so the neighbours are
            // computed around the current bimbo.
            super.addMethod("otherProfiles", method.setName("getSurroundingProfiles").setReference("bimbo").addValue(bimbo.id))
            super.addMethod("bimboName", method.setName("getName").setReference("bimbo"))
            super.addInstance("wall", method.setClassName("Wall").addRef("bimbo"))
            // The first argument to getComs and countComs is false when the viewed profile is the
            // current bimbo and true for anyone else. Paging starts at zero, so page 2 asks for
            // offset 40 and 20 comments.
            if(bimboId == bimbo.id) {
                super.addMethod("coms", method.setName("getComs").setReference("wall").addValue(false).addValue(NB_COM_BY_PAGE * page).addValue(NB_COM_BY_PAGE))
                super.addMethod("count", method.setName("countComs").setReference("wall").addValue(false))
            } else {
                super.addMethod("coms", method.setName("getComs").setReference("wall").addValue(true).addValue(NB_COM_BY_PAGE * page).addValue(NB_COM_BY_PAGE))
                super.addMethod("count", method.setName("countComs").setReference("wall").addValue(true))
            }
            // These entries reference the whole "coms" result, so the response carries one value
            // per comment under each key, such as comId or comContent.
            super.addMethod("comId", method.setName("getId").setReference("coms"))
            super.addMethod("comValid", method.setName("isValid").setReference("coms"))
            super.addMethod("comStatus", method.setName("isStatus").setReference("coms"))
            super.addMethod("comAvatar", method.setName("getAuthorAvatar").setReference("coms"))
            super.addMethod("comName", method.setName("getAuthorName").setReference("coms"))
            super.addMethod("comContent", method.setName("getContent").setReference("coms"))
            super.addMethod("comTime", method.setName("getTimestamp").setReference("coms"))
            // Refers to _punuser, a key not queued in this batch.
            super.addMethod("isBanned",method.setName("isBanned").setReference("_punuser"))
            super.send(CALL_LOAD)
        } catch (e:JSONException) {
            e.printStackTrace()
        }

    }

    fun validComment(comId: Int) {
        try {
            // Each comment action looks the comment up by id as "com" and calls a single method on
            // it; nothing else is read in the same request.
            super.addMethod("com", method.setName("getComById").setClassName("WallCom").addValue(comId))
            super.addMethod("valid", method.setName("validate").setReference("com"))
            super.send(CALL_COM_VALID)
        } catch (e:JSONException) {
            e.printStackTrace()
        }

    }

    fun reportComment(comId: Int) {
        try {
            super.addMethod("com", method.setName("getComById").setClassName("WallCom").addValue(comId))
            // The report carries the current bimbo's name along with the comment.
            super.addMethod("report", method.setName("report").setReference("com").addValue(bimbo.name))
            super.send(CALL_COM_REPORT)
        } catch (e:JSONException) {
            e.printStackTrace()
        }

    }

    fun deleteCom(comId: Int) {
        try {
            super.addMethod("com", method.setName("getComById").setClassName("WallCom").addValue(comId))
            super.addMethod("delete", method.setName("delete").setReference("com"))
            super.send(CALL_COM_DELETE)
        } catch (e:JSONException) {
            e.printStackTrace()
        }

    }

    fun addStatus(content: String) {
        try {
            // A status is posted under the current bimbo's userId; unlike addCom, no target
            // profile is looked up.
            super.addMethod("addStatus", method.setName("addStatus").setClassName("WallCom").addValue(bimbo.userId).addValue(content))
            super.send(CALL_COM_ADD_STATUS)
        } catch (e:JSONException) {
            e.printStackTrace()
        }

    }

    fun addCom(bimboId: Int, content: String) {
        try {
            // The target is resolved in the same batch: its userId is fetched as destId and passed
            // by reference to addCom, while the author is the local bimbo.userId.
            super.addMethod("bimbo", method.setName("getBimboById").setClassName("Bimbo").addValue(bimboId))
            super.addMethod("destId", method.setName("getUserId").setReference("bimbo"))
            super.addMethod("addCom", method.setName("addCom").setClassName("WallCom").addRef("destId").addValue(bimbo.userId).addValue(content).addValue(1))
            super.send(CALL_COM_ADD_COM)
        } catch (e:JSONException) {
            e.printStackTrace()
        }

    }

    override fun onResponse(response: JSONMap, requestId: Int) {
        // The superclass handles the response first, and ids not listed below reach no callback.
        super.onResponse(response, requestId)
        when (requestId) {
            CALL_LOAD -> onCommentModelListener?.onLoad(response)
            CALL_COM_VALID -> onCommentModelListener?.onValid(response)
            CALL_COM_REPORT -> onCommentModelListener?.onReport(response)
            CALL_COM_DELETE -> onCommentModelListener?.onDelete(response)
            CALL_COM_ADD_STATUS -> onCommentModelListener?.onAddStatus(response)
            CALL_COM_ADD_COM -> onCommentModelListener?.onAddCom(response)
        }
    }

    interface OnCommentModelListener {
        fun onLoad(response: JSONMap)
        fun onValid(response: JSONMap)
        fun onReport(response: JSONMap)
        fun onDelete(response: JSONMap)
        fun onAddStatus(response: JSONMap)
        fun onAddCom(response: JSONMap)
    }
}
