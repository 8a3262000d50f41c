package net.tordevio.android.view.activity

import android.view.View

import net.tordevio.android.extensions.showListDialog
import net.tordevio.android.service.getRCString
import net.tordevio.android.utils.SELECT_A_LOCATION_TO_PICK_UP

/**
 * Lists the pick-up choices; the one picked becomes the selected location, which redraws its label.
 */
internal class LocationClickListener(private val activity: OrderPickUpActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.showListDialog(getRCString(SELECT_A_LOCATION_TO_PICK_UP), activity.branchList) { position ->
            activity.selectedLocationIndex = position
        }
    }
}
