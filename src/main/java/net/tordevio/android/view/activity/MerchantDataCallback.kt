package net.tordevio.android.view.activity

import com.vicpin.krealmextensions.save

import net.tordevio.android.network.callback.APICallback
import net.tordevio.android.network.models.response.base.StatusResponse
import net.tordevio.android.network.models.response.merchant.MerchantSettingModel

import org.jetbrains.anko.doAsync

/**
 * Stores the merchant setting and puts its main location first in the pick-up choices and on the
 * map. A failure leaves the branches alone, as on the delivery screen.
 */
internal class MerchantDataCallback(private val activity: OrderPickUpActivity) :
    APICallback<StatusResponse<MerchantSettingModel>>() {

    override fun onSuccess(data: StatusResponse<MerchantSettingModel>) {
        doAsync {
            data.data.save()
        }
        activity.merchantModel = data.data
        loadBranchList(activity)
        activity.loadLatLng()
    }

    override fun failure(errors: APICallback.Error) {
    }
}
