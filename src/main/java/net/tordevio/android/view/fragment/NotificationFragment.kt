/*
 * Shows a paged list of notifications. View setup wires a RecyclerView to a NotificationAdapter
 * and a scroll listener, then requests the first page. Each request goes through
 * NotificationRetriever and is answered by GetNotificationCallback, which appends the items and,
 * while the reported total exceeds what is held, advances currentPage and re-enables loadMore. An
 * expired token triggers a refresh and a retry of the same page. Other failures show a full-screen
 * error with a retry button when nothing is loaded, or a toast otherwise.
 */
package net.tordevio.android.view.fragment

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.vlonjatg.progressactivity.ProgressFrameLayout

import net.tordevio.android.R
import net.tordevio.android.extensions.goToNotificationDetail
import net.tordevio.android.extensions.refreshToken
import net.tordevio.android.extensions.scrollListener
import net.tordevio.android.extensions.isTokenExpired
import net.tordevio.android.network.apis.NotificationRetriever
import net.tordevio.android.network.callback.APICallback
import net.tordevio.android.network.models.response.base.PaginationResponse
import net.tordevio.android.network.models.response.notification.NotificationModel
import net.tordevio.android.service.getRCString
import net.tordevio.android.utils.ItemOffsetDecoration
import net.tordevio.android.utils.NO_DATA
import net.tordevio.android.utils.NO_DATA_DETAIL
import net.tordevio.android.utils.NO_INTERNET
import net.tordevio.android.utils.NO_INTERNET_DETAIL
import net.tordevio.android.utils.NO_INTERNET_TOAST
import net.tordevio.android.utils.RETRY
import net.tordevio.android.view.adapter.NotificationAdapter

class NotificationFragment : BaseFragment(), View.OnClickListener {

    /**
     * Gates the scroll listener. It is cleared when a request starts and set again only by
     * onSuccess when more rows remain, so scrolling leaves at most one page request pending.
     */
    var loadMore: Boolean = false
    private lateinit var mNotificationAdapter: NotificationAdapter
    /**
     * Page number passed to the retriever, starting at 1. It is incremented only after a page
     * arrives and more rows remain, and is never reset here.
     */
    var currentPage: Int = 1
    private val notificationRetriever = NotificationRetriever()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_notifications, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val linearLayoutManager = LinearLayoutManager(context!!)
        this.view!!.findViewById<RecyclerView>(R.id.notificationRecyclerView).layoutManager = linearLayoutManager
        this.view!!.findViewById<RecyclerView>(R.id.notificationRecyclerView).addItemDecoration(
                ItemOffsetDecoration(this.view!!.findViewById<RecyclerView>(R.id.notificationRecyclerView)!!.context, R.dimen.dim_5dp))
        // The adapter starts empty and gets this fragment as its click listener, so item taps
        // reach onClick.
        mNotificationAdapter = NotificationAdapter(context!!, arrayListOf(), this)
        this.view!!.findViewById<RecyclerView>(R.id.notificationRecyclerView).adapter = mNotificationAdapter
        // Load the next page once the list is scrolled near its end
        this.view!!.findViewById<RecyclerView>(R.id.notificationRecyclerView).scrollListener(5) { endHasBeenReached ->
            if (loadMore) {
                if (endHasBeenReached) {
                    // Passing false leaves the progress layout alone, so items already loaded stay
                    // visible while the next page loads.
                    getNotification(false)
                }
            }
        }
        getNotification()
    }

    fun getNotification(loading: Boolean = true) {
        // Clearing this before the call stops further scroll events from requesting the same page
        // again.
        loadMore = false
        if (loading) {
            view!!.findViewById<ProgressFrameLayout>(R.id.notificationProgress)?.showLoading()
        }
        // Pages hold 20 rows. With total_row 45, pages 1 and 2 leave 20 and 40 rows held, both
        // below 45, so loading continues. After page 3 there are 45 rows, which is not above 45,
        // so loadMore stays false.
        notificationRetriever.getNotificationList(currentPage, 20,
                GetNotificationCallback())
    }

    override fun onClick(v: View?) {
        // The clicked view's tag must be a NotificationAdapter.Holder. Its adapterPosition selects
        // the item to open.
        val holder: NotificationAdapter.Holder = v?.tag as NotificationAdapter.Holder
        activity?.let {
            it.goToNotificationDetail(mNotificationAdapter.getItem(holder.adapterPosition))
        }
    }

    //region Callback
    inner class GetNotificationCallback : APICallback<PaginationResponse<NotificationModel>>() {
        override fun onSuccess(data: PaginationResponse<NotificationModel>) {
            view!!.findViewById<ProgressFrameLayout>(R.id.notificationProgress)?.showContent()
            // Results are appended, not replaced, so pages accumulate in request order.
            mNotificationAdapter.notifications.addAll(data.data)
            if (data.total_row > mNotificationAdapter.notifications.size) {
                loadMore = true
                currentPage++
            }
            // The list can only be empty here when the first page returned no items.
            if (mNotificationAdapter.notifications.isEmpty()) {
                showEmptyDataView()
            } else {
                mNotificationAdapter.notifyDataSetChanged()
            }
        }

        override fun failure(errors: APICallback.Error) {
            if (isTokenExpired(errors)) {
                this@NotificationFragment.refreshToken {
                    if (it) {
                        // The loading view is shown only if nothing is loaded yet. currentPage is
                        // unchanged, so the failed page is requested again.
                        getNotification(mNotificationAdapter.notifications.isEmpty())
                    } else {
                        showNetworkError()
                    }
                }
            } else {
                showNetworkError()
            }
        }
    }
    //endregion

    //region Empty and error view
    fun showEmptyDataView() {
        view!!.findViewById<ProgressFrameLayout>(R.id.notificationProgress)?.showEmpty(
                resources.getDrawable(R.drawable.ic_notifications, resources.newTheme()),
                getRCString(NO_DATA),
                getRCString(NO_DATA_DETAIL)
        )
    }

    fun showNetworkError() {
        // Content is shown first, so a loading view is cleared in both branches below.
        view!!.findViewById<ProgressFrameLayout>(R.id.notificationProgress)?.showContent()
        if (mNotificationAdapter.notifications.isEmpty()) {
            view!!.findViewById<ProgressFrameLayout>(R.id.notificationProgress)?.showError(
                    resources.getDrawable(R.drawable.ic_no_connection, resources.newTheme()),
                    getRCString(NO_INTERNET),
                    getRCString(NO_INTERNET_DETAIL),
                    getRCString(RETRY),
                    retry
            )
        } else {
            Toast.makeText(activity as Context, getRCString(NO_INTERNET_TOAST), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Attached to the error view's button. It repeats the current page with the loading view
     * shown.
     */
    private val retry: View.OnClickListener = View.OnClickListener {
        getNotification()
    }
    //endregion
}
