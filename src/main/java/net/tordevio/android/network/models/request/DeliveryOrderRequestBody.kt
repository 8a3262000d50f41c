/*
 * Delivery order body: order_type defaults to "delivery" and every argument passes straight to
 * DeliveryRequestBody.
 */
package net.tordevio.android.network.models.request

/**
 * The parent takes order_type before special_request, so the two strings are swapped when passed
 * on; named arguments keep callers from mixing them up.
 */
class DeliveryOrderRequestBody(
    phone: String,
    map_lat: String,
    map_lng: String,
    main_loc_id: Int?,
    loc_id: Int?,
    unit_num: String?,
    floor_num: String?,
    special_request: String,
    order_type: String = "delivery",
    products: List<ProductRequestBody>,
    address: String?,
    email: String?
) : DeliveryRequestBody(
    phone,
    map_lat,
    map_lng,
    main_loc_id,
    loc_id,
    unit_num,
    floor_num,
    order_type,
    special_request,
    products,
    address,
    email
)
