/*
 * Shows a dialog fragment whose title, message, optional extra text and button visibility come
 * from its arguments, plus a points total and up to three recent activity entries. onViewCreated
 * first renders from the local Realm cache. Each onResume re-reads the promotion total and asks
 * RewardRetriever for fresh history, which replaces the cached HistoryModel rows and the shown
 * text. Assigning totalPoint updates the points and top-up button through its observing block, so
 * it is assigned only while the view exists. Button clicks and dismissal are forwarded to an
 * optional OnRedeemDialogListener.
 */
package net.tordevio.android.view.fragment

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.text.Html
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import com.vicpin.krealmextensions.RealmConfigStore
import com.vicpin.krealmextensions.deleteAll
import com.vicpin.krealmextensions.hasPrimaryKey
import com.vicpin.krealmextensions.initPk
import com.vicpin.krealmextensions.isAutoIncrementPK
import com.vicpin.krealmextensions.queryAll
import com.vicpin.krealmextensions.queryFirst
import com.vicpin.krealmextensions.realm
import com.vicpin.krealmextensions.transaction
import com.vlonjatg.progressactivity.ProgressFrameLayout

import io.realm.Realm

import net.tordevio.android.R
import net.tordevio.android.extensions.generateActivityText
import net.tordevio.android.extensions.observing
import net.tordevio.android.extensions.pointCoolFormat
import net.tordevio.android.extensions.showAlertMessage
import net.tordevio.android.network.apis.RewardRetriever
import net.tordevio.android.network.callback.APICallback
import net.tordevio.android.network.models.response.base.PaginationResponse
import net.tordevio.android.network.models.response.reward.HistoryModel
import net.tordevio.android.network.models.response.reward.PromotionModel
import net.tordevio.android.service.getRCString
import net.tordevio.android.utils.AWESOME
import net.tordevio.android.utils.EARN_NOW
import net.tordevio.android.utils.EARN_NOW_ALERT_MESSAGE
import net.tordevio.android.utils.MY_CASH_TITLE
import net.tordevio.android.utils.NO_ACTIVITY
import net.tordevio.android.utils.RECENT_ACTIVITY_TITLE
import net.tordevio.android.utils.WHOP_HOO

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Implements OnClickListener itself, so the single onClick below handles every button registered
 * in onViewCreated.
 */
class RedeemFragmentDialog : DialogFragment(), View.OnClickListener {

    companion object {

        private val TITLE_EXTRA = "title"

        private val MESSAGE_EXTRA = "message"

        private val ADDITIONAL_INFO_EXTRA = "additional_info"

        private val SHARE_TO_SOCIAL = "share_to_social"

        private val SHOW_WHAT_I_GET = "show_what_i_get"

        /**
         * Stores every parameter in the arguments bundle so they survive re-creation by the
         * framework; a null title or additionalInfo is stored as null and resolved later by
         * initUIData.
         */
        fun newInstance(title: String?, message: String, additionalInfo: String?, shareToSocial: Boolean, whatIGet: Boolean): RedeemFragmentDialog {
            val redeemFragmentDialog = RedeemFragmentDialog()
            val args = Bundle()
            args.putString(TITLE_EXTRA, title)
            args.putString(MESSAGE_EXTRA, message)
            args.putString(ADDITIONAL_INFO_EXTRA, additionalInfo)
            args.putBoolean(SHARE_TO_SOCIAL, shareToSocial)
            args.putBoolean(SHOW_WHAT_I_GET, whatIGet)
            redeemFragmentDialog.arguments = args
            return redeemFragmentDialog
        }
    }

    /**
     * Receives click and dismiss events; while it is null, those events are dropped.
     */
    var listener: OnRedeemDialogListener? = null

    /**
     * The block given to observing dereferences view!!, so every assignment to totalPoint in this
     * class first checks that the view exists.
     */
    internal var totalPoint: Long by observing(0L) {
        view!!.findViewById<TextView>(R.id.mainTitle)?.text = getRCString(MY_CASH_TITLE)
        // A total whose formatted text is "0" turns the top-up button into an earn-now prompt that
        // opens an alert and blanks the points text; any other total blanks the button text and
        // shows pointCoolFormat's text instead.
        if (pointCoolFormat(totalPoint) == "0") {
            view!!.findViewById<Button>(R.id.topUpButton).text = getRCString(EARN_NOW)
            view!!.findViewById<Button>(R.id.topUpButton).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    this@RedeemFragmentDialog.showAlertMessage(getRCString(EARN_NOW), getRCString(EARN_NOW_ALERT_MESSAGE))
                }
            })
            view!!.findViewById<TextView>(R.id.totalPointText)?.text = ""
        } else {
            view!!.findViewById<Button>(R.id.topUpButton).text = ""
            view!!.findViewById<TextView>(R.id.totalPointText)?.text = pointCoolFormat(totalPoint)
        }
    }

    /**
     * Stays true until the first onResume ends, so the loading indicator appears only on the first
     * display and later resumes refresh silently.
     */
    private var isFirstDisplayed: Boolean = true

    private val pointRetriever = RewardRetriever()

    override fun onResume() {
        super.onResume()

        val displayMetrics = DisplayMetrics()
        (context as Activity).windowManager
                .defaultDisplay
                .getMetrics(displayMetrics)

        // Width is the screen width minus a margin dimension: on a 1080-pixel-wide screen where
        // the dimension resolves to 105 px, the dialog is 975 px wide, and its height follows its
        // content.
        val width = displayMetrics.widthPixels - resources.getDimensionPixelSize(R.dimen.dim_35dp)
        val height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog.window!!.setLayout(width, height)

        // Both refreshes run on every resume, not just the first, so returning to the dialog
        // fetches history again.
        getTotalPoint(isFirstDisplayed)
        getRecentActivity(isFirstDisplayed)

        if(isFirstDisplayed){
            isFirstDisplayed = false
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because DialogFragment attaches the returned view to the dialog
        // itself.
        return inflater.inflate(R.layout.layout_redeem_dialog, container , false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUIData()
        view.findViewById<Button>(R.id.historyButton).setOnClickListener(this)
        view.findViewById<ImageButton>(R.id.facebookButton).setOnClickListener(this)
        view.findViewById<ImageButton>(R.id.googleButton).setOnClickListener(this)
        view.findViewById<ImageButton>(R.id.twitterButton).setOnClickListener(this)
        view.findViewById<Button>(R.id.nextTimeButton).setOnClickListener(this)
        view.findViewById<Button>(R.id.whatIGetButton).setOnClickListener(this)

        // Reads the cache off the main thread and touches views only inside uiThread.
        doAsync {
            val recentActivities = HistoryModel().queryAll().take(3)
            val promotion = PromotionModel().queryFirst()

            uiThread {
                // A dialog already closed has no view to fill.
                if (this@RedeemFragmentDialog.view == null) return@uiThread
                totalPoint = promotion?.total_earned?.toLong() ?: 0
                // Joins the entries with "<br>" between them but not after the last: with three
                // entries, idx 0 and 1 get "<br>" and idx 2 gets nothing, while a single entry
                // gets none.
                val activities = recentActivities.foldIndexed("", {idx, initial, item ->
                    initial + generateActivityText(activity!!, item, if(recentActivities.size > 1 && idx < recentActivities.size - 1) "<br>" else "")
                })
                this@RedeemFragmentDialog.view!!.findViewById<TextView>(R.id.recentActivityTitleText)?.text = getRCString(RECENT_ACTIVITY_TITLE)
                // An empty cache shows the NO_ACTIVITY text instead of HTML.
                if(recentActivities.isNotEmpty()) {
                    this@RedeemFragmentDialog.view!!.findViewById<TextView>(R.id.recentActivityText)?.text = Html.fromHtml(activities)
                }else{
                    this@RedeemFragmentDialog.view!!.findViewById<TextView>(R.id.recentActivityText)?.text = getRCString(NO_ACTIVITY)
                }
            }
        }

    }

    /**
     * The promotion is queried on the calling thread; doAsync with only a uiThread block just
     * posts the assignment back to the main thread, where the view check keeps the observing block
     * from failing.
     */
    private fun getTotalPoint(loading: Boolean = true){
        val promotion = PromotionModel().queryFirst()
        doAsync {
            uiThread {
                if (view != null) totalPoint = promotion?.total_earned?.toLong() ?: 0
            }
        }
    }

    private fun getRecentActivity(loading: Boolean = true){
        // Only the first display shows the spinner; later resumes keep the current text visible
        // while loading.
        if(loading)
            view!!.findViewById<ProgressFrameLayout>(R.id.recentActivityProgressLayout)?.showLoading()
        // Passes 1 and 3; onViewCreated likewise shows at most three cached entries.
        pointRetriever.getHistoryActivities(1, 3, object : APICallback<PaginationResponse<HistoryModel>>() {

            override fun onSuccess(data: PaginationResponse<HistoryModel>) {
                // Uses view?. because the response can arrive after the dialog has gone.
                view?.findViewById<ProgressFrameLayout>(R.id.recentActivityProgressLayout)?.showContent()


                // Rewrites the cache in the background while the text below is filled directly
                // from the response, so the display does not wait on the database. Clearing first
                // leaves only the newest response cached, and an empty response leaves the cache
                // empty.
                doAsync {
                    deleteAll<HistoryModel>()
                    if (data.data.size > 0) {
                        val configuration = RealmConfigStore.fetchConfiguration(HistoryModel::class.java)
                        // Uses the configuration registered for HistoryModel when there is one,
                        // otherwise the default Realm.
                        val realm = configuration?.realm() ?: Realm.getDefaultInstance()

                        realm.transaction {

                            // Primary keys are set up for the whole list before any copy when the
                            // first item uses an auto-increment key.
                            if (data.data.first().isAutoIncrementPK())
                                data.data.initPk(it)

                            for (item in data.data)
                                // Items with a primary key are upserted, so a repeated key
                                // replaces the stored row; others are inserted as new rows.
                                if (item.hasPrimaryKey(it))
                                    it.copyToRealmOrUpdate(item)
                                else
                                    it.copyToRealm(item)

                        }
                    }
                }
                // An empty response leaves the cached text from onViewCreated in place, and a
                // dialog already closed has no text to set.
                if(data.data.isNotEmpty() && view != null) {
                    var activities = ""
                    // Entries are skipped while no activity is attached, since
                    // generateActivityText is given the activity; "<br>" separates entries as in
                    // onViewCreated.
                    data.data.forEachIndexed { idx, model ->
                        if(activity != null) {
                            activities += generateActivityText(activity!!, model, if (data.data.size > 1 && idx < data.data.size - 1) "<br>" else "")
                        }
                    }
                    view!!.findViewById<TextView>(R.id.recentActivityTitleText)?.text = getRCString(RECENT_ACTIVITY_TITLE)
                    if(data.data.isNotEmpty()) {
                        view!!.findViewById<TextView>(R.id.recentActivityText)?.text = Html.fromHtml(activities)
                    }else{
                        view!!.findViewById<TextView>(R.id.recentActivityText)?.text = getRCString(NO_ACTIVITY)
                    }
                }
            }

            override fun failure(errors: APICallback.Error) {
                // On failure the spinner is hidden and the cached text from onViewCreated stays on
                // screen.
                view?.findViewById<ProgressFrameLayout>(R.id.recentActivityProgressLayout)?.showContent()
            }
        })
    }

    /**
     * Deletes every stored HistoryModel, whatever T is, through the instance deleteAll extension.
     */
    private fun <T> deleteAll() where T : HistoryModel {
        HistoryModel().deleteAll()
    }

    private fun initUIData() {
        // getString returns the default when the value is missing or null, so a null title from
        // newInstance shows the WHOP_HOO text and a null message shows empty text.
        view!!.findViewById<TextView>(R.id.titleText).text = arguments?.getString(TITLE_EXTRA, getRCString(WHOP_HOO))
        view!!.findViewById<TextView>(R.id.messageText).text = arguments?.getString(MESSAGE_EXTRA, "")
        val additionalInfo = arguments?.getString(ADDITIONAL_INFO_EXTRA, "")

        // The extra text is shown only when the key exists and its value is neither null nor
        // empty; otherwise GONE removes it from the layout.
        if (arguments?.containsKey(ADDITIONAL_INFO_EXTRA) == true && !additionalInfo.isNullOrEmpty()) {
            view!!.findViewById<TextView>(R.id.additionalInfoText).let {
                it.visibility = View.VISIBLE
                it.text = arguments?.getString(ADDITIONAL_INFO_EXTRA)
            }
        } else {
            view!!.findViewById<TextView>(R.id.additionalInfoText).visibility = View.GONE
        }

        if (arguments?.getBoolean(SHARE_TO_SOCIAL, false) == true) {
            view!!.findViewById<LinearLayout>(R.id.shareSocialLayout).visibility = View.VISIBLE
        } else {
            // INVISIBLE keeps the share row's space, unlike GONE, and the next-time button is
            // relabelled with the AWESOME text.
            view!!.findViewById<LinearLayout>(R.id.shareSocialLayout).visibility = View.INVISIBLE
            view!!.findViewById<Button>(R.id.nextTimeButton).text = getRCString(AWESOME)
        }


        if(arguments?.getBoolean(SHOW_WHAT_I_GET, false) == true){
            view!!.findViewById<Button>(R.id.whatIGetButton).visibility = View.VISIBLE
        }else{
            view!!.findViewById<Button>(R.id.whatIGetButton).visibility = View.GONE
        }

    }

    override fun onClick(v: View?) {
        // Dispatches on the clicked view's id; a null view, an unmatched id or a missing listener
        // does nothing.
        when (v?.id) {
            net.tordevio.android.araperth.R.id.nextTimeButton -> listener?.onNextTimeClick(dialog)
            net.tordevio.android.araperth.R.id.historyButton -> listener?.onHistoryClick(dialog)
            net.tordevio.android.araperth.R.id.facebookButton -> listener?.onFacebookClick(dialog)
            net.tordevio.android.araperth.R.id.googleButton -> listener?.onGoogleClick(dialog)
            net.tordevio.android.araperth.R.id.twitterButton -> listener?.onTwitterClick(dialog)
            net.tordevio.android.araperth.R.id.whatIGetButton -> listener?.onWhatIGetClick(dialog)
        }
    }

    override fun onDismiss(dialog: DialogInterface?) {
        // Forwards the dismissal to the listener after the base class has handled it, passing the
        // same dialog interface.
        super.onDismiss(dialog)
        listener?.onDismiss(dialog)
    }



    /**
     * Every callback receives the fragment's dialog so the host can act on it directly.
     */
    interface OnRedeemDialogListener {
        fun onHistoryClick(dialog: DialogInterface?)
        fun onNextTimeClick(dialog: DialogInterface?)
        fun onFacebookClick(dialog: DialogInterface?)
        fun onGoogleClick(dialog: DialogInterface?)
        fun onTwitterClick(dialog: DialogInterface?)
        fun onDismiss(dialog: DialogInterface?)
        fun onWhatIGetClick(dialog: DialogInterface?)
    }

}
