package net.tordevio.android.view.activity

import android.widget.TextView

import com.vicpin.krealmextensions.deleteAll
import com.vicpin.krealmextensions.saveAll

import net.tordevio.android.R
import net.tordevio.android.extensions.refreshToken
import net.tordevio.android.extensions.showErrorMessage
import net.tordevio.android.extensions.showNetworkErrorToast
import net.tordevio.android.extensions.isTokenExpired
import net.tordevio.android.network.callback.APICallback
import net.tordevio.android.network.models.response.base.PaginationResponse
import net.tordevio.android.network.models.response.merchant.BusinessLocationModel

import org.jetbrains.anko.doAsync

internal class BusinessLocationsCallback(private val activity: OrderPickUpActivity) :
    APICallback<PaginationResponse<BusinessLocationModel>>() {

    override fun onSuccess(data: PaginationResponse<BusinessLocationModel>) {
        val list = data.data
        // The stored locations are replaced, as BusinessInfoFragment does.
        doAsync {
            BusinessLocationModel().deleteAll()
            list.saveAll()
        }
        activity.businessLocations = ArrayList(list)
        loadBranchList(activity)
    }

    override fun failure(errors: APICallback.Error) {
        if (isTokenExpired(errors)) {
            activity.refreshToken { if (it) activity.getBusinessLocations() else activity.showNetworkErrorToast() }
        } else {
            activity.showErrorMessage(errors)
        }
    }
}

/**
 * Rebuilds the pick-up choices: the merchant's main location first (when known), then each branch,
 * the order requestPlaceOrder maps indexes by. The picker is wired only when there is a choice; a
 * single entry is shown directly.
 */
internal fun loadBranchList(activity: OrderPickUpActivity) {
    val listBranch = arrayListOf<String>()
    activity.merchantModel?.let { listBranch.add(it.name) }
    activity.businessLocations.forEach { listBranch.add(it.loc_name ?: "") }
    activity.branchList = listBranch

    val pickupLocation = activity.findViewById<TextView>(R.id.pickupLocationTextView)
    if (listBranch.size > 1) {
        pickupLocation.setOnClickListener(activity.locationClick)
    } else if (listBranch.size == 1) {
        pickupLocation.text = listBranch[0]
    }
}
