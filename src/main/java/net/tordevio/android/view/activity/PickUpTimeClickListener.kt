package net.tordevio.android.view.activity

import android.view.View

/**
 * Opens the date and time pickers; the chosen moment becomes the pick-up time, which redraws its
 * label.
 */
internal class PickUpTimeClickListener(private val activity: OrderPickUpActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.showDateTime { activity.selectedDate = it }
    }
}
