/*
 * Abstract base for order bodies; unlike DeliveryRequestBody, email here is non-null.
 */
package net.tordevio.android.network.models.request

abstract class OrderRequestBody(
    val phone: String,
    val order_type: String,
    val special_request: String,
    val products: List<ProductRequestBody>,
    val email: String
)
