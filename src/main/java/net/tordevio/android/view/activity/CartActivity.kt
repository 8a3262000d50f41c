/*
 * Shows the cart stored in Realm, totals it, and lets the user start a pickup or delivery order.
 * Each onResume reloads every CartModel on a background thread. On the UI thread it then attaches
 * a new CartAdapter and calls validateCartList, which switches between the empty state and the
 * content and recomputes the total. Edit and delete callbacks from the adapter copy its list back
 * into cartList and run the same validation.
 */
package net.tordevio.android.view.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View
import com.vicpin.krealmextensions.queryAll
import com.vicpin.krealmextensions.queryFirst
import com.vlonjatg.progressactivity.ProgressFrameLayout
import kotlinx.android.synthetic.main.activity_cart.*
import net.tordevio.android.R
import net.tordevio.android.extensions.alertForAuthentication
import net.tordevio.android.extensions.format
import net.tordevio.android.extensions.goToHomePage
import net.tordevio.android.network.models.response.merchant.MerchantSettingModel
import net.tordevio.android.network.models.response.product.CartModel
import net.tordevio.android.service.getRCString
import net.tordevio.android.utils.CART_TITLE
import net.tordevio.android.utils.DELIVERY_TITLE
import net.tordevio.android.utils.EMPTY_CART_MESSAGE
import net.tordevio.android.utils.EMPTY_CART_MESSAGE_DETAIL
import net.tordevio.android.utils.ItemOffsetDecoration
import net.tordevio.android.utils.PICK_UP_TITLE
import net.tordevio.android.utils.TOTAL
import net.tordevio.android.utils.UserDataStore
import net.tordevio.android.view.adapter.CartAdapter
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class CartActivity : BaseActivity(), View.OnClickListener, CartAdapter.OnCartListDataChanged {

    var mAdapter: CartAdapter? = null
    private var progressLayout: ProgressFrameLayout? = null
    var cartList = arrayListOf<CartModel>()
    /**
     * Read once when the activity is constructed. It can be null, and then the delivery button
     * stays hidden.
     */
    private val merchantSetting = MerchantSettingModel().queryFirst()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cart)
        initLabel()
        onSetUpGeneralBackPressToolbar(getRCString(CART_TITLE))
        productRecyclerView.layoutManager = LinearLayoutManager(applicationContext)
        productRecyclerView.addItemDecoration(ItemOffsetDecoration(productRecyclerView.context, R.dimen.dim_5dp))
        pickUpButton.setOnClickListener(this)
        deliveryButton.setOnClickListener(this)

        // Only the exact value 1 shows delivery. Any other value hides the button and shows
        // spaceView in its place.
        if (merchantSetting?.enabledDelivery == 1) {
            spaceView.visibility = View.GONE
            deliveryButton.visibility = View.VISIBLE
        } else {
            spaceView.visibility = View.VISIBLE
            deliveryButton.visibility = View.GONE
        }

        // validateCartList uses safe calls on this field, so if it is null the empty/content
        // switch is skipped but the total still updates.
        progressLayout = findViewById(R.id.progress)
    }

    override fun onResume() {
        super.onResume()
        // Reloading here rather than in onCreate means items added on other screens appear when
        // the user returns.
        getCartData()
    }

    private fun initLabel() {
        total.text = getRCString(TOTAL)
        pickUpButton.text = getRCString(PICK_UP_TITLE)
        deliveryButton.text = getRCString(DELIVERY_TITLE)
    }

    private fun getCartData() {
        doAsync {

            cartList = CartModel().queryAll() as ArrayList<CartModel>
            uiThread {
                mAdapter = CartAdapter(cartList, this@CartActivity, this@CartActivity)
                productRecyclerView.adapter = mAdapter
                validateCartList()
            }
        }
    }

    /**
     * An item's total is (base price + option prices) × qty. An unparseable base price counts as
     * 0.0 and a null option price as 0.0. An option price that fails to parse is logged and
     * skipped. Example: price "10", options "2.5" and "abc", qty 3 gives (10 + 2.5) × 3 = 37.5.
     */
    fun calculateTotalPrice(cart: CartModel) : Double {
        var totalPrice = cart.price.toDoubleOrNull()?:0.0
        cart.options.forEach {
            try {
                totalPrice += (it.price?:"0.0").toDouble()
            } catch (e: NumberFormatException) {
                Log.d("NUMBEEXCEPTION => ","" + e)
            }
        }
        return totalPrice * cart.qty
    }

    internal fun validateCartList() {
        val iconCart = resources.getDrawable(R.drawable.ic_cart, resources.newTheme())
        if (cartList.size == 0) progressLayout?.showEmpty(iconCart, getRCString(EMPTY_CART_MESSAGE), getRCString(EMPTY_CART_MESSAGE_DETAIL))
        else progressLayout?.showContent()

        var totalPrice : Double = 0.0
        cartList.forEach {
            totalPrice += calculateTotalPrice(it)
        }

        // The total is shown with the AUD prefix, and format is asked for two decimals.
        totalTextView.text = String.format("%s %s", "AUD", format(totalPrice, 2))
        // Both order buttons are enabled only when the sum is positive, so an empty cart, or one
        // whose items total zero, cannot proceed.
        pickUpButton.isEnabled = totalPrice > 0
        deliveryButton.isEnabled = totalPrice > 0
    }

    override fun onEditedItem() {
        // The adapter's list is used because it holds the edited items. If no adapter exists yet,
        // an empty list is used, which shows the empty state.
        cartList = mAdapter?.cartList ?: arrayListOf()
        validateCartList()
    }

    override fun onDeletedItem() {
        cartList = mAdapter?.cartList ?: arrayListOf()
        validateCartList()
    }

    override fun onAddMoreItem() {
        // CLEAR_TOP closes the activities above an existing home page instead of stacking a new
        // one.
        goToHomePage(false, MainActivity.NavigationMenuPage.PRODUCTS_SERVICES_PAGE, flags = *intArrayOf(Intent.FLAG_ACTIVITY_CLEAR_TOP))
    }

    override fun onClick(v: View?) {
        // Both buttons require a logged-in user. Otherwise the authentication alert is shown and
        // no order screen opens.
        when (v?.id) {
            R.id.pickUpButton -> {
                if (UserDataStore.getInstance().isUserLoggedIn()) openSpecialRequest(SpecialRequestActivity.OrderType.PICKUP)
                else alertForAuthentication()
            }
            R.id.deliveryButton -> {
                if (UserDataStore.getInstance().isUserLoggedIn()) openSpecialRequest(SpecialRequestActivity.OrderType.DELIVERY)
                else alertForAuthentication()
            }
        }
    }

    private fun openSpecialRequest(orderType: SpecialRequestActivity.OrderType) {
        val intent = Intent(this, SpecialRequestActivity::class.java)
        // The chosen order type travels as an extra under ORDER_TYPE_EXTRA.
        intent.putExtra(SpecialRequestActivity.ORDER_TYPE_EXTRA, orderType)
        startActivity(intent)
    }
}
