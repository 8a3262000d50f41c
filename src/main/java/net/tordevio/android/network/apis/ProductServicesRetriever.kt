/*
 * Wraps ProductServicesAPI so callers pass plain arguments and an APICallback instead of handling
 * Retrofit directly. Each method takes the service from getService, builds one new Call from it,
 * and enqueues that Call with the wrapper from getErrorHandlingCallback, which is given the
 * caller's callback and the Retrofit instance. Enqueue returns at once and the response arrives
 * later through that wrapper, so none of these methods blocks or returns data. The two order
 * methods first pack their loose arguments into a request body.
 */
package net.tordevio.android.network.apis

import net.tordevio.android.network.callback.APICallback
import net.tordevio.android.network.models.request.DeliveryOrderRequestBody
import net.tordevio.android.network.models.request.PickupOrderRequestBody
import net.tordevio.android.network.models.request.ProductRequestBody
import net.tordevio.android.network.models.response.base.PaginationResponse
import net.tordevio.android.network.models.response.base.StatusResponse
import net.tordevio.android.network.models.response.merchant.OrderModel
import net.tordevio.android.network.models.response.product.CategoryModel
import net.tordevio.android.network.models.response.product.ProductModel

class ProductServicesRetriever : BaseRetriever<ProductServicesAPI>() {

    /**
     * Returns the Class object for the same interface named in the type argument, so the two must
     * stay in step.
     */
    override fun apiClass(): Class<ProductServicesAPI> {
        return ProductServicesAPI::class.java
    }

    /**
     * The in-projection on the callback lets a caller pass a callback for a supertype, such as
     * APICallback<Any>, as well as one for the exact response type.
     */
    fun getCategoryList(callback: APICallback<in PaginationResponse<CategoryModel>>) {
        this
            .getService()
            .getCategory()
            .enqueue(getErrorHandlingCallback(callback, this.getRetrofit()))

    }


    fun getProductList(cat_id: String, callback: APICallback<in PaginationResponse<ProductModel>>) {
        this
            .getService()
            .getProductList(cat_id)
            .enqueue(getErrorHandlingCallback(callback, this.getRetrofit()))

    }

    fun getAllProducts(page: Int, per_page: Int, callback: APICallback<in PaginationResponse<ProductModel>>) {
        this
            .getService()
            .getAllProducts(page, per_page)
            .enqueue(getErrorHandlingCallback(callback, this.getRetrofit()))

    }

    /**
     * page and per_page default to 1 and 20, but callback comes after them, so a caller relying on
     * those defaults must pass callback by name.
     */
    fun getRedeemableFoodList(
        cat_id: String, page: Int = 1, per_page: Int = 20,
        callback: APICallback<in PaginationResponse<ProductModel>>
    ) {
        this
            .getService()
            .getRedeemableFoodList(cat_id, page, per_page)
            .enqueue(getErrorHandlingCallback(callback, this.getRetrofit()))
    }

    fun getAllRedeemableFoodList(
        page: Int, per_page: Int, callback: APICallback<in PaginationResponse<ProductModel>>
    ) {
        this
            .getService()
            .getAllRedeemableFoodList(page, per_page)
            .enqueue(getErrorHandlingCallback(callback, this.getRetrofit()))
    }

    fun requestPickupOrder(
        phone: String,
        orderDate: String,
        orderTime: String, mainLocationId: Int?, locationId: Int?,
        specialRequest: String,
        products: List<ProductRequestBody>,
        email: String, callback: APICallback<in StatusResponse<OrderModel>>
    ) {
        // The first six arguments bind by position, so their order must match the
        // PickupOrderRequestBody constructor; products and email are bound by name.
        val pickupOrderRequestBody = PickupOrderRequestBody(
            phone, orderDate, orderTime,
            mainLocationId, locationId, specialRequest, products = products, email = email
        )

        this
            .getService()
            .pickupOrder(pickupOrderRequestBody)
            .enqueue(getErrorHandlingCallback(callback, this.getRetrofit()))

    }

    fun requestDeliveryOrder(
        phone: String,
        mapLat: String,
        mapLng: String,
        mainLocationId: Int?,
        locationId: Int?,
        unitNum: String?,
        floorNum: String?,
        specialRequest: String,
        products: List<ProductRequestBody>,
        address: String?,
        email: String?,
        callback: APICallback<in StatusResponse<OrderModel>>
    ) {
        // The first eight arguments bind by position, so their order must match the
        // DeliveryOrderRequestBody constructor. mapLat and mapLng go in as strings, and the
        // nullable ids, unit, floor, address and email are passed through unchanged.
        val deliveryOrderRequestBody = DeliveryOrderRequestBody(
            phone, mapLat, mapLng, mainLocationId, locationId, unitNum,
            floorNum, specialRequest, products = products, address = address, email = email
        )

        this
            .getService()
            .deliveryOrder(deliveryOrderRequestBody)
            .enqueue(getErrorHandlingCallback(callback, this.getRetrofit()))


    }


}
