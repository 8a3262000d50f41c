package net.tordevio.android.view.fragment

import com.vicpin.krealmextensions.deleteAll
import com.vicpin.krealmextensions.saveAll
import com.vlonjatg.progressactivity.ProgressFrameLayout
import net.tordevio.android.R
import net.tordevio.android.network.callback.APICallback
import net.tordevio.android.network.models.response.base.PaginationResponse
import net.tordevio.android.network.models.response.reward.HistoryModel
import org.jetbrains.anko.doAsync

/**
 * Shows the recent-activity panel's content on both success and failure, so its progress state
 * never stays up after a response; a page already left has no panel to show.
 */
class RecentActivityCallback(private val fragment: PromotionFragment) : APICallback<PaginationResponse<HistoryModel>>() {

    override fun onSuccess(data: PaginationResponse<HistoryModel>) {
        fragment.view?.findViewById<ProgressFrameLayout>(R.id.recentActivityProgressLayout)?.showContent()
        // Replace the stored history with the freshly loaded page
        doAsync {
            // Deletion runs before saving, so history rows that are absent from this page do not
            // survive.
            HistoryModel().deleteAll()
            data.data.saveAll()
        }
    }

    /**
     * An error still reveals the panel's content.
     */
    override fun failure(errors: APICallback.Error) {
        fragment.view?.findViewById<ProgressFrameLayout>(R.id.recentActivityProgressLayout)?.showContent()
    }
}
