/*
 * Shows a paged list of redeemable products and drives the redeem flow for one chosen item. When
 * the view is created, locally stored products from the subclass's queryData are loaded off the
 * main thread and merged into the list, and then getRedeemableProductList asks the subclass's
 * getProductList for a page. Each fetched page is written to Realm in the background and merged
 * into the same list the adapter shows. Clicking an item opens the pass-device screen; an OK
 * result opens the redemption screen, whose OK result ends the host activity. The host pushes the
 * user's point total in, and it is forwarded to the adapter.
 */
package net.tordevio.android.view.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.vicpin.krealmextensions.RealmConfigStore
import com.vicpin.krealmextensions.hasPrimaryKey
import com.vicpin.krealmextensions.initPk
import com.vicpin.krealmextensions.isAutoIncrementPK
import com.vicpin.krealmextensions.realm
import com.vicpin.krealmextensions.transaction

import io.realm.Realm

import java.io.Serializable

import kotlinx.android.synthetic.main.fragment_food_list.*

import net.tordevio.android.R
import net.tordevio.android.extensions.isTokenExpired
import net.tordevio.android.extensions.observing
import net.tordevio.android.extensions.refreshToken
import net.tordevio.android.extensions.scrollListener
import net.tordevio.android.network.apis.ProductServicesRetriever
import net.tordevio.android.network.callback.APICallback
import net.tordevio.android.network.models.response.base.PaginationResponse
import net.tordevio.android.network.models.response.product.ProductModel
import net.tordevio.android.network.models.response.reward.PromotionModel
import net.tordevio.android.service.getRCString
import net.tordevio.android.utils.NO_DATA
import net.tordevio.android.utils.NO_DATA_DETAIL
import net.tordevio.android.utils.NO_INTERNET
import net.tordevio.android.utils.NO_INTERNET_DETAIL
import net.tordevio.android.utils.NO_INTERNET_TOAST
import net.tordevio.android.utils.PASS_YOUR_PHONE_REDEEM_REWARD
import net.tordevio.android.utils.RETRY
import net.tordevio.android.utils.YOU_NEED_MORE_POINT_TO_REDEEM_THIS_ITEM
import net.tordevio.android.view.activity.BaseRedeemActivity
import net.tordevio.android.view.activity.ImagePreviewActivity
import net.tordevio.android.view.activity.PassDeviceMessageActivity
import net.tordevio.android.view.activity.RedeemableProductActivity
import net.tordevio.android.view.activity.RedemptionActivity
import net.tordevio.android.view.adapter.ProductListAdapter

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Subclasses supply where products come from: getProductList for the server page and queryData for
 * locally stored items.
 */
abstract class BaseRedeemableFoodListFragment : BaseTabPagerFragment(), RedeemableProductActivity.OnTotalPointChangedListener {

    /**
     * The adapter is handed this same list, and items are only ever appended, with duplicates
     * skipped by equality via contains.
     */
    protected var productList : ArrayList<ProductModel> = ArrayList()
    protected var mAdapter: ProductListAdapter?   = null
    protected var productServicesRetriever = ProductServicesRetriever()
    private val perPage : Int           = 20
    protected lateinit var promotion    : PromotionModel
    /**
     * Passed to getProductList on every fetch; the scroll listener only starts another fetch while
     * loadMore is true.
     */
    protected var page                  : Int     = 1
    protected var loadMore              : Boolean = false

    /**
     * The block copies the value into the adapter; onViewCreated copies it again because the value
     * can be set before the adapter exists.
     */
    protected var totalPoint: Long by observing(0L) {
        mAdapter?.totalPoint = totalPoint
    }

    companion object {
        /**
         * Request codes tell results apart in onActivityResult; the image preview code has no
         * branch there, so its result is ignored.
         */
        private const val PASS_REDEEM_PRODUCT_REQUEST_CODE = 1
        private const val REDEEM_PRODUCT_REQUEST_CODE = 2
        private const val IMAGE_PREVIEW_REQUEST_CODE = 3
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return  inflater.inflate(R.layout.fragment_food_list, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        productRecyclerView?.layoutManager = LinearLayoutManager(activity)
        // activity!! throws if the fragment is not attached at this point.
        mAdapter = ProductListAdapter(activity!!, productList, onFoodListListener, ProductListAdapter.ProductListMode.REDEEM_MODE)
        mAdapter?.totalPoint = totalPoint
        productRecyclerView?.adapter = mAdapter
        val itemDecorator = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        itemDecorator.setDrawable(resources.getDrawable(R.drawable.drawable_divider_history))

        productRecyclerView?.addItemDecoration(itemDecorator)
        // Fetches triggered by scrolling pass loading=false so the full-screen spinner does not
        // cover rows already shown.
        productRecyclerView?.scrollListener(5) { endHasBeenReach ->
            if(loadMore && endHasBeenReach)
                getRedeemableProductList(false)
        }

        // queryData runs on a background thread, and the merge below runs on the UI thread, so
        // productList is only modified there.
        doAsync {
            val foodList = queryData()
            uiThread {
                // Only unseen items with a non-null redeem_point are added; e.g. with A and B
                // shown and the cache returning B, C and D where D has no redeem_point, only C is
                // appended.
                if(!productList.containsAll(foodList)) {
                    val newItems = foodList.filterNot { productList.contains(it) }.filter { it.redeem_point != null }
                    newItems.forEach { productList.add(it) }
                }
                if(productList.isNotEmpty()) {
                    mAdapter?.products = productList
                    mAdapter?.notifyDataSetChanged()
                }
                // The spinner is shown only when nothing is on screen yet; otherwise the refresh
                // happens silently behind the cached rows.
                getRedeemableProductList(productList.isEmpty())
            }
        }
    }

    protected fun getRedeemableProductList(loading : Boolean = true) {

        if(loading) {
            progressFrameLayout?.showLoading()
        }

        // Icon for the empty-state screen shown when a fetch leaves the list empty.
        val iconCart = resources.getDrawable(R.drawable.ic_cart, resources.newTheme())

        getProductList(page, perPage, object : APICallback<PaginationResponse<out ProductModel>>() {
            override fun onSuccess(data: PaginationResponse<out ProductModel>) {
                val foodList = data.data
                var isDataChanged = false
                // Store the fetched products in the local Realm database
                doAsync {
                    if(foodList.isNotEmpty()) {
                        val configuration = RealmConfigStore.fetchConfiguration(ProductModel::class.java)
                        val realm = configuration?.realm() ?: Realm.getDefaultInstance()
                        realm.transaction { transactionRealm ->
                            if(foodList.first().isAutoIncrementPK()) {
                                foodList.initPk(transactionRealm)
                            }
                            foodList.forEach {
                                // copyToRealmOrUpdate needs a primary key, so items without one
                                // are inserted with copyToRealm instead.
                                if(it.hasPrimaryKey(transactionRealm)) {
                                    transactionRealm.copyToRealmOrUpdate(it)
                                } else {
                                    transactionRealm.copyToRealm(it)
                                }
                            }
                        }
                    }
                }
                // isDataChanged is set only when something is appended, so an unchanged page skips
                // notifyDataSetChanged.
                if(!productList.containsAll(foodList)) {
                    val newItems = foodList.filterNot { productList.contains(it) }.filter { it.redeem_point != null }
                    newItems.forEach {  productList.add(it); isDataChanged = true }
                }
                // Content is shown whenever any product exists, even if this page added none; the
                // empty screen appears only when the list is still empty.
                if(!productList.isEmpty()) {
                    progressFrameLayout?.showContent()
                    if(isDataChanged) {
                        mAdapter?.products = productList
                        mAdapter?.notifyDataSetChanged()
                    }
                } else {
                    progressFrameLayout?.showEmpty(iconCart, getRCString(NO_DATA), getRCString(NO_DATA_DETAIL))
                }
            }
            override fun failure(errors: APICallback.Error) {
                // On an expired token the request is repeated after a successful refresh, with the
                // spinner only if nothing is shown yet; a failed refresh falls through to the same
                // error handling as other failures.
                if(errors.isTokenExpired()) {
                    refreshToken {
                        if(it){
                            getRedeemableProductList(productList.isEmpty())
                        } else {
                            progressFrameLayout?.showContent()
                            showNetworkErrorStatus()
                        }
                    }
                } else {
                    progressFrameLayout?.showContent()
                    showNetworkErrorStatus()
                }
            }
        })
    }

    /**
     * With nothing to show, a full-screen error with a retry button is used; with rows already
     * visible, only a toast appears so the list stays usable.
     */
    internal fun showNetworkErrorStatus() {
        if(productList.isEmpty()) {
            val drawable = if(resources != null) resources.getDrawable(R.drawable.ic_no_connection, resources.newTheme()) else null

            progressFrameLayout?.showError(drawable, getRCString(NO_INTERNET), getRCString(NO_INTERNET_DETAIL), getRCString(RETRY), retry)
            
        } else {
            Toast.makeText(activity, getRCString(NO_INTERNET_TOAST), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Runs the two-step redeem flow: an OK from the pass-device screen opens redemption for the
     * item recorded in selectedPosition, and an OK from redemption closes the host with OK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode == Activity.RESULT_OK){
            when (requestCode) {
                PASS_REDEEM_PRODUCT_REQUEST_CODE -> {
                    val intent = Intent(activity, RedemptionActivity::class.java)
                    intent.putExtra(BaseRedeemActivity.PROMOTION_EXTRA, promotion)
                    // Uses the position saved at click time, so the list order must not change
                    // between the click and this result.
                    intent.putExtra(RedemptionActivity.PRODUCT_ID, productList[onFoodListListener.selectedPosition].id)
                    intent.putExtra(RedemptionActivity.PRODUCT_REDEEM_POINT, productList[onFoodListListener.selectedPosition].redeem_point as Serializable)
                    startActivityForResult(intent, REDEEM_PRODUCT_REQUEST_CODE)
                }
                REDEEM_PRODUCT_REQUEST_CODE -> {
                    activity?.setResult(Activity.RESULT_OK)
                    activity?.finish()
                }
            }
        }
    }

    /**
     * selectedPosition keeps the clicked row across the pass-device round trip, since
     * onActivityResult receives no position.
     */
    private val onFoodListListener = object : ProductListAdapter.OnProductListListener() {
        var selectedPosition: Int = RecyclerView.NO_POSITION
        override fun onGetItemClick(view: View, position: Int) {
            selectedPosition = position
            val passPhoneIntent = Intent(context, PassDeviceMessageActivity::class.java)
            passPhoneIntent.putExtra(PassDeviceMessageActivity.PASS_DEVICE_MESSAGE_EXTRA, getRCString(PASS_YOUR_PHONE_REDEEM_REWARD))
            startActivityForResult(passPhoneIntent, PASS_REDEEM_PRODUCT_REQUEST_CODE)
        }

        // Items the user cannot afford only show a toast and start no activity.
        override fun onNeedPointClick(view: View, position: Int) {
            Toast.makeText(activity, getRCString(YOU_NEED_MORE_POINT_TO_REDEEM_THIS_ITEM), Toast.LENGTH_SHORT).show()
        }

        override fun onImageClick(view: View, position: Int) {
            val imagePreviewIntent = Intent(context, ImagePreviewActivity::class.java)
            imagePreviewIntent.putExtra(ImagePreviewActivity.IMAGE_PREVIEW_EXTRA, productList[position].image_url)
            startActivityForResult(imagePreviewIntent, IMAGE_PREVIEW_REQUEST_CODE)
        }

    }

    /**
     * Retry always shows the spinner, because it is only offered when the list is empty.
     */
    protected val retry: View.OnClickListener = View.OnClickListener { getRedeemableProductList() }

    /**
     * Called by the host activity; assigning through the property passes the new total on to the
     * adapter.
     */
    override fun onTotalPointChanged(totalPoint: Long) {
        this.totalPoint = totalPoint
    }


    /**
     * Implementations must report the outcome through the callback, since that is the only path
     * that updates the list and the loading state.
     */
    protected abstract fun getProductList(page: Int, perPage: Int, callback: APICallback<PaginationResponse<out ProductModel>>)

    /**
     * Called from a background thread in onViewCreated; its result is filtered and merged before
     * the first network fetch.
     */
    protected abstract fun queryData() : List<ProductModel>
    
}
