/*
 * Loads the FAQ in three stages. onCreate sets up the list and asks FAQModel for categories.
 * onLoad builds the categories and requests their questions, and onLoadQuestions attaches the
 * questions and hands everything to the adapter. Clicking a question loads its response, which
 * onLoadResponses shows in a ResponseFaqFragment while hiding the list. goBack undoes that swap
 * before falling back to the default behaviour.
 */
package lanvavel.mabimbo.android.activities

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import lanvavel.mabimbo.android.R
import lanvavel.mabimbo.android.adapters.faq.CategoryAdapter
import lanvavel.mabimbo.android.adapters.faq.QuestionAdapter
import lanvavel.mabimbo.android.fragments.ResponseFaqFragment
import lanvavel.mabimbo.android.helpers.JSONMap
import lanvavel.mabimbo.android.models.Entities.faq.Category
import lanvavel.mabimbo.android.models.Entities.faq.FAQCategories
import lanvavel.mabimbo.android.models.Entities.faq.Question
import lanvavel.mabimbo.android.models.Entities.faq.Response
import lanvavel.mabimbo.android.models.FAQModel

class FAQActivity : ApplicationActivity(), FAQModel.OnFAQModelListener, CategoryAdapter.OnCategoryAdapterListener, QuestionAdapter.OnQuestionAdapterListener{
    /**
     * The model is built with this activity, which implements its listener interface.
     */
    private val mModel : FAQModel = FAQModel( this )
    /**
     * One instance is filled by onLoad, completed by onLoadQuestions, and then given to the
     * adapter.
     */
    private var categories : FAQCategories = FAQCategories()
    private var adapter : CategoryAdapter = CategoryAdapter()
    /**
     * Holds the clicked question so onLoadResponses can link the Response to it. It is null until
     * a question is clicked.
     */
    private var currentQuestion : Question? = null

    //region ApplicationActivity - Implements
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq)
        addHistory()
        (findViewById(R.id.faq_list) as RecyclerView).layoutManager = LinearLayoutManager( this, LinearLayoutManager.VERTICAL, false )
        (findViewById(R.id.faq_list) as RecyclerView).adapter = adapter
        // This starts the chain; the result arrives in onLoad.
        mModel.load()
    }
    //endregion

    //region FAQModel.OnFAQModelListener - Implements
    override fun onLoad(response: JSONMap) {
        // Clearing first keeps a repeated load from duplicating categories.
        categories.clear()
        // Each field is read at index i of the categories map. For example, 3 entries give i = 0,
        // 1, 2, and length 0 adds nothing.
        response.getJSONMap("categories").also{
            (0..it.length()-1).forEach { i ->
                categories.add(
                        Category().apply {
                            id = it.getJSONInt("id",i)
                            name = it.getJSONString("intitule",i)
                            nbQuestion = it.getJSONInt("nbQuestions",i)
                        }
                )
            }
        }
        // Questions are requested only after every category exists, since onLoadQuestions looks
        // them up by category id.
        mModel.loadQuestions(categories)
    }

    override fun onLoadQuestions(response: JSONMap) {
        // Each category reads the key "category_" plus its id, so id 7 reads "category_7".
        categories.forEach { category ->
            response.getJSONMap("category_"+category.id).also{
                (0..it.length()-1).forEach { i ->
                    category.addQuestion( Question().apply {
                        id = it.getJSONInt("id",i)
                        name = it.getJSONString("intitule",i)
                        // The qualifier is needed because a plain category would resolve to the
                        // lambda parameter, not the Question's property.
                        this@apply.category = category
                    })
                }
            }
        }
        // The adapter is given the categories only after every category has its questions.
        adapter.setCategories( categories )
    }

    override fun onLoadResponses(response: JSONMap) {
        // The map label lets the nested apply blocks read the response object while their own
        // receivers are the fragment and the Response.
        response.getJsonMapObject("response").apply map@{
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.faq_response,
                         ResponseFaqFragment().apply{
                            setResponse(Response().apply {
                                id = this@map.getInt( "id" )
                                name = this@map.getString( "intitule" )
                                description = this@map.getString("texte")
                                priority = this@map.getInt("priority")
                                isSupport = this@map.getBoolean("support")
                                date = this@map.getString("dateCreation")
                                isValid = this@map.getBoolean("valid")
                                tags = this@map.getString( "tags" )
                                // This was set in onClickQuestion before the request was sent.
                                question = currentQuestion
                            })
                         })
                .addToBackStack("response")
                .commit()
            (findViewById(R.id.faq_response) as FrameLayout).setVisibility(View.VISIBLE)
            (findViewById(R.id.faq_list) as RecyclerView).setVisibility(View.GONE)
        }
    }

    //endregion

    //region QuestionAdapter.OnQuestionAdapterListener - Implements
    override fun onClickQuestion(question: Question) {
        // Stored before the request, so the response can be linked back to this question.
        currentQuestion = question
        mModel.loadResponses( question.id )
    }
    //endregion

    //region Extra - Overrides
    override fun goBack() {
        // The response frame's visibility shows which stage is on screen.
        if( (findViewById(R.id.faq_response) as FrameLayout).visibility == View.VISIBLE ){
            (findViewById(R.id.faq_response) as FrameLayout).setVisibility(View.GONE)
            (findViewById(R.id.faq_list) as RecyclerView).setVisibility(View.VISIBLE)
            // This pops the replace transaction that onLoadResponses added under the name
            // "response".
            supportFragmentManager.popBackStack()
        }
        else super.goBack()
    }
    //endregion
}
