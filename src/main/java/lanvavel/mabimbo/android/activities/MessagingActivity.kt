/*
 * Shows the player's message threads. onCreate sets a placeholder unread count of 0 and asks
 * MessagingModel to load. onLoad then either reports a ban or fills the title and the RecyclerView
 * from the reply.
 */
package lanvavel.mabimbo.android.activities

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView

import lanvavel.mabimbo.android.R
import lanvavel.mabimbo.android.adapters.MessagingAdapter
import lanvavel.mabimbo.android.helpers.JSONMap
import lanvavel.mabimbo.android.models.Entities.MessagingList
import lanvavel.mabimbo.android.models.MessagingModel

import java.util.ArrayList

class MessagingActivity : ApplicationActivity(), MessagingModel.OnMessagingModelListener {

    private val mModel = MessagingModel(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_messaging)
        findViewById<TextView>(R.id.messaging_title).text = getString(R.string.MESSAGERIE_TITLE_SECTION, "0")



        mModel.load()
    }



    /**
     * Each reply builds a new adapter, so the list is replaced rather than merged.
     */
    override fun onLoad(response: JSONMap) {
        // For a banned user the error is shown and nothing else is drawn.
        if (response.getBoolean("isBanned")){
            error(R.string.MENU_BAN_MESSAGERIE,true)
            return
        }

        findViewById<TextView>(R.id.messaging_title).text = getString(R.string.MESSAGERIE_TITLE_SECTION, response.getString("messageNotRead"))

        val listMessaging = response.getListMapObject("messageList")
        // Presized to the reply's entry count, and the reply's order is kept.
        val messageArray = ArrayList<MessagingList>(listMessaging.size)

        // Each entry's six fields are passed to MessagingList in constructor order.
        listMessaging.forEach { map ->
            val correspondentBimboId = map.getInt("correspondentBimboId")
            val correspondentBimboName = map.getString("correspondentBimboName")
            val extractContent = map.getString("extractContent")
            val sendTime = map.getString("sendTime")
            val correspondentBimboAvatar = map.getString("correspondentBimboAvatar")
            val haveRead = map.getBoolean("haveRead")

            messageArray.add(MessagingList(correspondentBimboId, correspondentBimboName, extractContent, sendTime,
                    correspondentBimboAvatar, haveRead))
        }


        val adapter = MessagingAdapter()
        adapter.messagingList = messageArray
        findViewById<RecyclerView>(R.id.messaging_list).adapter = adapter

        // The layout manager is attached after the adapter; the list lays out once both are set.
        findViewById<RecyclerView>(R.id.messaging_list).layoutManager = LinearLayoutManager(this)

    }


}
