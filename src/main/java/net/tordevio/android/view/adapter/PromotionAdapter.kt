/*
 * Shows a list of promotions as RecyclerView rows in one of two layouts, chosen by promotion type:
 * a stamp card or a point card. getItemViewType picks the layout, onCreateViewHolder inflates the
 * matching holder, and onBindViewHolder passes the model to configureHolder. The base holder fills
 * the title, the expiry text and the image, and each subclass then adds stamp counts or points.
 * Holders store themselves in view tags, so the click listeners in OnPromotionListener can get
 * back the adapter position.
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
import net.tordevio.android.R
import net.tordevio.android.extensions.alertForAuthentication
import net.tordevio.android.extensions.convertDateFormat
import net.tordevio.android.extensions.loadImageWithGlide
import net.tordevio.android.extensions.pointCoolFormat
import net.tordevio.android.extensions.showAlertMessage
import net.tordevio.android.network.models.response.reward.PromotionModel
import net.tordevio.android.service.getRCString
import net.tordevio.android.utils.EARN_NOW
import net.tordevio.android.utils.EARN_NOW_ALERT_MESSAGE
import net.tordevio.android.utils.EXPIRED_DATE_FORMAT
import net.tordevio.android.utils.MY_CASH_TITLE
import net.tordevio.android.utils.ON_GOING
import net.tordevio.android.utils.UserDataStore
import net.tordevio.android.view.adapter.listener.BaseAdapterListener
import net.tordevio.android.view.widget.StampView

/**
 * Rows are read from promotions by position on every bind. If listener is null, the rows and stamp
 * views get no click handler.
 */
class PromotionAdapter(var activity: Activity, var promotions: ArrayList<PromotionModel>, var listener: OnPromotionListener?) : RecyclerView.Adapter<PromotionAdapter.BaseProgramHolder>() {

    enum class PromotionViewType(val value: Int) {
        STAMP(0),
        POINT(1)
    }

    override fun getItemCount(): Int = promotions.size

    override fun onBindViewHolder(holder: BaseProgramHolder?, position: Int) {
        val program : PromotionModel = promotions.get(position)

        holder?.configureHolder(program)
    }

    override fun getItemViewType(position: Int): Int
    {
        val program : PromotionModel = promotions.get(position)

        // Only an exact "stamp" match picks the stamp layout. Any other value, including null or a
        // different case, falls back to the point layout.
        return if(program.promo_type == "stamp") PromotionViewType.STAMP.value else PromotionViewType.POINT.value
    }


    /**
     * viewType comes from getItemViewType, so any value other than STAMP builds a PointHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): BaseProgramHolder {
        var holder: BaseProgramHolder

        if (viewType == PromotionViewType.STAMP.value) {
            val view = LayoutInflater.from(parent?.context).inflate(R.layout.cell_stamp_item, parent, false)
            holder = StampHolder(view)
        }
        else {
            val view = LayoutInflater.from(parent?.context).inflate(R.layout.cell_point_item, parent, false)
            holder = PointHolder(view)
        }

        return holder
    }

    /**
     * The init block calls the abstract id getters while the base class is being constructed,
     * before subclass properties are initialised. Overrides must therefore return constants and
     * not read subclass state.
     */
    abstract inner class BaseProgramHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private lateinit var imageView: ImageView
        private lateinit var titleTextView: TextView
        private lateinit var descTextView: TextView

        protected abstract fun getImageViewId(): Int
        protected abstract fun getTitleTextViewId(): Int
        protected abstract fun getDescTextViewId(): Int

        open fun configureHolder(promotion: PromotionModel) {

            titleTextView.text = promotion.title

            // The "ongoing" option replaces the date with the ON_GOING text. Otherwise end_date is
            // converted from yyyy-MM-dd to the MMM. dd, yyyy pattern.
            var endDate = if (promotion.option == "ongoing") getRCString(ON_GOING) else convertDateFormat(promotion.end_date, "yyyy-MM-dd", "MMM. dd, yyyy")

            descTextView.text = getRCString(EXPIRED_DATE_FORMAT) + " " + endDate

            // An empty URL skips loading and clears the picture a recycled row still shows.
            if (promotion.image_url.isNotEmpty()) {
                loadImageWithGlide(imageView.context, promotion.image_url).into(imageView)
            } else {
                Glide.clear(imageView)
            }
        }

        init {
            (itemView.findViewById<View>(R.id.myCashLabel) as? TextView)?.text = getRCString(MY_CASH_TITLE)

            imageView = itemView.findViewById(getImageViewId())
            titleTextView = itemView.findViewById(getTitleTextViewId())
            descTextView = itemView.findViewById(getDescTextViewId())

            // The holder is stored as the row's tag, so a click handler can recover its
            // adapterPosition from the clicked view.
            itemView.tag = this

            itemView.setOnClickListener(listener?.onItemClickListener)
        }
    }

    inner class StampHolder(itemView: View) : BaseProgramHolder(itemView) {

        override fun getImageViewId(): Int = R.id.stampImageView
        override fun getTitleTextViewId(): Int = net.tordevio.android.araperth.R.id.titleText
        override fun getDescTextViewId(): Int = R.id.desTextView

        private val stampEarnedLayout : StampView = itemView.findViewById(R.id.stampEarnedLayout)

        override fun configureHolder(promotion: PromotionModel) {
            super.configureHolder(promotion)

            // A null num_stamps or total_earned counts as 0 before the values reach the StampView.
            stampEarnedLayout.setStampValues(if(promotion.num_stamps!=null) Integer.parseInt(promotion.num_stamps) else 0, if(promotion.total_earned!=null) Integer.parseInt(promotion.total_earned) else 0)
            stampEarnedLayout.setGetStampListener(listener?.onNeedStampClickListener)
            // Tagging the stamp view with this holder lets onNeedStampClickListener cast view.tag
            // back to a BaseProgramHolder.
            stampEarnedLayout.tag = this
        }
    }

    inner class PointHolder(itemView: View) : BaseProgramHolder(itemView) {

        override fun getImageViewId(): Int = R.id.pointImageView
        override fun getTitleTextViewId(): Int = net.tordevio.android.araperth.R.id.titleText
        override fun getDescTextViewId(): Int = R.id.desTextView

        private val pointTextView : TextView = itemView.findViewById(net.tordevio.android.araperth.R.id.pointTextView)
        private val topUpButton : Button = itemView.findViewById(net.tordevio.android.araperth.R.id.topUpButton)

        override fun configureHolder(promotion: PromotionModel) {
            super.configureHolder(promotion)

            // A null or "0" total counts as no points: the count is blanked and the button offers
            // Earn Now with an alert. Both branches reset the text and the listener, because a
            // recycled holder would otherwise keep the previous row's button action.
            if(promotion.total_earned==null || promotion.total_earned == "0") {
                pointTextView.text = ""
                topUpButton.text = getRCString(EARN_NOW)
                topUpButton.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        activity.showAlertMessage(getRCString(EARN_NOW), getRCString(EARN_NOW_ALERT_MESSAGE))
                    }
                })
            } else {
                // For example, "1500" is parsed to 1500L and shown in pointCoolFormat's style.
                pointTextView.text = promotion.total_earned?.toLong()?.pointCoolFormat()
                topUpButton.text = ""
                topUpButton.setOnClickListener(null)
            }
        }
    }

    /**
     * Subclasses override onNeedStampClick to handle stamp requests. The row click handler comes
     * from BaseAdapterListener.
     */
    abstract class OnPromotionListener : BaseAdapterListener() {
        val onNeedStampClickListener = object : View.OnClickListener {

            override fun onClick(view: View) {
                // Logged-out users get the authentication alert instead of the callback. For that
                // branch, view.context must be an Activity.
                if(UserDataStore.getInstance().isUserLoggedIn()) {
                    // The stamp view's tag holds its ViewHolder
                    this@OnPromotionListener.onNeedStampClick(view, (view.tag as BaseProgramHolder).adapterPosition)
                } else {
                    (view.context as Activity).alertForAuthentication()
                }
            }
        }

        /**
         * The default does nothing, so stamp taps are ignored unless a subclass overrides this.
         */
        open fun onNeedStampClick(view: View, position: Int) {

        }
    }
}
