/*
 * Retrofit declaration of the product catalogue and order endpoints. Listing methods come in
 * pairs: one variant lists everything and one adds a cat_id filter, for both all products and
 * redeemable ones. Page and page size default to 1 and 20. Pickup and delivery orders share one
 * path and differ only in body type.
 */
package net.tordevio.android.network.apis

import net.tordevio.android.network.models.request.DeliveryOrderRequestBody
import net.tordevio.android.network.models.request.PickupOrderRequestBody
import net.tordevio.android.network.models.response.base.PaginationResponse
import net.tordevio.android.network.models.response.base.StatusResponse
import net.tordevio.android.network.models.response.merchant.OrderModel
import net.tordevio.android.network.models.response.product.CategoryModel
import net.tordevio.android.network.models.response.product.ProductModel
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Comeback API Specification
 **/

interface ProductServicesAPI {

    /**
     * No paging parameters are sent, though the reply is a PaginationResponse.
     */
    @GET("phone/categories")
    fun getCategory(
    ): Call<PaginationResponse<CategoryModel>>

    /**
     * Same path as getProductList but without cat_id, so no category filter is sent.
     */
    @GET("phone/products")
    fun getAllProducts(
            @Query("page") page: Int = 1,
            @Query("per_page") per_page: Int = 20
    ): Call<PaginationResponse<ProductModel>>

    /**
     * Unfiltered counterpart of getRedeemableFoodList on the same path.
     */
    @GET("phone/products/redeemable")
    fun getAllRedeemableFoodList(
            @Query("page") page: Int = 1,
            @Query("per_page") per_page: Int = 20
    ): Call<PaginationResponse<ProductModel>>

    /**
     * Adds cat_id to the phone/products query, e.g. ?cat_id=3&page=1&per_page=20 when defaults are
     * used.
     */
    @GET("phone/products")
    fun getProductList(
            @Query("cat_id") cat_id: String,
            @Query("page") page: Int = 1,
            @Query("per_page") per_page: Int = 20
    ): Call<PaginationResponse<ProductModel>>

    /**
     * Same as getProductList but against the redeemable listing.
     */
    @GET("phone/products/redeemable")
    fun getRedeemableFoodList(
            @Query("cat_id") cat_id: String,
            @Query("page") page: Int = 1,
            @Query("per_page") per_page: Int = 20
    ): Call<PaginationResponse<ProductModel>>

    /**
     * The path alone does not tell pickup from delivery; only the body type differs.
     */
    @POST("phone/order")
    fun pickupOrder(
            @Body pickupOrderRequestBody: PickupOrderRequestBody
    ): Call<StatusResponse<OrderModel>>

    /**
     * Posts to the same endpoint as pickupOrder, with a DeliveryOrderRequestBody as the body.
     */
    @POST("phone/order")
    fun deliveryOrder(
            @Body deliveryOrderRequestBody: DeliveryOrderRequestBody
    ): Call<StatusResponse<OrderModel>>

}
