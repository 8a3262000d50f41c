/*
 * Shows one notification's details and lets the user share them to Facebook, Google+ or Twitter.
 * The notification comes either as a serialized model in the launching intent, which is shown at
 * once, or as an id, which is fetched through NotificationRetriever. The fetch shows a loading
 * state, refreshes an expired token and retries, and otherwise shows an error view with a retry
 * button. setUpData fills the views and builds socialDescription, which each share button sends
 * along with the notification image that loadImage fetches as a bitmap. Facebook results return
 * through onActivityResult into callbackManager, which then invokes facebookShareCallback.
 */
package net.tordevio.android.view.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View

import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer

import kotlinx.android.synthetic.main.activity_notification_detail.*

import org.jetbrains.anko.toast

import net.tordevio.android.R
import net.tordevio.android.extensions.isGooglePlusInstalled
import net.tordevio.android.extensions.isTwitterInstalled
import net.tordevio.android.extensions.loadBitmap
import net.tordevio.android.extensions.loadImageWithGlide
import net.tordevio.android.extensions.isTokenExpired
import net.tordevio.android.extensions.refreshToken
import net.tordevio.android.extensions.shareToFacebook
import net.tordevio.android.extensions.shareToGooglePlus
import net.tordevio.android.extensions.shareToTwitter
import net.tordevio.android.extensions.showAlertMessage
import net.tordevio.android.network.apis.NotificationRetriever
import net.tordevio.android.network.callback.APICallback
import net.tordevio.android.network.models.response.base.StatusResponse
import net.tordevio.android.network.models.response.notification.NotificationModel
import net.tordevio.android.service.getRCString
import net.tordevio.android.utils.CANCEL_TO_SHARE_MESSAGE
import net.tordevio.android.utils.GOOGLE_PLUS_ISNT_YET_INSTALL
import net.tordevio.android.utils.NO_INTERNET
import net.tordevio.android.utils.NO_INTERNET_DETAIL
import net.tordevio.android.utils.NOT_DATE
import net.tordevio.android.utils.NOT_DETAIL
import net.tordevio.android.utils.NOT_NAME
import net.tordevio.android.utils.OK
import net.tordevio.android.utils.OOPS
import net.tordevio.android.utils.PREPARING_TO_SHARE_PLEASE_WAIT
import net.tordevio.android.utils.SOMETHING_BAD_MESSAGE
import net.tordevio.android.utils.TRY_AGAIN
import net.tordevio.android.utils.TWITTER_ISNT_YET_INSTALLED

class NotificationDetailActivity : BaseActivity(), View.OnClickListener {

    /**
     * Set from the intent extra or from the fetch result; setUpData and loadImage do nothing while
     * it is null.
     */
    var mNotification : NotificationModel? = null

    /**
     * Built by setUpData; shares can only send it once mNotification is set, since loadImage does
     * nothing before that.
     */
    var socialDescription : String = ""
    /**
     * Must be the same instance that onActivityResult forwards to, or facebookShareCallback is
     * never called.
     */
    private var callbackManager: CallbackManager = CallbackManager.Factory.create()
    private val notificationRetriever = NotificationRetriever()

    @SuppressLint("ShowToast")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        setContentView(R.layout.activity_notification_detail)

        // A full model in the extras skips the network; otherwise a missing id extra becomes an
        // empty string passed to the request.
        if (intent.hasExtra(NOTIFICATION_EXTRA)) {
            this.mNotification = intent.getSerializableExtra(NOTIFICATION_EXTRA) as NotificationModel
            setUpData()

            this.progressFrameLayout?.showContent()
        } else {
            getNotificationDetailById(getNotificationId() ?:  "")
        }

        // Labels are set on both paths, while the values arrive later through setUpData when the
        // detail is fetched.
        this.notification_name_label.text = "${getRCString(NOT_NAME)}: "
        this.notification_date_label.text = "${getRCString(NOT_DATE)}: "
        this.notification_desc_label.text = "${getRCString(NOT_DETAIL)}: "

        this.facebookButton.setOnClickListener(this)
        this.googleButton.setOnClickListener(this)
        this.twitterButton.setOnClickListener(this)
    }

    private fun getNotificationId() : String? = intent.getStringExtra(NOTIFICATION_EXTRA_ID)

    internal fun setUpData() {
        mNotification?.let {

            onSetUpGeneralBackPressToolbar(it.name)

            var description = it.description
            // isNullOrBlank covers both null and whitespace-only text, so "  " is shown and shared
            // as an empty description.
            if (description.isNullOrBlank())
                description = ""

            this.notification_name.text = it.name
            this.notification_date.text = it.eventDateDetail

            loadImageWithGlide(this, it.image_url, false).into(this.notificationImageView)
            // With name "Expo", date "Mon" and a blank description, this gives
            // "Name:\nExpo\n\nDate:\nMon\n\nDescriptions:\n".
            this.socialDescription = "Name:\n${it.name}\n\nDate:\n${it.eventDateDetail}\n\nDescriptions:\n$description"
            this.notification_desc_view.text = description
        }
    }

    override fun onClick(view: View?) {

        // A null view yields a null id, and any id other than the three buttons falls through with
        // no action.
        when (view?.id){
            R.id.facebookButton ->          onFacebookClick()
            R.id.googleButton ->            onGoogleClick()
            R.id.twitterButton ->           onTwitterClick()
        }
    }

    private val facebookShareCallback = object :  FacebookCallback<Sharer.Result> {
        // Hides the progress dialog opened by onFacebookClick before notifying onShareToSocial.
        override fun onSuccess(result: Sharer.Result?) {
            hideProgressDialog()
            onShareToSocial("facebook")

        }

        override fun onCancel() {
            onFailedToShare(getRCString(CANCEL_TO_SHARE_MESSAGE))
        }

        override fun onError(error: FacebookException?) {
            error?.printStackTrace()
            onFailedToShare()
        }
    }

    fun onFacebookClick() {
        // The dialog is hidden by facebookShareCallback or by onFailedToShare, whichever outcome
        // comes.
        showProgressDialog(getRCString(PREPARING_TO_SHARE_PLEASE_WAIT))
        loadImage { bitmap ->
            shareToFacebook(socialDescription, bitmap).registerCallback(callbackManager, facebookShareCallback)
        }
    }

    /**
     * Called only from a successful Facebook share, with "facebook".
     */
    open fun onShareToSocial(social : String) {
    }

    /**
     * A null message falls back to SOMETHING_BAD_MESSAGE; confirming the alert finishes the
     * activity with RESULT_OK even though sharing failed.
     */
    private fun onFailedToShare(message : String? = null) {
        hideProgressDialog()
        showAlertMessage(getRCString(OOPS), message ?: getRCString(SOMETHING_BAD_MESSAGE), positiveText = getRCString(OK)) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /**
     * Unlike Facebook, this opens no progress dialog and registers no callback; the request code
     * comes back through onActivityResult.
     */
    fun onGoogleClick() {
        if (isGooglePlusInstalled())
            loadImage { bitmap ->
                shareToGooglePlus(socialDescription, bitmap, SHARE_TO_GOOGLE_PLUS_REQUEST)
            }
        else
            toast(getRCString(GOOGLE_PLUS_ISNT_YET_INSTALL))
    }

    fun onTwitterClick() {
        if (isTwitterInstalled())
            loadImage { bitmap ->
                shareToTwitter(socialDescription, bitmap, SHARE_TO_TWITTER_REQUEST)
            }
        else
            toast(getRCString(TWITTER_ISNT_YET_INSTALLED))
    }

    private val retry: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            // Re-reads the id from the launching intent on every tap instead of keeping the id of
            // the failed request; with no id extra it asks for an empty id, as onCreate does.
            getNotificationDetailById(getNotificationId() ?: "")
        }
    }

    /**
     * Each call shows the loading state first; a successful fetch replaces mNotification and
     * refills every view.
     */
    internal fun getNotificationDetailById(notificationId : String) {
        this.progressFrameLayout?.showLoading()
        val callback = object : APICallback<StatusResponse<NotificationModel>>() {
            override fun onSuccess(data: StatusResponse<NotificationModel>) {
                mNotification = data.data
                setUpData()

                progressFrameLayout?.showContent()
            }

            override fun failure(errors: APICallback.Error) {
                // refreshToken reports a boolean: true repeats the request with the same id, false
                // shows the error view.
                if (isTokenExpired(errors)) {
                    // Retry the request once the token has been refreshed
                    refreshToken { it ->
                        if (it)
                            getNotificationDetailById(notificationId)
                        else
                            showNetworkError()
                    }
                }
                else {
                    showNetworkError()
                }
            }
        }

        notificationRetriever.getNotificationDetail(notificationId, callback)
    }

    internal fun showNetworkError() {
        this.progressFrameLayout?.showContent()
        // The icon is resolved against a new theme from resources rather than the activity's own
        // theme.
        val iconError = resources.getDrawable(R.drawable.ic_no_connection, resources.newTheme())
        this.progressFrameLayout?.showError(iconError, getRCString(NO_INTERNET), getRCString(NO_INTERNET_DETAIL), getRCString(TRY_AGAIN), retry)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is passed on, because the Facebook SDK picks out results for its own
        // request codes.
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * completion runs only with a non-null bitmap; a null resource or a failed load goes to
     * onFailedToShare, which closes the activity.
     */
    private fun loadImage(completion : (Bitmap) -> Unit) {
        mNotification?.let {

            this.loadBitmap(it.image_url, object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                    resource?.let(completion) ?: onFailedToShare()
                }
                override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) {
                    onFailedToShare()
                }
            })
        }
    }

    companion object {
        /**
         * Key for a Serializable NotificationModel; NOTIFICATION_EXTRA_ID holds only the id string
         * used for fetching.
         */
        const val NOTIFICATION_EXTRA = "notification"
        const val NOTIFICATION_EXTRA_ID = "NOTIFICATION_EXTRA_ID"
        /**
         * Request codes handed to the Google+ and Twitter share helpers and returned through
         * onActivityResult.
         */
        const val SHARE_TO_GOOGLE_PLUS_REQUEST = 1
        const val SHARE_TO_TWITTER_REQUEST = 2
    }


}
