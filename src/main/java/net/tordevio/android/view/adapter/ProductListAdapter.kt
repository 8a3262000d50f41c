/*
 * Displays a list of products as rows that show an image, title, description, an AUD price and one
 * action button. What the button looks like depends on the adapter's mode and on whether the
 * observable totalPoint covers the product's redeem_point. Each holder tags its views with itself,
 * so the adapter-wide click listeners can recover the row's current position when a tap happens
 * and forward it to OnProductListListener. Assigning totalPoint rebinds every row, which lets
 * button states follow the user's balance without replacing the product list.
 */
package net.tordevio.android.view.adapter

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import net.tordevio.android.R
import net.tordevio.android.extensions.observing
import net.tordevio.android.extensions.pointCoolFormat
import net.tordevio.android.network.models.response.product.ProductModel
import net.tordevio.android.service.getRCString
import net.tordevio.android.utils.NEED_POINT
import net.tordevio.android.utils.ORDER_NOW
import net.tordevio.android.utils.POINT_TO_PURCHASE
import net.tordevio.android.utils.REDEEM_NOW
import net.tordevio.android.view.adapter.listener.BaseAdapterListener

class ProductListAdapter : RecyclerView.Adapter<ProductListAdapter.ProductHolder> {
    var context: Activity
    lateinit var products: List<ProductModel>
    var listener: OnProductListListener? = null

    enum class ProductListMode {
        REDEEM_MODE,
        ORDER_MODE
    }

    /**
     * Starts as REDEEM_MODE but is always overwritten by the constructor's mode argument, and
     * nothing else assigns it afterwards.
     */
    private var mode = ProductListMode.REDEEM_MODE

    constructor(context: Activity, products: List<ProductModel>, listener: OnProductListListener?, mode: ProductListMode) {
        this.context = context
        this.products = products
        this.listener = listener
        this.mode = mode
    }

    // Refreshes the list whenever the user's point total changes
    var totalPoint: Long by observing(0L) {
        // With no products there are no rows to restyle, so no notification is sent.
        if (products.isNotEmpty())
            notifyDataSetChanged()
    }

    inner class ProductHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var productImageView: ImageView
        var productTitleTextView: TextView
        var productDesTextView: TextView
        var priceTextView: TextView
        var productTypeButton: Button
        var imagePreviewButton: Button
        var pointToPurchaseText: TextView

        /**
         * The tags let onRewardButtonClickListener and onImageClickListener cast a clicked view
         * back to its holder and read adapterPosition at click time.
         */
        init {
            productImageView = itemView.findViewById(net.tordevio.android.araperth.R.id.productImageView)
            productTitleTextView = itemView.findViewById(R.id.productTitleText)
            productDesTextView = itemView.findViewById(net.tordevio.android.araperth.R.id.productDescText)
            priceTextView = itemView.findViewById(R.id.productPriceText)
            productTypeButton = itemView.findViewById(R.id.productTypeButton)
            imagePreviewButton = itemView.findViewById(net.tordevio.android.araperth.R.id.imagePreviewButton)
            pointToPurchaseText = itemView.findViewById(R.id.pointToPurchaseText)

            productTypeButton.tag = this
            productTypeButton.setOnClickListener(onRewardButtonClickListener)

            imagePreviewButton.tag = this
            imagePreviewButton.setOnClickListener(onImageClickListener)

            itemView.tag = this
            // The listener is read when the holder is created, so holders built before a listener
            // is assigned keep no row click handler.
            if (listener != null)
                itemView.setOnClickListener(listener?.onItemClickListener)
        }

        fun configureHolder(product: ProductModel) {
            productTitleTextView.text = product.name
            productDesTextView.text = product.description
            priceTextView.text = String.format("AUD %s", product.price)

            // Holders are recycled, and a row left INVISIBLE by a null redeem_point would stay
            // hidden unless visibility is reset on every bind.
            productTypeButton.visibility = View.VISIBLE
            // ORDER_MODE is checked first and ignores points entirely. In redeem mode with
            // totalPoint 500, redeem_point 300 gives REDEEM_NOW in white, 800 gives NEED_POINT in
            // red on a border, and null hides the button (INVISIBLE keeps its space).
            if (mode == ProductListMode.ORDER_MODE) {
                productTypeButton.text = getRCString(ORDER_NOW)
                productTypeButton.setTextColor(context.resources.getColor(R.color.colorWhite))
                productTypeButton.setBackgroundResource(R.drawable.my_button)
                pointToPurchaseText.visibility = View.GONE
            }
            else if (product.redeem_point == null) {
                productTypeButton.visibility = View.INVISIBLE
                pointToPurchaseText.visibility = View.GONE
            }
            else if (isRedeemAvailable(adapterPosition)) {
                productTypeButton.text = getRCString(REDEEM_NOW)
                productTypeButton.setTextColor(context.resources.getColor(R.color.colorWhite))
                productTypeButton.setBackgroundResource(R.drawable.my_button)
                pointToPurchaseText.visibility = View.VISIBLE
            }
            else {
                productTypeButton.text = getRCString(NEED_POINT)
                productTypeButton.setTextColor(context.resources.getColor(R.color.red))
                productTypeButton.setBackgroundResource(R.drawable.my_border)
                pointToPurchaseText.visibility = View.VISIBLE
            }

            // A null redeem_point is formatted as 0, and the text is set even when the label is
            // GONE.
            val point: String = pointCoolFormat(product.redeem_point?: 0)
            pointToPurchaseText.text = getRCString(POINT_TO_PURCHASE) + " " + point

            // Clearing on an empty URL stops a recycled view from showing the previous product's
            // image or finishing its pending load.
            if (product.image_url.isNotEmpty())
                Glide.with(productImageView.context).load(product.image_url).placeholder(R.drawable.empty_placeholder).thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(productImageView)
            else
                Glide.clear(productImageView)

        }
    }

    override fun getItemCount(): Int {
        return products.size
    }

    /**
     * holder is nullable in this support-library signature, so a null holder skips binding.
     */
    override fun onBindViewHolder(holder: ProductHolder?, position: Int) {
        val product = products[position]
        holder?.configureHolder(product)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ProductHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.cell_product_item, parent, false)
        return ProductHolder(view)
    }

    /**
     * Equality counts as affordable: totalPoint 300 against redeem_point 300 returns true.
     */
    private fun isRedeemAvailable(position: Int): Boolean {
        val product = products[position]
        return product.redeem_point != null && (totalPoint >= product.redeem_point!!)
    }

    /**
     * This is one instance shared by every holder. It uses the holder's adapterPosition at click
     * time, so the reported position follows the row's current place in the list; a tap while
     * that place is unknown (a refresh not yet laid out) is ignored.
     */
    private val onRewardButtonClickListener = View.OnClickListener { it ->
        val holder: ProductHolder = it.tag as ProductHolder
        if (holder.adapterPosition == RecyclerView.NO_POSITION) return@OnClickListener

        // The branch order matches configureHolder, and isRedeemAvailable is evaluated again here,
        // so the callback follows the current totalPoint even when the row has not been rebound
        // yet.
        if (mode == ProductListMode.ORDER_MODE)
            listener?.onOrderNowClick(it, holder.adapterPosition)
        else if (isRedeemAvailable(holder.adapterPosition))
            listener?.onGetItemClick(it, holder.adapterPosition)
        else
            listener?.onNeedPointClick(it, holder.adapterPosition)
    }

    private val onImageClickListener = View.OnClickListener { it ->
        val holder: ProductHolder = it.tag as ProductHolder
        // Same guard as the reward button: with no known position, the tap is not reported.
        if (holder.adapterPosition == RecyclerView.NO_POSITION) return@OnClickListener
        listener?.onImageClick(it, holder.adapterPosition)
    }

    /**
     * Every callback has an empty default body, so a subclass overrides only the events it
     * handles. The row click handler read in ProductHolder is inherited from BaseAdapterListener.
     */
    abstract class OnProductListListener : BaseAdapterListener() {
        open fun onOrderNowClick(view: View, position: Int) {}
        open fun onGetItemClick(view: View, position: Int) {}
        open fun onNeedPointClick(view: View, position: Int) {}
        open fun onImageClick(view: View, position: Int) {}
    }
}
