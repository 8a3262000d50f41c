/*
 * Shows the signed-in user's reward history as a paged list that loads more rows as the user
 * scrolls. onCreate sets up the RecyclerView, its scroll trigger and the adapter, then starts the
 * first request through getUserHistory. Each successful response is appended to the adapter's
 * historyActivities list, and the first page replaces the stored HistoryModel rows. The loadMore
 * and currentPage fields, shared with the scroll listener, decide whether and which next page is
 * fetched. Failures are routed to a token refresh and retry, a network error state or a plain
 * error message.
 */
package net.tordevio.android.view.activity

import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.vicpin.krealmextensions.deleteAll
import com.vicpin.krealmextensions.saveAll
import com.vlonjatg.progressactivity.ProgressFrameLayout

import net.tordevio.android.R
import net.tordevio.android.extensions.isNetworkError
import net.tordevio.android.extensions.isTokenExpired
import net.tordevio.android.extensions.refreshToken
import net.tordevio.android.extensions.scrollListener
import net.tordevio.android.extensions.showErrorMessage
import net.tordevio.android.network.apis.RewardRetriever
import net.tordevio.android.network.callback.APICallback
import net.tordevio.android.network.models.response.base.PaginationResponse
import net.tordevio.android.network.models.response.reward.HistoryModel
import net.tordevio.android.service.getRCString
import net.tordevio.android.utils.HISTORY
import net.tordevio.android.utils.NO_DATA
import net.tordevio.android.utils.NO_DATA_DETAIL
import net.tordevio.android.utils.NO_INTERNET
import net.tordevio.android.utils.NO_INTERNET_DETAIL
import net.tordevio.android.utils.NO_INTERNET_TOAST
import net.tordevio.android.utils.RETRY
import net.tordevio.android.utils.UserDataStore
import net.tordevio.android.view.adapter.HistoryAdapter

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.toast
import org.jetbrains.anko.uiThread

class HistoryActivity : BaseActivity() {

    /**
     * Created in onCreate with an empty list, and its historyActivities list then accumulates
     * every page received.
     */
    var historyAdapter: HistoryAdapter? = null
    /**
     * Gates the scroll listener. It is false while a request is in flight and once every row has
     * been listed, so only a successful response with rows still outstanding re-enables it.
     */
    var loadMore: Boolean = false
    /**
     * One-based page number passed to the request. It is advanced only after a response shows that
     * more rows remain.
     */
    var currentPage: Int = 1

    private val historyActivityRetriever = RewardRetriever()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history)
        onSetUpGeneralBackPressToolbar(getRCString(HISTORY))

        findViewById<RecyclerView>(R.id.historyRecyclerView).layoutManager = LinearLayoutManager(this)

        val itemDecorator = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        itemDecorator.setDrawable(getDrawable(R.drawable.drawable_divider_history))
        findViewById<RecyclerView>(R.id.historyRecyclerView).addItemDecoration(itemDecorator)

        // Request the next page once the list nears its end
        findViewById<RecyclerView>(R.id.historyRecyclerView).scrollListener(5) { endHasBeenReached ->
            if (loadMore && endHasBeenReached) {
                // Loading is hidden here so the rows already listed stay visible while the next
                // page arrives.
                getUserHistory(showLoading = false)
            }
        }

        historyAdapter = HistoryAdapter(this, arrayListOf())
        findViewById<RecyclerView>(R.id.historyRecyclerView).adapter = historyAdapter

        // Signed-out users get the empty state directly, and no request is made.
        if(UserDataStore.getInstance().isUserLoggedIn()) {
            getUserHistory()
        } else {
            val iconHistory = resources.getDrawable(R.drawable.ic_history_activity, resources.newTheme())
            findViewById<ProgressFrameLayout>(R.id.progressFrameLayout)?.showEmpty(
                    iconHistory,
                    getRCString(NO_DATA),
                    getRCString(NO_DATA_DETAIL))
        }
    }

    /**
     * Attached to the retry button of the full-screen network error. It restarts the current page
     * with the loading view shown.
     */
    private val retryGettingData = View.OnClickListener {
        getUserHistory()
    }

    fun getUserHistory(showLoading: Boolean = true) {
        // Cleared before the request so further scroll events cannot start a second request for
        // the same page.
        loadMore = false
        if (showLoading) {
            findViewById<ProgressFrameLayout>(R.id.progressFrameLayout).showLoading()
        }
        val iconHistory = resources.getDrawable(R.drawable.ic_history_activity, resources.newTheme())

        historyActivityRetriever.getHistoryActivities(currentPage, callback = object : APICallback<PaginationResponse<HistoryModel>>() {
            override fun onSuccess(data: PaginationResponse<HistoryModel>) {
                findViewById<ProgressFrameLayout>(R.id.progressFrameLayout).showContent()
                // The persistence work runs off the main thread, while the adapter list changes
                // are posted back through uiThread.
                doAsync {
                    if (data.data.isNotEmpty()) {
                        // Only page one replaces what is stored: all saved HistoryModel rows are
                        // deleted and this page saved, and later pages are not persisted.
                        if (currentPage == 1) {
                            HistoryModel().deleteAll()
                            data.data.saveAll()
                        }
                        uiThread {
                            historyAdapter?.historyActivities?.addAll(data.data)
                            historyAdapter?.notifyDataSetChanged()
                        }
                    } else if (historyAdapter?.historyActivities?.isEmpty() == true) {
                        uiThread {
                            findViewById<ProgressFrameLayout>(R.id.progressFrameLayout)?.showEmpty(
                                    iconHistory,
                                    getRCString(NO_DATA),
                                    getRCString(NO_DATA_DETAIL))
                        }
                    }
                    // More pages remain while the listed count is below total_row. For example, 10
                    // rows listed with total_row 25 moves currentPage to 2 and keeps loading
                    // enabled. Once 25 rows are listed, loading stops. Decided on the main thread,
                    // after the rows above are appended.
                    uiThread {
                        this@HistoryActivity.loadMore = if (historyAdapter?.historyActivities?.size != null
                                && historyAdapter?.historyActivities?.size!! < data.total_row) {
                            currentPage++
                            true
                        } else {
                            false
                        }
                    }
                }
            }

            override fun failure(errors: Error) {
                if (errors.isTokenExpired()) {
                    // Once the refresh succeeds, the same page is requested again. The loading
                    // view is shown only if the list is still empty.
                    refreshToken(completion = {
                        if (it) {
                            getUserHistory(showLoading = historyAdapter?.historyActivities?.isEmpty() == true)
                        } else {
                            findViewById<ProgressFrameLayout>(R.id.progressFrameLayout).showContent()
                            showNetworkErrorStatus()
                        }
                    })
                } else if (errors.isNetworkError()) {
                    // showContent is not called here, so the full-screen error can replace the
                    // loading view when there are no rows.
                    showNetworkErrorStatus()
                } else {
                    findViewById<ProgressFrameLayout>(R.id.progressFrameLayout).showContent()
                    showErrorMessage(errors)
                }
            }
        })
    }

    /**
     * With no rows listed, it shows a full-screen error with a retry button. Otherwise it keeps
     * the list and only shows a toast.
     */
    fun showNetworkErrorStatus() {
        if (historyAdapter?.historyActivities?.isEmpty() == true) {
            findViewById<ProgressFrameLayout>(R.id.progressFrameLayout)?.showError(
                    resources.getDrawable(R.drawable.ic_no_connection, resources.newTheme()),
                    getRCString(NO_INTERNET),
                    getRCString(NO_INTERNET_DETAIL),
                    getRCString(RETRY),
                    retryGettingData)
        } else {
            toast(getRCString(NO_INTERNET_TOAST))
        }
    }
}
