/*
 * Abstract holder of delivery order fields; map coordinates travel as strings, while location ids,
 * unit, floor, address and email may be null.
 */
package net.tordevio.android.network.models.request

abstract class DeliveryRequestBody(
    val phone: String,
    val map_lat: String,
    val map_lng: String,
    val main_loc_id: Int?,
    val loc_id: Int?,
    val unit_num: String?,
    val floor_num: String?,
    val order_type: String,
    val special_request: String,
    val products: List<ProductRequestBody>,
    val address: String?,
    val email: String?
)
