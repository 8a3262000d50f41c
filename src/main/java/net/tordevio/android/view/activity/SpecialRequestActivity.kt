/*
 * Collects a free-text special request and passes it to the pickup or delivery order screen.
 * onCreate reads the order type from the launch intent, sets the matching hint and wires the Next
 * button, and onClick uses that same type to choose the next screen. A caller that leaves out
 * ORDER_TYPE_EXTRA gets a screen that closes at once.
 */
package net.tordevio.android.view.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout

import net.tordevio.android.R
import net.tordevio.android.extensions.setTapToHideKeyboard
import net.tordevio.android.service.getRCString
import net.tordevio.android.utils.DELIVERY
import net.tordevio.android.utils.MOCK_UP_SPECIAL_REQUEST
import net.tordevio.android.utils.NEXT
import net.tordevio.android.utils.PICKUP
import net.tordevio.android.utils.SPECIAL_INSTRUCTION_TITLE

/**
 * Screen as request order Special request as user typed
 */

class SpecialRequestActivity : BaseActivity(), View.OnClickListener {
    enum class OrderType {
        PICKUP,
        DELIVERY
    }

    /**
     * Stays PICKUP until onCreate overwrites it from the intent; onClick reads it to pick the next
     * screen.
     */
    private var orderType: OrderType = OrderType.PICKUP

    companion object {
        /**
         * Key under which onClick passes the typed text, which may be empty.
         */
        const val ORDER_SPECIAL_REQUEST_EXTRA = "special_request"
        const val ORDER_TYPE_EXTRA = "order_type"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_special_request)
        findViewById<Button>(R.id.btnNext).text = getRCString(NEXT)
        onSetUpGeneralBackPressToolbar(getRCString(SPECIAL_INSTRUCTION_TITLE))
        if (intent.hasExtra(ORDER_TYPE_EXTRA)) {
            orderType = intent.getSerializableExtra(ORDER_TYPE_EXTRA) as SpecialRequestActivity.OrderType
            if (orderType == OrderType.PICKUP) {
                // The lowercased pickup or delivery label fills the placeholder in the hint
                // template.
                findViewById<EditText>(R.id.editTextSpecialRequest).hint = String.format(getRCString(MOCK_UP_SPECIAL_REQUEST),
                        getRCString(PICKUP).toLowerCase())
            } else {
                findViewById<EditText>(R.id.editTextSpecialRequest).hint = String.format(getRCString(MOCK_UP_SPECIAL_REQUEST),
                        getRCString(DELIVERY).toLowerCase())
            }
            // The listener and keyboard hiding are only set up on this branch, because the other
            // branch finishes the screen.
            findViewById<Button>(R.id.btnNext).setOnClickListener(this)
            val wrapperView = findViewById<LinearLayout>(R.id.wrapperView)
            setTapToHideKeyboard(wrapperView)
        } else {
            finish()
        }
    }

    override fun onClick(v: View?) {
        val intent: Intent = if (orderType == OrderType.PICKUP) {
            Intent(this, OrderPickUpActivity::class.java)
        } else {
            Intent(this, OrderDeliveryActivity::class.java)
        }
        // Any result the next screen sets goes to whoever started this screen, which matters
        // because this screen finishes right after.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
        intent.putExtra(
                ORDER_SPECIAL_REQUEST_EXTRA,
                findViewById<EditText>(R.id.editTextSpecialRequest).text.toString())
        startActivity(intent)
        finish()
    }
}
