/*
 * Shows a message passed in the launching intent together with Next and close buttons, then
 * finishes and reports the choice to the caller: RESULT_OK for Next and RESULT_CANCELED for close.
 */
package net.tordevio.android.view.activity

import android.app.Activity
import android.os.Bundle
import android.view.View

import kotlinx.android.synthetic.main.activity_pass_device.*

import net.tordevio.android.R
import net.tordevio.android.service.getRCString
import net.tordevio.android.utils.NEXT

class PassDeviceMessageActivity : Activity(), View.OnClickListener {
    /**
     * Stays empty when the intent has no message extra, so the text view is then blank.
     */
    private var message = ""

    companion object {
        const val PASS_DEVICE_MESSAGE_EXTRA = "pass_device_message_extra"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pass_device)

        // Comparing with true treats a missing extras bundle the same as a missing key.
        if (intent.extras?.containsKey(PASS_DEVICE_MESSAGE_EXTRA) == true) {
            message = intent.getStringExtra(PASS_DEVICE_MESSAGE_EXTRA)
        }

        messageText.text = message
        nextButton.text = getRCString(NEXT)
        closeImageButton.setOnClickListener(this)
        nextButton.setOnClickListener(this)

    }

    override fun onClick(view: View?) {

        when (view?.id) {

            // Ids are matched against the araperth R class; a click on any other view sets no
            // result and leaves the screen open.
            net.tordevio.android.araperth.R.id.closeImageButton -> {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }

            net.tordevio.android.araperth.R.id.nextButton -> {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }
}
