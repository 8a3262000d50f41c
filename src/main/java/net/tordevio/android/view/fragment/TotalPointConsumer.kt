/*
 * Handles each list of stored TotalPointModel rows emitted to it. On the UI thread it copies the
 * first row's total_points into the fragment's totalPoint, using 0 when that value is null.
 */
package net.tordevio.android.view.fragment

import io.reactivex.functions.Consumer

import net.tordevio.android.network.models.response.reward.TotalPointModel

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class TotalPointConsumer(private val outer: TotalPointSubscriber, private val context: AnkoAsyncContext<PromotionFragment>) : Consumer<List<TotalPointModel>> {
    override fun accept(list: List<TotalPointModel>) {
        context.uiThread {
            // An empty list leaves the fragment's current totalPoint unchanged.
            if (list.isNotEmpty()) {
                val totalPoint = list[0]
                this.outer.fragment.totalPoint = totalPoint.total_points?.toLong() ?: 0L
            }
        }
    }
}
