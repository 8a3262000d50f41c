/*
 * Shows the products of the category passed in the launching intent. The products saved in Realm
 * for that category load first, off the main thread, and appear at once. The server list then
 * replaces both those saved rows and the adapter's data. The adapter's current product list is the
 * shared state that decides later behaviour: whether the loading view appears, and whether a
 * failure shows as a toast or as a full-screen error with retry.
 */
package net.tordevio.android.view.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.vicpin.krealmextensions.RealmConfigStore
import com.vicpin.krealmextensions.delete
import com.vicpin.krealmextensions.hasPrimaryKey
import com.vicpin.krealmextensions.initPk
import com.vicpin.krealmextensions.isAutoIncrementPK
import com.vicpin.krealmextensions.query
import com.vicpin.krealmextensions.realm
import com.vicpin.krealmextensions.transaction
import io.realm.Realm
import kotlinx.android.synthetic.main.activity_product_list.*
import net.tordevio.android.R
import net.tordevio.android.extensions.isNetworkError
import net.tordevio.android.extensions.isTokenExpired
import net.tordevio.android.extensions.refreshToken
import net.tordevio.android.network.apis.ProductServicesRetriever
import net.tordevio.android.network.callback.APICallback
import net.tordevio.android.network.models.response.base.PaginationResponse
import net.tordevio.android.network.models.response.product.CategoryModel
import net.tordevio.android.network.models.response.product.ProductModel
import net.tordevio.android.service.getRCString
import net.tordevio.android.utils.NO_DATA
import net.tordevio.android.utils.NO_DATA_DETAIL
import net.tordevio.android.utils.NO_INTERNET
import net.tordevio.android.utils.NO_INTERNET_DETAIL
import net.tordevio.android.utils.NO_INTERNET_TOAST
import net.tordevio.android.utils.RETRY
import net.tordevio.android.view.adapter.ProductListAdapter
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.toast
import org.jetbrains.anko.uiThread

class ProductListActivity: BaseActivity() {

    companion object {
        const val CATEGORY_EXTRA = "category"
    }

    /**
     * Assigned in onCreate before any fetch starts; the click listener, getData and
     * showNetworkErrorStatus all read it, so it must exist before they run.
     */
    private lateinit var mProductAdapter: ProductListAdapter
    private var productServicesRetriever = ProductServicesRetriever()

    /**
     * Positions index straight into mProductAdapter.products, so they are only valid against the
     * list the adapter currently holds. Item and order-now clicks both open the detail screen with
     * that product's id.
     */
    private val onProductListListener = object: ProductListAdapter.OnProductListListener() {
        override fun onItemClick(view: View, position: Int) {
            openProductDetail(position)
        }

        override fun onOrderNowClick(view: View, position: Int) {
            openProductDetail(position)
        }

        private fun openProductDetail(position: Int) {
            val intent = Intent(this@ProductListActivity, ProductDetailActivity::class.java)
            intent.putExtra(ProductDetailActivity.FOOD_ID, mProductAdapter.products[position].id)
            startActivity(intent)
        }

        override fun onImageClick(view: View, position: Int) {
            var imagePreviewIntent = Intent(this@ProductListActivity, ImagePreviewActivity::class.java)
            imagePreviewIntent.putExtra(ImagePreviewActivity.IMAGE_PREVIEW_EXTRA, mProductAdapter.products[position].image_url)
            startActivityForResult(imagePreviewIntent, 1)
        }
    }

    /**
     * Passed to the full-screen error view; it calls getData with the default argument, so the
     * loading view shows again on retry.
     */
    val retry = View.OnClickListener {
        getData()
    }

    /**
     * Re-read from the intent on every access; the cast throws if the extra is absent or is not a
     * CategoryModel.
     */
    val mCategory
        get() = intent.getSerializableExtra(CATEGORY_EXTRA) as CategoryModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_list)

        onSetUpGeneralBackPressToolbar(mCategory.name)

        productRecyclerView.layoutManager = LinearLayoutManager(this)
        val itemDecorator = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        itemDecorator.setDrawable(resources.getDrawable(R.drawable.drawable_divider_history))
        productRecyclerView?.addItemDecoration(itemDecorator)

        mProductAdapter = ProductListAdapter(this,
            ArrayList(),
            onProductListListener,
            ProductListAdapter.ProductListMode.ORDER_MODE)

        productRecyclerView?.let {
            it.adapter = mProductAdapter
        }

        rightButtonBar.visibility = View.VISIBLE
        rightButtonBar.setImageResource(R.mipmap.ic_cart)
        rightButtonBar.setOnClickListener {
            val intent = Intent(this, CartActivity::class.java)
            startActivity(intent)
        }

        // Show cached products first, then refresh from the server
        doAsync {
            // Runs on a background thread and matches saved products whose cat_id equals the
            // category id.
            val productList = ProductModel().query {
                equalTo("cat_id", mCategory.id)
            }
            uiThread {
                if (productList.isNotEmpty()) {
                    mProductAdapter.products = productList
                    mProductAdapter.notifyDataSetChanged()
                }
                // Shows the spinner only when nothing was saved. For example, 5 saved rows give
                // getData(false), so they stay visible during the refresh; 0 rows give
                // getData(true).
                getData(productList.isEmpty())
            }
        }
    }

    fun getData(displayLoading : Boolean = true) {
        if (displayLoading) {
            productProgress?.showLoading()
        }

        // Loaded before the request so the empty-state branch in onSuccess can use it.
        val iconCart = resources.getDrawable(R.drawable.ic_cart,resources.newTheme())

        productServicesRetriever.getProductList(mCategory.id.toString(), object : APICallback<PaginationResponse<ProductModel>>() {
            override fun onSuccess(data: PaginationResponse<ProductModel>) {
                doAsync {
                    // Replace the cached products of this category
                    ProductModel().delete {
                        equalTo("cat_id", mCategory.id)
                    }
                    val collection = data.data
                    if (collection.size > 0) {
                        // Uses the Realm configuration registered for ProductModel if there is
                        // one, otherwise the default Realm.
                        val configuration = RealmConfigStore.fetchConfiguration(ProductModel::class.java)
                        val realm = configuration?.realm() ?: Realm.getDefaultInstance()
                        realm.transaction { transactionRealm ->
                            if (collection.first().isAutoIncrementPK()) {
                                collection.initPk(transactionRealm)
                            }
                            collection.forEach {
                                // Rows with a primary key are upserted; rows without one are
                                // always inserted as new.
                                if (it.hasPrimaryKey(transactionRealm)) {
                                    transactionRealm.copyToRealmOrUpdate(it)
                                } else {
                                    transactionRealm.copyToRealm(it)
                                }
                            }
                        }
                    }
                    uiThread {
                        // The adapter receives the response objects themselves, not the
                        // Realm-managed copies.
                        mProductAdapter.products = data.data
                        if (mProductAdapter.products.isEmpty()) {
                            productProgress?.showEmpty(iconCart, getRCString(NO_DATA),
                                getRCString(NO_DATA_DETAIL))
                        } else {
                            productProgress?.showContent()
                            mProductAdapter.notifyDataSetChanged()
                        }
                    }
                }
            }

            override fun failure(errors: APICallback.Error) {
                // After a successful token refresh the request repeats, with the spinner only if
                // the list is still empty. A failed refresh is reported the same way as a network
                // error.
                if (isTokenExpired(errors)) {
                    refreshToken {
                        if (it) {
                            getData(mProductAdapter.products.isEmpty())
                        } else {
                            productProgress?.showContent()
                            showNetworkErrorStatus()
                        }
                    }
                } else {
                    // Hides the loading view for every other error, but only network errors
                    // produce a message; other failures leave the current list as it is.
                    productProgress?.showContent()
                    if (isNetworkError(errors)) {
                        showNetworkErrorStatus()
                    }
                }
            }
        })
    }

    fun showNetworkErrorStatus() {
        // When products are already on screen, a toast keeps them visible. Only an empty list gets
        // the full-screen error with the retry listener.
        if (!mProductAdapter.products.isEmpty()) {
            toast(getRCString(NO_INTERNET_TOAST))
        } else {
            val iconError = resources.getDrawable(R.drawable.ic_no_connection,resources.newTheme())
            productProgress?.showError(iconError, getRCString(NO_INTERNET),
                getRCString(NO_INTERNET_DETAIL), getRCString(RETRY), retry)
        }
    }
}
