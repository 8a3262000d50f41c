package net.tordevio.android.view.fragment

import com.vicpin.krealmextensions.queryAll
import com.vlonjatg.progressactivity.ProgressFrameLayout
import net.tordevio.android.R
import net.tordevio.android.network.models.response.reward.PromotionModel
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class PromotionsLoader(private val fragment: PromotionFragment) : (AnkoAsyncContext<PromotionFragment>) -> Unit {

    /**
     * Reads cached promotions off the main thread, then applies them on the UI thread.
     */
    override fun invoke(asyncContext: AnkoAsyncContext<PromotionFragment>) {
        val promotions = PromotionModel().queryAll()
        asyncContext.uiThread {
            // With no cached promotions, the progress state stays until fetched data arrives.
            if (promotions.isNotEmpty())
                fragment.view!!.findViewById<ProgressFrameLayout>(R.id.progressFrameLayout)?.showContent()
            fragment.promotionAdapter?.promotions = ArrayList(promotions.sortedByDescending { it.promo_type })
            // Points come from the first cached promotion (a null total gives 0); with none cached
            // the wallet subscription alone sets them, so a total it already showed is kept.
            if (promotions.isNotEmpty()) fragment.totalPoint = promotions[0].total_earned?.toLong() ?: 0
            fragment.getPromotionData(promotions.isEmpty())
        }
    }
}
