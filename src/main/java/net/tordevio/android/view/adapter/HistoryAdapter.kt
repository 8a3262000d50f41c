/*
 * Shows reward history entries in a RecyclerView, one cell_history_item row per HistoryModel. Each
 * bind hands the entry at that position to Holder.configureHolder. It fills the date, the title,
 * an earned or redeemed label, the unsigned amount with its unit suffix and an optional product
 * name. Holder is an inner class so it can reach the adapter's context for colours and
 * getBalanceSuffix for the unit text.
 */
package net.tordevio.android.view.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import kotlin.math.abs
import net.tordevio.android.R
import net.tordevio.android.extensions.pointCoolFormat
import net.tordevio.android.network.models.response.reward.HistoryModel
import net.tordevio.android.service.getRCString
import net.tordevio.android.utils.EARNED
import net.tordevio.android.utils.ITEM
import net.tordevio.android.utils.PT
import net.tordevio.android.utils.REDEEMED
import net.tordevio.android.utils.STP

class HistoryAdapter(val context: Context, val historyActivities: ArrayList<HistoryModel>) : RecyclerView.Adapter<HistoryAdapter.Holder>() {
    override fun onBindViewHolder(holder: Holder?, position: Int) {
        val history = historyActivities[position]

        if (holder != null) {
            holder.configureHolder(history)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Rows whose reward_type is exactly "stamp" get STAMP_VIEW_TYPE and all others get
        // POINT_VIEW_TYPE, so RecyclerView keeps the two kinds in separate recycling pools; both
        // kinds still inflate the same layout.
        return if (historyActivities[position].reward_type == "stamp") STAMP_VIEW_TYPE else POINT_VIEW_TYPE
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): Holder {
        val view = LayoutInflater.from(parent?.context)
                .inflate(R.layout.cell_history_item, parent, false)

        return Holder(view)
    }

    override fun getItemCount(): Int {
        return historyActivities.size
    }


    //region helper methods

    private fun getBalanceSuffix(history: HistoryModel): String {
        // The unit is singular only when total lies in -1..1, so 0, 1 and -1 get no "s" while 2 or
        // -5 do; the sign plays no part here, just as the amount is shown through abs.
        return if (history.reward_type == "stamp") String.format("%s%s.",
                getRCString(STP),
                if (history.total <= 1 && history.total >= -1) "" else "s"
        ) else String.format("%s%s.", getRCString(PT), if (history.total <= 1 && history.total >= -1) "" else "s")
    }
    //endregion


    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        //region UI Binding
        private val dateText = itemView.findViewById(R.id.dateText) as TextView
        private val rewardTitleText = itemView.findViewById(R.id.rewardTitleText) as TextView
        private val balanceTypeText = itemView.findViewById(R.id.balanceTypeText) as TextView
        private val balanceText = itemView.findViewById(R.id.balanceText) as TextView

        private val productNameContainer = itemView.findViewById(R.id.productNameContainer) as LinearLayout
        private val productNameText = itemView.findViewById(R.id.productNameText) as TextView

        private val labelItemText = itemView.findViewById(R.id.lblItem) as TextView
        //endregion

        fun configureHolder(history: HistoryModel) {
            labelItemText.text = getRCString(ITEM)

            dateText.text = history.convertedDate
            rewardTitleText.text = history.title
            // Negative totals count as redeemed, and zero or positive ones as earned; the text
            // colour below follows the same split, red for negative and colorPrimary otherwise.
            balanceTypeText.text = if (history.total < 0) getRCString(REDEEMED) else getRCString(EARNED)
            // For total -5 the amount is formatted from 5 and the suffix takes its plural "s", so
            // the sign shows only through the label and the colour.
            balanceText.text = String.format("%s %s", pointCoolFormat(abs(history.total)), getBalanceSuffix(history))
            balanceText.setTextColor(if (history.total < 0) context.resources.getColor(R.color.red) else context.resources.getColor(R.color.colorPrimary))

            if (history.product_name != null) {
                productNameContainer.visibility = View.VISIBLE
                productNameText.text = history.product_name
            } else {
                // INVISIBLE keeps the space the container takes in the row; a recycled row's old
                // product text stays in productNameText but is hidden.
                productNameContainer.visibility = View.INVISIBLE
            }
        }
    }

    companion object {
        private const val POINT_VIEW_TYPE = 0
        private const val STAMP_VIEW_TYPE = 1
    }
}
