/*
 * Shows redeemable products in a paged tab strip made of one page for all products followed by one
 * page per category. On create it reads the stored point total and the cached categories from
 * Realm on a background thread and builds the pages from them. It then requests the category list
 * from the server, saves the result to Realm and rebuilds the pages only when the set of
 * categories differs. The point total is state shared with the pages: each assignment is forwarded
 * to the page fragments registered as listeners and redraws the toolbar's point display. When the
 * request fails, a full-screen error with retry appears if nothing is cached; otherwise a toast
 * appears.
 */
package net.tordevio.android.view.activity

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.vicpin.krealmextensions.RealmConfigStore
import com.vicpin.krealmextensions.deleteAll
import com.vicpin.krealmextensions.hasPrimaryKey
import com.vicpin.krealmextensions.initPk
import com.vicpin.krealmextensions.isAutoIncrementPK
import com.vicpin.krealmextensions.queryAll
import com.vicpin.krealmextensions.queryFirst
import com.vicpin.krealmextensions.realm
import com.vicpin.krealmextensions.transaction
import io.realm.Realm
import java.util.ArrayList
import kotlinx.android.synthetic.main.activity_redeemable_food.*
import net.tordevio.android.R
import net.tordevio.android.extensions.isNetworkError
import net.tordevio.android.extensions.isTokenExpired
import net.tordevio.android.extensions.observing
import net.tordevio.android.extensions.pointCoolFormat
import net.tordevio.android.extensions.refreshToken
import net.tordevio.android.extensions.showAlertMessage
import net.tordevio.android.network.apis.ProductServicesRetriever
import net.tordevio.android.network.callback.APICallback
import net.tordevio.android.network.models.response.base.PaginationResponse
import net.tordevio.android.network.models.response.product.CategoryModel
import net.tordevio.android.network.models.response.reward.PromotionModel
import net.tordevio.android.service.getRCString
import net.tordevio.android.utils.CATEGORIES_TITLE
import net.tordevio.android.utils.EARN_NOW
import net.tordevio.android.utils.EARN_NOW_ALERT_MESSAGE
import net.tordevio.android.utils.MY_CASH_TITLE
import net.tordevio.android.utils.NO_DATA
import net.tordevio.android.utils.NO_DATA_DETAIL
import net.tordevio.android.utils.NO_INTERNET
import net.tordevio.android.utils.NO_INTERNET_DETAIL
import net.tordevio.android.utils.NO_INTERNET_TOAST
import net.tordevio.android.utils.RETRY
import net.tordevio.android.view.adapter.CategoryListPagerAdapter
import net.tordevio.android.view.fragment.AllRedeemableFoodListFragment
import net.tordevio.android.view.fragment.RedeemableFoodListOfCategoryFragment
import net.tordevio.android.view.widget.SlidingTabLayout
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.toast
import org.jetbrains.anko.uiThread

class RedeemableProductActivity : BaseRedeemActivity() {

    /**
     * Null until onCreate builds it. Its fragments list is cleared and refilled only by
     * prepareCategoryPager, and its order is the tab order, with the all-products page at index 0.
     */
    private var mCategoryPagerAdapter: CategoryListPagerAdapter? = null
    /**
     * Holds the categories currently shown as tabs, first from the Realm cache and later from the
     * server. Whether it is empty decides if a loading spinner or a full-screen error is used.
     */
    internal var categoryList: ArrayList<CategoryModel> = ArrayList()
    private val productServicesRetriever: ProductServicesRetriever = ProductServicesRetriever()
    /**
     * Every assignment, including the same value, is pushed to the pages registered in
     * prepareCategoryPager, so page fragments learn of point changes without being rebuilt; it
     * also rebuilds the toolbar menu, whose action view shows the total.
     */
    internal var totalPoint: Long by observing(0L) {
        for (listener in totalPointChangedListeners) {
            listener.onTotalPointChanged(totalPoint)
        }
        invalidateOptionsMenu()
    }

    /**
     * Filled in step with the adapter's fragments and cleared with them, so only the pages of the
     * current pager receive new totals.
     */
    private var totalPointChangedListeners = arrayListOf<OnTotalPointChangedListener>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_redeemable_food)
        onSetUpGeneralBackPressToolbar(getRCString(CATEGORIES_TITLE))

        mCategoryPagerAdapter = CategoryListPagerAdapter(this, supportFragmentManager)

        categorySlidingTabLayout?.let {
            categorySlidingTabLayout?.setDistributeEvenly(false)
        }
        categorySlidingTabLayout?.setCustomTabColorizer(object : SlidingTabLayout.TabColorizer {
            override fun getIndicatorColor(position: Int): Int {
                return resources.getColor(R.color.tabsScrollColor)
            }
        })
        categorySlidingTabLayout?.setCustomTabView(R.layout.tab_category_item, R.id.tabTextView)
        categoryViewPager.adapter = mCategoryPagerAdapter
        categorySlidingTabLayout?.setViewPager(categoryViewPager)

        // The order matters: the total is read first so pages are created with it, and the cache
        // is loaded next so tabs can appear before the server answers. Passing isEmpty() means the
        // spinner appears only when there is no cached category to display.
        getTotalPoint { totalPoint ->
            this.totalPoint = totalPoint
            getCategoryFromRealm {
                this.categoryList.addAll(it)
                prepareCategoryPager(totalPoint)
                getCategoryList(this.categoryList.isEmpty())
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflated without a parent because it becomes the action view of a menu item added below.
        val menuItemView = layoutInflater.inflate(R.layout.layout_my_total_point, null)
        val topUpButton = menuItemView.findViewById<Button>(net.tordevio.android.araperth.R.id.topUpButton)
        // A total that formats to "0" replaces the point text with an earn prompt whose button
        // shows an alert. Any other total shows the formatted value and a blank button with no
        // click handler.
        if (pointCoolFormat(totalPoint) == "0") {
            menuItemView.findViewById<TextView>(net.tordevio.android.araperth.R.id.pointTextView).text = ""
            topUpButton.text = getRCString(EARN_NOW)
            topUpButton.setOnClickListener { showAlertMessage(getRCString(EARN_NOW), getRCString(EARN_NOW_ALERT_MESSAGE)) }
        } else {
            menuItemView.findViewById<TextView>(net.tordevio.android.araperth.R.id.pointTextView).text = pointCoolFormat(totalPoint)
            topUpButton.text = ""
        }
        menuItemView.findViewById<TextView>(net.tordevio.android.araperth.R.id.myCashTitle).text = getRCString(MY_CASH_TITLE)

        // The action view reflects totalPoint as it stood when the menu was created; each new
        // total rebuilds the menu.
        menu?.add(0, 0, 1, "")?.setActionView(menuItemView)
                ?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Rebuilds every page from categoryList, giving each the passed total and the promotion. With
     * three categories, for example, the adapter ends with four fragments and four listeners.
     * Re-attaching the view pager makes the tab strip redraw for the new page count.
     */
    internal fun prepareCategoryPager(totalPoint: Long) {
        // Clearing both lists first stops earlier fragments from receiving later totals.
        mCategoryPagerAdapter?.fragments?.clear()
        totalPointChangedListeners.clear()

        val allFoodListFragment = AllRedeemableFoodListFragment.newInstance(totalPoint, promotion)
        mCategoryPagerAdapter?.fragments?.add(allFoodListFragment)
        totalPointChangedListeners.add(allFoodListFragment)

        for (category in categoryList) {
            val foodListFragment = RedeemableFoodListOfCategoryFragment.newInstance(totalPoint, promotion, category)
            mCategoryPagerAdapter?.fragments?.add(foodListFragment)
            totalPointChangedListeners.add(foodListFragment)
        }

        categorySlidingTabLayout?.setViewPager(categoryViewPager)
        mCategoryPagerAdapter?.notifyDataSetChanged()
    }

    /**
     * The default of true is what the retry listener uses. onCreate and the token-refresh path
     * pass whether the list is empty instead.
     */
    internal fun getCategoryList(loading: Boolean = true) {
        if (loading) {
            progressFrameLayout?.showLoading()
        }

        // Loaded before the request so the success callback can use it for the empty view.
        val iconCart: Drawable = resources.getDrawable(R.drawable.ic_cart, resources.newTheme())

        productServicesRetriever.getCategoryList(object : APICallback<PaginationResponse<CategoryModel>>() {
            override fun onSuccess(data: PaginationResponse<CategoryModel>) {
                progressFrameLayout?.showContent()
                val categoryList = data.data
                // An empty server list clears the Realm cache and the in-memory list, so a later
                // launch starts with no cached tabs. It then shows the empty view over the pager,
                // without rebuilding the pages.
                if (categoryList.isEmpty()) {
                    CategoryModel().deleteAll()
                    this@RedeemableProductActivity.categoryList.clear()
                    progressFrameLayout?.showEmpty(iconCart, getRCString(NO_DATA), getRCString(NO_DATA_DETAIL))
                } else {
                    // Persist the fetched categories; rows with a primary key are updated in place
                    if (categoryList.size > 0) {
                        val realm = RealmConfigStore.fetchConfiguration(CategoryModel::class.java)?.realm()
                                ?: Realm.getDefaultInstance()
                        realm.transaction { transactionRealm ->
                            if (categoryList.first().isAutoIncrementPK())
                                categoryList.initPk(transactionRealm)
                            categoryList.forEach {
                                if (it.hasPrimaryKey(transactionRealm))
                                    transactionRealm.copyToRealmOrUpdate(it)
                                else
                                    transactionRealm.copyToRealm(it)
                            }
                        }
                    }
                    // Example: with cached [A, B], a fetch of [A, B] keeps the pages as they are.
                    // A fetch of [A, B, C] differs in size and a fetch of [A, C] fails
                    // containsAll, so both replace the list and rebuild. The check relies on
                    // CategoryModel equality, and a change of order alone causes no rebuild.
                    if (this@RedeemableProductActivity.categoryList.size != categoryList.size || !this@RedeemableProductActivity.categoryList.containsAll(categoryList)) {
                        this@RedeemableProductActivity.categoryList.clear()
                        this@RedeemableProductActivity.categoryList.addAll(categoryList)
                        prepareCategoryPager(totalPoint)
                    }
                }
            }

            override fun failure(errors: Error) {
                // An expired token is refreshed, and on success the request is repeated, with a
                // spinner only if nothing is cached. A failed refresh ends the same way a network
                // error does.
                if (errors.isTokenExpired()) {
                    this@RedeemableProductActivity.refreshToken { success ->
                        if (success) {
                            getCategoryList(this@RedeemableProductActivity.categoryList.isEmpty())
                        } else {
                            progressFrameLayout?.showContent()
                            showErrorStatus()
                        }
                    }
                } else {
                    // Any other error hides the spinner. Only a network error produces an error
                    // status; other errors leave the current content as it is.
                    progressFrameLayout?.showContent()
                    if (errors.isNetworkError())
                        showErrorStatus()
                }
            }
        })
    }
    /**
     * Passes no argument, so the spinner always appears. That fits because the full-screen error
     * offering retry is only shown when the list is empty.
     */
    private val retry = View.OnClickListener { getCategoryList() }

    internal fun showErrorStatus() {
        // The error view replaces the content only when there is nothing to show. Otherwise the
        // pages stay and a toast reports the failure.
        if (categoryList.isEmpty()) {
            val iconError: Drawable = resources.getDrawable(R.drawable.ic_no_connection, resources.newTheme())
            progressFrameLayout?.showError(iconError,
                    getRCString(NO_INTERNET),
                    getRCString(NO_INTERNET_DETAIL),
                    getRCString(RETRY),
                    retry)
        } else {
            toast(getRCString(NO_INTERNET_TOAST))
        }
    }

    override fun onResume() {
        super.onResume()
        // Each resume re-reads the stored total. The assignment notifies every page and rebuilds
        // the menu even when the value has not changed.
        getTotalPoint { totalPoint ->
            this.totalPoint = totalPoint
        }
    }

    /**
     * Looks up, off the main thread, the stored promotion whose id matches the current promotion,
     * and delivers its earned total on the UI thread. A missing row or a null total gives 0. The
     * value passes through Int before becoming Long.
     */
    private fun getTotalPoint(completion: (Long) -> Unit) {
        doAsync {
            val storedPromotion = PromotionModel().queryFirst { equalTo("id", promotion.id) }
            uiThread {
                completion((storedPromotion?.total_earned?.toInt() ?: 0).toLong())
            }
        }
    }

    /**
     * Reads every cached category on a background thread and hands completion a new ArrayList on
     * the UI thread, which the caller then owns.
     */
    internal fun getCategoryFromRealm(completion: (ArrayList<CategoryModel>) -> Unit = {}) {
        doAsync {
            val categoryList = CategoryModel().queryAll()
            uiThread {
                completion(ArrayList<CategoryModel>().apply {
                    addAll(categoryList)
                })
            }
        }
    }

    /**
     * Returns an empty string as this screen's share content.
     */
    override fun shareToSocialContent(promotion: PromotionModel): String = ""

    /**
     * Implemented by both page fragment types registered in prepareCategoryPager. Every shown
     * assignment to totalPoint, and so every call, happens on the UI thread.
     */
    interface OnTotalPointChangedListener {
        fun onTotalPointChanged(totalPoint: Long)
    }
}
