/*
 * Opens a new NewsFragment on each click, filled from the response's newsTxt, newsImg and
 * newsActionKey. Its close listener carries the same response on to HomeActivity.showPromo, so the
 * promo comes after the news popup.
 */
package lanvavel.mabimbo.android.activities

import android.view.View
import lanvavel.mabimbo.android.fragments.dialog.NewsFragment
import lanvavel.mabimbo.android.helpers.JSONMap

// ---[ news ]---
internal class ShowNewsClickListener internal constructor(internal val activity: HomeActivity, internal val response: JSONMap) : View.OnClickListener {

    override fun onClick(it: View) {
        var newsFragment = NewsFragment()
        newsFragment.setNewsTxt(response.getString("newsTxt"))
        newsFragment.setNewsImg(response.getString("newsImg"))
        newsFragment.setActionKey(response.getString("newsActionKey"))
        newsFragment.setOnClickCloseListener(ShowNewsCloseListener(this))
        newsFragment.show(activity.supportFragmentManager)
    }
}
