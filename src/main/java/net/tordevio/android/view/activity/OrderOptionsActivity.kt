/*
 * Shows a product's option categories as a grid of checkable cells, tracks the chosen quantity and
 * options, and saves them to a new or existing cart entry. onCreate loads the product and any cart
 * entry in the background, then builds a flat cell list and adapter on the UI thread. The
 * adapter's check handling rewrites the activity's idSelected list and recalculates the price.
 * idSelected drives pricing, validation and saving, while each cell's isSelected flag drives what
 * the checkboxes show. The Next button validates required categories and then either creates a
 * cart entry and opens the cart, or updates the loaded entry and closes.
 */
package net.tordevio.android.view.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.vicpin.krealmextensions.query
import com.vicpin.krealmextensions.save

import io.realm.RealmList

import java.util.UUID

import kotlinx.android.synthetic.main.activity_order_options.*

import net.tordevio.android.R
import net.tordevio.android.extensions.format
import net.tordevio.android.extensions.showAlertMessage
import net.tordevio.android.network.models.response.product.CartModel
import net.tordevio.android.network.models.response.product.OptionCategoryModel
import net.tordevio.android.network.models.response.product.OptionModel
import net.tordevio.android.network.models.response.product.ProductModel
import net.tordevio.android.service.getRCString
import net.tordevio.android.utils.OOPS
import net.tordevio.android.utils.OPTION_IS_REQUIRED_TO_SELECT_ANDROID

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class OrderOptionsActivity : BaseActivity() {

    /**
     * Intent extra keys: PRODUCT_ID selects the product to load, and CART_UUID, when present,
     * selects an existing cart entry to edit.
     */
    companion object {
        const val PRODUCT_ID = "PRODUCT_ID"
        const val CART_UUID = "CART_UUID"

    }

    /**
     * Quantity is kept at 1 or more by the minus handler, and it multiplies the whole unit price
     * in calculateTotalPrice.
     */
    var qty: Int = 1
    var productId: Int? = null
    var productModel: ProductModel? = null
    var cartModel: CartModel? = null
    var cartUUID : String? = null
    enum class AdapterType {
        TEXTVIEW, NEXTHEADER, CHECKBOX, EMPTY
    }

    /**
     * One grid cell. Category header and filler cells have a null id, so they never match an entry
     * in idSelected, and EMPTY padding cells also have a null cat_id.
     */
    class ProductOption(var id: Int?, var cat_id: Int?, var name: String?, var type: AdapterType?, var price: String?, var isSingleSelect: Boolean, var isSelected: Boolean)


    var adapter: OptionAdapter? = null
    var optionsList: ArrayList<ProductOption> = ArrayList()
    /**
     * Ids of the selected options. manageCheck replaces this list on every toggle, and the clear
     * button resets it.
     */
    var idSelected: ArrayList<Int> = ArrayList()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_options)
        onSetUpGeneralBackPressToolbar("Product / Service Options")
        // A missing PRODUCT_ID extra falls back to 0.
        productId = this.intent.getIntExtra(PRODUCT_ID, 0)
        cartUUID = this.intent.getStringExtra(CART_UUID)
        optionAmountTextView.text = qty.toString()

        doAsync {
            // The query runs inside doAsync, and its first result is taken as the product.
            var productModel: ProductModel = ProductModel().query { equalTo("id", this@OrderOptionsActivity.productId) }[0]

            // Without a CART_UUID the query matches the empty string.
            var cartList = CartModel().query { equalTo("uuid",this@OrderOptionsActivity.cartUUID ?: "") }
            uiThread {
            // An existing entry restores its quantity and selected ids first, so getOptionList
            // below marks those options as checked.
            if (cartList.isNotEmpty()){
                this@OrderOptionsActivity.cartModel = cartList[0]
                this@OrderOptionsActivity.optionAmountTextView.text = cartList[0].qty.toString()
                this@OrderOptionsActivity.qty = cartList[0].qty

                this@OrderOptionsActivity.cartModel?.options?.forEach {
                    this@OrderOptionsActivity.idSelected.add(it.id)
                }
            }

            this@OrderOptionsActivity.onSetUpGeneralBackPressToolbar(productModel.name)
            this@OrderOptionsActivity.productModel = productModel
            // Builds the cells only after idSelected is restored, because each checkbox cell
            // copies its isSelected state from that list.
            this@OrderOptionsActivity.optionsList = this@OrderOptionsActivity.getOptionList(productModel.optionCategories.toList())
            this@OrderOptionsActivity.adapter = OptionAdapter(applicationContext, this@OrderOptionsActivity.optionsList)
            this@OrderOptionsActivity.gridView.adapter = this@OrderOptionsActivity.adapter
            (this@OrderOptionsActivity.gridView.adapter as OptionAdapter?)?.notifyDataSetChanged()
            this@OrderOptionsActivity.calculateTotalPrice()
            }
        }

        clearButton.setOnClickListener {
            // The cleared list holds the same ProductOption objects as the adapter's list, so
            // resetting the flags here also unchecks the cells the adapter draws.
            var clearedOptions = ArrayList<ProductOption>()
            idSelected = ArrayList()

            optionsList.forEach {
                it.isSelected = false
                clearedOptions.add(it)
            }

            optionsList = clearedOptions

            (gridView.adapter as OptionAdapter?)?.notifyDataSetChanged()
            calculateTotalPrice()
        }

        nextButton.setOnClickListener {

            if (isValid()) {
                // Collects the selected options in grid order, reading ids from idSelected rather
                // than from the cells' flags.
                var optionList = RealmList<OptionModel>()
                optionsList.forEach {

                    if (idSelected.contains(it.id)) {
                        optionList.add(OptionModel(it.id ?: 0, it.name ?: "", it.price))
                    }
                }

                // With no loaded cart entry, a new one with a random UUID is saved and the cart
                // screen opens. Otherwise the loaded entry gets the new quantity and options, and
                // the screen just closes.
                if (this@OrderOptionsActivity.cartModel == null) {

                    CartModel(UUID.randomUUID().toString(),
                            this@OrderOptionsActivity.productModel?.id ?: 0,
                            this@OrderOptionsActivity.qty,
                            this@OrderOptionsActivity.productModel?.name ?: "",
                            this@OrderOptionsActivity.productModel?.description ?: "",
                            this@OrderOptionsActivity.productModel?.price ?: "0.0",
                            this@OrderOptionsActivity.productModel?.image_url ?: "",
                            1,
                            optionList).save()

                    val intent = Intent(this@OrderOptionsActivity, CartActivity::class.java)
                    startActivity(intent)
                    finish()
                } else {


                    this@OrderOptionsActivity.cartModel?.qty = this@OrderOptionsActivity.qty
                    this@OrderOptionsActivity.cartModel?.options = optionList
                    this@OrderOptionsActivity.cartModel?.save()

                    finish()
                }
            }
        }

        optionPlusButton.setOnClickListener {
            qty ++
            optionMinusButton.setTextColor(Color.parseColor("#ffffff"))
            optionMinusButton.setBackgroundResource(R.drawable.my_button)
            optionAmountTextView.text = qty.toString()
            calculateTotalPrice()
        }

        optionMinusButton.setOnClickListener {
            qty --
            if (qty <= 1) {
                optionMinusButton.setTextColor(Color.parseColor("#000000"))
                optionMinusButton.setBackgroundResource(R.drawable.my_disable_button)
                qty = 1
            } else   {
                optionMinusButton.setBackgroundResource(R.drawable.my_button)
            }
            optionAmountTextView.text = qty.toString()
            calculateTotalPrice()
        }
    }


    /**
     * Checks each category with is_required == 1 for at least one of its option ids in idSelected.
     * Because forEach is inline, the return inside it exits isValid at the first failing category,
     * after an alert naming that category.
     */
    private fun isValid() : Boolean {
        var valid =true
        productModel?.optionCategories?.forEach {

            if (it.is_required == 1) {
                var selectedOptions = it.options.filter {
                    this@OrderOptionsActivity.idSelected.contains(it.id)
                }
                if (selectedOptions.isNotEmpty() && this@OrderOptionsActivity.idSelected.isNotEmpty()){

                } else {
                    showAlertMessage(getRCString(OOPS), String.format(getRCString(OPTION_IS_REQUIRED_TO_SELECT_ANDROID), it.name))
                    valid = false
                    return valid
                }
            }
        }

        return valid
    }

    /**
     * Flattens categories into cells. Each category adds a TEXTVIEW header, a NEXTHEADER filler
     * and one CHECKBOX per option, plus an EMPTY cell when the option count is odd. For example, 3
     * options give 2 + 3 + 1 = 6 cells, so every category block has an even cell count.
     */
    internal fun getOptionList (optionCat : List<OptionCategoryModel>) : ArrayList<ProductOption> {

        var retVal = ArrayList<ProductOption>()

        optionCat.forEach {
            retVal.add(ProductOption(null, it.id, it.name, AdapterType.TEXTVIEW, null, false, false))
            retVal.add(ProductOption(null, it.id, it.name, AdapterType.NEXTHEADER, null, false, false))

            it.options.forEach { option ->

                retVal.add(ProductOption(option.id, it.id, option.name, AdapterType.CHECKBOX, option.price, it.single_select == 1, idSelected.contains(option.id)) )
            }

            if (it.options.size % 2 == 1) {
                retVal.add(ProductOption(null, null, it.name, AdapterType.EMPTY, null, false, false))
            }

        }

        return retVal
    }

    fun calculateTotalPrice() {
        // Starts from the product price, or 0.0 when it is missing or not numeric. It then adds
        // each selected option's price and multiplies by qty. For example, price "10.0", one
        // selected option at "2.5" and qty 3 give 12.5 × 3 = 37.5.
        var totalPrice = this@OrderOptionsActivity.productModel?.price?.toDoubleOrNull() ?: 0.0
        optionsList.forEach {
            if (idSelected.contains(it.id)) {
                try {
                    // A null option price adds 0.0, and an unparsable one is logged and skipped.
                    totalPrice += it.price?.toDouble() ?: "0.0".toDouble() }
                catch (e: NumberFormatException) {
                    Log.d("NUMBEEXCEPTION => ", "" + e)
                }
            }
        }
        lblprice.text = "AUD ${format(qty * totalPrice, 2)}"
    }

    /**
     * Holds the list reference it is given, so changes to the flags of those ProductOption objects
     * appear on the next notifyDataSetChanged.
     */
    inner class OptionAdapter (context: Context, optionsList : ArrayList<ProductOption>) : BaseAdapter() {

        var optionList = optionsList
        var context: Context? = context

        override fun getCount(): Int {
            return optionList.size
        }

        override fun getItem(position: Int): Any {
            return optionList.get(position)
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {


            // A fresh cell is inflated on every call, so no state is carried over from a recycled
            // view.
            var optionView = (this.context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.cell_order_option, null)

            val checkBoxView = optionView.findViewById<CheckBox>(R.id.gridCheck)

            val option = optionList[position]

            option.type?.let {
                when(it) {
                    AdapterType.CHECKBOX -> {
                        optionView.findViewById<LinearLayout>(R.id.gridCheckAndText).visibility = View.VISIBLE
                        checkBoxView.setText(option.name)
                        optionView.findViewById<TextView>(R.id.gridCheckText).text = option.price
                        if (option.price?.isEmpty() ?: true) {
                            optionView.findViewById<TextView>(R.id.gridCheckText).visibility = View.GONE
                        }
                        // The checked state is set before the listener is attached, so restoring
                        // it does not trigger manageCheck.
                        checkBoxView.isChecked = option.isSelected
                        checkBoxView.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {

                                // Toggles the cell and rebuilds idSelected, then redraws every
                                // cell so that single-select siblings show as unchecked.
                                this@OptionAdapter.manageCheck(position, this@OptionAdapter.optionList)
                                this@OptionAdapter.notifyDataSetChanged()
                            }
                        })
                    }

                    AdapterType.EMPTY -> {
                        optionView.findViewById<RelativeLayout>(R.id.gridCell).setBackgroundColor(Color.TRANSPARENT)
                        // Padding and header cells are disabled so they do not respond to input.
                        optionView.isEnabled = false
                    }

                    AdapterType.NEXTHEADER -> {
                        optionView.setBackgroundColor(Color.parseColor("#E8E8E8"))
                        optionView.isEnabled = false

                    }

                    AdapterType.TEXTVIEW -> {
                        optionView.findViewById<TextView>(R.id.gridText).visibility = View.VISIBLE
                        optionView.findViewById<TextView>(R.id.gridText).text = option.name
                        optionView.setBackgroundColor(Color.parseColor("#E8E8E8"))
                        optionView.isEnabled = false
                    }
                }
            }

            return optionView
        }

        /**
         * Reads the clicked cell's previous state before any clearing. In single-select mode,
         * every cell in the same category is cleared and the clicked cell gets the opposite of its
         * old state, so clicking the chosen option leaves the category empty. In multi-select
         * mode, only the clicked cell is toggled.
         */
        fun manageCheck (position: Int, list: ArrayList<ProductOption>) : ArrayList<ProductOption> {
            val retVal: ArrayList<ProductOption>


            val option = list[position]
            val isChecked = option.isSelected

            if (option.isSingleSelect) {
                retVal = ArrayList<ProductOption>()
                list.forEach {
                    if (it.cat_id == option.cat_id) it.isSelected = false
                    retVal.add(it)
                }
                retVal[position].isSelected = !isChecked
            } else {
                retVal = list
                list[position].isSelected = !isChecked
            }

            var selectedIds = ArrayList<Int>()
            // Only checkbox cells are ever set as selected, and they carry option ids. The new id
            // list replaces idSelected, and the price is then recalculated.
            retVal.forEach { if (it.isSelected) selectedIds.add(it.id!!) }
            this@OrderOptionsActivity.idSelected = selectedIds
            this@OrderOptionsActivity.calculateTotalPrice()
            return retVal
        }
    }
}
