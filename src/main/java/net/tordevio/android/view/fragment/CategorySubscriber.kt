/*
 * Subscribes the fragment to all stored categories from a background Anko context. On each
 * non-empty emission it shows the progress layout's content and refills the category adapter on
 * the UI thread, while an empty emission leaves both untouched.
 */
package net.tordevio.android.view.fragment

import com.vicpin.krealmextensions.queryAllAsFlowable
import com.vlonjatg.progressactivity.ProgressFrameLayout
import net.tordevio.android.R
import net.tordevio.android.network.models.response.product.CategoryModel
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class CategorySubscriber(private val fragment: PromotionFragment,
                                  private val completion: () -> Unit) : (AnkoAsyncContext<PromotionFragment>) -> Unit {

    override fun invoke(asyncContext: AnkoAsyncContext<PromotionFragment>) {
        fragment.categorySubscription = CategoryModel().queryAllAsFlowable().subscribe { categories ->
            if (categories.isNotEmpty()) {
                asyncContext.uiThread {
                    // With no view left, the content reveal is skipped but the adapter is still
                    // updated.
                    fragment.view?.findViewById<ProgressFrameLayout>(R.id.progressFrameLayout)?.showContent()
                    fragment.mProductCategoryAdapter.categories = categories
                    fragment.mProductCategoryAdapter.notifyDataSetChanged()
                }
            }
        }
        // This is queued right after subscribing, so completion does not wait for any category
        // emission.
        asyncContext.uiThread { completion() }
    }
}
