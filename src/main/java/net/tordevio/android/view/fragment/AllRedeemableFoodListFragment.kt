/*
 * Supplies the "all" tab of the redeemable-food list. Its title comes from getRCString, local data
 * is the stored products with a positive redeem_point, and remote pages come from the product
 * services retriever.
 */
package net.tordevio.android.view.fragment

import android.content.Context
import com.vicpin.krealmextensions.query
import net.tordevio.android.network.callback.APICallback
import net.tordevio.android.network.models.response.base.PaginationResponse
import net.tordevio.android.network.models.response.product.ProductModel
import net.tordevio.android.network.models.response.reward.PromotionModel
import net.tordevio.android.service.getRCString
import net.tordevio.android.utils.ALL_TAB_TEXT

class AllRedeemableFoodListFragment : BaseRedeemableFoodListFragment() {
    companion object {
        /**
         * Sets totalPoint and promotion on the new instance through apply before returning it.
         */
        fun newInstance(totalPoint: Long, promotion: PromotionModel): AllRedeemableFoodListFragment {
            return AllRedeemableFoodListFragment().apply {
                this.totalPoint = totalPoint
                this.promotion = promotion
            }
        }
    }

    override fun title(context: Context): String = getRCString(ALL_TAB_TEXT)

    override fun queryData(): List<ProductModel> {
        return ProductModel().query {
            // The null check drops products without a redeem_point, and greaterThan 0 also drops
            // zero or negative values, so a 0-point product never appears.
            isNotNull("redeem_point")
                    .and()
                    .greaterThan("redeem_point", 0)
        }
    }

    override fun getProductList(page: Int, perPage: Int, callback: APICallback<PaginationResponse<out ProductModel>>) {
        // Page, page size and callback are passed on unchanged.
        productServicesRetriever.getAllRedeemableFoodList(page, perPage, callback)
    }
}
