/*
 * Shows product categories in a two-column grid that is filled only from a Realm cache. A Realm
 * flowable subscription pushes cached rows into the adapter, and the network fetch through
 * ProductServicesRetriever replaces those rows in Realm, so fresh data reaches the screen through
 * the same subscription. onViewCreated sets up the grid, subscribes, and only then fetches. A
 * failed fetch either refreshes an expired token and retries, or shows a full-page error when
 * nothing is listed and a toast otherwise. Tapping a category opens ProductListActivity with that
 * category, and the cart menu item opens CartActivity.
 */
package net.tordevio.android.view.fragment

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.vlonjatg.progressactivity.ProgressFrameLayout
import com.vicpin.krealmextensions.RealmConfigStore
import com.vicpin.krealmextensions.deleteAll
import com.vicpin.krealmextensions.hasPrimaryKey
import com.vicpin.krealmextensions.initPk
import com.vicpin.krealmextensions.isAutoIncrementPK
import com.vicpin.krealmextensions.queryAllAsFlowable
import com.vicpin.krealmextensions.realm
import com.vicpin.krealmextensions.transaction

import io.reactivex.disposables.Disposable
import io.realm.Realm

import net.tordevio.android.R
import net.tordevio.android.extensions.isTokenExpired
import net.tordevio.android.extensions.refreshToken
import net.tordevio.android.network.apis.ProductServicesRetriever
import net.tordevio.android.network.callback.APICallback
import net.tordevio.android.network.models.response.base.PaginationResponse
import net.tordevio.android.network.models.response.product.CategoryModel
import net.tordevio.android.service.getRCString
import net.tordevio.android.utils.GridItemOffsetDecoration
import net.tordevio.android.utils.NO_DATA
import net.tordevio.android.utils.NO_DATA_DETAIL
import net.tordevio.android.utils.NO_INTERNET
import net.tordevio.android.utils.NO_INTERNET_DETAIL
import net.tordevio.android.utils.NO_INTERNET_TOAST
import net.tordevio.android.utils.RETRY
import net.tordevio.android.view.activity.CartActivity
import net.tordevio.android.view.activity.ProductListActivity
import net.tordevio.android.view.adapter.ProductCategoryAdapter

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class ProductSrvsFragment : BaseFragment(), View.OnClickListener {

    /**
     * Set on each subscribeCategory call and disposed in both onDestroyView and onDestroy;
     * disposing an already disposed Disposable has no effect.
     */
    private var categorySubscription: Disposable? = null

    private val categoryRetriever = ProductServicesRetriever()

    private lateinit var mProductCategoryAdapter: ProductCategoryAdapter

    /**
     * Used by the error page's retry button; it calls getData with its default, so the loading
     * page is shown again.
     */
    private val retry = View.OnClickListener { getData() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_product_srvs, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.categoryRecyclerView)?.let {
            val context = requireView().findViewById<RecyclerView>(R.id.categoryRecyclerView)?.context
            // Two columns; the item decoration below is given the same span count of 2.
            it.layoutManager = GridLayoutManager(context, 2)
        }
        val context = requireView().findViewById<RecyclerView>(R.id.categoryRecyclerView)!!.context
        val itemDecoration = GridItemOffsetDecoration(
                context,
                2,
                R.dimen.dim_12dp,
                R.dimen.dim_8dp)
        requireView().findViewById<RecyclerView>(R.id.categoryRecyclerView)?.addItemDecoration(itemDecoration)
        val categoryList = mutableListOf<CategoryModel>()
        // The adapter starts empty, and the subscription later replaces its whole category list.
        mProductCategoryAdapter = ProductCategoryAdapter(categoryList, this)
        requireView().findViewById<RecyclerView>(R.id.categoryRecyclerView)?.adapter = mProductCategoryAdapter
        // This runs only after the subscription is in place. The loading page appears only if no
        // cached rows have reached the adapter by then.
        subscribeCategory { getData(mProductCategoryAdapter.categories.isEmpty()) }

    }

    private fun subscribeCategory(completion: () -> Unit = {}) {
        doAsync {
            // The subscription is made from the doAsync background thread. Empty emissions are
            // skipped, so when getData clears the cache, the grid keeps showing the old rows.
            categorySubscription = CategoryModel().queryAllAsFlowable().subscribe { categories ->
                if (categories.isNotEmpty()) {
                    // Adapter and view changes are posted to the main thread.
                    uiThread {
                        requireView().findViewById<ProgressFrameLayout>(R.id.progressFrameLayout)?.showContent()
                        mProductCategoryAdapter.categories = categories
                        mProductCategoryAdapter.notifyDataSetChanged()
                    }
                }
            }
            // Posted after subscribe returns, so the caller's fetch starts once the cache is being
            // observed.
            uiThread { completion() }
        }
    }

    /**
     * With progress set to false, the current content stays visible while the request runs, which
     * is how refreshes with cached data behave.
     */
    fun getData(progress: Boolean = true) {
        if (progress) {
            requireView().findViewById<ProgressFrameLayout>(R.id.progressFrameLayout)?.showLoading()
        }
        // Loaded here on the calling thread so the empty page below can use it from the callback.
        val iconCart: Drawable = this.context!!.resources.getDrawable(R.drawable.ic_cart, resources.newTheme())

        val callback = object : APICallback<PaginationResponse<out CategoryModel>>() {
            override fun onSuccess(data: PaginationResponse<out CategoryModel>) {
                // Content is shown before the cache is written, on a page still shown. The rows
                // themselves arrive through the Realm subscription.
                view?.findViewById<ProgressFrameLayout>(R.id.progressFrameLayout)?.showContent()
                doAsync {
                    // Old rows are removed before the new page is written, even when the response
                    // is empty.
                    CategoryModel().deleteAll()
                    if (data.data.isNotEmpty()) {
                        // The Realm registered for CategoryModel is used when there is one,
                        // otherwise the default instance.
                        val realm = RealmConfigStore.fetchConfiguration(CategoryModel::class.java)?.realm()
                                ?: Realm.getDefaultInstance()
                        realm.transaction {
                            // Only the first item is checked, and the answer is applied to the
                            // whole list before any row is copied.
                            if (data.data.first().isAutoIncrementPK()) {
                                data.data.initPk(it)
                            }
                            for (category in data.data) {
                                when {
                                    // Rows with a primary key are inserted or updated, and the
                                    // rest are always inserted.
                                    category.hasPrimaryKey(it) -> it.copyToRealmOrUpdate(category)
                                    else -> it.copyToRealm(category)
                                }
                            }
                        }
                    }
                    uiThread {
                        // The empty page is shown only for an empty response and only while the
                        // view still exists; a non-empty response is already on screen through the
                        // subscription.
                        if (data.data.isEmpty()) view?.findViewById<ProgressFrameLayout>(R.id.progressFrameLayout)
                                ?.showEmpty(iconCart, getRCString(NO_DATA), getRCString(NO_DATA_DETAIL))
                    }
                }
            }

            override fun failure(errors: APICallback.Error) {
                // An expired token is refreshed and the request runs again. Any other error, or a
                // failed refresh, goes to showNetworkErrorStatus.
                if (errors.isTokenExpired()) {
                    // Reload once the token has been refreshed
                    refreshToken { refreshed ->
                        if (refreshed) {
                            // The loading page is shown again only if nothing is listed yet.
                            getData(mProductCategoryAdapter.categories.isEmpty())
                        } else if (view != null) {
                            requireView().findViewById<ProgressFrameLayout>(R.id.progressFrameLayout)?.showContent()
                            showNetworkErrorStatus()
                        }
                    }
                } else if (view != null) {
                    // A page already left has no error to show.
                    requireView().findViewById<ProgressFrameLayout>(R.id.progressFrameLayout)?.showContent()
                    showNetworkErrorStatus()
                }

            }
        }
        categoryRetriever.getCategoryList(callback)
    }

    fun showNetworkErrorStatus() {
        // The full-page error with a retry button is used only when the grid is empty; otherwise a
        // short toast leaves the cached categories visible.
        if (mProductCategoryAdapter.categories.isEmpty()) {
            val iconError: Drawable = resources.getDrawable(R.drawable.ic_no_connection, resources.newTheme())
            requireView().findViewById<ProgressFrameLayout>(R.id.progressFrameLayout)?.showError(
                    iconError,
                    getRCString(NO_INTERNET),
                    getRCString(NO_INTERNET_DETAIL),
                    getRCString(RETRY), retry)

        } else {
            val text = getRCString(NO_INTERNET_TOAST)
            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onClick(view: View?) {
        val intent = Intent(context, ProductListActivity::class.java)
        // The clicked view's tag must hold the adapter's MenuHolder, because its adapterPosition
        // picks the category that is passed on.
        val holder: ProductCategoryAdapter.MenuHolder = view?.tag as ProductCategoryAdapter.MenuHolder
        intent.putExtra(ProductListActivity.CATEGORY_EXTRA, mProductCategoryAdapter.getItem(holder.adapterPosition))
        startActivity(intent)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        Log.d("SettingFragment", "onCreateOptionsMenu")
        // Adds the cart action to the toolbar; onCreate enabled the options menu with
        // setHasOptionsMenu.
        inflater?.inflate(R.menu.menu_cart, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        Log.d("ProductSrvsFragment", "onOptionsItemSelected")

        // Any other item is left to the default handling.
        if (item != null && item.itemId == R.id.menu_cart) {
            val intent = Intent(this.activity, CartActivity::class.java)
            startActivity(intent)
        }
        // The superclass result is returned even when the cart item was handled here.
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The subscription fills this view's list; onViewCreated subscribes again for a new view.
        categorySubscription?.dispose()
    }

    override fun onDestroy() {
        super.onDestroy()
        categorySubscription?.dispose()
    }
}
