/*
 * Shows the rewards screen: the user's point total, the three newest activity entries, a paged
 * list of promotions and a row of product categories. Points and history are fetched from the
 * server and saved to Realm, and background subscriber tasks read Realm back into the observed
 * properties, whose blocks then redraw the text views. Promotions and categories are fetched
 * through callback objects that report back via onPromotionDataChanged and the two network-error
 * methods. The subscriptions are started in onViewCreated before the fetches and are disposed in
 * onDestroy.
 */
package net.tordevio.android.view.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.vicpin.krealmextensions.save

import io.reactivex.disposables.Disposable
import io.realm.Realm

import kotlinx.android.synthetic.main.fragment_program.*

import net.tordevio.android.R
import net.tordevio.android.extensions.generateActivityText
import net.tordevio.android.extensions.observing
import net.tordevio.android.extensions.pointCoolFormat
import net.tordevio.android.extensions.scrollListener
import net.tordevio.android.extensions.showAlertMessage
import net.tordevio.android.network.apis.ProductServicesRetriever
import net.tordevio.android.network.apis.PromotionRetriever
import net.tordevio.android.network.apis.RewardRetriever
import net.tordevio.android.network.callback.APICallback
import net.tordevio.android.network.models.response.base.StatusResponse
import net.tordevio.android.network.models.response.reward.HistoryModel
import net.tordevio.android.network.models.response.reward.PromotionModel
import net.tordevio.android.network.models.response.reward.TotalPointModel
import net.tordevio.android.service.getRCString
import net.tordevio.android.utils.ItemOffsetDecoration
import net.tordevio.android.utils.GREAT_NEWS_TITLE
import net.tordevio.android.utils.HISTORY
import net.tordevio.android.utils.MY_TOTAL_POINTS_TITLE
import net.tordevio.android.utils.NO_ACTIVITY
import net.tordevio.android.utils.NO_INTERNET
import net.tordevio.android.utils.NO_INTERNET_DETAIL
import net.tordevio.android.utils.NO_INTERNET_TOAST
import net.tordevio.android.utils.NO_PROMOTIONS
import net.tordevio.android.utils.NO_PROMOTIONS_DETAIL
import net.tordevio.android.utils.PASS_YOUR_PHONE_GET_STAMP
import net.tordevio.android.utils.RECENT_ACTIVITY_TITLE
import net.tordevio.android.utils.RETRY
import net.tordevio.android.utils.TOP_UP_NOW
import net.tordevio.android.utils.WALLET_COMING_SOON_MESSAGE
import net.tordevio.android.view.activity.BaseRedeemActivity
import net.tordevio.android.view.activity.ClaimStampActivity
import net.tordevio.android.view.activity.HistoryActivity
import net.tordevio.android.view.activity.PassDeviceMessageActivity
import net.tordevio.android.view.activity.PromotionDetailActivity
import net.tordevio.android.view.adapter.ProductCategoryAdapter
import net.tordevio.android.view.adapter.PromotionAdapter

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class PromotionFragment : Fragment(), View.OnClickListener {

    lateinit var mProductCategoryAdapter: ProductCategoryAdapter
    private val categoryRetriever: ProductServicesRetriever = ProductServicesRetriever()
    private val promotionRetriever = PromotionRetriever()
    private val pointRetriever = RewardRetriever()
    var promotionAdapter : PromotionAdapter? = null
    /**
     * Keeps the tapped row's index so onActivityResult can find the same promotion after the
     * pass-device screen returns.
     */
    private val onPromotionListener = object : PromotionAdapter.OnPromotionListener(){
        var selectedPosition = 0

        override fun onItemClick(view: View, position: Int) {
            selectedPosition = position
            val intent = Intent(context,PromotionDetailActivity::class.java)
            intent.putExtra(PromotionDetailActivity.MY_PROMOTION, promotionAdapter!!.promotions[position])
            startActivity(intent)
        }

        override fun onNeedStampClick(view: View, position: Int) {
            selectedPosition = position
            val passPhoneIntent = Intent(context, PassDeviceMessageActivity::class.java)
            passPhoneIntent.putExtra(PassDeviceMessageActivity.PASS_DEVICE_MESSAGE_EXTRA, getRCString(PASS_YOUR_PHONE_GET_STAMP))
            System.out.print("Point")
            startActivityForResult(passPhoneIntent, NEED_STAMP_REQUEST_CODE)
        }
    }

    /**
     * These four handles are only disposed here, in onDestroy; a null handle is skipped there.
     */
    var promotionSubscriber: Disposable? = null
    var totalPointSubscriber: Disposable? = null
    var historySubscriber: Disposable? = null
    var categorySubscription: Disposable? = null
    /**
     * Paging state for getPromotionData: page and perPage go straight to the request, and loadMore
     * gates the scroll listener.
     */
    var page = 1
    private val perPage = 20
    var loadMore = true
    /**
     * Zero points shows the top-up label and no number; any other total shows the formatted number
     * and blanks the label. onClick relies on this: with 0 points the button says TOP_UP_NOW and a
     * tap shows the alert, with 1500 points the text is empty and a tap does nothing.
     */
    internal var totalPoint: Long by observing(0L) {
        var point = ""
        if(totalPoint !=0L){
            point = totalPoint.pointCoolFormat()
            topUpButton.text = ""
        }else{
            topUpButton.text = getRCString(TOP_UP_NOW)
        }
        totalPointText?.text = point
    }
    /**
     * Builds one HTML string with "<br>" between entries but not after the last: with three
     * entries, indexes 0 and 1 get a break and index 2 gets none, and a single entry gets none. An
     * empty list shows the NO_ACTIVITY text instead.
     */
    internal var recentActivities: ArrayList<HistoryModel> by observing(arrayListOf()) {
        if (recentActivities.isEmpty()) {
            recentActivityText?.text = getRCString(NO_ACTIVITY)
        } else {
            var activities = ""
            recentActivityText?.text = ""
            recentActivities.forEachIndexed { index, model ->
                activities += generateActivityText(activity!!, model, if (recentActivities.size > 1 && index < recentActivities.size - 1) "<br>" else "")
            }
            recentActivityText?.text = Html.fromHtml(activities)
        }
    }

    /**
     * Used as the Retry action on the full-screen error views, so a retry reloads promotions with
     * the loading view shown.
     */
    private val retry = View.OnClickListener { getPromotionData() }
    companion object {
        /**
         * One fragment object is created lazily through Holder and shared by every caller of
         * instance.
         */
        val instance: PromotionFragment by lazy { Holder.INSTANCE }
        /**
         * Matches the request sent in onNeedStampClick and is checked in onActivityResult.
         */
        private const val NEED_STAMP_REQUEST_CODE = 1
    }

    internal object Holder {
        val INSTANCE = PromotionFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_program, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainTitle.text = getRCString(MY_TOTAL_POINTS_TITLE)
        recentActivityTitleText.text = getRCString(RECENT_ACTIVITY_TITLE)
        historyButton.text = getRCString(HISTORY)
        topUpButton.text = getRCString(TOP_UP_NOW)

        promotionRecyclerView?.layoutManager = LinearLayoutManager(context)
        val itemDecoration = ItemOffsetDecoration(promotionRecyclerView!!.context, R.dimen.dim_5dp)
        promotionRecyclerView?.addItemDecoration(itemDecoration)
        // When the list nears its end and loadMore is true, the next page is requested without the
        // full-screen loader. getPromotionData sets loadMore to false at once, so more scroll
        // events cannot start overlapping requests until loadMore is set true again.
        promotionRecyclerView?.scrollListener(5) { endHasBeenReach ->
            if (loadMore && endHasBeenReach) {
                getPromotionData(false)
            }
        }
        promotionAdapter = PromotionAdapter(activity!! , arrayListOf(), onPromotionListener)
        promotionRecyclerView?.adapter = promotionAdapter
        historyButton.setOnClickListener(this)
        topUpButton.setOnClickListener(this)
        // The subscriptions start before getTotalPoint and getRecentActivity, which only save to
        // Realm and do not touch the text views.
        subscribeTotalPoint()
        subscribeHistory()
        getTotalPoint()
        getRecentActivity()
        progressFrameLayout?.showLoading()
        // Cached promotions are shown first; the loader then fetches the first page.
        doAsync(task = PromotionsLoader(this))
        mProductCategoryAdapter = ProductCategoryAdapter(ArrayList(), this)
        categoryRecyclerView?.adapter = mProductCategoryAdapter
        // The completion asks getData to show the loader only if the subscription has not yet
        // filled the adapter with categories.
        subscribeCategory {
            getData(mProductCategoryAdapter.categories.isEmpty())
        }
    }

    /**
     * Empty results are ignored, so categories already shown stay until Realm returns a non-empty
     * set; completion runs once, right after subscribing.
     */
    private fun subscribeCategory(completion: () -> Unit = CategoryCompletion) {
        doAsync(task = CategorySubscriber(this, completion))
    }

    /**
     * progress is false when categories are already on screen, so a refresh does not cover them
     * with the loader.
     */
    fun getData(progress: Boolean = true) {
        if (progress) { progressFrameLayout?.showLoading() }
        val iconCart = context!!.resources.getDrawable(R.drawable.ic_cart,resources.newTheme())
        categoryRetriever.getCategoryList(PromotionFragmentGetDataCallback(this, iconCart))
    }

    /**
     * With no categories to show, the whole content area becomes an error view with Retry.
     * Otherwise the shown categories stay and a short toast reports the failure.
     */
    fun showNetworkErrorStatus() {
        if (mProductCategoryAdapter.categories.isEmpty()) {
            val iconError = resources.getDrawable(R.drawable.ic_no_connection, resources.newTheme())

            progressFrameLayout?.showError(iconError, getRCString(NO_INTERNET), getRCString(NO_INTERNET_DETAIL),
                getRCString(RETRY), retry)
        } else {
            val errorMessage = getRCString(NO_INTERNET_TOAST)
            Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Replaces the adapter's whole list rather than appending, so the caller must pass every
     * promotion that should appear.
     */
    fun onPromotionDataChanged(promotions: ArrayList<PromotionModel>) {
        promotionAdapter?.promotions = promotions
        promotionAdapter?.notifyDataSetChanged()
    }

    fun subscribePromotions() {
        doAsync(task = PromotionSubscriber(this))
    }

    private fun subscribeTotalPoint() {
        // A missing total_points value shows as 0, which also brings back the top-up text.
        doAsync(task = TotalPointSubscriber(this))
    }

    private fun subscribeHistory() {
        // In the server's order, newest first; getRecentActivity saves the entries that this
        // query then delivers.
        doAsync(task = HistorySubscriber(this))
    }

    /**
     * loadMore is cleared before the request so that the scroll listener cannot queue a second
     * page fetch while this one is running.
     */
    fun getPromotionData(loading: Boolean = true) {
        loadMore = false
        if (loading) { progressFrameLayout?.showLoading() }

        val iconPromotion = context!!.resources.getDrawable(R.drawable.ic_promotion,resources.newTheme())
        promotionRetriever.getPromotions(page, perPage, PromotionFragmentGetPromotionDataCallback(this, iconPromotion))
    }

    /**
     * Same choice as showNetworkErrorStatus, but based on whether any promotions are shown.
     */
    fun showNetworkError() {
        val iconError = resources.getDrawable(R.drawable.ic_no_connection, resources.newTheme())
        if (promotionAdapter!!.promotions.isEmpty()) {
            progressFrameLayout?.showError(iconError, getRCString(NO_INTERNET), getRCString(NO_INTERNET_DETAIL),
                getRCString(RETRY), retry)
        } else {
            val errorMessage = getRCString(NO_INTERNET_TOAST)
            Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The result is only saved to Realm; the totalPoint subscriber reads it back, and the observer
     * updates the text. Success and failure both hide the point loader, and a failure leaves the
     * previous total on screen.
     */
    private fun getTotalPoint(loading: Boolean = true) {
        if (loading) { totalPointProgressLayout?.showLoading() }

        pointRetriever.getTotalPoint(object : APICallback<StatusResponse<TotalPointModel>>() {
            override fun onSuccess(data: StatusResponse<TotalPointModel>) {
                totalPointProgressLayout?.showContent()
                data.data.save()
            }

            override fun failure(errors: APICallback.Error) {
                totalPointProgressLayout?.showContent()
            }
        })
    }

    private fun getRecentActivity(loading: Boolean = true) {
        if (loading) {recentActivityProgressLayout?.showLoading()}

        // Page 1 with 3 items per page, so at most the three newest entries reach the
        // recent-activity text.
        pointRetriever.getHistoryActivities(1, 3, RecentActivityCallback(this))
    }

    /**
     * Only a RESULT_OK return from the pass-device screen opens ClaimStampActivity; a cancelled
     * return does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                NEED_STAMP_REQUEST_CODE -> {

                    val intent = Intent(activity as Context, ClaimStampActivity::class.java)
                    // Uses the position stored in onNeedStampClick, since the result arrives
                    // through a separate callback with no row information.
                    intent.putExtra(BaseRedeemActivity.PROMOTION_EXTRA, promotionAdapter!!.promotions[onPromotionListener.selectedPosition])
                    startActivity(intent)

                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            historyButton -> {
                val historyActivity = Intent(activity as Context, HistoryActivity::class.java)
                startActivity(historyActivity)
            }
            topUpButton -> {
                // The label is empty whenever the point total is non-zero, so the coming-soon
                // alert only appears while the button reads TOP_UP_NOW.
                if(topUpButton.text != ""){
                    showAlertMessage(getRCString(GREAT_NEWS_TITLE),getRCString(WALLET_COMING_SOON_MESSAGE))
                }
            }
        }
    }

    /**
     * Disposing stops the subscriber streams so they no longer push Realm updates into this
     * fragment's views.
     */
    override fun onDestroy() {
        super.onDestroy()
        promotionSubscriber?.dispose()
        totalPointSubscriber?.dispose()
        historySubscriber?.dispose()
        categorySubscription?.dispose()
    }
}
