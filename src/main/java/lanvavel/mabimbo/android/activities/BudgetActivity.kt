/*
 * Builds the budget screen as a vertical list of rows from the data that BudgetModel returns. The
 * constructor creates the model, the row list and the adapter. onCreate sets the layout, calls
 * addHistory, starts the load, and attaches a layout manager and the adapter to the list view.
 * When the model calls onLoad, the list is rebuilt in a fixed order: a section title, a header
 * row, one row per object in dailyBudget, then the rows from addStats. Only after that is the list
 * handed to the adapter.
 */
package lanvavel.mabimbo.android.activities

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import lanvavel.mabimbo.android.R
import lanvavel.mabimbo.android.adapters.BudgetAdapter
import lanvavel.mabimbo.android.helpers.JSONMap
import lanvavel.mabimbo.android.helpers.MapObject
import lanvavel.mabimbo.android.models.BudgetModel
import lanvavel.mabimbo.android.models.Entities.Budget
import lanvavel.mabimbo.android.old.lib.U
import lanvavel.mabimbo.android.old.lib.view.DividerItemDecoration

import org.json.JSONException
import org.json.JSONObject

class BudgetActivity : ApplicationActivity, BudgetModel.OnBudgetModelListener, BudgetAdapter.OnBudgetAdapterListener {

	private val mModel: BudgetModel
	private val mBudgetList: ArrayList<Budget>
	private val mAdapter: BudgetAdapter
	/**
	 * The two totals are filled from the "total" entry of dailyBudget in onLoad and read by
	 * addStats. They stay 0 if no such entry arrives.
	 */
	private var mWinBA = 0
	private var mWindBO = 0

	@Throws(Throwable::class)
	constructor() {
		mModel = BudgetModel(this)
		mBudgetList = ArrayList<Budget>()
		mAdapter = BudgetAdapter()
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_budget)
		addHistory()
		// The response comes back through onLoad, which fills mBudgetList and hands it to
		// mAdapter.
		mModel.load()
		findViewById<RecyclerView>(R.id.activity_budget_list).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
		findViewById<RecyclerView>(R.id.activity_budget_list).adapter = mAdapter
	}

	override fun onLoad(response: JSONMap) {
		// Clearing first keeps a second onLoad from appending a duplicate set of rows to the list.
		mBudgetList.clear()
		val dailyBudget = response.getJsonMapObject("dailyBudget")
		mBudgetList.add(Budget(getString(R.string.BUDGET_TITLE_SECTION1), true))
		mBudgetList.add(
			Budget(
				bo = getString(R.string.BO),
				ba = getString(R.string.BA)
			)
		)
		for(entry in dailyBudget.entries) {
			val key = entry.key
			val value = entry.value
			// Entries whose value is not a JSONObject are skipped, so they produce no row.
			if(value is JSONObject) {
				val jsonObject = value as JSONObject
				val object1 = MapObject(jsonObject)
				val b = Budget(object1)
				try {
					// If getInt throws, the stack trace is printed and hasBold stays false, but
					// the row is still added. If "ba" alone is missing, mWindBO has already been
					// updated while mWinBA keeps its old value.
					if(key == "total") {
						mWindBO = (value as JSONObject).getInt("bo")
						mWinBA = (value as JSONObject).getInt("ba")
						b.hasBold = true
					}
				} catch(e: JSONException) {
					e.printStackTrace()
				}

				mBudgetList.add(b)
			}
		}

		val deco = DividerItemDecoration(this, LinearLayoutManager.VERTICAL)
		// The first argument equals the two rows added before the loop. The second is the full
		// entry count of dailyBudget, which includes any non-object entries the loop skipped.
		deco.setInterval(2, dailyBudget.size)
		findViewById<RecyclerView>(R.id.activity_budget_list).addItemDecoration(deco)
		val stats = response.getJsonMapObject("stats")
		addStats(stats)
		// addStats must run before this call so that the statistics rows are part of the list
		// given to the adapter.
		mAdapter.setBudgetList(mBudgetList)
	}

	/**
	 * Appends the second section title, a row formatted with the bo/ba totals stored by onLoad (so
	 * it must run after the dailyBudget loop), one row per statistic, then the third section title
	 * and the travel-days row.
	 */
	private fun addStats(stats: MapObject) {
		var forum = stats.getString("forumMessage")
		mBudgetList.add(Budget(getString(R.string.BUDGET_TITLE_SECTION2), true))
		mBudgetList.add(Budget(getString(R.string.BUDGET_SECTION_DAILYBUDGET_ROW6, mWindBO, mWinBA), false))
		mBudgetList.add(Budget(getString(R.string.BUDGET_SECTION_MYSTATISTICS_ROW0, stats.getString("challengeVictories")), false))
		mBudgetList.add(Budget(getString(R.string.BUDGET_SECTION_MYSTATISTICS_ROW1, stats.getString("popMiss")), false))
		mBudgetList.add(Budget(getString(R.string.BUDGET_SECTION_MYSTATISTICS_ROW2, stats.getString("popLogement")), false))
		mBudgetList.add(Budget(getString(R.string.BUDGET_SECTION_MYSTATISTICS_ROW3, stats.getString("clothes")), false))
		mBudgetList.add(Budget(getString(R.string.BUDGET_SECTION_MYSTATISTICS_ROW4, stats.getString("ikeland")), false))
		mBudgetList.add(
			Budget(
				getString(
					R.string.BUDGET_SECTION_MYSTATISTICS_ROW5,
					U.stringForPricing(if(forum.isEmpty()) "0" else forum)
				),
				false
			)
		)
		mBudgetList.add(Budget(getString(R.string.BUDGET_SECTION_MYSTATISTICS_ROW6, stats.getString("playingDays")), false))
		mBudgetList.add(Budget(getString(R.string.BUDGET_SECTION_MYSTATISTICS_ROW7, stats.getString("starPictures")), false))
		mBudgetList.add(Budget(getString(R.string.BUDGET_SECTION_MYSTATISTICS_ROW8, stats.getString("trophies")), false))
		mBudgetList.add(Budget(getString(R.string.BUDGET_SECTION_MYSTATISTICS_ROW9, stats.getString("auctions")), false))
		mBudgetList.add(Budget(getString(R.string.BUDGET_TITLE_SECTION3), true))
		mBudgetList.add(
			Budget(
				getString(
					R.string.BUDGET_SECTION_SECTION_MYTRAVELDAYS_ROW,
					stats.getString("dayVacAvailable")
				),
				false
			)
		)
	}

	/**
	 * The adapter forwards an info click here, and the text is shown through message.
	 */
	override fun onClickInfo(message: String) {
		message(message)
	}
}
