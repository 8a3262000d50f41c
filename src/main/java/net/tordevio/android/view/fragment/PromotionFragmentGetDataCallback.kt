/*
 * Handles the category response for PromotionFragment. It shows the content first. Then, on a
 * background thread, it clears every cached CategoryModel and writes the received list in one
 * transaction. Back on the UI thread, it shows the empty state when the list is empty. On failure,
 * an expired token leads to a token refresh and, if that works, a new fetch. Other errors, or a
 * failed refresh, restore the content and show the network error, but only while the fragment
 * still has a view.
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
import net.tordevio.android.network.models.response.product.CategoryModel
import net.tordevio.android.service.getRCString
import net.tordevio.android.utils.NO_DATA
import net.tordevio.android.utils.NO_DATA_DETAIL

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class PromotionFragmentGetDataCallback(private val fragment: PromotionFragment, private val iconCart: Drawable) : APICallback<PaginationResponse<CategoryModel>>() {

    override fun onSuccess(data: PaginationResponse<CategoryModel>) {
        fragment.view?.findViewById<ProgressFrameLayout>(R.id.progressFrameLayout)?.showContent()
        doAsync {
            // Clearing runs even when the response is empty, so an empty list also leaves no
            // cached categories.
            CategoryModel().deleteAll()
            if (data.data.size > 0) {
                val config = RealmConfigStore.fetchConfiguration(CategoryModel::class.java)
                // Uses the Realm configured for CategoryModel if one is registered, and otherwise
                // the default Realm.
                val realm = config?.let { it.realm() }?: Realm.getDefaultInstance()
                realm.transaction { realm ->
                    if (data.data.first().isAutoIncrementPK()) data.data.initPk(realm)

                    data.data.iterator().forEach {
                        // Objects with a primary key replace any stored row with the same key;
                        // objects without one are always added as new rows.
                        if (it.hasPrimaryKey(realm)) realm.copyToRealmOrUpdate(it) else realm.copyToRealm(it)

                    }
                }
            }
            uiThread {
                // The check reads the response, not the cache, because the cache was just rebuilt
                // from this same list.
                if (data.data.isEmpty()) {
                    fragment.view?.findViewById<ProgressFrameLayout>(R.id.progressFrameLayout)?.showEmpty(iconCart, getRCString(NO_DATA), getRCString(NO_DATA_DETAIL))
                }
            }
        }
    }

    override fun failure(errors: APICallback.Error) {
        if (errors.isTokenExpired()) {
            fragment.refreshToken {
                if (it) {
                    // Passes true when the adapter holds no categories yet.
                    fragment.getData(fragment.mProductCategoryAdapter.categories.isEmpty())
                } else if (fragment.view != null) {
                    fragment.view!!.findViewById<ProgressFrameLayout>(R.id.progressFrameLayout)?.showContent()
                    fragment.showNetworkErrorStatus()
                }
            }
        } else if (fragment.view != null) {
            // A page already left has no error to show.
            fragment.view!!.findViewById<ProgressFrameLayout>(R.id.progressFrameLayout)?.showContent()
            fragment.showNetworkErrorStatus()
        }
    }
}
