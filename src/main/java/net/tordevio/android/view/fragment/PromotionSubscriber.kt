/*
 * Subscribes the fragment to all stored promotions and, on each emission, sorts them by promo_type
 * with the highest first into a new list, then passes that list to onPromotionDataChanged on the
 * UI thread.
 */
package net.tordevio.android.view.fragment

import com.vicpin.krealmextensions.queryAllAsFlowable
import net.tordevio.android.network.models.response.reward.PromotionModel
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class PromotionSubscriber(private val fragment: PromotionFragment) : (AnkoAsyncContext<PromotionFragment>) -> Unit {

    override fun invoke(asyncContext: AnkoAsyncContext<PromotionFragment>) {
        fragment.promotionSubscriber = PromotionModel().queryAllAsFlowable().subscribe { promotions ->
            val sorted = ArrayList(promotions.sortedByDescending { it.promo_type })
            asyncContext.uiThread { fragment.onPromotionDataChanged(sorted) }
        }
    }
}
