/*
 * Turns a dollar amount typed by the user into reward points for the current promotion, sends the
 * claim with a staff ID and security key, and then offers a second claim for bonus points after a
 * social share. Each keystroke in the dollars field updates dollarsSpent, whose observer
 * recomputes pointEarned and bonusPoint; pointEarned's observer then rewrites the read-only points
 * field. Confirm validates the three inputs before the first claim. A success shows a dialog, and
 * a share choice from that dialog comes back through onShareToSocial, which sends the bonus claim
 * with the same staff ID and key.
 */
package net.tordevio.android.view.activity

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast

import com.vicpin.krealmextensions.queryFirst
import com.vicpin.krealmextensions.save

import kotlinx.android.synthetic.main.activity_earn_point.*

import net.tordevio.android.R
import net.tordevio.android.extensions.hideKeyboard
import net.tordevio.android.extensions.observing
import net.tordevio.android.extensions.pointCoolFormat
import net.tordevio.android.extensions.roundUpToInt
import net.tordevio.android.extensions.setTapToHideKeyboard
import net.tordevio.android.extensions.showErrorMessage
import net.tordevio.android.extensions.showNetworkErrorDialog
import net.tordevio.android.extensions.isTokenExpired
import net.tordevio.android.extensions.refreshToken
import net.tordevio.android.network.apis.RewardRetriever
import net.tordevio.android.network.callback.APICallback
import net.tordevio.android.network.models.response.base.StatusResponse
import net.tordevio.android.network.models.response.reward.ClaimModel
import net.tordevio.android.network.models.response.reward.PromotionModel
import net.tordevio.android.service.getRCString
import net.tordevio.android.utils.AWESOME_I_HAVE_EARNED_POINT_OF_COMEBACK_CASH
import net.tordevio.android.utils.CLAIMING_YOUR_BONUS_POINT
import net.tordevio.android.utils.CONFIRM
import net.tordevio.android.utils.DOLLARS_SPENT_TITLE
import net.tordevio.android.utils.ENTER_POINT_TITLE
import net.tordevio.android.utils.EXAMPLE_DOLLAR
import net.tordevio.android.utils.EXAMPLE_POINT
import net.tordevio.android.utils.PLEASE_PROVIDE_A_SECURITY_KEY
import net.tordevio.android.utils.PLEASE_PROVIDE_A_STAFF_ID
import net.tordevio.android.utils.PLEASE_PROVIDE_DOLLARS_SPENT
import net.tordevio.android.utils.POINTS_EARNED_TITLE
import net.tordevio.android.utils.PROMOTION_CODE_HINT
import net.tordevio.android.utils.REDEEM_INFO
import net.tordevio.android.utils.STAFF_ID_HINT
import net.tordevio.android.utils.SHARE_TO_GET_MORE_POINTS
import net.tordevio.android.utils.SHARE_TO_YOUR_FRIEND_COMEBACK_CASH
import net.tordevio.android.utils.SUCCESS_CLAIMED_BONUS_ADDITIONAL_MESSAGE
import net.tordevio.android.utils.SUCCESS_POINT_SHARE_TO_SOCIAL
import net.tordevio.android.utils.SUCCESS_REDEEM_POINTS
import net.tordevio.android.utils.S

import org.jetbrains.anko.doAsync

class ClaimPointActivity : BaseRedeemActivity(), View.OnClickListener {

    /**
     * The observer shows the count with the plural suffix only above 1, so 25 is shown as "25 pt"
     * followed by the S string, and 1 as "1 pt".
     */
    private var pointEarned: Int by observing(0) {
        pointEarnedEditText.setText("%d pt%s".format(pointEarned, if (pointEarned > 1) getRCString(S) else ""))
    }

    private var dollarsSpent: Double by observing(0.0) {
        // No spend earns nothing: both amounts go back to 0 and the points field is cleared.
        if (dollarsSpent == 0.0) {
            pointEarned = 0
            bonusPoint = 0
            pointEarnedEditText.setText("")
        } else {
            // Points scale linearly with spend. For example, 10 pts per 5 dollars and 12.5 dollars
            // spent gives 10 / 5 * 12.5 = 25.0, and roundUpToInt turns that into 25.
            pointEarned = roundUpToInt((promotion.pts_earned?.toDouble() ?: 0.0) / (promotion.dollars_spent?.toDouble() ?: 0.0) * dollarsSpent)
            // Only a "percentage" bonus is computed here, and an amount that does not parse as an
            // Int leaves bonusPoint unchanged. A 20 bonus on 25 points gives 25 * 0.20 = 5.
            if (promotion.bonus_type == "percentage") {
                promotion.bonus_amount?.toIntOrNull()?.let {
                    bonusPoint = roundUpToInt(pointEarned * (it.toDouble() / 100))
                }
            }
        }
    }

    private val pointRetriever = RewardRetriever()

    /**
     * Holds the bonus offered after the first claim. onShareToSocial reads it to decide whether a
     * bonus claim is sent at all.
     */
    private var bonusPoint = 0

    private val onTextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {

        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            val moneySpent = s?.toString() ?: ""
            // A leading "." is replaced by "0." with the cursor after it. That setText fires this
            // watcher again with "0.", which parses to 0.0.
            if (moneySpent.startsWith(".")) {
                dollarsSpentEditText.setText("0.")
                dollarsSpentEditText.setSelection(2)
            } else {
                // An empty field counts as 0.0, which clears both point amounts through the
                // dollarsSpent observer.
                dollarsSpent = (if (moneySpent.isEmpty()) 0.0 else moneySpent.toDouble())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_earn_point)

        initLabel()
        closeImageButton.setOnClickListener(this)
        confirmButton.setOnClickListener(this)
        staffIDEditText.requestFocus()
        setTapToHideKeyboard(wrapperView)
        dollarsSpentEditText.addTextChangedListener(onTextWatcher)

        // The hints fill the promotion's own rate into the example strings, so the user sees the
        // dollars-to-points ratio before typing.
        dollarsSpentEditText.hint = getRCString(EXAMPLE_DOLLAR).format(promotion.dollars_spent)
        pointEarnedEditText.hint = getRCString(EXAMPLE_POINT).format(promotion.pts_earned)

    }

    private fun initLabel() {
        redeemTitleText.text = getRCString(ENTER_POINT_TITLE)
        redeemInfoText.text = getRCString(REDEEM_INFO)
        staffIDEditText.hint = getRCString(STAFF_ID_HINT)
        promoCodeEditText.hint = getRCString(PROMOTION_CODE_HINT)
        claimLabelMoney.text = getRCString(DOLLARS_SPENT_TITLE)
        claimLabelEarned.text = getRCString(POINTS_EARNED_TITLE)
        confirmButton.text = getRCString(CONFIRM)
    }

    override fun onClick(view: View?) {
        if (view == closeImageButton) {
            finish()
        } else if (view == confirmButton) {
            hideKeyboard()
            if (validatedFields()) {
                claimEarnPoint()
            }
        }
    }

    /**
     * A null social share value marks this as the regular claim, and it sends the locally computed
     * pointEarned. After a token refresh the callback calls this method again, so the request is
     * retried with the current field values.
     */
    private fun claimEarnPoint() {
        showProgressDialog()

        pointRetriever.claimPoint(promotion.id, staffIDEditText.text.toString(), promoCodeEditText.text.toString(),
                pointEarned, null, getClaimPointCallback { claimEarnPoint() })
    }

    /**
     * The bonus claim reuses the staff ID and security key from the first claim. It passes the
     * chosen social channel, and its callback is flagged so the success dialog shows the bonus
     * messages.
     */
    private fun claimBonusPoint(bonusPoint: Int, socialShare: String) {
        showProgressDialog(getRCString(CLAIMING_YOUR_BONUS_POINT))

        pointRetriever.claimPoint(promotion.id, staffIDEditText.text.toString(), promoCodeEditText.text.toString(), bonusPoint, socialShare,
                getClaimPointCallback(isBonusRequest = true) { claimBonusPoint(bonusPoint, socialShare) })
    }

    /**
     * On an expired token, the progress dialog stays up while the token refreshes. A successful
     * refresh reruns the original request through onTokenRefreshed. A failed refresh, like any
     * other error, hides the dialog before reporting.
     */
    private fun getClaimPointCallback(isBonusRequest: Boolean = false, onTokenRefreshed: () -> Unit): APICallback<StatusResponse<ClaimModel>> = object : APICallback<StatusResponse<ClaimModel>>() {
        override fun onSuccess(data: StatusResponse<ClaimModel>) {
            hideProgressDialog()
            onClaimPointSuccess(data.data, isBonusRequest)
        }

        override fun failure(errors: APICallback.Error) {
            if (errors.isTokenExpired) {
                refreshToken { refreshed ->
                    if (refreshed) {
                        onTokenRefreshed()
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

    internal fun onClaimPointSuccess(claimModel: ClaimModel, isBonusRequest: Boolean = false) {
        // The server's total is used for the message rather than the locally computed value, and
        // it shadows the field of the same name.
        val pointEarned = claimModel.total.toInt()
        // Adds the claimed total to the cached promotion's total_earned on a background thread. If
        // no cached record matches the id, nothing is saved.
        doAsync {
            val programToUpdate: PromotionModel? = PromotionModel().queryFirst {
                equalTo("id", promotion.id)
            }

            val currentPointEarn = (programToUpdate?.total_earned?.toInt() ?: 0)

            if (programToUpdate != null) {
                programToUpdate.total_earned = currentPointEarn.plus(claimModel.total.toInt()).toString()
            }

            programToUpdate?.save()
        }
        var bonusMessage: String = ""
        // After the first claim, the message advertises the bonus when one was computed, otherwise
        // a plain share prompt. After a bonus claim, a fixed follow-up message is shown instead.
        if (!isBonusRequest) {
            if (bonusPoint > 0) {
                bonusMessage = getRCString(SHARE_TO_GET_MORE_POINTS).format(bonusPoint, if (bonusPoint > 1) getRCString(S) else "")
            } else {
                bonusMessage = getRCString(SHARE_TO_YOUR_FRIEND_COMEBACK_CASH)
            }
        } else {
            bonusMessage = getRCString(SUCCESS_CLAIMED_BONUS_ADDITIONAL_MESSAGE)
        }

        var redeemMessage: String
        if (!isBonusRequest) {
            redeemMessage = getRCString(SUCCESS_REDEEM_POINTS).format(pointCoolFormat(pointEarned), if (pointEarned > 1) getRCString(S) else "")
        } else {
            redeemMessage = getRCString(SUCCESS_POINT_SHARE_TO_SOCIAL).format(pointEarned.toString(), if (pointEarned > 1) getRCString(S) else "")

        }
        // The first claim and the bonus claim pass opposite flags to the dialog, so the two
        // successes are presented differently.
        showRedeemSuccessDialog(redeemMessage, bonusMessage, !isBonusRequest, this, showWhatIGet = isBonusRequest)

    }

    /**
     * Called with the chosen social channel. With no bonus to claim, the activity finishes right
     * away with RESULT_OK.
     */
    override fun onShareToSocial(social: String) {
        if (bonusPoint > 0) {
            claimBonusPoint(bonusPoint, social)
        } else {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /**
     * Fields are checked in order: staff ID, security key, then dollars spent. Only the first
     * empty one is reported, by toast, and claiming stops.
     */
    private fun validatedFields(): Boolean {
        if (staffIDEditText.text.isEmpty()) {
            Toast.makeText(this, getRCString(PLEASE_PROVIDE_A_STAFF_ID), Toast.LENGTH_SHORT).show()
            return false
        }

        if (promoCodeEditText.text.isEmpty()) {
            Toast.makeText(this, getRCString(PLEASE_PROVIDE_A_SECURITY_KEY), Toast.LENGTH_SHORT).show()
            return false
        }

        if (dollarsSpentEditText.text.isEmpty()) {
            Toast.makeText(this, getRCString(PLEASE_PROVIDE_DOLLARS_SPENT), Toast.LENGTH_SHORT).show()
            return false
        }

        return true
    }

    override fun shareToSocialContent(promotion: PromotionModel): String {
        // Uses the locally computed pointEarned, not the server total, and a literal "s" rather
        // than the S string for the plural.
        return getRCString(AWESOME_I_HAVE_EARNED_POINT_OF_COMEBACK_CASH).format(pointCoolFormat(pointEarned), if (pointEarned > 1) "s" else "")
    }
}
