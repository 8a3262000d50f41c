/*
 * Shows the products that can be redeemed with points in one category of a promotion, both from
 * the local Realm store and from the server. newInstance sets totalPoint, promotion and the
 * optional category straight on the fields. queryData and getProductList then both read that
 * category's id.
 */
package net.tordevio.android.view.fragment

import android.content.Context

import com.vicpin.krealmextensions.query

import net.tordevio.android.network.callback.APICallback
import net.tordevio.android.network.models.response.base.PaginationResponse
import net.tordevio.android.network.models.response.product.CategoryModel
import net.tordevio.android.network.models.response.product.ProductModel
import net.tordevio.android.network.models.response.reward.PromotionModel

class RedeemableFoodListOfCategoryFragment : BaseRedeemableFoodListFragment() {

    companion object {
        /**
         * The category may be left null. The title is then an empty string and both queries fall
         * back to id 0.
         */
        fun newInstance(totalPoint: Long, promotion: PromotionModel, category: CategoryModel? = null): RedeemableFoodListOfCategoryFragment {
            val fragment = RedeemableFoodListOfCategoryFragment()
            fragment.totalPoint = totalPoint
            fragment.promotion = promotion
            fragment.mCategory = category
            return fragment
        }
    }

    private var mCategory: CategoryModel? = null

    override fun title(context: Context): String {
        return mCategory?.name ?: ""
    }

    override fun queryData(): List<ProductModel> {
        return ProductModel().query {
            equalTo("cat_id", mCategory?.id ?: 0)
            and()
            // The isNotNull and greaterThan checks together drop products whose redeem_point is
            // null, zero or negative.
            isNotNull("redeem_point")
            and()
            greaterThan("redeem_point", 0)
        }
    }

    override fun getProductList(page: Int, perPage: Int, callback: APICallback<PaginationResponse<out ProductModel>>) {
        // With no category, id 0 is sent, as the local query uses.
        productServicesRetriever.getRedeemableFoodList((mCategory?.id ?: 0).toString(), page,
                perPage, callback)
    }
}
