/*
 * Subscribes the fragment to all stored history entries and, on each emission, gives it at most
 * the first three as a new list on the UI thread.
 */
package net.tordevio.android.view.fragment

import com.vicpin.krealmextensions.queryAllAsFlowable
import net.tordevio.android.network.models.response.reward.HistoryModel
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class HistorySubscriber(private val fragment: PromotionFragment) : (AnkoAsyncContext<PromotionFragment>) -> Unit {

    override fun invoke(asyncContext: AnkoAsyncContext<PromotionFragment>) {
        // The end index is capped: 5 entries yield the first 3, while 2 entries yield both.
        fragment.historySubscriber = HistoryModel().queryAllAsFlowable().subscribe { history ->
            asyncContext.uiThread { fragment.recentActivities = ArrayList(history.subList(0, if (history.size <= 3) history.size else 3)) }
        }
    }
}
