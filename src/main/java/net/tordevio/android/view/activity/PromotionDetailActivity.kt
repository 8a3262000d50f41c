/*
 * Shows one promotion's detail screen and starts its earn, stamp and redeem flows. The promotion
 * comes either ready-made from the MY_PROMOTION intent extra or from a server fetch by id. Either
 * way, setUpPromotionDetail fills the views and sets isPointPromoType, which onClick later reads
 * to choose between point and stamp behaviour. Earn and stamp actions first open
 * PassDeviceMessageActivity under a request code; when that returns OK, onActivityResult maps the
 * code to a claim or redemption screen. A successful result from that next screen closes this
 * activity. The toolbar's right button shares the promotion image through a chooser.
 */
package net.tordevio.android.view.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.View

import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.vicpin.krealmextensions.save

import kotlinx.android.synthetic.main.activity_promotion_detail.*

import net.tordevio.android.R
import net.tordevio.android.extensions.alertForAuthentication
import net.tordevio.android.extensions.getSocialHashtag
import net.tordevio.android.extensions.loadBitmap
import net.tordevio.android.extensions.loadImageWithGlide
import net.tordevio.android.extensions.prepareShareIntent
import net.tordevio.android.extensions.refreshToken
import net.tordevio.android.extensions.showAlertMessage
import net.tordevio.android.extensions.convertDateFormat
import net.tordevio.android.extensions.isTokenExpired
import net.tordevio.android.extensions.pointCoolFormat
import net.tordevio.android.extensions.toast
import net.tordevio.android.network.apis.PromotionRetriever
import net.tordevio.android.network.callback.APICallback
import net.tordevio.android.network.models.response.base.StatusResponse
import net.tordevio.android.network.models.response.reward.PromotionModel
import net.tordevio.android.service.getRCString
import net.tordevio.android.utils.EARN_CASH
import net.tordevio.android.utils.REDEEM_NOW
import net.tordevio.android.utils.MY_CASH_TITLE
import net.tordevio.android.utils.GET_STAMP
import net.tordevio.android.utils.ON_GOING
import net.tordevio.android.utils.EXPIRED_DATE_FORMAT
import net.tordevio.android.utils.EARN_NOW
import net.tordevio.android.utils.EARN_NOW_ALERT_MESSAGE
import net.tordevio.android.utils.NO_INTERNET
import net.tordevio.android.utils.NO_INTERNET_DETAIL
import net.tordevio.android.utils.TRY_AGAIN
import net.tordevio.android.utils.PASS_YOUR_PHONE_REDEEM_STATMP
import net.tordevio.android.utils.PASS_YOUR_PHONE_GET_STAMP
import net.tordevio.android.utils.PASS_YOUR_PHONE_EARN_POINT
import net.tordevio.android.utils.NEED_MORE_STAMP_MESSAGE
import net.tordevio.android.utils.OOPS
import net.tordevio.android.utils.UNKNOWN_ERROR_MESSAGE
import net.tordevio.android.utils.SHARE_THIS_PROMOTION_WITH
import net.tordevio.android.utils.UserDataStore

class PromotionDetailActivity: BaseActivity(), View.OnClickListener {
    private val promotionRetriever: PromotionRetriever = PromotionRetriever()
    /**
     * Null until it is read from the intent or the fetch succeeds; the share, redeem and claim
     * intents all pass whatever value it holds at that moment.
     */
    var promotion: PromotionModel? = null
    /**
     * Only the non-stamp branch of setUpPromotionDetail sets this to true, and nothing resets it.
     * Before setup runs, earnButton is therefore treated as a stamp action.
     */
    private var isPointPromoType = false
    private var promotionTitle: String? = null
    /**
     * Only the fetch path sets this, and the retry listener dereferences it with !!.
     */
    private var promotionId: String? = null

    companion object {
        const val PROMOTION_TITLE = "promotion_title"
        const val PROMOTION_ID = "promotion_id"
        const val MY_PROMOTION = "MyPromotion"
        /**
         * onActivityResult treats 22 as "claim or redemption finished" and every other code as a
         * pass-device result, so these values must stay distinct.
         */
        private const val REDEEM_REQUEST_CODE = 22
        private const val EARN_POINTS_REQUEST_CODE = 1
        private const val GET_STAMP_REQUEST_CODE = 2
        private const val REDEEM_STAMP_REQUEST_CODE = 8
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_promotion_detail)
        // These texts are placeholders; setUpPromotionDetail overwrites the earn label once the
        // promotion type is known.
        earnButton.text = getRCString(EARN_CASH)
        redeemButton.text = getRCString(REDEEM_NOW)
        earnButton.setOnClickListener(this)
        redeemButton.setOnClickListener(this)
        myCashTitle.text = getRCString(MY_CASH_TITLE)

        when {
            intent.hasExtra(MY_PROMOTION) -> {
                // The cast throws if the extra is not a PromotionModel.
                this.promotion = intent.getSerializableExtra(MY_PROMOTION) as PromotionModel
                this.setUpPromotionDetail()
            }
            else -> {
                this.promotionTitle = intent.getStringExtra(PROMOTION_TITLE)
                this.promotionId = intent.getStringExtra(PROMOTION_ID)

                // The !! throws when neither MY_PROMOTION nor PROMOTION_ID was supplied.
                this.getPromotionDetail(promotionId!!)
            }
        }

        // On the fetch path the promotion is still null here, so the passed-in title is shown
        // until setUpPromotionDetail sets the title again after the response.
        onSetUpGeneralBackPressToolbar(this.promotion?.title ?: this.promotionTitle ?: "")

        rightButtonBar.visibility = View.VISIBLE
        rightButtonBar.setOnClickListener {
            // If the promotion has not loaded yet, an empty URL is passed to the loader.
            loadBitmap(this.promotion?.image_url ?: "",  object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {

                    // A null bitmap gets the same error alert as a failed load.
                    resource?.let {
                        val msg = "" + (promotion?.title ?: "") + " \n" + getSocialHashtag()
                        val shareIntent = prepareShareIntent(null, null,
                                msg, it)
                        startActivity(Intent.createChooser(shareIntent, getRCString(SHARE_THIS_PROMOTION_WITH)))
                    } ?: showAlertMessage(getRCString(OOPS), getRCString(UNKNOWN_ERROR_MESSAGE), false, getRCString(TRY_AGAIN))
                }

                override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) {
                    showAlertMessage(getRCString(OOPS), getRCString(UNKNOWN_ERROR_MESSAGE), false, getRCString(TRY_AGAIN))
                }
            })
        }

    }

    internal fun setUpPromotionDetail() {
        onSetUpGeneralBackPressToolbar(this.promotion?.title ?: "")
        titleText.text = this.promotion?.title
        promoteDetailText.text = this.promotion?.description

        loadImageWithGlide(this, this.promotion?.image_url ?: "").into(promoteImage)
        // The "ongoing" option shows the ON_GOING text. Otherwise end_date is reformatted from the
        // yyyy-MM-dd pattern to MMM dd, yyyy, with a missing date passed as an empty string.
        val date = if (promotion?.option == "ongoing") getRCString(ON_GOING) else  convertDateFormat(promotion?.end_date?: "", "yyyy-MM-dd", "MMM dd, yyyy")
        expDateText.text = getRCString(EXPIRED_DATE_FORMAT) + " $date"


        if (promotion?.getPromotType() == PromotionModel.PromotionType.STAMP) {
            earnButton.text = getRCString(GET_STAMP)

            // INVISIBLE rather than GONE keeps the button's space in the layout when a stamp
            // cannot be collected.
            earnButton.visibility = if (this.promotion?.isCanGetStamp == true) View.VISIBLE else View.INVISIBLE
            stampLayout.visibility = View.VISIBLE
            // Missing counts become 0, giving an empty stamp card.
            stampLayout.setStampValues(this.promotion?.num_stamps?.toInt() ?: 0, this.promotion?.total_earned?.toInt() ?: 0)
            // Taps on the stamp card arrive in onClick under the stampLayout id.
            stampLayout.setGetStampListener(this)

            pointLayout.visibility = View.GONE
        } else {
            earnButton.text = getRCString(EARN_CASH)

            isPointPromoType =  true
            pointLayout.visibility = View.VISIBLE

            // A null or "0" balance shows an empty point text and an Earn Now button that only
            // opens an alert. Any other value is shown formatted, and the button text is cleared.
            if (promotion?.total_earned == null || promotion?.total_earned == "0") {
                pointTextView.text = ""
                topUpButton.text = getRCString(EARN_NOW)
                topUpButton.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        showAlertMessage(getRCString(EARN_NOW), getRCString(EARN_NOW_ALERT_MESSAGE))
                    }
                })
            } else {
                pointTextView.text = (promotion?.total_earned ?: "0").toLong().pointCoolFormat()
                topUpButton.text = ""
            }
            stampLayout.visibility = View.GONE
        }
    }

    internal fun getPromotionDetail(promotionId: String) {
        progressFrameLayout?.showLoading()
        // promotionId.toInt() throws for a non-numeric id.
        promotionRetriever.getPromotion(promotionId.toInt(), object : APICallback<StatusResponse<PromotionModel>>() {
            override fun onSuccess(data: StatusResponse<PromotionModel>) {
                // The promotion must be assigned before setUpPromotionDetail runs, because setup
                // reads only this field.
                promotion = data.data
                // The model is persisted through the Realm extension save before the views are
                // filled.
                data.data.save<PromotionModel>()
                progressFrameLayout?.showContent()
                setUpPromotionDetail()
            }

            override fun failure(errors: APICallback.Error) {
                // When the token has expired, it is refreshed and the whole fetch is repeated. If
                // the refresh fails, or the error is anything else, the error view with its retry
                // button is shown.
                if (errors.isTokenExpired()) {
                    refreshToken {
                        if (it)
                            getPromotionDetail(promotionId)
                        else {
                            showNetworkError()
                        }
                    }
                } else showNetworkError()
            }
        })
    }

    internal fun showNetworkError() {
        progressFrameLayout?.showContent()
        // The content is restored first so the progress frame leaves its loading state before the
        // error overlay with the retry listener is drawn.
        val iconError = resources.getDrawable(R.drawable.ic_no_connection, resources.newTheme())
        progressFrameLayout?.showError(iconError, getRCString(NO_INTERNET), getRCString(NO_INTERNET_DETAIL), getRCString(TRY_AGAIN), retry)
    }

    /**
     * Retry repeats the fetch with the stored id and works only on the fetch path.
     */
    private val retry: View.OnClickListener = View.OnClickListener {
        this@PromotionDetailActivity.getPromotionDetail(promotionId!!)
    }

    override fun onClick(view: View?) {
        // Logged-out users are blocked only from the stamp and earn actions; the redeem branch
        // proceeds without a login check.
        if (!UserDataStore.getInstance().isUserLoggedIn() &&
                (view?.id == net.tordevio.android.araperth.R.id.stampLayout || view?.id == net.tordevio.android.araperth.R.id.earnButton)) {
            alertForAuthentication()
        } else {
            var passDeviceAction: Int? = null
            var passDeviceMessage = ""
            // Each branch either sets a message and request code for the pass-device screen or
            // handles the tap itself, leaving passDeviceAction null.
            when (view?.id) {
                net.tordevio.android.araperth.R.id.earnButton -> {
                    passDeviceMessage =
                            if (isPointPromoType) getRCString(PASS_YOUR_PHONE_EARN_POINT)
                            else getRCString(PASS_YOUR_PHONE_GET_STAMP)
                    passDeviceAction =
                            if (isPointPromoType) EARN_POINTS_REQUEST_CODE
                            else GET_STAMP_REQUEST_CODE
                }
                net.tordevio.android.araperth.R.id.stampLayout -> {
                    passDeviceAction = GET_STAMP_REQUEST_CODE
                    passDeviceMessage = getRCString(PASS_YOUR_PHONE_GET_STAMP)
                }
                else -> {
                    // Among the views registered with this listener here, only redeemButton
                    // reaches this branch. Point promotions go directly to
                    // RedeemableProductActivity under code 22, whose OK result closes this screen.
                    if (isPointPromoType) {
                        startActivityForResult(Intent(this, RedeemableProductActivity::class.java).apply {
                            putExtra(BaseRedeemActivity.PROMOTION_EXTRA, promotion)
                        }, REDEEM_REQUEST_CODE)
                    } else {
                        val totalStamps = promotion?.num_stamps?.toInt() ?: 0
                        val totalEarned = promotion?.total_earned?.toInt() ?: 0

                        // Example: with 10 stamps needed, 10 earned leads to redemption, while 9
                        // earned shows the "need more stamps" toast. With 0 needed and 0 earned
                        // the toast also appears, because totalEarned must be above zero.
                        if (totalEarned > 0 && totalEarned >= totalStamps) {
                            passDeviceMessage = getRCString(PASS_YOUR_PHONE_REDEEM_STATMP)
                            passDeviceAction = REDEEM_STAMP_REQUEST_CODE  // redeem stamp case
                        } else {
                            passDeviceAction = null
                            toast(getRCString(NEED_MORE_STAMP_MESSAGE), Gravity.CENTER)
                        }
                    }
                }
            }

            // A null action, as in the toast case or the direct redeem launch, starts no
            // pass-device screen.
            passDeviceAction?.let {
                startActivityForResult(Intent(this, PassDeviceMessageActivity::class.java).apply {
                    putExtra(PassDeviceMessageActivity.PASS_DEVICE_MESSAGE_EXTRA, passDeviceMessage)
                }, passDeviceAction)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 22 marks a finished product, claim or redemption flow; an OK result closes the
        // detail screen, and other results leave it open.
        if (requestCode == REDEEM_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK)
                finish()
        } else {
            // Other codes are pass-device results, and only OK continues. Code 1 opens
            // ClaimPointActivity, 2 opens ClaimStampActivity, and 8 or any other code opens
            // RedemptionActivity, each launched under 22 so that its OK closes this screen.
            when (resultCode) {
                Activity.RESULT_OK -> startActivityForResult(Intent(this@PromotionDetailActivity, when (requestCode) {
                                EARN_POINTS_REQUEST_CODE -> ClaimPointActivity::class.java
                                GET_STAMP_REQUEST_CODE -> ClaimStampActivity::class.java
                                else -> RedemptionActivity::class.java
                            }).apply {
                                putExtra(BaseRedeemActivity.PROMOTION_EXTRA, promotion)
                            }, REDEEM_REQUEST_CODE)

            }
        }

    }
}
