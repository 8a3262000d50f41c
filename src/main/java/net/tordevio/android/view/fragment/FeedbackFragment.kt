/*
 * Shows a feedback form whose category spinner lists a generic entry followed by the titles of
 * active promotions read from local storage, then posts the chosen category, text and show-my-ID
 * switch state through FeedbackRetriever. onViewCreated sets the localized labels, queries
 * promotions on a background thread and builds the spinner adapter on the UI thread. The submit
 * button's click checks login and non-empty text before calling submitFeedback. Its callback shows
 * a thank-you alert that leads to the loyalty program page, refreshes the token and resubmits on
 * expiry, or otherwise shows the error.
 */
package net.tordevio.android.view.fragment

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import com.vicpin.krealmextensions.query
import net.tordevio.android.R
import net.tordevio.android.extensions.alertForAuthentication
import net.tordevio.android.extensions.hideKeyboard
import net.tordevio.android.extensions.isTokenExpired
import net.tordevio.android.extensions.refreshToken
import net.tordevio.android.extensions.setTapToHideKeyboard
import net.tordevio.android.extensions.showAlertMessage
import net.tordevio.android.extensions.showErrorMessage
import net.tordevio.android.extensions.showNetworkErrorDialog
import net.tordevio.android.network.apis.FeedbackRetriever
import net.tordevio.android.network.callback.APICallback
import net.tordevio.android.network.models.response.base.StatusResponse
import net.tordevio.android.network.models.response.feedback.FeedbackModel
import net.tordevio.android.network.models.response.reward.PromotionModel
import net.tordevio.android.service.getRCString
import net.tordevio.android.utils.FEEDBACK_REQUIRED_MESSAGE
import net.tordevio.android.utils.FEEDBACK_SUCCESS_MESSAGE
import net.tordevio.android.utils.FINISHED
import net.tordevio.android.utils.MOCK_UP_FEEDBACK
import net.tordevio.android.utils.MOCK_UP_FEEDBACK_HINT
import net.tordevio.android.utils.SENDING_YOUR_FEEDBACK
import net.tordevio.android.utils.SHOW_MY_ID
import net.tordevio.android.utils.SUBMIT
import net.tordevio.android.utils.THANK_YOU
import net.tordevio.android.utils.UserDataStore
import net.tordevio.android.view.activity.MainActivity
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class FeedbackFragment : BaseFragment(), View.OnClickListener {

    private val feedbackRetriever: FeedbackRetriever = FeedbackRetriever()
    /**
     * Backs the spinner adapter and is indexed by the spinner's selected position in
     * submitFeedback, so its order must match what the spinner shows.
     */
    var feedbackCategories = ArrayList<String>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_feedback, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fragment is its own click listener; onClick tells the submit button apart by
        // comparing view identity.
        requireView().findViewById<Button>(R.id.submitButton).setOnClickListener(this)
        val wrapperView = requireView().findViewById<LinearLayout>(R.id.wrapperView)
        setTapToHideKeyboard(wrapperView)

        val editText = requireView().findViewById<EditText>(R.id.feedbackEditText)
        editText.hint = getRCString(MOCK_UP_FEEDBACK_HINT)

        val textView = requireView().findViewById<TextView>(R.id.showMyID)
        textView.text = getRCString(SHOW_MY_ID)

        var submitButton = requireView().findViewById<Button>(R.id.submitButton)
        submitButton.text = getRCString(SUBMIT)

        doAsync {

            // Only promotions that are currently active become feedback categories
            val activeLoyaltyPrograms = PromotionModel().query { equalTo("status", "active") }

            uiThread {

                // Added first so the generic category sits at position 0 and is the default
                // selection; a recreated view starts the list anew.
                feedbackCategories.clear()
                // Example: with active promotions titled A and B the list becomes [generic, A, B],
                // and choosing position 2 sends "B" as the category.
                feedbackCategories.add(getRCString(MOCK_UP_FEEDBACK))

                for (promotion in activeLoyaltyPrograms) {
                    feedbackCategories.add(promotion.title)
                }

                // The adapter holds this same list, so the spinner rows and feedbackCategories
                // stay aligned by index.
                val dataSpinner =
                    ArrayAdapter(context, R.layout.spinner_item_selected, feedbackCategories)

                dataSpinner.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item)

                requireView().findViewById<Spinner>(R.id.feedbackCategorySpinner).adapter = dataSpinner
            }
        }
    }

    override fun onClick(view: View?) {
        hideKeyboard()

        // Only the submit button is handled; clicks from any other view just hide the keyboard.
        if (view == requireView().findViewById<Button>(R.id.submitButton)) {
            if (UserDataStore.getInstance().isUserLoggedIn()) {
                val feedbackText =
                    requireView().findViewById<EditText>(R.id.feedbackEditText).text

                // Only a truly empty field is rejected; text made only of spaces counts as
                // non-empty and is submitted.
                if ((feedbackText).isEmpty()) {
                    val errorMessage: String = getRCString(FEEDBACK_REQUIRED_MESSAGE)
                    Toast.makeText(activity as Activity, errorMessage, Toast.LENGTH_SHORT).show()
                } else {
                    submitFeedback()
                }

            } else {
                // A user who is not logged in gets the authentication prompt and nothing is sent.
                activity?.let { it.alertForAuthentication() }
            }
        }
    }

    fun submitFeedback() {
        // The progress dialog stays up until a callback branch hides it; on the token-refresh
        // success path it is not hidden before submitFeedback shows it again.
        showProgressDialog(getRCString(SENDING_YOUR_FEEDBACK))
        val apiCallback = object : APICallback<StatusResponse<FeedbackModel>>() {
            override fun onSuccess(data: StatusResponse<FeedbackModel>) {
                this@FeedbackFragment.hideProgressDialog()
                this@FeedbackFragment.showAlertMessage(
                    getRCString(THANK_YOU),
                    data.message ?: getRCString(FEEDBACK_SUCCESS_MESSAGE),
                    positiveText = getRCString(FINISHED)
                ) {
                    // Runs when the user confirms the thank-you alert, moving away from the form.
                    this@FeedbackFragment.openPage(MainActivity.NavigationMenuPage.LOYALTY_PROGRAM_PAGE)
                }
            }

            override fun failure(errors: APICallback.Error) {
                if (isTokenExpired(errors)) {

                    // After a successful refresh the whole submission runs again, re-reading the
                    // current spinner, text and switch values from the view.
                    this@FeedbackFragment.refreshToken {
                        if (it) {
                            submitFeedback()
                        } else {
                            this@FeedbackFragment.hideProgressDialog()
                            this@FeedbackFragment.showNetworkErrorDialog()
                        }
                    }
                } else {
                    this@FeedbackFragment.hideProgressDialog()
                    this@FeedbackFragment.showErrorMessage(errors)
                }
            }
        }

        val category = requireView().findViewById<Spinner>(R.id.feedbackCategorySpinner)
        // The category is sent as the displayed title string, taken from the list at the spinner's
        // selected index rather than from the adapter.
        val selectedCategory = feedbackCategories[category.selectedItemPosition]
        val feedbackBody = requireView().findViewById<EditText>(R.id.feedbackEditText).text.toString()

        val showMyID = requireView().findViewById<Switch>(R.id.showMyIdSwitch)
        val isChecked = showMyID.isChecked

        // The third argument carries whether the user chose to reveal their ID with the feedback.
        this.feedbackRetriever.postFeedback(selectedCategory, feedbackBody, isChecked, apiCallback)
    }
}
