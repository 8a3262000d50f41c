/*
 * Runs as an Anko async block. It subscribes to a Flowable of all stored TotalPointModel rows and
 * passes each emission to TotalPointConsumer.
 */
package net.tordevio.android.view.fragment

import com.vicpin.krealmextensions.queryAllAsFlowable

import net.tordevio.android.network.models.response.reward.TotalPointModel

import org.jetbrains.anko.AnkoAsyncContext

internal class TotalPointSubscriber(val fragment: PromotionFragment) : (AnkoAsyncContext<PromotionFragment>) -> Unit {
    override fun invoke(asyncContext: AnkoAsyncContext<PromotionFragment>) {
        // The returned Disposable is kept in the fragment's totalPointSubscriber.
        fragment.totalPointSubscriber = TotalPointModel().queryAllAsFlowable().subscribe(TotalPointConsumer(this, asyncContext))
    }
}
