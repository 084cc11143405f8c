/*
 * Holds a menu entry whose action may be an Intent, a View.OnClickListener, a Class or null, and
 * tags it with one of the companion's ACTION_* codes in actionType. Callers can branch on
 * actionType and then read the matching getter; the getters that do not match the stored action
 * return null.
 */
package lanvavel.mabimbo.android.models.Entities

import android.content.Intent
import android.view.View

data class Menu(var imageId: Int, var title: String?, private var action: Any?) {
    var actionType: Int = 0
        private set

    val intent: Intent?
        get() = if (action is Intent) {
            action as Intent?
        } else null

    val actionClass: Class<*>?
        get() = if (action is Class<*>) {
            action as Class<*>?
        } else null

    val onClick: View.OnClickListener?
        get() = if (action is View.OnClickListener) {
            action as View.OnClickListener?
        } else null

    init {
        if (action is Intent) {
            this.actionType = ACTION_INTENT
        } else if (action is View.OnClickListener) {
            this.actionType = ACTION_CLICK
        } else if (action is Class<*>) {
            this.actionType = ACTION_CLASS
        } else if(action == null) {
            this.actionType = ACTION_NO_ACTION
        }
    }

    /**
     * Replaces the action and recomputes actionType with the same checks as init. A value of any
     * other type keeps the previous actionType, while init leaves it at 0.
     */
    fun setAction(action: Any?) {
        this.action = action
        if (action is Intent) {
            this.actionType = ACTION_INTENT
        } else if (action is View.OnClickListener) {
            this.actionType = ACTION_CLICK
        } else if (action is Class<*>) {
            this.actionType = ACTION_CLASS
        } else if(action == null) {
            this.actionType = ACTION_NO_ACTION
        }
    }

    companion object {
        val ACTION_INTENT = 1
        val ACTION_CLICK = 2
        val ACTION_CLASS = 3
        val ACTION_NO_ACTION = 4
    }
}
