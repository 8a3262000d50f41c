/*
 * Base activity for reward redemption screens. It shows a redeem dialog, reacts to the dialog's
 * buttons, and shares the promotion image plus subclass-supplied text to Facebook, Google Plus or
 * Twitter. Each share first loads the image, then hands the bitmap to a share helper. Facebook
 * reports back through callbackManager, while Google Plus and Twitter report through
 * onActivityResult by request code. A successful share calls the onShareToSocial hook. A failure
 * or cancel shows an alert whose button finishes with RESULT_OK. isFinished, set by the non-share
 * buttons, tells onDismiss to close the activity.
 */
package net.tordevio.android.view.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable

import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer

import net.tordevio.android.extensions.isGooglePlusInstalled
import net.tordevio.android.extensions.isTwitterInstalled
import net.tordevio.android.extensions.loadBitmap
import net.tordevio.android.extensions.shareToFacebook
import net.tordevio.android.extensions.shareToGooglePlus
import net.tordevio.android.extensions.shareToTwitter
import net.tordevio.android.extensions.showAlertMessage
import net.tordevio.android.network.models.response.reward.PromotionModel
import net.tordevio.android.service.getRCString
import net.tordevio.android.utils.CANCEL_TO_SHARE_MESSAGE
import net.tordevio.android.utils.GOOGLE_PLUS_ISNT_YET_INSTALL
import net.tordevio.android.utils.MOCK_UP_COLLECT_POINT_TITLE
import net.tordevio.android.utils.OK
import net.tordevio.android.utils.OOPS
import net.tordevio.android.utils.PREPARING_TO_SHARE_PLEASE_WAIT
import net.tordevio.android.utils.SOMETHING_BAD_MESSAGE
import net.tordevio.android.utils.TWITTER_ISNT_YET_INSTALLED
import net.tordevio.android.view.fragment.RedeemFragmentDialog

import org.jetbrains.anko.toast

abstract class BaseRedeemActivity: BaseActivity(), RedeemFragmentDialog.OnRedeemDialogListener {
    companion object {
        /**
         * These two codes route Google Plus and Twitter results in onActivityResult; every other
         * request code is passed to the Facebook callbackManager.
         */
        const val SHARE_TO_GOOGLE_PLUS_REQUEST = 1
        const val SHARE_TO_TWITTER_REQUEST = 2

        const val PROMOTION_EXTRA = "promotion_extra"
    }

    /**
     * Read from the intent on every access, so the launching intent must carry a PromotionModel
     * under PROMOTION_EXTRA or the non-null cast throws.
     */
    val promotion: PromotionModel
        get() = intent.getSerializableExtra(PROMOTION_EXTRA) as PromotionModel

    /**
     * Only the history, next-time and what-I-get actions set this; share actions leave it false so
     * the activity stays open to receive the share result.
     */
    private var isFinished: Boolean = false
    /**
     * Created once per activity instance; it only hears Facebook results because onActivityResult
     * forwards unmatched request codes to it.
     */
    private var callbackManager: CallbackManager = CallbackManager.Factory.create()
    /**
     * Both cancel and error end in onFailedToShare, which hides the progress dialog opened in
     * onFacebookClick and finishes the activity after the alert.
     */
    private val facebookShareCallback: FacebookCallback<Sharer.Result> = object: FacebookCallback<Sharer.Result> {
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

    /**
     * Subclasses supply the text posted with the image on every network.
     */
    abstract fun shareToSocialContent(promotion: PromotionModel): String

    /**
     * The title always comes from the same remote string. isCancelable defaults to false, so the
     * dialog closes only through its own buttons. Because a defaulted parameter precedes
     * showWhatIGet, callers must pass every argument positionally or name showWhatIGet.
     */
    fun showRedeemSuccessDialog(
            message: String,
            additionalInfo: String?,
            shareToSocial: Boolean,
            listener: RedeemFragmentDialog.OnRedeemDialogListener,
            isCancelable: Boolean = false,
            showWhatIGet: Boolean) {
        val dialog = RedeemFragmentDialog.newInstance(
                getRCString(MOCK_UP_COLLECT_POINT_TITLE),
                message,
                additionalInfo,
                shareToSocial,
                showWhatIGet
        )
        dialog.setCancelable(isCancelable)
        dialog.listener = listener
        dialog.show(supportFragmentManager, "redeemDialog")
    }

    /**
     * No-op by default; it receives "facebook", "g+" or "twitter" after a successful share.
     */
    open fun onShareToSocial(social: String) {

    }

    override fun onFacebookClick(dialog: DialogInterface?) {
        dialog?.dismiss()

        // Only the Facebook path shows a progress dialog; the Facebook callback or a failed image
        // load hides it.
        showProgressDialog(
                getRCString(PREPARING_TO_SHARE_PLEASE_WAIT))
        loadImage { resource ->
            shareToFacebook(
                    shareToSocialContent(promotion),
                    resource
            ).registerCallback(
                    callbackManager,
                    facebookShareCallback
            )
        }
    }

    override fun onGoogleClick(dialog: DialogInterface?) {
        // If the app is missing, the redeem dialog stays open and only a toast appears, so the
        // user can pick another network.
        if (isGooglePlusInstalled()) {
            dialog?.dismiss()

            loadImage { resource ->
                shareToGooglePlus(
                        shareToSocialContent(promotion),
                        resource,
                        SHARE_TO_GOOGLE_PLUS_REQUEST
                )
            }
        } else {
            toast(getRCString(GOOGLE_PLUS_ISNT_YET_INSTALL))
        }
    }

    override fun onTwitterClick(dialog: DialogInterface?) {
        if (isTwitterInstalled()) {
            dialog?.dismiss()

            loadImage { resource ->
                shareToTwitter(
                        shareToSocialContent(promotion),
                        resource,
                        SHARE_TO_TWITTER_REQUEST
                )
            }
        } else {
            toast(getRCString(TWITTER_ISNT_YET_INSTALLED))
        }
    }

    override fun onHistoryClick(dialog: DialogInterface?) {
        // The flag is set before dismissing so that onDismiss, when triggered by this dismissal,
        // finishes the activity.
        isFinished = true
        dialog?.dismiss()

        val intent = Intent(this, HistoryActivity::class.java)
        startActivity(intent)
    }

    override fun onNextTimeClick(dialog: DialogInterface?) {
        isFinished = true
        dialog?.dismiss()
    }

    override fun onWhatIGetClick(dialog: DialogInterface?) {
        isFinished = true
        dialog?.dismiss()

        val redeemProductIntent = Intent(this, RedeemableProductActivity::class.java)
        // The same promotion is forwarded so the next screen can read it through PROMOTION_EXTRA.
        redeemProductIntent.putExtra(PROMOTION_EXTRA, promotion)
        startActivity(redeemProductIntent)
    }

    /**
     * A dismissal made to start a share does not finish the activity, because isFinished is still
     * false.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        // Close the activity only when one of the dialog actions was chosen
        if (isFinished) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /**
     * A null message falls back to the generic error text. For example, the Facebook onError
     * passes nothing, while a cancel passes the cancel text.
     */
    private fun onFailedToShare(message: String? = null) {
        hideProgressDialog()
        val errorMessage = message ?: getRCString(SOMETHING_BAD_MESSAGE)
        showAlertMessage(
                getRCString(OOPS),
                errorMessage, false,
                getRCString(OK),
                {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
        )
    }

    /**
     * completion runs only with a non-null bitmap; a null resource and a failed load both go to
     * onFailedToShare, which ends the activity.
     */
    private fun loadImage(completion: (bitmap: Bitmap) -> Unit) {
        loadBitmap(
                promotion.image_url,
                object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                        if (resource != null) {
                            completion(resource)
                        } else {
                            onFailedToShare()
                        }
                    }

                    override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) {
                        onFailedToShare()
                    }
                }
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // For example, a Twitter result arrives with request 2 and RESULT_CANCELED. That shows the
        // cancel alert and then finishes the activity.
        when(requestCode) {
            SHARE_TO_GOOGLE_PLUS_REQUEST -> {
                when(resultCode) {
                    Activity.RESULT_OK -> {
                        onShareToSocial("g+")
                    }
                    else -> {
                        onFailedToShare(getRCString(CANCEL_TO_SHARE_MESSAGE))
                    }
                }
            }
            SHARE_TO_TWITTER_REQUEST -> {
                when(resultCode) {
                    Activity.RESULT_OK -> {
                        onShareToSocial("twitter")
                    }
                    else -> {
                        onFailedToShare(getRCString(CANCEL_TO_SHARE_MESSAGE))
                    }
                }
            }
            else -> {
                // Forwarding lets the Facebook SDK deliver its result to facebookShareCallback.
                callbackManager.onActivityResult(requestCode, resultCode, data)
            }
        }
    }
}
