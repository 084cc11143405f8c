/*
 * Shows one profile's comments a page at a time, and lets the user write, validate, report or
 * delete them. Each load asks CommentModel for a page of bimboId. The model answers through
 * onLoad, which rebuilds mCommentList and hands it to CommentAdapter. The adapter callbacks that
 * take a Comment store it in mCommentAction and send a request. The matching response callback
 * then finds that comment by id, and updates or removes its row. Moving to another profile, by fab
 * button or swipe, resets page to 0 and reloads.
 */
package lanvavel.mabimbo.android.activities.profiles

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import lanvavel.mabimbo.android.R
import lanvavel.mabimbo.android.adapters.profiles.CommentAdapter
import lanvavel.mabimbo.android.fragments.dialog.EditTextFragment
import lanvavel.mabimbo.android.fragments.dialog.SimpleFragment
import lanvavel.mabimbo.android.fragments.dialog.SimpleValidFragment
import lanvavel.mabimbo.android.helpers.JSONMap
import lanvavel.mabimbo.android.helpers.ViewUtils
import lanvavel.mabimbo.android.models.Entities.Comment
import lanvavel.mabimbo.android.models.profiles.CommentModel

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CommentActivity : ProfileActivity(), CommentModel.OnCommentModelListener, CommentAdapter.OnCommentAdapterListener {

    /**
     * Built with this activity, which implements CommentModel.OnCommentModelListener, so load and
     * action results arrive in the on... response methods below.
     */
    val mModel = CommentModel(this)

    private var mAdapter: CommentAdapter? = null

    /**
     * Zero-based page index, sent with every load; onLoad reads it to decide which page-link
     * entries to add.
     */
    private var page: Int = 0

    /**
     * The same list instance is handed to the adapter. Besides real comments it holds empty
     * Comment placeholders for page links, so list indexes match adapter positions.
     */
    private val mCommentList: MutableList<Comment> = mutableListOf()

    /**
     * Only one pending action is tracked: starting a second action before the first answer arrives
     * replaces this value.
     */
    private var mCommentAction: Comment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comment)

        mHasSwipeEvent = true

        ViewUtils.addFilterBackground(findViewById(R.id.comment_write) as ImageButton)

        mModel.load(bimboId, page)

        (findViewById(R.id.comment_list) as RecyclerView).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        mAdapter = CommentAdapter()
        (findViewById(R.id.comment_list) as RecyclerView).adapter = mAdapter

        (findViewById(R.id.comment_write) as ImageButton).setOnClickListener {
            // On one's own profile the text is posted as a status; otherwise it is posted as a
            // comment on bimboId.
            val fragment = EditTextFragment.newInstance(
                if(isMyBimbo) {
                    getString(R.string.PROFIL_COMS_STATUS_TITLE)
                } else {
                    getString(R.string.PROFIL_COMS_NEW_TITLE)
                },
                getString(R.string.ENVOYER)
            )
            fragment.setOnClickListener { dialog ->
                if(isMyBimbo) {
                    mModel.addStatus(dialog.message)
                } else {
                    mModel.addCom(bimboId, dialog.message)
                }
                // The dialog closes as soon as the request is sent; success or failure is reported
                // later by onAddStatus or onAddCom.
                dialog.dismiss()
            }
            fragment.show(supportFragmentManager)
        }

        val next = addFabButton(R.drawable.ui_profile_next)

        val previous = addFabButton(R.drawable.ui_profile_previous)

        // A neighbour id of 0 or less means there is no such profile, so the click does nothing;
        // page resets because the new profile starts at its first page.
        next.setOnClickListener {
            if(nextBimboId > 0) {
                bimboId = nextBimboId
                page = 0
                mModel.load(bimboId, page)
            }
        }

        previous.setOnClickListener {
            if(previousBimboId > 0) {
                bimboId = previousBimboId
                page = 0
                mModel.load(bimboId, page)
            }
        }

    }

    /**
     * Same navigation as the fab buttons, triggered by swipes.
     */
    override fun onSwipeLeftEvent() {
        super.onSwipeLeftEvent()
        if(nextBimboId > 0) {
            bimboId = nextBimboId
            page = 0
            mModel.load(bimboId, page)
        }
    }

    override fun onSwipeRightEvent() {
        super.onSwipeRightEvent()
        if(previousBimboId > 0) {
            bimboId = previousBimboId
            page = 0
            mModel.load(bimboId, page)
        }
    }

    /**
     * Refreshes the title, menu, write button and list from a page response.
     */
    override fun onLoad(response: JSONMap) {
        super.onLoad(response)
        setMenu()
        if(isMyBimbo) {
            (findViewById(R.id.comment_title) as TextView).setText(R.string.PROFIL_COMS_TITLE_MY)
        } else {
            (findViewById(R.id.comment_title) as TextView).text = getString(R.string.PROFIL_COMS_TITLE_OTHER, response.getString("bimboName"))
        }
        mAdapter!!.setIsMyBimbo(isMyBimbo)

        // The write button is hidden or shown again on each load, depending on the ban.
        if(response.getBoolean("isBanned")) {
            (findViewById(R.id.comment_write) as ImageButton).visibility = View.GONE
        } else {
            (findViewById(R.id.comment_write) as ImageButton).visibility = View.VISIBLE
        }

        // comCount is the total over all pages, nbComs the number in this page. The com* lists are
        // parallel and read at the same index i, so each needs at least nbComs entries.
        val comCount: Int = response.getInt("count")
        val nbComs: Int = response.getJSONMap("coms").length()
        val ids: List<Int> = response.getListInt("comId")
        val valids: List<Boolean> = response.getListBool("comValid")
        val status: List<Boolean> = response.getListBool("comStatus")
        val avatars: List<String> = response.getListString("comAvatar")
        val names: List<String> = response.getListString("comName")
        val contents: List<String> = response.getListString("comContent")
        val times: List<Long> = response.getListLong("comTime")
        // Cleared so the new page replaces the previous one rather than appending to it.
        mCommentList.clear()

        // Empty entry standing for the link to the previous page
        if(page > 0) {
            // With this placeholder at index 0, every real comment on later pages sits one
            // position further down.
            mCommentList.add(Comment())
        }

        for(i in 0 until nbComs) {
            // Times are given in seconds
            val l = times[i] * 1000
            val date = Date(l)
            // Produces day/month/two-digit year, the literal "à", then 24-hour time.
            val sdf = SimpleDateFormat("dd/MM/yy à HH:mm", Locale.getDefault())
            val dateString = sdf.format(date)
            // An empty author name falls back to bimboName.
            mCommentList.add(Comment(
                ids[i],
                valids[i],
                status[i],
                avatars[i],
                if(names[i].length != 0) names[i] else bimboName,
                contents[i],
                dateString
            ))
        }

        // Empty entry standing for the link to the next page
        if(CommentModel.NB_COM_BY_PAGE * (page + 1) < comCount ) {
            // If NB_COM_BY_PAGE were 10, then on page 1 with count 25, 10 × 2 = 20 < 25 and the
            // link is added. With count 20 it is not, because that page already reaches the last
            // comment.
            mCommentList.add(Comment())
        }

        mAdapter?.setCommentList(mCommentList)
    }

    /**
     * The index loop counts placeholders too, so it gives the row's adapter position.
     */
    override fun onValid(response: JSONMap) {
        if(response.getBoolean("valid")) {
            var index: Int = 0

            for(com: Comment in mCommentList) {
                if (com.id == mCommentAction?.id) {
                    break
                }
                index++
            }

            // Marks the stored comment as valid and passes it, with its position, to the adapter
            // to redraw that row.
            mCommentAction?.isValid = true
            mAdapter?.updateComment(index, mCommentAction)
        } else {
            SimpleFragment.getInstances("", getString(R.string.PROFIL_COMS_COMMENT_VALID_FAIL)).show(supportFragmentManager)
        }
    }

    override fun onReport(response: JSONMap) {
        if(response.getBoolean("report")) {
            var index: Int = 0
            for(com: Comment in mCommentList) {
                if (com.id == mCommentAction!!.id) {
                    break
                }
                index++
            }
            // Removed from the local list first, then the adapter receives the updated list along
            // with the position.
            mCommentList.removeAt(index)
            mAdapter?.removeComment(index, mCommentList)
        } else {
            SimpleFragment.getInstances("", getString(R.string.PROFIL_COMS_COMMENT_REPORT_FAIL)).show(supportFragmentManager)
        }
    }

    override fun onDelete(response: JSONMap) {
        if(response.getBoolean("delete")) {
            var index: Int = 0
            for(com: Comment in mCommentList) {
                if (com.id == mCommentAction!!.id) {
                    break
                }
                index++
            }
            mCommentList.removeAt(index)
            mAdapter?.removeComment(index, mCommentList)
        } else {
            SimpleFragment.getInstances("", getString(R.string.PROFIL_COMS_COMMENT_DELETE_FAIL)).show(supportFragmentManager)
        }
    }

    override fun onAddStatus(response: JSONMap) {
        // This response reports success as a positive integer, while addCom uses a boolean.
        if(response.getInt("addStatus") > 0) {
            success(R.string.PROFIL_COMS_COMMENT_ADD_STATUS_SUCCESS)
            // Reloads from the first page after the add succeeds.
            page = 0
            mModel.load(bimboId, page)
        } else {
            error(R.string.PROFIL_COMS_COMMENT_ADD_COM_FAIL)
        }
    }

    override fun onAddCom(response: JSONMap) {
        if(response.getBoolean("addCom")) {
            success(R.string.PROFIL_COMS_COMMENT_ADD_COM_SUCCESS)
            page = 0
            mModel.load(bimboId, page)
        } else {
            error(R.string.PROFIL_COMS_COMMENT_ADD_COM_FAIL)
        }
    }

    /**
     * The guard keeps page from going below 0; the pre-decrement means the lower page is what gets
     * loaded.
     */
    override fun onPrevious() {
        if(page > 0) {
            mModel.load(bimboId, --page)
        }
    }

    override fun onNext() {
        // There is no upper bound here; onLoad only adds the next-page link when more comments
        // remain.
        mModel.load(bimboId, ++page)
    }

    /**
     * The request is sent only if the user confirms. mCommentAction is read again inside the click
     * handler, so onDelete(response) can find the row afterwards.
     */
    override fun onDelete(comment: Comment) {
        mCommentAction = comment
        SimpleValidFragment.getInstances("", getString(R.string.MESSAGERIE_POPUP_DELETE_MESSAGE), getString(R.string.SUPPRIMER)).setOnClickListener { fragment ->
            mModel.deleteCom(mCommentAction!!.id)
            fragment.dismiss()
        }.show(supportFragmentManager)
    }

    override fun onReport(comment: Comment) {
        mCommentAction = comment
        SimpleValidFragment.getInstances("", getString(R.string.MESSAGERIE_POPUP_REPORT_MESSAGE), getString(R.string.MESSAGERIE_POPUP_REPORT_BUTTON)).setOnClickListener { fragment ->
            mModel.reportComment(mCommentAction!!.id)
            fragment.dismiss()
        }.show(supportFragmentManager)
    }

    /**
     * Validation is sent at once, without a confirmation dialog.
     */
    override fun onValid(comment: Comment) {
        mCommentAction = comment
        mModel.validComment(comment.id)
    }
}
