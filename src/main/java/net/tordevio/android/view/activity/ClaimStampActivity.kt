/*
 * The screen records stamps for the inherited promotion: the user enters a staff ID and a security
 * code, picks a count with the plus and minus buttons, and confirms. Confirm checks both fields,
 * then sends the claim, and one shared callback resends the same request after a successful token
 * refresh. On success the promotion's stored total_earned is raised on a background thread and a
 * success dialog is shown, which may offer a social share. Sharing leads to onShareToSocial, which
 * sends a one-stamp bonus claim through the same callback path when the promotion has a bonus
 * amount.
 */
package net.tordevio.android.view.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Toast

import com.vicpin.krealmextensions.queryFirst
import com.vicpin.krealmextensions.save

import kotlinx.android.synthetic.main.activity_claim_stamp.*

import org.jetbrains.anko.doAsync

import net.tordevio.android.R
import net.tordevio.android.extensions.hideKeyboard
import net.tordevio.android.extensions.isTokenExpired
import net.tordevio.android.extensions.refreshToken
import net.tordevio.android.extensions.setTapToHideKeyboard
import net.tordevio.android.extensions.showErrorMessage
import net.tordevio.android.extensions.showNetworkErrorDialog
import net.tordevio.android.network.apis.RewardRetriever
import net.tordevio.android.network.callback.APICallback
import net.tordevio.android.network.models.response.base.StatusResponse
import net.tordevio.android.network.models.response.reward.ClaimModel
import net.tordevio.android.network.models.response.reward.PromotionModel
import net.tordevio.android.service.getRCString
import net.tordevio.android.utils.AWESOME_I_HAVE_EARNED_MULTI_STAMP_AND
import net.tordevio.android.utils.CLAIMING_YOUR_STAMP
import net.tordevio.android.utils.CLAIM_MULTI_STAMPS_SUCCESS_MESSAGE_NO_BONUS_AND
import net.tordevio.android.utils.CLAIM_MULTI_STAMP_SUCCESS_MESSAGE_BONUS_AND
import net.tordevio.android.utils.CLAIM_MULTI_STAMP_SUCCESS_MESSAGE_NO_BONUS_AND
import net.tordevio.android.utils.CLAIM_STAMP_TITLE
import net.tordevio.android.utils.CONFIRM
import net.tordevio.android.utils.HOW_MANY_STAMPS_EARND
import net.tordevio.android.utils.PLEASE_PROVIDE_A_STAFF_ID
import net.tordevio.android.utils.PLEASE_PROVIDE_A_SECURITY_CODE
import net.tordevio.android.utils.PROMOTION_CODE_HINT
import net.tordevio.android.utils.SHARE_TO_GET_STAMP
import net.tordevio.android.utils.STAFF_ID_HINT
import net.tordevio.android.utils.SUCCESS_CLAIMED_BONUS_ADDITIONAL_MESSAGE
import net.tordevio.android.utils.YOU_ONLY_NEED_STAMPS_FOR_THIS_PROGRAM_AND

class ClaimStampActivity : BaseRedeemActivity(), View.OnClickListener {

    private val rewardRetriever = RewardRetriever()
    /**
     * Count sent with a normal claim. It starts at 1, and the buttons keep it between 1 and
     * stampsNeeded.
     */
    private var stampValue = 1
    /**
     * Stamps still missing to complete the promotion, set once in onCreate and used as the upper
     * limit for the plus button.
     */
    private var stampsNeeded = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_claim_stamp)
        initLabel()

        closeImageButton.setOnClickListener(this)
        confirmButton.setOnClickListener(this)
        btnMinus.setOnClickListener(this)
        btnPlus.setOnClickListener(this)
        setTapToHideKeyboard(wrapperView)

        // Missing values count as 0; for example num_stamps "10" and total_earned "7" give 3
        // stamps needed.
        stampsNeeded = (promotion.num_stamps?.toInt() ?: 0) - (promotion.total_earned?.toInt() ?: 0)
        multiStampWrapper.visibility = View.VISIBLE
    }

    private fun  initLabel(){
        redeemTitleText.text = getRCString(CLAIM_STAMP_TITLE)
        staffIDEditText.hint = getRCString(STAFF_ID_HINT)
        promoCodeEditText.hint = getRCString(PROMOTION_CODE_HINT)
        manyStampText.text = getRCString(HOW_MANY_STAMPS_EARND)
        confirmButton.text = getRCString(CONFIRM)

        // initLabel runs before any click, so the field first shows the starting value 1.
        earnStampEditText.text = stampValue.toString()
    }

    override fun onClick(v: View?) {
        when (v) {
            closeImageButton -> finish()
            confirmButton -> {
                hideKeyboard()
                if (validatedFields()) {
                    postClaimStamp()
                }
            }
            btnMinus -> {
                // Minus stops at 1, so a normal claim never sends fewer than one stamp.
                if (stampValue > 1) {
                    --stampValue
                    earnStampEditText.text = stampValue.toString()
                }
            }
            btnPlus -> {
                // With stampsNeeded 3, pressing plus at 3 shows the toast instead; when
                // stampsNeeded is 0 or less, every press shows the toast and stampValue stays at
                // 1.
                if (stampValue < stampsNeeded) {
                    ++stampValue
                    earnStampEditText.text = stampValue.toString()
                } else {
                    Toast.makeText(this, String.format(getRCString(YOU_ONLY_NEED_STAMPS_FOR_THIS_PROGRAM_AND), stampsNeeded), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun postClaimStamp() {
        showProgressDialog()
        // A normal claim passes null for the share argument; the retry lambda calls this method
        // again, so a resent request reads the fields and stampValue anew.
        rewardRetriever.claimStamp(promotion.id, staffIDEditText.text.toString(), promoCodeEditText.text.toString(), stampValue, null, getClaimStampCallback(false, { postClaimStamp() }))
    }

    private fun claimBonusStamp(socialShare: String) {
        showProgressDialog(getRCString(CLAIMING_YOUR_STAMP))
        // A bonus claim always sends a count of 1, and the retry lambda captures socialShare so a
        // resent request carries the same value.
        rewardRetriever.claimStamp(promotion.id, staffIDEditText.text.toString(), promoCodeEditText.text.toString(), 1, socialShare, getClaimStampCallback(true, { claimBonusStamp(socialShare) }))
    }

    /**
     * Builds the callback used by both claim paths: isBonusRequest is passed on to
     * onClaimStampSuccess, and tokenRefreshCompletion is the request to resend once a token
     * refresh succeeds.
     */
    private fun getClaimStampCallback(isBonusRequest: Boolean, tokenRefreshCompletion: () -> Unit): APICallback<StatusResponse<ClaimModel>> {
        return object : APICallback<StatusResponse<ClaimModel>>() {
            override fun onSuccess(data: StatusResponse<ClaimModel>) {
                hideProgressDialog()
                onClaimStampSuccess(data.data, isBonusRequest)
            }

            override fun failure(errors: APICallback.Error) {
            hideProgressDialog()
            // An expired token triggers a refresh; on success the original request runs again and
            // shows its own progress dialog, on failure a network error dialog appears, and any
            // other error goes to showErrorMessage.
            if (errors.isTokenExpired) {
            refreshToken({ success ->
            if (success) {
                tokenRefreshCompletion()
            } else {
                hideProgressDialog()
                showNetworkErrorDialog()
            }
        })
        } else {
            hideProgressDialog()
            showErrorMessage(errors)
        }
        }
        }
    }

    fun onClaimStampSuccess(claimModel: ClaimModel, isBonusRequest: Boolean = false) {
        val totalStamps = claimModel.total.toInt()

        // The stored promotion is updated off the main thread, and the success dialog below is
        // shown without waiting for that update.
        doAsync {
            var programToUpdate = PromotionModel().queryFirst {
                equalTo("id", promotion.id)
            }

            // For example, a stored total_earned of "4" becomes "7" after a normal claim of 3
            // stamps, or "5" after a bonus claim; if no stored row has this id, nothing is saved.
            val moreStamp = if (isBonusRequest) 1 else stampValue
            val totalEarned = programToUpdate?.total_earned?.toInt() ?: 0
            programToUpdate?.total_earned = "" + (totalEarned + moreStamp)

            programToUpdate?.save()
        }
        // Sharing is offered only after a normal claim, when the promotion has a bonus amount above 0.
        val isSharing = !isBonusRequest && (promotion.bonus_amount?.toInt() ?: 0) > 0
        // The second text line of the dialog asks for a share when sharing is offered, otherwise
        // it shows the additional success message.
        val socialShare = if (isSharing) getRCString(SHARE_TO_GET_STAMP) else  getRCString(SUCCESS_CLAIMED_BONUS_ADDITIONAL_MESSAGE)
        var displayMessage = ""
        // The text is chosen as bonus (one stamp), then several stamps, then one stamp.
        if (isBonusRequest) {
            displayMessage = String.format(getRCString(CLAIM_MULTI_STAMP_SUCCESS_MESSAGE_BONUS_AND),"1")
        } else if (stampValue > 1) {
            displayMessage =  String.format(getRCString(CLAIM_MULTI_STAMPS_SUCCESS_MESSAGE_NO_BONUS_AND),stampValue.toString())
        } else {
            displayMessage = String.format(getRCString(CLAIM_MULTI_STAMP_SUCCESS_MESSAGE_NO_BONUS_AND),stampValue.toString())
        }

        // isSharing decides whether the dialog offers a share.
        showRedeemSuccessDialog(displayMessage, socialShare, isSharing, this, false, false)
    }

    override fun onShareToSocial(social: String) {
        // With a bonus amount above 0 the share becomes a bonus claim; otherwise the screen closes
        // with RESULT_OK.
        if ((promotion.bonus_amount?.toInt() ?: 0) > 0) {
            claimBonusStamp(social)
        } else {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    private fun validatedFields(): Boolean {
        // The staff ID is checked first, so when both fields are empty only its toast appears.
        if (staffIDEditText.length() == 0) {
            Toast.makeText(this, getRCString(PLEASE_PROVIDE_A_STAFF_ID), Toast.LENGTH_SHORT).show()
            return false
        }

        if (promoCodeEditText.length() == 0) {
            Toast.makeText(this, getRCString(PLEASE_PROVIDE_A_SECURITY_CODE), Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    override fun shareToSocialContent(promotion: PromotionModel): String {
        // The share text uses the current stampValue, which is the count from the last normal
        // claim.
        return String.format(getRCString(AWESOME_I_HAVE_EARNED_MULTI_STAMP_AND), stampValue.toString())
    }

}
