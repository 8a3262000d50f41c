/*
 * Shows the cart in a RecyclerView: position 0 is an "add more" row and each later position is one
 * swipeable cart row. Binding fills a cart row with the title, the quantity, the option names
 * joined by commas and a line total from calculateTotalPrice. The swipe-revealed edit and delete
 * buttons change the stored record and cartList, redraw the list and report the change through
 * OnCartListDataChanged. getItemViewType picks the row type that onCreateViewHolder inflates, and
 * bound positions map to cartList[position - 1].
 */
package net.tordevio.android.view.adapter

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.vicpin.krealmextensions.delete
import com.vicpin.krealmextensions.save

import net.tordevio.android.R
import net.tordevio.android.extensions.format
import net.tordevio.android.network.models.response.product.CartModel
import net.tordevio.android.service.getRCString
import net.tordevio.android.utils.ADD_MORE_ITEMS
import net.tordevio.android.utils.CANCEL
import net.tordevio.android.utils.OK
import net.tordevio.android.utils.SWIPE_TO_EDIT
import net.tordevio.android.view.activity.OrderOptionsActivity

import org.jetbrains.anko.dimen

/**
 * cartList is kept by reference and changed in place when a row is deleted, so the caller's list
 * changes with it.
 */
class CartAdapter(var cartList: ArrayList<CartModel>,
                  private var cartChangedListener: OnCartListDataChanged?,
                  mContext: Context)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var context: Context? = mContext

    interface OnCartListDataChanged {
        fun onAddMoreItem()
        fun onDeletedItem()
        fun onEditedItem()
    }

    override fun getItemCount(): Int {
        // The extra row is the "add more" row, so an empty cart still has one row and a cart of 3
        // items has 4.
        return cartList.size + 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {

        if (holder is CartHolder) {

            // position 0 is the "add more" row, so cart items start at 1
            val cart: CartModel = cartList[position - 1]

            holder.foodTextView.text = cart.foodTitle

            // A quantity of 2 shows as "x 2".
            holder.foodDesTextView.text = String.format("x %s", cart.qty.toString())

            // The shown amount is the line total including options and quantity, not the unit
            // price.
            holder.priceTextView.text = String.format("AUD %s", calculateTotalPrice(cart).format(2))

            // Holders are recycled, so the text is reset first; otherwise an item with no options
            // would show the options of the item last bound to this holder.
            holder.optionTextView.text = " "

            // Builds a comma-separated list: options "Cheese" and "Bacon" give "Cheese, Bacon",
            // with no separator before the first name.
            if (cart.options.size > 0){
                var option = ""
                var index = 0
                for (cartOption in cart.options) {
                    var extendStr = ", "
                    if (index == 0) extendStr = ""
                    option += (extendStr + cartOption.name)
                    index++
                }

                holder.optionTextView.text = option
            }

            if (cart.previewURL.isNotEmpty()) {
                Glide.with(holder.previewImage.context)
                        .load(cart.previewURL)
                        .into(holder.previewImage)
            }

            holder.editTextView.setOnClickListener {
                showEdit(cart.foodTitle, cart)
            }

            holder.deleteTextView.setOnClickListener {
                // The stored record with the same uuid is deleted before the item leaves the list,
                // so storage and the list match.
                CartModel().delete { equalTo("uuid", cart.uuid) }

                cartList.remove(cart)

                // The whole list is redrawn because every row after the removed one moves up one
                // position.
                notifyDataSetChanged()

                cartChangedListener?.onDeletedItem()
            }

            // Closes any swipe left open, so a recycled holder never shows with its buttons
            // revealed.
            holder.swipeLayout.close(true)
        }
    }

    /**
     * Adds the option prices to the base price, then multiplies by qty. Example: price "10.00",
     * options "1.50" and null, qty 2 gives (10 + 1.5 + 0) × 2 = 23.0. A base price that will not
     * parse counts as 0.0, and an option price that will not parse is logged and skipped.
     */
    fun calculateTotalPrice(cart: CartModel): Double {
        var totalPrice = cart.price.toDoubleOrNull() ?: 0.0

        for (option in cart.options){
            try {
                val price: String = option.price ?: "0.0"

                totalPrice += price.toDouble()
            } catch (e: NumberFormatException) {

                Log.d("NUMBEEXCEPTION => ", "" + e)
            }
        }

        totalPrice *= cart.qty

        return totalPrice
    }

    private fun showEdit(food: String, data: CartModel) {

        // An item with options is edited on the options screen, which gets the product id and cart
        // uuid. Any other item gets a dialog that asks only for the quantity.
        if (data.hasOption == 1){

            //show option activity
            val intent = Intent(context, OrderOptionsActivity::class.java)

            intent.putExtra(OrderOptionsActivity.PRODUCT_ID, data._ID)
            intent.putExtra("CART_UUID", data.uuid)

            context?.startActivity(intent)
        }else{

            val alert = AlertDialog.Builder(context)

            val input = EditText(context)

            input.setText(data.qty.toString())
            input.inputType = InputType.TYPE_CLASS_NUMBER
            input.setSingleLine()

            val container = FrameLayout(context)
            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            // context!! throws if context is null.
            params.leftMargin = context!!.dimen(R.dimen.dialog_margin)
            params.rightMargin = context!!.dimen(R.dimen.dialog_margin)

            input.layoutParams = params

            container.addView(input)

            alert.setTitle(context!!.getString(R.string.app_name))
            alert.setMessage(food)
            alert.setView(container)

            alert.setPositiveButton(getRCString(OK)) { _,
                                                       _ ->

                val userInputValue = input.text.toString()

                // Empty or non-numeric input returns early, so nothing is saved, redrawn or
                // reported. "0" is a valid number and is stored as the new quantity.
                data.qty = userInputValue.toIntOrNull() ?: return@setPositiveButton

                data.save()

                notifyDataSetChanged()

                cartChangedListener?.onEditedItem()
            }

            alert.setNegativeButton(getRCString(CANCEL)) { dialog,
                                                           _ ->

                dialog.dismiss()

            }

            alert.show()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        // View type 0 is a cart row; any other value gives the "add more" row.
        return if (viewType == 0)
            CartHolder(LayoutInflater.from(parent?.context).inflate(R.layout.cell_cart, parent, false))

        else MoreItemHolder(LayoutInflater.from(parent?.context).inflate(R.layout.cell_add_more_item, parent, false))
    }

    override fun getItemViewType(position: Int): Int {

        // Only the first position is the "add more" row.
        return if (position == 0) 1

        else 0
    }

    inner class CartHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.setTag(this)
        }

        var swipeLayout: SwipeRevealLayout = itemView.findViewById(R.id.swipe_layout)

        var previewImage: ImageView = itemView.findViewById(net.tordevio.android.araperth.R.id.productImageView)

        var foodTextView: TextView = itemView.findViewById(R.id.productTitleText)

        var foodDesTextView: TextView = itemView.findViewById(net.tordevio.android.araperth.R.id.productDescText)

        var priceTextView: TextView = itemView.findViewById(R.id.productPriceText)

        var editTextView: TextView = itemView.findViewById(R.id.editTextView)
        var deleteTextView: TextView = itemView.findViewById(R.id.deleteTextView)

        var optionTextView: TextView = itemView.findViewById(R.id.lblOptions)

    }

    inner class MoreItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val addMoreView: TextView = itemView.findViewById(R.id.addMoreView)

        /**
         * The labels and the click handler are set once, when the holder is created, because this
         * row shows no cart data.
         */
        init {
            (itemView.findViewById(R.id.addMoreView) as? TextView)?.text = getRCString(ADD_MORE_ITEMS)

            (itemView.findViewById(R.id.swipeToEditLabel) as? TextView)?.text = getRCString(SWIPE_TO_EDIT)

            addMoreView.setOnClickListener {
                cartChangedListener?.onAddMoreItem()
            }
        }
    }
}
