/*
 * Shows one product's detail screen. It reads the product id from the intent, loads that product
 * from Realm on a background thread, then fills the views and builds an unsaved CartModel on the
 * UI thread. The plus and minus buttons change amountTotal, reassign totalPrice so its observer
 * redraws the price, and copy the amount into cartData's qty. Add to cart opens the options screen
 * when the product has option categories; otherwise it looks up cartData's _ID and either raises
 * the stored qty or saves the new entry. Until the load finishes, cartData is null and
 * isExistOption is false.
 */
package net.tordevio.android.view.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.vicpin.krealmextensions.query
import com.vicpin.krealmextensions.queryFirst
import com.vicpin.krealmextensions.save
import io.realm.RealmList
import java.util.UUID
import net.tordevio.android.R
import net.tordevio.android.extensions.format
import net.tordevio.android.extensions.goToHomePage
import net.tordevio.android.extensions.loadImageWithGlide
import net.tordevio.android.extensions.observing
import net.tordevio.android.extensions.toast
import net.tordevio.android.network.models.response.product.CartModel
import net.tordevio.android.network.models.response.product.OptionModel
import net.tordevio.android.network.models.response.product.ProductModel
import net.tordevio.android.service.getRCString
import net.tordevio.android.utils.ADD_TO_CART
import net.tordevio.android.utils.GO_TO_CART
import net.tordevio.android.utils.ITEM_QUANTITY_INCREASED_TO
import net.tordevio.android.utils.MOCK_UP_DETAIL
import net.tordevio.android.utils.MOCK_UP_TITLE
import net.tordevio.android.utils.NEW_ITEM_IS_ADDED_TO_CART_LIST
import net.tordevio.android.utils.PRODUCT_DETAIL_TITLE
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class ProductDetailActivity : BaseActivity(), View.OnClickListener {

    /**
     * Set once the product loads: true when it has at least one option category. This flag alone
     * decides which add-to-cart path runs.
     */
    var isExistOption: Boolean = false
    /**
     * Built after the load with a fresh random UUID as _ID, so the add-to-cart lookup only finds
     * an entry saved earlier from this same screen. It is null before the load, so the safe calls
     * skip and the qty fallback is 0.
     */
    var cartData: CartModel? = null
    var unitPrice: Double = 0.0
    // Every assignment re-renders the total price for the current amount
    var totalPrice:String by observing("bar") {
        findViewById<TextView>(R.id.priceTextView).text = String.format("%s %s","AUD",format(amountTotal * unitPrice, 2))
    }
    /**
     * Kept at 1 or more by the minus branch and mirrored into cartData.qty after each click.
     */
    var amountTotal = 1
    companion object {
        const val FOOD_ID = "foodID"
        val TAG: String = javaClass.simpleName
    }

    @SuppressLint("ShowToast")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_detail)

       // These getRCString texts are shown while loading; title and description are replaced once
       // the product arrives.
       findViewById<TextView>(R.id.food_title_label).text = getRCString(MOCK_UP_TITLE)

        findViewById<TextView>(R.id.productDescText).text = getRCString(MOCK_UP_DETAIL)

        findViewById<Button>(R.id.addToCartButton).text = getRCString(ADD_TO_CART)

        findViewById<Button>(R.id.goToCartButton).text = getRCString(GO_TO_CART)
        // Id 0 is used when the extra is missing. The [0] index throws if no product matches the
        // id.
        doAsync {
            val dataId = intent.getIntExtra(FOOD_ID, 0)
            val data = ProductModel().query { equalTo("id", dataId) }[0]
            uiThread{
            isExistOption = data.optionCategories.size > 0
            onSetUpGeneralBackPressToolbar(data.name)
            // The total price group is hidden for products with options; those go through the
            // options screen instead.
            if (data.optionCategories.size > 0)
            {
                findViewById<RelativeLayout>(R.id.groupTotalPrice).visibility = View.INVISIBLE
            }
            // qty starts at 1, matching amountTotal's initial value, and the option list starts
            // empty.
            cartData = CartModel(UUID.randomUUID().toString(),data.id,1,data.name,data.description ?: "",data.price,data.image_url,0, RealmList<OptionModel>())
            unitPrice =  data.price.toDouble()
            findViewById<TextView>(R.id.priceTextView).text = String.format("%s %s","AUD",format(amountTotal * unitPrice, 2))

            Log.d(TAG,unitPrice.toString())
                findViewById<TextView>(R.id.food_title_label).text = data.name
                findViewById<TextView>(R.id.price_text_view).text = String.format("%s %s","AUD",data.price)

                findViewById<TextView>(R.id.productDescText).text = data.description
                loadImageWithGlide(this@ProductDetailActivity,data.image_url).into(findViewById<ImageView>(R.id.productImageView))

                findViewById<Button>(R.id.imagePreviewButton).setOnClickListener {
                    val intent = Intent(this@ProductDetailActivity, ImagePreviewActivity::class.java)
                    intent.putExtra(ImagePreviewActivity.IMAGE_PREVIEW_EXTRA, data.image_url)
                    startActivityForResult(intent,1)
                }
            }
        }


        findViewById<Button>(R.id.add_button).setOnClickListener(this)
        findViewById<Button>(R.id.minus_button).setOnClickListener(this)

        // Runs before the background load returns, so this generic title shows first and is later
        // replaced by the product name.
        onSetUpGeneralBackPressToolbar(getRCString(PRODUCT_DETAIL_TITLE))

        findViewById<Button>(R.id.addToCartButton).setOnClickListener {

            if (isExistOption)
            {
                // cartData?._ID is the cart entry's UUID, not the product id. It is null if tapped
                // before the load.
                val intent = Intent(this,OrderOptionsActivity::class.java)
                intent.putExtra(OrderOptionsActivity.PRODUCT_ID, cartData?._ID)
                startActivity(intent)
            }
            else
            {
                doAsync {
                    // The Realm lookup runs off the UI thread. The save and toast happen back on
                    // the UI thread.
                    val existedCart = CartModel().queryFirst {
                        equalTo("_ID", cartData?._ID)
                    }

                    uiThread {
                        if (existedCart != null) {
                            // Same product already in the cart: add the chosen amount to it
                            val itemQuantity = existedCart.qty + (cartData?.qty ?: 0)
                            existedCart.qty = itemQuantity
                            existedCart.save()

                            val message = String.format(getRCString(ITEM_QUANTITY_INCREASED_TO), existedCart.qty)
                            toast(message, Gravity.CENTER)

                        }
                        else
                        {
                            // Only reached when isExistOption is false, so the entry is saved with
                            // no options.
                            cartData?.hasOption = 0
                            cartData?.save()
                            toast(getRCString(NEW_ITEM_IS_ADDED_TO_CART_LIST), Gravity.CENTER)
                        }
                    }
                }
            }
        }
        findViewById<ImageButton>(R.id.rightButtonBar).visibility = View.VISIBLE
        findViewById<ImageButton>(R.id.rightButtonBar).setImageResource(R.mipmap.ic_cart)
        findViewById<ImageButton>(R.id.rightButtonBar).setOnClickListener {
            val intent = Intent(this,CartActivity::class.java)
            startActivity(intent)
        }

        findViewById<Button>(R.id.goToCartButton).setOnClickListener {
            val intent = Intent(this,CartActivity::class.java)
            startActivity(intent)
        }
        findViewById<TextView>(R.id.btnAddMoreItem).setOnClickListener {
            // FLAG_ACTIVITY_CLEAR_TOP is passed so the home page opens on the products page.
            this@ProductDetailActivity.goToHomePage(initialMenuPage = MainActivity.NavigationMenuPage.PRODUCTS_SERVICES_PAGE, flags = *intArrayOf(Intent.FLAG_ACTIVITY_CLEAR_TOP))
        }

    }

    /**
     * Handles only the plus and minus buttons registered in onCreate. Any click ends by syncing
     * cartData.qty.
     */
    override fun onClick(v: View) {
        when ( v.id) {

            R.id.add_button -> {
                amountTotal++
                findViewById<TextView>(R.id.amount_text_view).text = amountTotal.toString()
                // Any increase makes the amount at least 2, so the minus button is restyled as
                // enabled.
                findViewById<Button>(R.id.minus_button).setBackgroundResource(R.drawable.my_button)
                findViewById<Button>(R.id.minus_button).setTextColor(Color.parseColor("#ffffff"))
                totalPrice = amountTotal.toString()
            }
            R.id.minus_button ->{
                // Example: from 3, minus gives 2 and stays enabled. From 2 the else branch gives 1
                // and shows it disabled. From 1 it stays 1.
                if(amountTotal >2){
                    amountTotal--
                    findViewById<TextView>(R.id.amount_text_view).text = amountTotal.toString()
                    findViewById<Button>(R.id.minus_button).setBackgroundResource(R.drawable.my_button)
                }
                else {
                    // Amount never drops below 1; the minus button looks disabled at that point
                    if (amountTotal >1)
                    {
                        amountTotal--
                    }
                    findViewById<TextView>(R.id.amount_text_view).text = amountTotal.toString()
                    findViewById<Button>(R.id.minus_button).setBackgroundResource(R.drawable.my_disable_button)
                    findViewById<Button>(R.id.minus_button).setTextColor(Color.parseColor("#000000"))
                }
                totalPrice = amountTotal.toString()
            }
        }

        // Keeps the pending cart entry's qty equal to the displayed amount, so the next
        // add-to-cart uses it.
        cartData?.qty = amountTotal

    }


}
