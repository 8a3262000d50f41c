/*
 * Handles one page of promotions for PromotionFragment and keeps the Realm cache and the paging
 * state in step. On a background thread, page 1 clears the cached PromotionModel rows and resets
 * the running count. The page is then written in a transaction, and page 1 also calls
 * subscribePromotions after that write. On the UI thread, a zero count shows the empty state, and
 * a count still below total_row moves fragment.page forward and sets loadMore back to true. Every
 * failure sets loadMore to true; an expired token is refreshed and the fetch retried, and other
 * errors show the network error if a view remains.
 */
package net.tordevio.android.view.fragment

import android.graphics.drawable.Drawable

import com.vicpin.krealmextensions.RealmConfigStore
import com.vicpin.krealmextensions.deleteAll
import com.vicpin.krealmextensions.hasPrimaryKey
import com.vicpin.krealmextensions.initPk
import com.vicpin.krealmextensions.isAutoIncrementPK
import com.vicpin.krealmextensions.realm
import com.vicpin.krealmextensions.transaction
import com.vlonjatg.progressactivity.ProgressFrameLayout

import io.realm.Realm

import net.tordevio.android.R
import net.tordevio.android.extensions.isTokenExpired
import net.tordevio.android.extensions.refreshToken
import net.tordevio.android.network.callback.APICallback
import net.tordevio.android.network.models.response.base.PaginationResponse
import net.tordevio.android.network.models.response.reward.PromotionModel
import net.tordevio.android.service.getRCString
import net.tordevio.android.utils.NO_DATA
import net.tordevio.android.utils.NO_DATA_DETAIL

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class PromotionFragmentGetPromotionDataCallback(private val fragment: PromotionFragment, private val iconPromotion: Drawable) : APICallback<PaginationResponse<PromotionModel>>() {

    override fun onSuccess(data: PaginationResponse<PromotionModel>) {
        fragment.view?.findViewById<ProgressFrameLayout>(R.id.progressFrameLayout)?.showContent()
        // Read on the calling thread before the background work; a null adapter counts as zero
        // rows.
        var currentSize = fragment.promotionAdapter?.promotions?.size ?: 0
        val promotions = data.data
        val totalRow = data.total_row
        doAsync {

            if (fragment.page == 1) {
                PromotionModel().deleteAll()
                // The old rows were just deleted, so counting starts again from this page.
                currentSize = 0
            }
            if (promotions.size > 0) {
                val config = RealmConfigStore.fetchConfiguration(PromotionModel::class.java)
                val realm = config?.let { it.realm() }?: Realm.getDefaultInstance()
                realm.transaction { realm ->
                    if (promotions.first().isAutoIncrementPK()) promotions.initPk(realm)

                    promotions.iterator().forEach {
                        if (it.hasPrimaryKey(realm)) realm.copyToRealmOrUpdate(it) else realm.copyToRealm(it)

                    }
                }
            }

            if (fragment.page == 1) {
                fragment.subscribePromotions()
            }
            // For example, 20 rows already shown plus 20 received gives 40; with total_row 45 the
            // next page is requested.
            currentSize += promotions.size
            uiThread {
                // The empty state shows only when nothing was cached and nothing arrived, and
                // only while the page is still shown.
                if (currentSize == 0) {
                    fragment.view?.findViewById<ProgressFrameLayout>(R.id.progressFrameLayout)?.showEmpty(iconPromotion, getRCString(NO_DATA), getRCString(NO_DATA_DETAIL))
                }
                // Once the count reaches total_row, page and loadMore are left unchanged here.
                if (currentSize < totalRow) {
                    fragment.page += 1
                    fragment.loadMore = true
                }
            }
        }
    }

    override fun failure(errors: APICallback.Error) {
        fragment.loadMore = true
        if (errors.isTokenExpired()) {
            fragment.refreshToken {
                if (it) {
                    // Passes true only when an adapter exists and is empty; a null adapter gives
                    // false.
                    fragment.getPromotionData(fragment.promotionAdapter?.promotions?.isEmpty() ?: false)
                } else if (fragment.view != null) {
                    fragment.showNetworkError()
                }
            }
        } else if (fragment.view != null) {
            // A page already left has no error to show.
            fragment.showNetworkError()
        }
    }

}
