// Stand-in for the view cache of Kotlin Android Extensions: a synthetic property keeps the view that it found
// under an id for its activity, and finds it again only while none was found (none found reads as null, as findViewById's).
package kotlinx.android.synthetic.main

import android.app.Activity
import android.view.View
import java.util.WeakHashMap

private val caches = WeakHashMap<Activity, HashMap<Int, View>>()

@Suppress("UNCHECKED_CAST")
internal fun <T : View> Activity.cachedView(id: Int): T {
    val cache = caches.getOrPut(this) { HashMap() }
    return (cache[id] ?: findViewById<View>(id)?.also { cache[id] = it }) as T
}
