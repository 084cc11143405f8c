/*
 * Lets the user dress a character drawn as a stack of image layers: a paged grid panel lists
 * categories, clothes and saved outfits, and a second paged panel (the attic) holds clothes set
 * aside. User actions become DressingModel requests, and the replies come back through the on*
 * overrides (onLoad, onLoadDress, onLoadClothes, onSaveDress…), which rebuild the RecyclerViews
 * inside dressing_wardrobe and dressing_attic. dressing_bimbo holds one ImageView per layer in the
 * same order as mLayers, and each layer's position field holds that shared index;
 * reloadPositionLayer and onClickCloth depend on the three staying in step. Page numbers and saved
 * scroll states are set before each request and used when the reply rebuilds the lists. mLayers
 * and mTags are lateinit and are first filled by onLoad, so layer clicks and the search menu need
 * that reply to have arrived.
 */
package lanvavel.mabimbo.android.activities

import android.os.Bundle
import android.os.Parcelable
import android.support.constraint.ConstraintLayout
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout

import lanvavel.mabimbo.android.R
import lanvavel.mabimbo.android.adapters.DressingCategoryAdapter
import lanvavel.mabimbo.android.adapters.DressingClothAdapter
import lanvavel.mabimbo.android.adapters.DressingDressAdapter
import lanvavel.mabimbo.android.fragments.dialog.DressingDressBySceneryFragment
import lanvavel.mabimbo.android.fragments.dialog.DressingSaveEditFragment
import lanvavel.mabimbo.android.fragments.dialog.PopupFragment
import lanvavel.mabimbo.android.fragments.dialog.SearchProductFragment
import lanvavel.mabimbo.android.fragments.dialog.SimpleValidFragment
import lanvavel.mabimbo.android.helpers.JSONMap
import lanvavel.mabimbo.android.helpers.Tutorial
import lanvavel.mabimbo.android.helpers.image.Image
import lanvavel.mabimbo.android.helpers.image.ImageLoad
import lanvavel.mabimbo.android.models.DressingModel
import lanvavel.mabimbo.android.models.Entities.Bimbo
import lanvavel.mabimbo.android.models.Entities.DressingCategory
import lanvavel.mabimbo.android.models.Entities.DressingCloth
import lanvavel.mabimbo.android.models.Entities.DressingDress
import lanvavel.mabimbo.android.models.Entities.Layers
import lanvavel.mabimbo.android.models.Entities.Scenery
import lanvavel.mabimbo.android.old.activities.shop.products.ShopProductsActivity
import lanvavel.mabimbo.android.old.lib.CustomToast
import lanvavel.mabimbo.android.old.lib.Global
import lanvavel.mabimbo.android.old.lib.U

import com.google.common.collect.HashBiMap
import com.nineoldandroids.view.ViewHelper

import java.util.HashMap
import java.util.LinkedHashMap

import kotlinx.android.synthetic.main.activity_dressing.*

class DressingActivity : ApplicationActivity(), DressingModel.OnDressingModelListener, DressingCategoryAdapter.OnDressingCategoryAdapterListener, DressingClothAdapter.OnDressingClothAdapterListener, DressingDressAdapter.OnDressingDressAdapterListener, SearchProductFragment.OnSearchProductFragmentListener, DressingDressBySceneryFragment.OnDressingDressBySceneryFragmentListener {

    // Built with this activity, which implements DressingModel.OnDressingModelListener. The model
    // also carries the state sent with each request: dressing type, attic flag and search
    // criteria.
    val mModel: DressingModel = DressingModel(this);

    // Index of the last layer before the first layer whose "dressing" flag is true. Example: flags
    // [false, false, true, …] give a takeWhile count of 2, so the value is 1. It is -1 when the
    // first layer is already a dressing layer. It is the lower bound, clamped to 0, when a layer
    // moves down.
    private var mLayerPositionMin: Int = -1;

    // Created once in onCreate and reused. Each clothes reply gives it a new adapter and attaches
    // it again to dressing_wardrobe.
    private lateinit var mClothView: RecyclerView;

    // Its adapter stays null until loadAttic gets a non-empty list. This is why onClickCloth casts
    // it with as?.
    private lateinit var mAtticView: RecyclerView;

    // Filled by onLoad. The same list object is handed to DressingDressAdapter and to the scenery
    // popup, so changes made in onSaveDress and onDeleteDress reach both.
    lateinit var mDressList: MutableList<DressingDress>;

    // Null means a search across all categories. In that case a cloth page holds
    // LIMIT_LOEAD_CLOTHES + 2 items, and the attic move offsets add 2.
    var mCurrentCategory: DressingCategory? = null;

    // Outfit that delete, select and save act on. onLoadDress also uses its id to pick the
    // "layers-<id>" entry of the response.
    private var mCurrentDress: DressingDress? = null;

    // Zero-based page of the cloth grid. Request offsets are derived from it.
    var mCurrentPage = 0;

    // Zero-based page of the attic grid. Its page size is always LIMIT_LOEAD_CLOTHES + 2.
    var mCurrentPageAttic = 0;

    private var mFabUp: ImageButton? = null;

    private var mFabDown: ImageButton? = null;

    // Button that closes the attic. It is non-null only while the attic is open.
    var mFabChest: ImageButton? = null;

    private lateinit var mLayers: Layers;

    // Kept so that showCategory can rebuild the category grid without a new request.
    private var mCategoriesResponse: JSONMap? = null;

    private var mCategories: MutableList<DressingCategory> = mutableListOf();

    // Height of the character in layer units. It changes for the boyfriend type in onCreate.
    private var layerHeight = Bimbo.BIMBO_HEIGHT;

    // Scale from layer coordinates to screen pixels, computed in onCreate.
    private var ratio = 1F;

    // Set by onShowOrHideWardrobe. goBack reads it to choose between closing the panel and leaving
    // the screen.
    private var mWardrobeIsOpen = false;

    // Width of each side panel and of its grid. It is also the off-screen shift that the panels
    // slide from.
    var mMenuWidth: Float = 0F;

    // Which list the wardrobe shows: DRESSING_CATEGORY, DRESSING_CLOTH or DRESSING_DRESS_LIST.
    // Back navigation, closing the panel and search all branch on it.
    var mWardrobeType = DRESSING_CATEGORY;

    // Tag key to tag value, built from the load reply and handed to the search popup.
    private lateinit var mTags: HashBiMap<String, String>;

    // Last association sent. onSetDressFoScenery reads its values to find the result key for each
    // dress.
    private var mDressByScenery: LinkedHashMap<Int, Int>? = null;

    // Set when the attic moves back a page. The reply then scrolls the attic to its last row
    // instead of the top.
    private var mIsPreviousAttic = false;

    // Same as mIsPreviousAttic, for the cloth grid.
    private var mIsPreviousCloth = false;

    // Attic scroll state saved before a request that only pages the cloth grid, so the attic keeps
    // its place when rebuilt.
    private var mLastPositionAttic: Parcelable? = null;

    // Cloth scroll state saved before a request that only pages the attic or moves a cloth, so the
    // cloth grid keeps its place.
    private var mLastPositionCloth: Parcelable? = null;

    // Snapshot of the character view taken by setPositionHorizontal and read back by
    // resetPosition. The entries hold boxed Int and Float values, which is what lets resetPosition
    // cast them back.
    private val mDataOrientation = HashMap<String, Number>();

    companion object {

        private const val DRESSING_CATEGORY = 1;

        internal const val DRESSING_CLOTH = 2;

        internal const val DRESSING_DRESS_LIST = 3;

        /**
         * Grid column count and divisor for the cell width. Every padding loop adds five empty
         * cells, which is one full row.
         */
        private const val COL_COUNT = 5;

        /**
         * Value of the reply's "deleteDress" field that onDeleteDress treats as success.
         */
        private const val SUCCESS_DELETE_DRESS = 8;

        /**
         * Value of the reply's "deleteDress" field that gets the default-dress error toast.
         */
        private const val ERROR_DEFAULT_DRESS = 9;

    }


    // The order matters. The layout must be set before the synthetic views are used, ratio and
    // mMenuWidth must exist before the panels are placed, and the model load runs last so its
    // reply finds every field ready.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dressing);

        // get dressing type
        mModel.dressingType = intent.getIntExtra("dressingType", DressingModel.DRESSING_BIMBO);

        // addHistory and setBackground are defined outside this class.
        addHistory();
        setBackground(R.drawable.dressing_bg);

        // These views are made in code, not in the layout, so they can be removed from and added
        // to the panels on each reply.
        mClothView = RecyclerView(this);
        mAtticView = RecyclerView(this);

        // Half the screen width minus half a FAB. Example: 1080 px wide and a 168 px FAB give 540
        // - 84 = 456.
        mMenuWidth = (resources.displayMetrics.widthPixels / 2 - resources.getDimensionPixelSize(R.dimen.fab_width) / 2).toFloat();

        layerHeight = if (mModel.dressingType == DressingModel.DRESSING_BOYFRIEND) Bimbo.BOYFRIEND_HEIGHT else Bimbo.BIMBO_HEIGHT;
        // Height available under the toolbar divided by the character height scaled by
        // Image.ratio(). Example: 1920 px minus a 168 px toolbar is 1752; if layerHeight ×
        // Image.ratio() were 876, ratio would be 2.
        ratio = (resources.displayMetrics.heightPixels - resources.getDimensionPixelSize(R.dimen.toolbar_height)).toFloat() / (layerHeight * Image.ratio());

        // Both panels start hidden and pushed off-screen by mMenuWidth, the wardrobe to the right
        // and the attic to the left. The show animations slide them in from there.
        dressing_wardrobe.translationX = mMenuWidth;
        dressing_wardrobe.visibility = View.GONE;

        dressing_attic.translationX = (-mMenuWidth);
        dressing_attic.visibility = View.GONE;

        setMenu();

        mHelpKey = "dressing-" + mModel.type;

        // All three known types call getInfoActivity(1). Any other type calls nothing.
        when (mModel.dressingType) {
            DressingModel.DRESSING_BIMBO -> getInfoActivity(1);
            DressingModel.DRESSING_BOYFRIEND -> getInfoActivity(1);
            DressingModel.DRESSING_PET -> getInfoActivity(1);
            else -> Unit;
        }

        // mCurrentDress is still null here, so the first load asks for id 0.
        mModel.load(mCurrentDress?.id ?: 0);

    }

    // load dressing
    override fun onLoad(response: JSONMap) {
        // Runs before mCurrentDress is set below. On the first load it reads "layers-0", and on
        // later loads it reads the previously current dress.
        onLoadDress(response);

        // Kept for later rebuilds. showCategory turns it into the category grid at once.
        mCategoriesResponse = response.getJSONMap("categories");
        showCategory()

        val dressId = response.getInt("dressId");

        // A new list replaces the old one. Adapters given the old list keep showing the old one.
        mDressList = mutableListOf();

        for (item in response.getListMapObject("dressList")) {

            // Boyfriend replies name their fields "id" and "nom"; the other types use
            // "bimboTenueid" and "name". The entry matching dressId becomes the current dress, as
            // an instance separate from the one in the list.
            if (mModel.dressingType == DressingModel.DRESSING_BOYFRIEND) {

                mDressList.add(DressingDress(item.getInt("id"), item.getString("nom")));

                if (item.getInt("id") == dressId) {
                    mCurrentDress = DressingDress(item.getInt("id"), item.getString("nom"));
                }

            } else {

                mDressList.add(DressingDress(item.getInt("bimboTenueid"), item.getString("name")));

                if (item.getInt("bimboTenueid") == dressId) {
                    mCurrentDress = DressingDress(item.getInt("bimboTenueid"), item.getString("name"));
                }

            }

        }

        // Guava's HashBiMap.put throws IllegalArgumentException when two tag keys carry the same
        // value.
        mTags = HashBiMap.create(response.getJSONMap("tags").length());

        for (item in response.getJsonMapObject("tags").entries) {

            val key = item.key;
            val value = item.value;

            mTags
                .put(key, value.toString());

        }

        // While the wardrobe is not shown, it is reset to its off-screen offset. Then U.postAction
        // gets a block with 1000L that either starts the tutorial or opens the panel.
        if (dressing_wardrobe == null || !dressing_wardrobe!!.isShown) {

            dressing_wardrobe.translationX = mMenuWidth;

            U.postAction({

                if (Tutorial.hasTuto(this@DressingActivity)) {
                    loadTuto();
                } else {
                    onShowWardrobe();
                }

            }, 1000L);

        }

    }

    override fun onLoadDress(response: JSONMap) {

        // Clears the previous layer views. Child indexes must match the mLayers rebuilt just
        // below.
        dressing_bimbo?.removeAllViews();

        // The layers come from the entry keyed by the current dress id, with 0 when there is no
        // current dress, and are sorted by z-index before the views are built.
        mLayers = Layers(response.getJsonMapObject("layers-${mCurrentDress?.id ?: 0}"));
        mLayers.sortByZIndex();

        // The count is 0 when the first layer is already a dressing layer, which gives -1.
        mLayerPositionMin = mLayers.takeWhile { !it.more.getBoolean("dressing") }.count() - 1;

        // Number of layers that will load an image. When this count of loadFinish calls has been
        // reached, the loader is swapped for the character.
        val nbLayerLoad = mLayers.filter { it.hasPicture() }.count();
        var nbLoadSuccess = 0;

        // The character stays hidden behind the loader so that layers do not appear one by one.
        dressing_bimbo.visibility = View.INVISIBLE;
        dressing_loader.visibility = View.VISIBLE;

        for ((index, layer) in mLayers.withIndex()) {

            // Layer coordinates are scaled into pixels and used as the top and left margins of the
            // RelativeLayout. Example: x = 100 with ratio 1.5 gives a left margin of 150.
            val x = layer.x * ratio;
            val y = layer.y * ratio;

            val img = ImageView(this);
            val params: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            params.setMargins(x.toInt(), y.toInt(), 0, 0);

            img.layoutParams = params;
            img.adjustViewBounds = false;
            img.scaleType = ImageView.ScaleType.CENTER_CROP;

            // The insertion index is the loop index, so child order follows the sorted mLayers.
            dressing_bimbo?.addView(img, index);

            // Records the child index. onClickCloth uses it to find this layer's ImageView, and
            // reloadPositionLayer updates it when layers swap.
            layer.position = index;

            if (layer.hasPicture()) {

                // A layer without a picture keeps an empty ImageView, so every layer still owns a
                // child slot.
                mImage
                    .load(layer.picture)
                    .ratio(ratio)
                    .setImageLoadCallback(object: ImageLoad.ImageLoadCallback {

                        override fun imageLoad() {

                        }

                        override fun onError() {

                        }

                        override fun loadFinish() {

                            // Counts each finished load. The counter is shared by every callback
                            // of this call.
                            nbLoadSuccess++;

                            // show the dressing once every picture is loaded
                            if (nbLoadSuccess >= nbLayerLoad) {

                                dressing_bimbo.visibility = View.VISIBLE;
                                dressing_loader.visibility = View.INVISIBLE;

                            }

                        }

                    })
                    .into(img);

            }

        }

        // At tutorial level 11, loading an outfit continues the tutorial.
        if (Tutorial.hasTuto(this)) {

            val tuto = Tutorial.getInstance(this);

            if (tuto.level.equals(11)) {
                loadTuto();
            }

        }

    }

    // Builds one page of the cloth grid from the reply. An empty row is added before the items
    // when a page above 0 is shown, duplicates are dropped, and an empty row is added after them
    // when more items remain. If the attic is open, it is refreshed from the same reply.
    override fun onLoadClothes(response: JSONMap) {

        mWardrobeType = DRESSING_CLOTH;

        val clothes = mutableListOf<DressingCloth>();

        // empty cells for the previous page row
        if (mCurrentPage > 0) {
            // One row of COL_COUNT empty cells at the top of pages after the first.
            for (index in 0..4) {
                clothes.add(DressingCloth())
            }
        }

        // When the list is empty, the grid still gets built, with only its padding rows.
        val clothesMap = response.getListMapObject("clothes");

        if (clothesMap.isNotEmpty()) {

            // map is used only for its side effect; its result is discarded.
            clothesMap.map {

                val cloth = DressingCloth();

                cloth.id        = it.getInt("id")
                cloth.image     = it.getString("url");
                cloth.name      = it.getString("name");
                cloth.key       = it.getString("key")
                cloth.categoryId= it.getInt("category")
                cloth.actions   = it.getMap("action")
                cloth.ratio     = it.getInt("ratio")
                cloth.thumb     = it.getString("thumb")

                var canAdd = true;

                for(cl in clothes) {

                    // Only ids above 0 are compared, so entries with id 0 or below are never
                    // dropped as duplicates.
                    if (cl.id == cloth.id && cloth.id > 0) {
                        canAdd = false;
                    }

                }

                if (canAdd) {
                    clothes.add(cloth);
                }

            }

        }

        val adapter = DressingClothAdapter();

        if (mCurrentPage > 0) {
            adapter.setHasPrevious(true)
        }

        // Page size is 2 larger in search mode, when there is no category. The check below tells
        // whether another page follows. Example with a limit of 10: on page 1, a next page exists
        // when clothCount is above 20.
        val limit = if (mCurrentCategory == null) DressingModel.LIMIT_LOEAD_CLOTHES + 2 else DressingModel.LIMIT_LOEAD_CLOTHES;

        if (((mCurrentPage * limit) + limit) < response.getInt("clothCount")) {

            // empty cells for the next page row
            for (index in 0..4) {
                clothes.add(DressingCloth())
            }

            adapter.setHasNext(true)
        }

        // Cell width is the panel width split over the columns and floored. Example: 456 / 5 =
        // 91.2, giving 91.
        adapter.setWidth(Math.floor(mMenuWidth.toDouble() / COL_COUNT).toInt())
        mClothView.layoutManager = GridLayoutManager(this, COL_COUNT, LinearLayoutManager.VERTICAL, false);
        mClothView.adapter = adapter;

        // Clearing the panel also detaches mClothView from it. Adding a view that already has a
        // parent would throw.
        dressing_wardrobe.removeAllViews();
        dressing_wardrobe.addView(mClothView);

        adapter.setClothes(clothes);

        // Priority order: first restore a saved scroll state (when paging back did not set the
        // flag), then scroll to the end after paging back, and otherwise go to the top.
        if (mLastPositionCloth != null && !mIsPreviousCloth) {
            mClothView.layoutManager?.onRestoreInstanceState(mLastPositionCloth);
            mLastPositionCloth = null;
        } else if (mIsPreviousCloth) {
            mIsPreviousCloth = false;
            mClothView.layoutManager?.scrollToPosition(clothes.size - 1);
        } else {
            mClothView.layoutManager?.scrollToPosition(0);
        }

        // In this activity, loadAttic is called only from here, so the attic list changes only
        // with a clothes reply.
        if (mModel.hasAttic) {
            loadAttic(response);
        }

    }

    // Builds one attic page from the same reply. It follows the same pattern as onLoadClothes, but
    // the page size is always LIMIT_LOEAD_CLOTHES + 2 and entries with id 0 are dropped. When
    // "attics" is empty, nothing in the attic changes.
    fun loadAttic(response: JSONMap) {

        val attics = mutableListOf<DressingCloth>();
        val map = response.getListMapObject("attics");
        val adapter = DressingClothAdapter();

        adapter.setAttic(true);
        adapter.setWidth(Math.floor(mMenuWidth.toDouble() / COL_COUNT).toInt());

        if (map.isNotEmpty()) {

            if (mCurrentPageAttic > 0) {

                adapter.setHasPrevious(true);

                for (index in 0..4) {
                    attics.add(DressingCloth())
                }

            } else {
                adapter.setHasPrevious(false);
            }

            for (item in map) {

                val cloth = DressingCloth();

                cloth.id            = item.getInt("id");
                cloth.image         = item.getString("url");
                cloth.name          = item.getString("name");
                cloth.key           = item.getString("key");
                cloth.thumb         = item.getString("thumb");
                cloth.categoryId    = item.getInt("category");
                cloth.actions       = item.getMap("action");
                cloth.ratio         = item.getInt("ratio");
                cloth.isAttic       = true;

                var canAdd = true;

                for(cl in attics) {

                    if (cl.id == cloth.id) {
                        canAdd = false;
                    }

                }

                if (cloth.id == 0) {
                    canAdd = false;
                }

                if (canAdd) {
                    attics.add(cloth);
                }

            }

            // The attic info text is shown only when the attic holds nothing in total, not when
            // only this page is empty.
            val atticCount = response.getInt("atticCount");

            if (atticCount > 0) {
                dressing_attic_info.visibility = View.GONE;
            } else {
                dressing_attic_info.visibility = View.VISIBLE;
                dressing_attic_info.text = getString(R.string.DRESSING_ATTIC_EMPTY);
            }

            val limit = DressingModel.LIMIT_LOEAD_CLOTHES + 2;

            // Another attic page follows when the total passes the end of this page. Example with
            // a limit of 12: on page 0, a count of 13 adds the next row.
            if (atticCount > (mCurrentPageAttic * limit) + limit) {
                adapter.setHasNext(true);

                for (index in 0..4) {
                    attics.add(DressingCloth())
                }

            } else {
                adapter.setHasNext(false);
            }

            mAtticView.layoutManager = GridLayoutManager(this, COL_COUNT, LinearLayoutManager.VERTICAL, false);
            mAtticView.adapter = adapter;

            // Removes the view before adding it, so it is attached exactly once even if it was
            // already in the panel.
            dressing_attic.removeView(mAtticView);
            dressing_attic.addView(mAtticView);

            adapter.setClothes(attics);

            // Same three-way scroll rule as the cloth grid.
            if (mLastPositionAttic != null && !mIsPreviousAttic) {
                mAtticView.getLayoutManager()?.onRestoreInstanceState(mLastPositionAttic);
                mLastPositionAttic = null;
            } else if (mIsPreviousAttic) {
                mIsPreviousAttic = false;
                mAtticView.getLayoutManager()?.scrollToPosition(attics.size - 1);
            } else {
                mAtticView.getLayoutManager()?.scrollToPosition(0);
            }


        }

    }

    override fun onDeleteDress(response: JSONMap) {

        // The result code selects the toast. Only SUCCESS_DELETE_DRESS changes the dress list.
        if(response.getInt("deleteDress") == SUCCESS_DELETE_DRESS) {

            CustomToast.show(this, R.string.DRESSING_SUCCESS_DELETE_DRESS, true);

            // After showDressList, the dress list RecyclerView is the last child of
            // dressing_wardrobe. If another list is shown, the casts give null and only mDressList
            // changes. The adapter shares mDressList, so its deleteDress removes the dress from it.
            val adapter = (dressing_wardrobe.getChildAt(dressing_wardrobe.childCount - 1) as? RecyclerView)?.adapter as? DressingDressAdapter;

            if (adapter != null) adapter.deleteDress() else mDressList.remove(mCurrentDress);

        }else if (response.getInt("deleteDress") == ERROR_DEFAULT_DRESS) {
            CustomToast.show(this, R.string.DRESSING_ERROR_DEFAULT_DRESS, false);
        } else {
            CustomToast.show(this, R.string.DRESSING_ERROR_EDIT_DRESS, false);
        }

    }

    override fun onSelectDress(response: JSONMap) {

        // On success, the cached images of all three character kinds are invalidated before the
        // toast for the current kind is shown.
        if (response.getBoolean("selectDress")) {

            mImage.invalidate(Global.getUrlBimbo());
            mImage.invalidate(Global.getUrlBoyfriend());
            mImage.invalidate(Global.getUrlPet());

            when (mModel.dressingType) {
                DressingModel.DRESSING_BOYFRIEND -> CustomToast.show(this, getString(R.string.DRESSING_SUCCESS_CHOOSE_DRESS_HUSBAND), true);
                DressingModel.DRESSING_PET -> CustomToast.show(this, getString(R.string.DRESSING_SUCCESS_CHOOSE_DRESS_ANIMAL), true);
                else -> CustomToast.show(this, getString(R.string.DRESSING_SUCCESS_CHOOSE_DRESS_BIMBO), true);
            }

        } else {

            when(mModel.dressingType) {
                DressingModel.DRESSING_BOYFRIEND -> CustomToast.show(this, getString(R.string.DRESSING_ERROR_CHOOSE_DRESS_MARI), false);
                DressingModel.DRESSING_PET -> CustomToast.show(this, getString(R.string.DRESSING_ERROR_CHOOSE_DRESS_ANIMAL), false);
                else -> CustomToast.show(this, getString(R.string.DRESSING_ERROR_CHOOSE_DRESS_BIMBO), false);
            }

        }

    }

    override fun onSaveDress(response: JSONMap) {

        // setHasSaveView is defined outside this class.
        setHasSaveView(true);

        // Only the image of the current kind is invalidated. Other types match no branch.
        when (mModel.dressingType) {

            DressingModel.DRESSING_BOYFRIEND -> mImage.invalidate(Global.getUrlBoyfriend());
            DressingModel.DRESSING_PET -> mImage.invalidate(Global.getUrlPet());
            DressingModel.DRESSING_BIMBO -> mImage.invalidate(Global.getUrlBimbo());

        }

        // The dress takes the id returned in the response; once created or edited, it takes its
        // place in mDressList (the end of it).
        mCurrentDress?.id = response.getInt("dressId");
        // Runs for result codes 0 and 1, or any code below them. Example: code 1 with dressId 42
        // removes any entry with id 42 and appends the current dress. The id assignment above runs
        // whatever the code is.
        mCurrentDress?.takeIf { response.getInt("saveDress") <= 1 }?.let { dress ->
            mDressList.removeAll { it.id == dress.id };
            mDressList.add(dress);
        }

        // Same tag that showSaveFragment uses to show the popup.
        val saveFragement = (supportFragmentManager.findFragmentByTag("saveDressFragement") as? DressingSaveEditFragment);

        // result code of the save request
        when (response.getInt("saveDress")) {

            // 0: edit succeeded. The popup closes and the validate button is hidden.
            0 -> {
                CustomToast.show(this, getString(R.string.DRESSING_SUCCESS_EDIT_DRESS), true);

                saveFragement?.dismiss();
                hideValidButton();
            }

            // 1: new outfit created. At tutorial level 11 the tutorial also moves on.
            1 -> {

                CustomToast.show(this, getString(R.string.DRESSING_SUCCESS_CREATE_DRESS), true);

                saveFragement?.dismiss();
                hideValidButton();

                if (Tutorial.hasTuto(this)) {

                    val tuto = Tutorial.getInstance(this);

                    // The tutorial advances, points at the level area of the toolbar, and advances
                    // again on its action before opening ObjectiveActivity.
                    if (tuto.level.equals(11)) {
                        tuto.next();
                        tuto

                                .setView(toolbar_level_layout)
                                .setOnActionClickListener(View.OnClickListener {
                                    tuto.next();
                                    goTo(ObjectiveActivity::class.java);
                                })
                                .show(supportFragmentManager)

                        ;
                    }
                }

            }

            // Codes 2, 3 and 4 all give the generic edit error. The popup stays open so the user
            // can retry.
            2 -> {
                CustomToast.show(this, getString(R.string.DRESSING_ERROR_EDIT_DRESS), false);
            }

            3 -> {
                CustomToast.show(this, getString(R.string.DRESSING_ERROR_EDIT_DRESS), false);
            }

            4 -> {
                CustomToast.show(this, getString(R.string.DRESSING_ERROR_EDIT_DRESS), false);
            }

            // Codes 5 to 7 show specific errors and also leave the popup open.
            5 -> {
                CustomToast.show(this, getString(R.string.DRESSING_ERROR_MAX_DRESS), false);
            }

            6 -> {
                CustomToast.show(this, getString(R.string.DRESSING_ERROR_EMPTY_NAME), false);
            }

            7 -> {
                CustomToast.show(this, getString(R.string.DRESSING_ERROR_CHECK_DRESS), false);
            }

            else -> {
                // Any other code is handled as a successful edit.
                CustomToast.show(this, getString(R.string.DRESSING_SUCCESS_EDIT_DRESS), true);
                saveFragement?.dismiss();
                hideValidButton();
            }

        }

    }

    // Builds the scenery list and the current dress-to-scenery association from the reply, then
    // opens the association popup. The popup gets mDressList itself.
    override fun onGetDressByScenery(response: JSONMap) {

        val sceneries = mutableListOf<Scenery>();

        for (item in response.getListMapObject("sceneries")) {

            sceneries.add(Scenery(
                id          = item.getInt("id"),
                stringKey   = item.getString("stringKey"),
                name        = item.getString("name"),
                background  = item.getString("background"),
                destId      = item.getInt("destId"),
                housePart   = item.getInt("housePart")
            ));

        }

        val dressForScenery = LinkedHashMap<Int, Int>();

        for (item in response.getJsonMapObject("dressByScenery").entries) {

            // Keys are strings in the reply and become Int with toInt, which throws
            // NumberFormatException on a non-numeric key. A value that is not an Int fails the
            // cast.
            val key = (item.key as String).toInt();
            val value = item.value as Int;

            dressForScenery.put(key, value);

        }

        val popup = DressingDressBySceneryFragment();

        popup.dresses = mDressList;
        popup.sceneries = sceneries;
        popup.dressByScenery = dressForScenery;

        popup.show(supportFragmentManager, "dressForScenery");

    }

    // Every dress id in the last association sent has a result key named
    // "setDressForScenery_<id>". Example: {3: 17} checks "setDressForScenery_17". A missing key
    // counts as success, as does a null association.
    override fun onSetDressFoScenery(response: JSONMap) {

        var success = true;

        for (item in (mDressByScenery ?: LinkedHashMap()).entries) {

            val dressId = (item.value as Number).toInt();

            if (response.hasKey("setDressForScenery_$dressId") && !response.getBoolean("setDressForScenery_$dressId")) {
                success = false;
            }

        }

        if (success) {
            success(R.string.UPDATE_SUCCESS);
        } else {
            error(R.string.ERROR_UNKNOWN);
        }

    }

    // Shows the category grid at page 0, rebuilt from mCategoriesResponse. Before the first onLoad
    // that field is null, and the wardrobe is left empty.
    fun showCategory() {

        mWardrobeType = DRESSING_CATEGORY;

        hideUpDownButton();

        mCurrentPage = 0;

        dressing_wardrobe.removeAllViews();

        mCategories = mutableListOf();

        mCategoriesResponse?.let {

            // When the categories map is empty, the range 0..-1 is empty.
            for (index in 0..it.length() - 1) {
                // mCategories is also read by onClickCloth, to find the category of a cloth found
                // by search.
                mCategories.add(DressingCategory(it.getMapAtPosition(index), mModel.dressingType));
            }

            val adapter = DressingCategoryAdapter(mCategories);
            val rv = RecyclerView(this);

            rv.layoutManager = GridLayoutManager(this, COL_COUNT, LinearLayoutManager.VERTICAL, false);
            rv.adapter = adapter;

            dressing_wardrobe.addView(rv);

        }

        // While the attic is open, it shows the hint for category view and drops its list. Attic
        // lists belong to a cloth page.
        if (mModel.hasAttic) {

            dressing_attic_info.text = getString(R.string.DRESSING_ATTIC_EMPTY_CATEGORY);
            dressing_attic_info.visibility = View.VISIBLE;

            if (mAtticView.parent != null) {
                dressing_attic.removeView(mAtticView);
            }

        }

    }

    // Shows the saved outfits as a vertical list. onDeleteDress finds this list as the last child
    // of the wardrobe.
    fun showDressList() {
        hideUpDownButton();

        mWardrobeType = DRESSING_DRESS_LIST;

        mCurrentPage = 0

        dressing_wardrobe.removeAllViews();

        val adapter = DressingDressAdapter();
        // The adapter gets mDressList itself, not a copy made here.
        adapter.setDressList(mDressList);

        val dressview = RecyclerView(this);
        dressview.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        dressview.adapter = adapter;

        dressing_wardrobe.addView(dressview);
    }

    fun showAttic() {

        hideUpDownButton();

        // Must be set before the next clothes request. onLoadClothes only fills the attic while
        // this flag is true.
        mModel.hasAttic = true;

        // The view is placed at its final offset first. The animation then starts it -mMenuWidth
        // away and ends at 0, and because fillAfter is false the view stays at its real position.
        ViewHelper.setTranslationX(dressing_attic, 0F);

        val animation = TranslateAnimation(
            (-mMenuWidth), 0F,
            0F, 0F
        )

        animation.duration = 500
        animation.fillAfter = false;
        animation.isFillEnabled = true;

        animation.setAnimationListener(object: Animation.AnimationListener {

            override fun onAnimationRepeat(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {

                // button to close the attic again
                if (mFabChest == null) {
                    // Added only once, so opening the attic again does not stack buttons.
                    mFabChest = addFabButton(R.drawable.picto_chest_open);
                    mFabChest?.setOnClickListener { hideAttic() };
                }

            }

            override fun onAnimationStart(animation: Animation) {

            }

        });

        dressing_attic.visibility = View.VISIBLE;
        dressing_attic.startAnimation(animation);

        // The hint matches the list type now shown in the wardrobe.
        if (mWardrobeType == DRESSING_CLOTH) {
            dressing_attic_info.text = getString(R.string.DRESSING_ATTIC_EMPTY);
        } else {
            dressing_attic_info.text = getString(R.string.DRESSING_ATTIC_EMPTY_CATEGORY);
        }

    }

    fun hideAttic() {

        // Cleared first, so replies that arrive during the animation no longer refresh the attic.
        mModel.hasAttic = false;

        val animation = TranslateAnimation(
            0F, (-mMenuWidth),
            0F, 0F
        )

        animation.duration = 500
        animation.fillAfter = false;
        animation.isFillEnabled = true;

        animation.setAnimationListener(object: Animation.AnimationListener {

            override fun onAnimationRepeat(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {

                // With fillAfter false, the view would jump back when the animation ends. Setting
                // the translation keeps it off-screen. Its visibility stays VISIBLE.
                ViewHelper.setTranslationX(dressing_attic, (-mMenuWidth));

                if (mFabChest != null) {
                    removeFabButton(mFabChest!!);
                    mFabChest = null;
                }

            }

            override fun onAnimationStart(animation: Animation?) {

            }

        });

        dressing_attic.visibility = View.VISIBLE;
        dressing_attic.startAnimation(animation);

    }

    // Parameter for use as an XML onClick. The panel is only ever opened here.
    public fun onShowWardrobe(view: View? = null) {

        if (!dressing_wardrobe.isShown) {
            onShowOrHideWardrobe();
        }

    }

    // On a cloth grid, closing first returns to the categories. A rotation (forRotation) closes
    // the panel directly.
    fun onHideWardrobe(forRotation: Boolean = false) {

        if (dressing_wardrobe.isShown) {

            if (mWardrobeType == DRESSING_CLOTH && !forRotation) {

                showCategory();

            } else {

                onShowOrHideWardrobe();
                hideUpDownButton();

            }

        }

    }

    // XML onClick entry. It calls the Boolean version with false.
    public fun onHideWardrobe(view: View? = null) {
        onHideWardrobe(false);
    }

    // Switches between full-screen landscape and normal view. In full screen the drawer is locked
    // and the FAB hidden. setPositionHorizontal saves the view state that resetPosition restores.
    public fun onViewRotation(view: View?) {

        if (dressing_fullscreen.isShown) {

            dressing_fullscreen.visibility = View.GONE;
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

            mFab.visibility = View.VISIBLE;

            resetPosition();

        } else {

            dressing_fullscreen.visibility = View.VISIBLE;
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            mFab.visibility = View.GONE;

            setPositionHorizontal();

        }

    }

    // Slides the wardrobe and the FAB together by mMenuWidth: to the right when closing and to the
    // left when opening. The choice depends on isShown.
    fun onShowOrHideWardrobe() {

        if (dressing_wardrobe.isShown) {

            // Read by goBack.
            mWardrobeIsOpen = false;

            val animation = TranslateAnimation(
                0F, mMenuWidth,
                0F, 0F
            )

            animation.duration = 500
            animation.fillAfter = false;
            animation.isFillEnabled = true;

            animation

                .setAnimationListener(object : Animation.AnimationListener {

                    override fun onAnimationRepeat(animation: Animation) {
                    }

                    // Puts the panel back at its off-screen offset and the FAB at 0, so they do
                    // not jump when the animation is dropped.
                    override fun onAnimationEnd(animation: Animation) {
                        dressing_wardrobe.translationX = mMenuWidth;
                        mFab.translationX = 0F;
                    }

                    override fun onAnimationStart(animation: Animation) {
                    }

                })

            ;

            dressing_wardrobe.startAnimation(animation);

            val fabanimation = TranslateAnimation(
                0F, mMenuWidth,
                0F, 0F
            )

            fabanimation.duration = 500
            fabanimation.fillAfter = false;
            fabanimation.isFillEnabled = true;

            mFab.startAnimation(fabanimation);

            // Set right after the animations start. isShown turns false at once, so the next call
            // takes the opening branch.
            dressing_wardrobe.visibility = View.GONE;

        } else {

            mWardrobeIsOpen = true;
            dressing_wardrobe.visibility = View.VISIBLE;

            val animation = TranslateAnimation(
                0F, -mMenuWidth,
                0F, 0F
            )

            animation.duration = 500
            animation.fillAfter = false;
            animation.isFillEnabled = true;

            // What happens when the opening animation ends is handled by
            // DressingWardrobeAnimationListener.
            animation.setAnimationListener(DressingWardrobeAnimationListener(this));

            dressing_wardrobe.startAnimation(animation);

            val fabanimation = TranslateAnimation(
                0F, -mMenuWidth,
                0F, 0F
            )

            fabanimation.duration = 500
            fabanimation.fillAfter = false;
            fabanimation.isFillEnabled = true;

            mFab.startAnimation(fabanimation);

        }

    }

    // Stores the category and clears the panel. The grid appears when onLoadClothes receives the
    // reply.
    override fun onClickCategory(category: DressingCategory) {

        mCurrentCategory = category;

        dressing_wardrobe.removeAllViews();

        mWardrobeType = DRESSING_CLOTH;

        mModel.clothesForCategory(category);

    }

    // Moves a cloth from the attic back into the wardrobe. Both scroll states are saved, the two
    // adapters are updated at once, and the model is told with the offsets of the pages now shown.
    override fun onClickClothAttic(cloth: DressingCloth) {

        mLastPositionAttic = mAtticView.layoutManager?.onSaveInstanceState();
        mLastPositionCloth = mClothView.layoutManager?.onSaveInstanceState();

        if (mCurrentPageAttic > 0) {

            // When the attic adapter reports 6 items on a page above 0, the attic goes back a page
            // and scrolls to its end on reply.
            if ((mAtticView.adapter as DressingClothAdapter).itemCount == 6) {
                mCurrentPageAttic--;
                mIsPreviousAttic = true;
            }

        }

        (mAtticView.adapter as DressingClothAdapter).removeCloth(cloth);
        (mClothView.adapter as DressingClothAdapter).addCloth(cloth);

        // Cloth offset: LIMIT_LOEAD_CLOTHES × page, plus 2 in search mode. Example with a limit of
        // 10 and no category: page 1 gives 12. Attic offset: page × (limit + 2).
        mModel.removeClothToAttic(
            cloth,
            mCurrentCategory,
            (DressingModel.LIMIT_LOEAD_CLOTHES * mCurrentPage) + (if(mCurrentCategory == null) 2 else 0),
            mCurrentPageAttic * (DressingModel.LIMIT_LOEAD_CLOTHES + 2)
        );

    }

    // Has three modes. While the attic is open, a real cloth (id above 0) moves to the attic. A
    // shop cell opens the shop. Any other cell puts the cloth on the character.
    override fun onClickCloth(cloth: DressingCloth) {

        if (mModel.hasAttic) {
            if (cloth.id > 0) {

                mLastPositionCloth = mClothView.layoutManager?.onSaveInstanceState();
                mLastPositionAttic = mAtticView.layoutManager?.onSaveInstanceState();

                if (mCurrentPage > 0) {

                    // With a category, a count of 8 goes back a page; in search mode, 6 does. Only
                    // pages above 0 can go back.
                    if ((mClothView.adapter as DressingClothAdapter).itemCount == 8 && mCurrentCategory != null) {
                        mCurrentPage--;
                    } else if ((mClothView.adapter as DressingClothAdapter).itemCount == 6 && mCurrentCategory == null) {
                        mCurrentPage--;
                    }

                }

                (mClothView.adapter as DressingClothAdapter).removeCloth(cloth);
                // An empty attic has no list yet: the reply below builds it.
                (mAtticView.adapter as? DressingClothAdapter)?.addCloth(cloth);

                // Unlike onClickClothAttic, this cloth offset adds nothing in search mode.
                mModel.addClothToAttic(
                    cloth,
                    mCurrentCategory,
                    (DressingModel.LIMIT_LOEAD_CLOTHES * mCurrentPage),
                    mCurrentPageAttic * (DressingModel.LIMIT_LOEAD_CLOTHES + 2)
                );
            }
        } else if (cloth.isShop) {

            // Opens the shop for the current category. shopId follows the dressing type, and
            // unknown types get the same value as DRESSING_BIMBO.
            val intent = getIntent(ShopProductsActivity::class.java);

            intent.putExtra("category", mCurrentCategory?.id);
            intent.putExtra("catgeoryName", mCurrentCategory?.name);
            intent.putExtra("shopId", when (mModel.dressingType) {
                DressingModel.DRESSING_BIMBO -> "s-1";
                DressingModel.DRESSING_BOYFRIEND -> "s-2";
                DressingModel.DRESSING_PET -> "s-3";
                else -> "s-1";
            });

            goTo(intent);

        } else {

            // An empty-choice cloth has no layer to move, so the arrows are hidden.
            if (cloth.isNone) {
                hideUpDownButton();
            } else {
                showUpdDownButton();
            }

            // In search mode the category is found from the cloth's categoryId. If none matches,
            // an empty DressingCategory is used.
            var category = if (mCurrentCategory == null) mCategories.firstOrNull { it.id == cloth.categoryId } else mCurrentCategory;

            if (category == null) {
                category = DressingCategory();
            }

            showValidButton();
            setHasSaveView(false);

            // Category filters, mapping layer key to flag, take precedence over the cloth's own
            // actions. A layer with flag 1 shows the cloth when the categories match; every other
            // listed layer is cleared. Example: {top: 1, jacket: 0} sets the top and empties the
            // jacket.
            if (category!!.filters.isNotEmpty()) {

                category.filters.entries.map {

                    val layer = mLayers.getLayerAtKey(it.key);
                    // layer.position is the child index set in onLoadDress, so the cast finds that
                    // layer's ImageView.
                    val img = dressing_bimbo.getChildAt(layer.position) as ImageView;

                    if (it.value == 1 && category.id == cloth.categoryId) {

                        layer.picture = cloth.image;
                        mImage.load(layer.picture).ratio(ratio).into(img);

                    } else {

                        layer.picture = "";
                        img.setImageResource(android.R.color.transparent);

                    }

                }

                if (!cloth.isNone) {

                    // The listeners are replaced on each click, so the arrows move the layers of
                    // the cloth chosen last. Down moves a layer one step lower in the stack, and
                    // up one step higher.
                    mFabDown?.setOnClickListener{

                        category.filters.entries.map {

                            if (it.value == 1) {

                                val layer = mLayers.getLayerAtKey(it.key);

                                this.reloadPositionLayer(layer.position, layer.position - 1);

                            }

                        }

                    };

                    mFabUp?.setOnClickListener{

                        category.filters.entries.map {

                            if (it.value == 1) {

                                val layer = mLayers.getLayerAtKey(it.key);

                                this.reloadPositionLayer(layer.position, layer.position + 1);

                            }

                        }

                    };

                }

            } else if (cloth.actions.isNotEmpty()) {

                // Same layer update as above, keyed by the cloth's own actions when the category
                // has no filters.
                cloth.actions.entries.map {

                    val layer = mLayers.getLayerAtKey(it.key);
                    val img = dressing_bimbo.getChildAt(layer.position) as ImageView;

                    if (it.value == 1 && category.id == cloth.categoryId) {

                        layer.picture = cloth.image;
                        mImage.load(layer.picture).ratio(ratio).into(img);

                    } else {

                        layer.picture = "";
                        img.setImageResource(android.R.color.transparent);

                    }

                }

                if (!cloth.isNone) {

                    mFabDown?.setOnClickListener{

                        cloth.actions.entries.map {

                            if (it.value == 1) {

                                val layer = mLayers.getLayerAtKey(it.key);

                                this.reloadPositionLayer(layer.position, layer.position - 1);

                            }

                        }

                    };

                    mFabUp?.setOnClickListener {

                        cloth.actions.entries.map {

                            if (it.value == 1) {

                                val layer = mLayers.getLayerAtKey(it.key);

                                this.reloadPositionLayer(layer.position, layer.position + 1);

                            }

                        }

                    };

                }

            }

        }

    }

    // Moves one panel back a page. The other panel's scroll is saved and its page kept, because
    // the request reloads both.
    override fun onPrevious(isAttic: Boolean) {

        if (isAttic) {

            mLastPositionCloth = mClothView.layoutManager?.onSaveInstanceState();

            // Example with a limit of 10: going from attic page 2 to page 1 requests an attic
            // offset of 12.
            mCurrentPageAttic--;

            mIsPreviousAttic = true;

            mModel.clothesForCategory(
                mCurrentCategory,
                (mCurrentPage * DressingModel.LIMIT_LOEAD_CLOTHES),
                mCurrentPageAttic * (DressingModel.LIMIT_LOEAD_CLOTHES + 2)
            );

        } else {

            mLastPositionAttic = mAtticView.layoutManager?.onSaveInstanceState();

            mIsPreviousCloth = true;

            mCurrentPage--;

            mModel.clothesForCategory(
                mCurrentCategory,
                (mCurrentPage * DressingModel.LIMIT_LOEAD_CLOTHES),
                mCurrentPageAttic * (DressingModel.LIMIT_LOEAD_CLOTHES + 2)
            );

        }

    }

    // Moves one panel forward a page and reloads both, keeping the other panel's scroll. No flag
    // is set, so the reply shows the top of the new page.
    override fun onNext(isAttic: Boolean) {

        if (isAttic) {

            mCurrentPageAttic++;

            mLastPositionCloth = mClothView.layoutManager?.onSaveInstanceState();

            mModel.clothesForCategory(
                mCurrentCategory,
                (mCurrentPage * DressingModel.LIMIT_LOEAD_CLOTHES),
                mCurrentPageAttic * (DressingModel.LIMIT_LOEAD_CLOTHES + 2)
            );

        } else {

            mLastPositionAttic = mAtticView.layoutManager?.onSaveInstanceState();

            mCurrentPage++;

            mModel.clothesForCategory(
                mCurrentCategory,
                (mCurrentPage * DressingModel.LIMIT_LOEAD_CLOTHES),
                mCurrentPageAttic * (DressingModel.LIMIT_LOEAD_CLOTHES + 2)
            );

        }

    }

    override fun onClickDress(dress: DressingDress) {

        // Set before the request, because onLoadDress picks the "layers-<id>" entry from this id.
        mCurrentDress = dress;

        mModel.loadDress(dress.id);

    }

    override fun onDeleteDress(dress: DressingDress) {

        // Set before confirming, because the delete reply may remove mCurrentDress from
        // mDressList.
        mCurrentDress = dress;

        val popup = SimpleValidFragment.getInstances("", getString(R.string.DRESSING_TITLE_DELETE_DRESS));
        popup.setOnClickListener(object:SimpleValidFragment.OnClickValidListener {
            override fun onClickValid(fragment: SimpleValidFragment) {

                mModel.deleteDress(dress.id)
                fragment.dismiss();

            }
        });

        popup.show(supportFragmentManager);

    }

    // onSelectDress(response) shows the result toast.
    override fun onSelectDress(dress: DressingDress) {

        mCurrentDress = dress;

        mModel.selectDress(dress.id);

    }

    // A search runs only when at least one criterion differs from the defaults (price 1 to 100000)
    // and the words are empty or at least 3 characters after trimming. Example: "ab" fails the
    // length test and falls through to the toast. Price is not stored in mModel.search.
    override fun onSearch(colors: MutableList<Int>, priceMin: Int, priceMax: Int, search: String, tagId: Int) {

        if (colors.isNotEmpty() || priceMin != 1 || priceMax != 100000 || search.isNotEmpty() || tagId != 0) {

            if (search.isEmpty() || search.trim { it <= ' ' }.length >= 3) {

                mCurrentPage = 0;

                (supportFragmentManager.findFragmentByTag("searchFragment") as? SearchProductFragment)?.dismiss();

                // Outside a cloth grid, the search covers all categories. On a cloth grid it stays
                // inside the current category.
                if (mWardrobeType != DRESSING_CLOTH) {
                    mCurrentCategory = null;
                }

                mModel.search.colors = colors;
                mModel.search.words = search;
                mModel.search.tagId = tagId;

                mModel.clothesForCategory(
                    mCurrentCategory,
                    (mCurrentPage * DressingModel.LIMIT_LOEAD_CLOTHES),
                    mCurrentPageAttic * (DressingModel.LIMIT_LOEAD_CLOTHES + 2)
                );

                return;

            }

        }

        // search words shorter than 3 characters are refused
        if (search.isNotEmpty()) {

            // trim with it <= ' ' strips spaces and control characters before counting.
            if (search.trim { it <= ' ' }.length < 3) {
                CustomToast.show(this, getString(R.string.INSCRIPTION_MIN_STRING), false);
            }

        }

    }

    // Drops the search criteria and returns to page 0 of the category grid.
    override fun onClear() {

        (supportFragmentManager.findFragmentByTag("searchFragment") as? SearchProductFragment)?.dismiss();

        mModel.search.clear();

        mWardrobeType = DRESSING_CATEGORY;

        mCurrentPage = 0;

        showCategory();

    }

    override fun onValidateAssociation(dressByScenery: LinkedHashMap<Int, Int>) {

        // Kept so that onSetDressFoScenery knows which result keys to check.
        mDressByScenery = dressByScenery;

        (supportFragmentManager.findFragmentByTag("dressForScenery") as? PopupFragment)?.dismiss();

        mModel.setDressForScenery(dressByScenery);

    }

    // With the wardrobe open, back leaves a cloth grid for the categories or closes the panel.
    // With it closed, the screen is left only when no tutorial is running; otherwise back does
    // nothing.
    override fun goBack() {

        if (mWardrobeIsOpen) {

            if (mWardrobeType == DRESSING_CLOTH) {
                showCategory();
            } else {
                onHideWardrobe(false);
            }

        } else if (!Tutorial.hasTuto(this)) {
            super.goBack()
        }

    }

    override fun onValidAction(view: View?) {

        showSaveFragment();

    }

    private fun showSaveFragment() {

        val savePopup = DressingSaveEditFragment();

        if (mModel.dressingType == DressingModel.DRESSING_PET) {

        }

        // The popup is pre-filled with the current outfit's name, or null when there is no current
        // outfit.
        savePopup.setCurrentDressName(mCurrentDress?.name);

        savePopup.setOnDressingSaveEditListener(object : DressingSaveEditFragment.OnDressingSaveEditListener {

            // A new dress with id 0 makes this save a new dress; onEdit keeps the id.
            override fun onSave(name: String) {

                mCurrentDress = DressingDress(0, name);

                mModel.saveDress(
                    mLayers,
                    mCurrentDress!!
                );

            }

            override fun onEdit(name: String) {

                // Renames the current outfit in place. When no outfit is current, a new one with
                // id 0 is saved, since mCurrentDress?.id is null in that case.
                mCurrentDress?.name = name;

                mModel.saveDress(
                    mLayers,
                    mCurrentDress ?: DressingDress(mCurrentDress?.id ?: 0, name)
                );

            }

        })

        // onSaveDress looks up the popup by this tag to close it.
        savePopup.show(supportFragmentManager, "saveDressFragement");

    }

    // The button references are kept so that showUpdDownButton can attach them again.
    private fun hideUpDownButton() {

        removeFabButton(mFabUp);
        removeFabButton(mFabDown);

    }

    // Creates each arrow once, rotated -90 and 90 degrees. After removal, the button's parent is
    // detached, so that wrapper view is added back to mFab at index 0.
    private fun showUpdDownButton() {

        if (mFabDown == null) {
            mFabDown = addFabButton(R.drawable.picto_back);
            mFabDown?.rotation = -90F;
        } else if (mFabDown?.parent?.parent == null) {
            (mFabDown?.parent as? View)?.let { mFab.addView(it, 0) };
        }

        if (mFabUp == null) {
            mFabUp = addFabButton(R.drawable.picto_back);
            mFabUp?.rotation = 90F;
        } else if (mFabUp?.parent?.parent == null) {
            (mFabUp?.parent as? View)?.let { mFab.addView(it, 0) };
        }

    }

    // Moves a layer one step through the stack by swapping neighbours, keeping mLayers, each
    // layer's position and the child views in step. It keeps swapping past neighbours until it has
    // passed a dressing layer with a picture, or until it reaches an end of the list.
    private fun reloadPositionLayer(positionStart: Int, positionEnd: Int) {

        var position = positionStart;
        var fromPosition = positionEnd;

        if (fromPosition > position) {

            // Going up stops at the end of the list.
            while (fromPosition < mLayers.size()) {

                val tmp = mLayers.get(fromPosition);

                mLayers.get(position).position = fromPosition;
                mLayers.get(fromPosition).position = position;

                // upLayer and downLayer are called on the pair before the two entries trade places
                // in the list.
                mLayers.upLayer(mLayers.get(position));
                mLayers.downLayer(mLayers.get(fromPosition));

                mLayers.setValueAt(fromPosition, mLayers.get(position));
                mLayers.setValueAt(position, tmp);

                val view = dressing_bimbo.getChildAt(position);

                // Removing at position and adding at position + 1 swaps the two views. Example:
                // [A, B] becomes [B], then [B, A].
                dressing_bimbo.removeViewAt(position);
                dressing_bimbo.addView(view, fromPosition);

                // stop once a visible dressing layer has been passed
                if (tmp.more.getBoolean("dressing") && tmp.hasPicture()) {
                    // Swapping with a visible dressing layer counts as one real step, so the move
                    // ends there.
                    return;
                }

                position++;
                fromPosition++;

            }

        } else {

            // Going down stops below max(mLayerPositionMin, 0). Example: with a minimum of 1 and a
            // start at 3, swaps run at 2 and, unless layer 2 is a visible dressing layer, at 1;
            // the loop ends before index 0.
            while (fromPosition >= mLayerPositionMin.coerceAtLeast(0)) {

                val tmp = mLayers[fromPosition];

                mLayers[position].position = fromPosition;
                mLayers[fromPosition].position = position;

                mLayers.downLayer(mLayers[position]);
                mLayers.upLayer(mLayers[fromPosition]);

                mLayers.setValueAt(fromPosition, mLayers[position]);
                mLayers.setValueAt(position, tmp);

                val view = dressing_bimbo.getChildAt(position);

                dressing_bimbo.removeViewAt(position);
                dressing_bimbo.addView(view, fromPosition);

                // stop once a visible dressing layer has been passed
                if (tmp.more.getBoolean("dressing") && tmp.hasPicture()) {
                    break;
                }

                position--;
                fromPosition--;

            }

        }

    }

    // Drawer entries in display order. Each one closes the drawer.
    private fun setMenu() {

        addMenu(R.drawable.picto_dressing_my_clothes, R.string.DRESSING_TAB_BAR_CLOTHES, View.OnClickListener {

            onShowWardrobe();
            showCategory();

            mDrawerLayout.closeDrawers();

        })

        addMenu(R.drawable.picto_dressing_my_outfits, R.string.DRESSING_TAB_BAR_TENUES, View.OnClickListener {

            onShowWardrobe();
            showDressList();

            hideUpDownButton();

            mDrawerLayout.closeDrawers();

        })

        addMenu(R.drawable.picto_association, R.string.DRESSING_ASSOCIATION, View.OnClickListener {

            // The reply arrives in onGetDressByScenery, which opens the popup.
            mModel.getDressByScenery();

            mDrawerLayout.closeDrawers();

        })

        addMenu(R.drawable.picto_loupe, R.string.BEAUTE_TAB_BAR_SEARCH, View.OnClickListener {

            mDrawerLayout.closeDrawers();

            val popup = SearchProductFragment();

            // mTags is lateinit and filled by onLoad, so this entry needs the first load reply.
            popup.setTags(mTags);

            // The popup is pre-filled with the stored criteria. noPrice is called on it.
            popup.setSearchColors(mModel.search.colors);
            popup.setSearchWords(mModel.search.words);
            popup.setSearchTagId(mModel.search.tagId);
            popup.noPrice();

            popup.show(supportFragmentManager, "searchFragment");

            mDrawerLayout.closeDrawers()

        })

        addMenu(R.drawable.picto_chest_open, R.string.DRESSING_MENU_ATTIC, View.OnClickListener {

            // Opens the attic. While it is already open, this entry only hides the arrows; the
            // chest button closes it.
            if (!mModel.hasAttic) {
                showAttic();
            } else {
                hideUpDownButton();
            }

            mDrawerLayout.closeDrawers();

        })

        addMenu(R.drawable.picto_dressing_bimbo, R.string.ACCUEIL_TAB_BAR_BIMBO, View.OnClickListener {

            // Switching kind starts this activity again with another dressingType extra.
            val intent = getIntent(DressingActivity::class.java);
            intent.putExtra("dressingType", DressingModel.DRESSING_BIMBO);

            goTo(intent);

            mDrawerLayout.closeDrawers()

        })

        addMenu(R.drawable.picto_dressing_pet, R.string.ACCUEIL_TAB_BAR_ANIMAL, View.OnClickListener {

            // Only offered when mBimbo has a pet; otherwise a toast is shown.
            if(mBimbo.havePet) {

                val intent = getIntent(DressingActivity::class.java);
                intent.putExtra("dressingType", DressingModel.DRESSING_PET);

                goTo(intent);

            } else {
                CustomToast.show(this@DressingActivity, R.string.ACCUEIL_NO_ANIMAL);
            }

            mDrawerLayout.closeDrawers()

        })

        addMenu(R.drawable.picto_dressing_boyfriend, R.string.ACCUEIL_TAB_BAR_HUSBAND, View.OnClickListener {

            // Requires a boyfriendId above 0 that is not 37 or 41.
            if(mBimbo.boyfriendId > 0 && !intArrayOf(37, 41).contains(mBimbo.boyfriendId)) {

                val intent = getIntent(DressingActivity::class.java);
                intent.putExtra("dressingType", DressingModel.DRESSING_BOYFRIEND);

                goTo(intent);

            } else {
                CustomToast.show(this@DressingActivity, R.string.ACCUEIL_NO_HUSBAND);
            }

            mDrawerLayout.closeDrawers()

        })

        addMenu(R.drawable.picto_save, R.string.DRESSING_TAB_BAR_SAVE, View.OnClickListener {

            // Same popup as the validate action.
            showSaveFragment();

            mDrawerLayout.closeDrawers();

        })

    }

    // Screen width divided by the character view's height. Once the view is rotated by -90°, that
    // height lies across the screen width. Example: 1080 / 1600 = 0.675.
    private fun scaleBimboLarge(): Float {

        val hDisplay = resources.displayMetrics.widthPixels;
        val hImage = dressing_bimbo.height / 1F;

        val ratio = hDisplay / hImage;

        return ratio;

    }

    private fun setPositionHorizontal() {

        // The child index is saved because bringToFront below changes it, and resetPosition puts
        // the view back there.
        mDataOrientation.put("z-index", (dressing_bimbo.parent as ViewGroup).indexOfChild(dressing_bimbo));

        // Only scaleX is saved. resetPosition applies it to both axes.
        mDataOrientation.put("scale", dressing_bimbo.scaleX);
        mDataOrientation.put("translateX", ViewHelper.getTranslationX(dressing_bimbo));

        mDataOrientation.put("hasWardrobe", if (dressing_wardrobe.isShown) 1 else 0);

        // Centres the view horizontally. Example: (1080 - 600) / 2 = 240.
        dressing_bimbo.translationX = ((resources.displayMetrics.widthPixels - dressing_bimbo.width) / 2F);

        ViewHelper.setScaleY(dressing_bimbo, scaleBimboLarge());
        ViewHelper.setScaleX(dressing_bimbo, scaleBimboLarge());

        ViewHelper.setRotation(dressing_bimbo, -90F);

        (dressing_bimbo.layoutParams as ConstraintLayout.LayoutParams).setMargins(0, 0, 0, 0);

        dressing_bimbo.bringToFront();

        // forRotation closes the panel directly instead of returning to the categories.
        onHideWardrobe(true);

        toolbar_menu?.isClickable = false;

    }

    // Undoes setPositionHorizontal and must run after it. The casts read the values it stored, and
    // a missing entry would fail.
    private fun resetPosition() {

        // Reopens the wardrobe only if it was shown when the view was rotated.
        if (mDataOrientation["hasWardrobe"] == 1) {
            onShowWardrobe();
        }

        dressing_bimbo.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        dressing_bimbo.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        dressing_bimbo.rotation = 0F;
        dressing_bimbo.scaleX = mDataOrientation["scale"] as Float;
        dressing_bimbo.scaleY = mDataOrientation["scale"] as Float;
        dressing_bimbo.translationX = mDataOrientation["translateX"] as Float

        val parent = dressing_bimbo.parent as ViewGroup;

        parent.removeView(dressing_bimbo);
        // Re-adding at the saved index undoes bringToFront.
        parent.addView(dressing_bimbo, mDataOrientation["z-index"] as Int);

        toolbar_menu?.isClickable = true;

    }

    // Runs the tutorial step for the current level. The drawer is locked and the toolbar menu
    // disabled.
    private fun loadTuto() {

        if (!Tutorial.hasTuto(this)) {
            return;
        }

        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        toolbar_menu.isEnabled = false;

        val tuto = Tutorial.getInstance(this);
        val lvl = tuto.level;

        // Level 10 points at the toolbar menu, and DressingTutoOpenClick handles the action.
        if (lvl == 10) {

            val t = tuto.setView(toolbar_menu);

            t.setOnActionClickListener(DressingTutoOpenClick(this, t));

            t.show(supportFragmentManager);

        } else if (lvl == 11) {

            // Level 11 closes the panel, or returns from a cloth grid to the categories, and then
            // points at the menu without a popup.
            onHideWardrobe(false);

            val t = tuto
                .setView(toolbar_menu)
                .noPopup()
                .setOnActionClickListener(DressingTutoStartClick(this, tuto));

            t.show(supportFragmentManager);

        }

    }

}
