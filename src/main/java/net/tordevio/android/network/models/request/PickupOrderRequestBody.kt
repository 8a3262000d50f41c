/*
 * Pick-up order body: order_type defaults to "pick_up", date and time travel as strings, and the
 * shared fields go to OrderRequestBody.
 */
package net.tordevio.android.network.models.request

class PickupOrderRequestBody(
    phone: String,
    val order_date: String,
    val order_time: String,
    val main_loc_id: Int?,
    val loc_id: Int?,
    special_request: String,
    order_type: String = "pick_up",
    products: List<ProductRequestBody>,
    email: String
) : OrderRequestBody(phone, order_type, special_request, products, email)
