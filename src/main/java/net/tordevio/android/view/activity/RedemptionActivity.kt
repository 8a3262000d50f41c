package net.tordevio.android.view.activity

import android.app.Activity
import android.os.Bundle
import android.view.View

import com.vicpin.krealmextensions.queryFirst
import com.vicpin.krealmextensions.save

import kotlinx.android.synthetic.main.activity_redemption.*

import net.tordevio.android.R
import net.tordevio.android.extensions.hideKeyboard
import net.tordevio.android.extensions.isTokenExpired
import net.tordevio.android.extensions.pointCoolFormat
import net.tordevio.android.extensions.refreshToken
import net.tordevio.android.extensions.setTapToHideKeyboard
import net.tordevio.android.extensions.showErrorMessage
import net.tordevio.android.extensions.showNetworkErrorDialog
import net.tordevio.android.network.apis.RewardRetriever
import net.tordevio.android.network.callback.APICallback
import net.tordevio.android.network.models.response.base.StatusResponse
import net.tordevio.android.network.models.response.reward.PromotionModel
import net.tordevio.android.network.models.response.reward.RedeemModel
import net.tordevio.android.service.getRCString
import net.tordevio.android.utils.CONFIRM
import net.tordevio.android.utils.HOW_MANY_STAMPS_EARND
import net.tordevio.android.utils.OF_COMEBACK_CASH
import net.tordevio.android.utils.POINT
import net.tordevio.android.utils.PROMOTION_CODE_HINT
import net.tordevio.android.utils.REDEEM_INFO
import net.tordevio.android.utils.REDEMPTION_TITLE
import net.tordevio.android.utils.S
import net.tordevio.android.utils.SHARE_TO_YOUR_FRIENDS
import net.tordevio.android.utils.SHARE_TO_YOUR_FRIEND_COMEBACK_CASH
import net.tordevio.android.utils.STAFF_ID_HINT
import net.tordevio.android.utils.STAMP
import net.tordevio.android.utils.SUCCESS_REDEEM_PROMOTION
import net.tordevio.android.utils.SUCCESS_REDEEM_PROMOTION_SOCIAL_SHARE

import org.jetbrains.anko.doAsync

/**
 * Activity allow user enter staff id and promo code to redeem the promotion
 * Has constant values : PRODUCT_ID = "product_id", PRODUCT_REDEEM_POINT = "product_redeem_point", PRODUCT_EXTRA = "product_extra"
 * You need to send product id (if come from select product after clicked to reward point program)
 * If not , product id = 0
 * You need to send product point to show the redeemed points in the success message (if product id > 0)
 */
class RedemptionActivity : BaseRedeemActivity(), View.OnClickListener {

    companion object {
        const val PRODUCT_ID = "product_id"
        const val PRODUCT_REDEEM_POINT = "product_redeem_point"

        const val PRODUCT_EXTRA = "product_extra"
    }

    private val rewardRetriever = RewardRetriever()
    /**
     * Get Product Id or 0 if user redeem stamp type promotions
     */
    private val productId: Int
        get() = intent.getIntExtra(PRODUCT_ID, 0)

    /**
     * Get user product redeem point, or 0 if user redeem stamp type promotions
     */
    private val redeemPoint: Int
        get() = intent.getIntExtra(PRODUCT_REDEEM_POINT, 0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_redemption)

        confirmButton.text = getRCString(CONFIRM)
        staffIDEditText.hint = getRCString(STAFF_ID_HINT)
        promoCodeEditText.hint = getRCString(PROMOTION_CODE_HINT)

        redeemTitleText.text = getRCString(REDEMPTION_TITLE)
        redeemInfoText.text = getRCString(REDEEM_INFO)
        manyStampText.text = getRCString(HOW_MANY_STAMPS_EARND)

        staffIDEditText.requestFocus()

        closeImageButton.setOnClickListener(this)
        confirmButton.setOnClickListener(this)

        setTapToHideKeyboard(wrapperView)
    }

    override fun onClick(view: View?) {
        when (view) {
            closeImageButton -> finish()
            confirmButton -> {
                // The keyboard is hidden on every confirm tap, even when validation then fails.
                hideKeyboard()

                if (validatedField()) {
                    redeemPromotion()
                }
            }
        }
    }

    /**
     * Call api to redeem promotion
     */
    private fun redeemPromotion() {
        showProgressDialog()

        val callback = object : APICallback<StatusResponse<RedeemModel>>() {
            override fun onSuccess(data: StatusResponse<RedeemModel>) {
                hideProgressDialog()

                onRedeemSuccess(data.data)
            }

            override fun failure(errors: Error) {
                // An expired token is refreshed and the whole redemption is run again, which calls
                // showProgressDialog again. Only a failed refresh ends with the network error
                // dialog.
                if (errors.isTokenExpired) {
                    refreshToken {
                        if (it) {
                            redeemPromotion()
                        } else {
                            hideProgressDialog()
                            showNetworkErrorDialog()
                        }
                    }
                } else {
                    hideProgressDialog()
                    showErrorMessage(errors)
                }
            }
        }

        // Only a stamp promotion, or any other type with a product id above 0, sends a request.
        // Both branches read the two fields again on each call, so a retry after a token refresh
        // sends the current text.
        if (promotion.promo_type == "stamp") {
            rewardRetriever.redeemStampProgram(promotion.id, staffIDEditText.text.toString(),
                    promoCodeEditText.text.toString(), callback)
        } else if (productId > 0) {
            rewardRetriever.redeemPointProgram(promotion.id, staffIDEditText.text.toString(),
                    promoCodeEditText.text.toString(), productId, callback)
        }
    }

    /**
     * Called when redeem success
     * Update promotion total value in Realm, and show redeem success dialog
     */
    private fun onRedeemSuccess(redeemModel: RedeemModel) {
        // The Realm update runs off the main thread, so the success dialog below may show before
        // it is saved. If no promotion with this id is stored locally, nothing is written.
        doAsync {
            val programToUpdate = PromotionModel().queryFirst {
                equalTo("id", promotion.id)
            }
            // total_earned is kept as a String, so it is parsed, added to and written back as
            // text. For example, a stored "120" plus a redeemed total of 30 gives "150". A null
            // value counts as 0.
            val oldTotalPoint = programToUpdate?.total_earned?.toInt() ?: 0
            programToUpdate?.total_earned = "${redeemModel.total + oldTotalPoint}"
            programToUpdate?.save()
        }

        //Generate content message for redeem success dialog
        var btnName: String
        var content: String
        // Both branches fill the same five format slots in the same order: amount, unit, plural
        // suffix, separator and title. Points get no plural suffix and have the cash label padded
        // with spaces. Stamps get the S suffix and a single space.
        if (promotion.promo_type == "point") {
            btnName = getRCString(SHARE_TO_YOUR_FRIEND_COMEBACK_CASH)
            content = String.format(getRCString(SUCCESS_REDEEM_PROMOTION),
                    redeemPoint.pointCoolFormat(), getRCString(POINT), "", " " + getRCString(OF_COMEBACK_CASH) + " ", promotion.title)
        } else {
            btnName = getRCString(SHARE_TO_YOUR_FRIENDS)
            content = String.format(getRCString(SUCCESS_REDEEM_PROMOTION),
                    promotion.num_stamps, getRCString(STAMP), getRCString(S), " ", promotion.title)
        }

        //Show success redeem dialog
        showRedeemSuccessDialog(content, btnName, true, this, showWhatIGet = false)
    }

    /**
     * Validate staff id and promo code field
     */
    private fun validatedField(): Boolean {
        // Both fields must be non-empty. Text made only of whitespace still passes.
        if (staffIDEditText.text.length != 0 && promoCodeEditText.text.length != 0) {
            return true
        }
        return false
    }

    /**
     * Handle when user click to share to social button
     * Set result Activity.RESULT_OK and finish this activity
     */
    override fun onShareToSocial(social: String) {
        // RESULT_OK tells the calling screen that the redemption finished. The chosen network is
        // not passed back.
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Generate message content for share to social button
     */
    override fun shareToSocialContent(promotion: PromotionModel): String {
        var comebackCash = ""
        var pointStr = getRCString(STAMP)
        if (promotion.promo_type == "point") {
            comebackCash = getRCString(OF_COMEBACK_CASH)
            pointStr = getRCString(POINT)
        }

        // The plural suffix is added only when total_earned is above 0, so "0" or a null value
        // gives no suffix.
        val s = if ((promotion.total_earned?.toInt() ?: 0) > 0) getRCString(S) else ""
        return String.format(getRCString(SUCCESS_REDEEM_PROMOTION_SOCIAL_SHARE), promotion.total_earned, pointStr, s, " " + comebackCash, promotion.title)
    }
}
