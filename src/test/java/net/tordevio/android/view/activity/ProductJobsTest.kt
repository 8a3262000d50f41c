/*
 * Exercises browsing categories and products, adding to the cart with and without options, the
 * cart screen, and product pages that are left or have rows recycled, against the AppTest server.
 * Each test starts with the category, product, cart and settings tables empty, so what the screens
 * show comes from the server or from rows the test saves itself. Helpers open a category's product
 * list to store its products, open a product's detail and wait for it to load, and click a
 * RecyclerView row after forcing a layout. Assertions read stored CartModel rows and the toasts,
 * alerts, text views and started intents.
 */
package net.tordevio.android.view.activity

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.GridView
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.widget.Button
import android.widget.TextView
import com.vicpin.krealmextensions.deleteAll
import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.vicpin.krealmextensions.queryAll
import com.vicpin.krealmextensions.queryFirst
import com.vicpin.krealmextensions.save
import io.realm.RealmList
import net.tordevio.android.AppTest
import net.tordevio.android.R
import net.tordevio.android.network.apis.BusinessRetriever
import net.tordevio.android.network.callback.APICallback
import net.tordevio.android.network.models.response.base.StatusResponse
import net.tordevio.android.network.models.response.merchant.MerchantSettingModel
import net.tordevio.android.network.models.response.product.CartModel
import net.tordevio.android.network.models.response.product.OptionModel
import net.tordevio.android.network.models.response.product.CategoryModel
import net.tordevio.android.network.models.response.product.ProductModel
import net.tordevio.android.service.getRCString
import net.tordevio.android.utils.ITEM_QUANTITY_INCREASED_TO
import net.tordevio.android.utils.MESSAGE_HAVENT_LOGIN_YET
import net.tordevio.android.utils.NEW_ITEM_IS_ADDED_TO_CART_LIST
import net.tordevio.android.utils.OPTION_IS_REQUIRED_TO_SELECT_ANDROID
import net.tordevio.android.view.adapter.ProductCategoryAdapter
import net.tordevio.android.view.adapter.ProductListAdapter
import net.tordevio.android.view.fragment.ProductSrvsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** Jobs 23-26: browse products, add to cart, product options, manage the cart. */
class ProductJobsTest : AppTest() {

    /**
     * Clears the four stored tables before each test; nobody signs in here, so cart actions run as
     * a guest until manageTheCart calls signIn.
     */
    @Before
    fun emptyStore() {
        listOf(CategoryModel(), ProductModel(), CartModel(), MerchantSettingModel()).forEach { it.deleteAll() }
    }

    /** Waits for the list to hold [count] rows, lays it out and clicks the row at [position]. */
    private fun clickRow(list: RecyclerView, count: Int, position: Int = 0) {
        // itemCount is compared on a nullable adapter, so a list with no adapter yet keeps the
        // wait going instead of failing.
        waitFor("$count rows") { list.adapter?.itemCount == count }
        // Laying the list out in a 1000 by 4000 area gives its rows view holders; without them
        // findViewHolderForAdapterPosition returns null and the !! throws.
        list.measure(0, 0); list.layout(0, 0, 1000, 4000)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun browseFromDrawerToProductDetail() {
        val main = launch(MainActivity::class.java)
        val page = openDrawerPage(main, R.id.nav_product_srvs)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.fragment_container) is ProductSrvsFragment)
        // The first of three categories, which the next screen titles "Coffee".
        clickRow(page.findViewById(R.id.categoryRecyclerView), 3)
        val list = launch(ProductListActivity::class.java, started(main))
        assertEquals("Coffee", list.findViewById<TextView>(R.id.appToolbarTitle).text.toString())
        // Row 2 of three products opens the detail for Cappuccino.
        clickRow(list.findViewById(R.id.productRecyclerView), 3, 2)
        val detail = launch(ProductDetailActivity::class.java, started(list))
        val title = detail.findViewById<TextView>(R.id.food_title_label)
        waitFor("the product") { title.text.toString() == "Cappuccino" }
        assertEquals("AUD 4.50", detail.findViewById<TextView>(R.id.price_text_view).text.toString())
    }

    /** Opens a category's product list, so its products are in the store as a person sees them. */
    private fun products(categoryId: Int, count: Int): ProductListActivity {
        // The category carries only an id and a placeholder name; the list's product count is what
        // the caller waits for.
        val intent = Intent(getApplication(), ProductListActivity::class.java)
                .putExtra(ProductListActivity.CATEGORY_EXTRA, CategoryModel(id = categoryId, name = "x"))
        val list = launch(ProductListActivity::class.java, intent)
        waitFor("the products") { list.findViewById<RecyclerView>(R.id.productRecyclerView).adapter?.itemCount == count }
        return list
    }

    /**
     * Passes the product id as "foodID" and waits until cartData is set, the detail's sign that
     * the product has loaded.
     */
    private fun detail(productId: Int): ProductDetailActivity {
        val detail = launch(ProductDetailActivity::class.java,
                Intent(getApplication(), ProductDetailActivity::class.java).putExtra("foodID", productId))
        waitFor("the product") { detail.cartData != null }
        return detail
    }

    private fun cart() = CartModel().queryAll()

    @Test
    fun addToCartWithQuantityThenAgainGainsQuantity() {
        // Stores category 1's three products before the detail of product 103 is opened.
        products(1, 3)
        val detail = detail(103)
        // Two adds and one minus take the quantity to 2, and the price shows 2 × 4.50 = 9.00.
        listOf(R.id.add_button, R.id.add_button, R.id.minus_button).forEach { detail.findViewById<Button>(it).performClick() }
        assertEquals("AUD 9.00", detail.findViewById<TextView>(R.id.priceTextView).text.toString())
        detail.findViewById<Button>(R.id.addToCartButton).performClick()
        waitFor("the cart row") { cart().size == 1 }
        assertEquals(2, cart()[0].qty)
        assertEquals(getRCString(NEW_ITEM_IS_ADDED_TO_CART_LIST), ShadowToast.getTextOfLatestToast())
        // Adding the same product again raises the same row, 2 + 2 = 4, instead of saving a second
        // row.
        detail.findViewById<Button>(R.id.addToCartButton).performClick()
        waitFor("more quantity") { cart()[0].qty == 4 }
        assertEquals(1, cart().size)
        assertEquals(String.format(getRCString(ITEM_QUANTITY_INCREASED_TO), 4), ShadowToast.getTextOfLatestToast())
        detail.findViewById<Button>(R.id.goToCartButton).performClick()
        // Go to cart only fires an intent here; the test checks its target class without launching
        // it.
        assertEquals(CartActivity::class.java.name, started(detail).component!!.className)
    }

    @Test
    fun optionsAreRequiredSelectedAndCarriedToTheCart() {
        products(1, 3)
        val detail = detail(101)
        // Product 101 has options, so add to cart opens the options screen instead of saving a
        // row.
        detail.findViewById<Button>(R.id.addToCartButton).performClick()
        val options = launch(OrderOptionsActivity::class.java, started(detail))
        val grid = options.findViewById<GridView>(R.id.gridView)
        waitFor("the options") { grid.adapter?.count == 10 }
        // Milk (single, required): 2 full cream, 3 oat, 4 almond; Extras (multi): 8 shot, 9 vanilla.
        fun check(position: Int) = grid.adapter.getView(position, null, grid).findViewById<CheckBox>(R.id.gridCheck).performClick()
        // Next with nothing checked is refused with an alert naming the required group, Milk.
        options.findViewById<View>(R.id.nextButton).performClick()
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(String.format(getRCString(OPTION_IS_REQUIRED_TO_SELECT_ANDROID), "Milk"), shadowOf(alert).message.toString())
        // Oat and then almond in the single-choice Milk group, so almond replaces oat; then both
        // extras.
        listOf(3, 4, 8, 9).forEach { check(it) }
        options.findViewById<View>(R.id.optionPlusButton).performClick()
        // Worked price: (4.50 + 0.80 + 0.50 + 0.60) × 2 = 6.40 × 2 = 12.80.
        assertEquals("AUD 12.80", options.findViewById<TextView>(R.id.lblprice).text.toString())
        options.findViewById<View>(R.id.nextButton).performClick()
        waitFor("the cart row") { cart().size == 1 }
        val row = cart()[0]
        // Only the last milk choice is kept, followed by both extras, in this order.
        assertEquals(listOf("Almond" to "0.80", "Extra shot" to "0.50", "Vanilla syrup" to "0.60"), row.options.map { it.name to it.price })
        assertEquals(2, row.qty)
        assertEquals(1, row.hasOption)
        val cart = launch(CartActivity::class.java, started(options))
        // The cart holds this one row, so its total equals the options screen price.
        waitFor("the total") { cart.findViewById<TextView>(R.id.totalTextView).text.toString() == "AUD 12.80" }
    }

    @Test
    fun theProductsPageBackFromTheBackStackShowsTheCategories() {
        // Hosts the page in a bare AppCompatActivity, apart from MainActivity and its drawer.
        val activity = launch(AppCompatActivity::class.java)
        val page = ProductSrvsFragment()
        val fragments = activity.supportFragmentManager
        fragments.beginTransaction().add(android.R.id.content, page).commitNow()
        val rows = { page.view?.findViewById<RecyclerView>(R.id.categoryRecyclerView)?.adapter?.itemCount }
        waitFor("the categories") { rows() == 3 }
        // Replacing with addToBackStack keeps the page in the back stack with its view destroyed,
        // so later updates find no view.
        fragments.beginTransaction().replace(android.R.id.content, android.support.v4.app.Fragment()).addToBackStack(null).commit()
        fragments.executePendingTransactions()
        // The categories change while the page waits in the back stack (a crash there goes to the
        // thread's handler); then the user comes back.
        var crash: Throwable? = null
        // The thread's own handler is saved and put back in finally, so the capture ends with this
        // step.
        val handler = Thread.currentThread().uncaughtExceptionHandler
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crash = e }
        try {
            // Saves a fourth category while the page has no view.
            CategoryModel(id = 4, name = "Lunch").save()
            // Idling the main looper runs the callbacks the save queued, which is where a crash
            // would surface.
            shadowOf(Looper.getMainLooper()).idle()
        } finally {
            Thread.currentThread().uncaughtExceptionHandler = handler
        }
        assertEquals(null, crash)
        // After coming back the list must show three rows again, even though a fourth category was
        // saved.
        fragments.popBackStackImmediate()
        waitFor("the categories again") { rows() == 3 }
    }

    @Test
    fun leavingTheProductsPageBeforeItsCategoriesArrive() {
        val fragments = launch(AppCompatActivity::class.java).supportFragmentManager
        // The page is left while its answer is held; then it comes (or the network is lost).
        val open = { ProductSrvsFragment().also { fragments.beginTransaction().add(android.R.id.content, it).commitNow() } }
        // Clearing server.hold lets the held answer through; the three stored categories
        // afterwards show it is saved even with the page gone.
        leaveWhileHeld("categories", 1, open) { server.hold = null }
        assertEquals(3, CategoryModel().queryAll().size)

        // A failure that arrives after the page is left is let go too.
        leaveWhileHeld("categories", 1, open) { server.stop() }
    }

    @Test
    fun recycledRowsWithoutAPictureShowNone() {
        // The first adapter's row has a picture on the test server; the rows that replace it have
        // none.
        val coffee = CategoryModel(id = 1, name = "Coffee", image_url = server.baseUrl() + "img/coffee.png")
        val categories = ProductCategoryAdapter(listOf(coffee), null)
        // The recycled row bound to the category without an image must not keep the coffee
        // picture.
        assertFalse(recycledPicture(categories, R.id.preview_image) { categories.categories = listOf(CategoryModel(id = 2, name = "Specials")) }.showsPicture())
        val flatWhite = ProductModel(id = 101, name = "Flat white", price = "4.50", image_url = server.baseUrl() + "img/flat-white.png")
        // ProductListAdapter needs a context, hence the bare activity; its image view id comes
        // from another R class.
        val products = ProductListAdapter(launch(AppCompatActivity::class.java), listOf(flatWhite), null, ProductListAdapter.ProductListMode.ORDER_MODE)
        assertFalse(recycledPicture(products, net.tordevio.android.araperth.R.id.productImageView) {
            products.products = listOf(ProductModel(id = 103, name = "Cappuccino", price = "4.50"))
        }.showsPicture())
    }

    @Test
    fun manageTheCart() {
        // The merchant's settings as the start-up stores them.
        BusinessRetriever().getAppSetting(object : APICallback<StatusResponse<MerchantSettingModel>>() {
            override fun onSuccess(data: StatusResponse<MerchantSettingModel>) { data.data.save() }
            override fun failure(errors: APICallback.Error) {}
        })
        waitFor("the settings") { MerchantSettingModel().queryFirst() != null }
        CartModel("a", 103, 2, "Cappuccino", "", "4.50").save()
        CartModel("b", 101, 1, "Flat white", "", "4.50", "", 1, RealmList<OptionModel>().apply { add(OptionModel(12, "Oat", "0.80")) }).save()
        val cart = launch(CartActivity::class.java)
        val total = cart.findViewById<TextView>(R.id.totalTextView)
        // Total: 2 × 4.50 + (4.50 + 0.80) = 9.00 + 5.30 = 14.30.
        waitFor("the total") { total.text.toString() == "AUD 14.30" }
        // The delivery button is visible once the merchant's settings are stored.
        assertEquals(View.VISIBLE, cart.findViewById<View>(R.id.deliveryButton).visibility)
        val list = cart.findViewById<RecyclerView>(R.id.productRecyclerView)
        // Lays the list out again on every call, since clicks change its rows; position 0 holds
        // addMoreView and the cart rows sit at 1 and 2.
        fun row(position: Int): View {
            list.measure(0, 0); list.layout(0, 0, 1000, 4000)
            return list.findViewHolderForAdapterPosition(position)!!.itemView
        }
        assertEquals("Oat", row(2).findViewById<TextView>(R.id.lblOptions).text.toString())
        // Quantity of a plain row: swipe, edit, type, OK.
        row(1).findViewById<SwipeRevealLayout>(R.id.swipe_layout).open(false)
        row(1).findViewById<View>(R.id.editTextView).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        ((shadowOf(dialog).view as ViewGroup).getChildAt(0) as EditText).setText("3")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling lets the change reach the total before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        // 3 × 4.50 + 5.30 = 18.80, and the stored row "a" now has quantity 3.
        assertEquals("AUD 18.80", total.text.toString())
        assertEquals(3, CartModel().queryFirst { equalTo("uuid", "a") }!!.qty)
        // A row with options opens its options.
        row(2).findViewById<View>(R.id.editTextView).performClick()
        // Editing a row with options starts OrderOptionsActivity carrying the row's uuid instead
        // of a quantity dialog.
        val edit = started(cart)
        assertEquals(OrderOptionsActivity::class.java.name, edit.component!!.className)
        assertEquals("b", edit.getStringExtra(OrderOptionsActivity.CART_UUID))
        // Row 1 is still "a"; deleting it leaves 5.30 and only "b" in the store.
        row(1).findViewById<View>(R.id.deleteTextView).performClick()
        assertEquals("AUD 5.30", total.text.toString())
        assertEquals(listOf("b"), cart().map { it.uuid })
        // Ordering asks a guest to sign in; a signed-in user goes on to the special request.
        cart.findViewById<View>(R.id.pickUpButton).performClick()
        assertEquals(getRCString(MESSAGE_HAVENT_LOGIN_YET), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        signIn()
        // Signed in, delivery starts an intent whose "order_type" extra is DELIVERY.
        cart.findViewById<View>(R.id.deliveryButton).performClick()
        val next = started(cart)
        assertEquals(SpecialRequestActivity.OrderType.DELIVERY, next.getSerializableExtra("order_type"))
        // addMoreView in row 0 returns to the main screen on its products page.
        row(0).findViewById<View>(R.id.addMoreView).performClick()
        assertEquals(MainActivity.NavigationMenuPage.PRODUCTS_SERVICES_PAGE,
                started(cart).getSerializableExtra(MainActivity.INITIAL_MENU_PAGE_EXTRA))
    }
}
