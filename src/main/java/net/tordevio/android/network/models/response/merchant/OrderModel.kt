/*
 * Holds one order record as read-only values, with data-class equality and copy across all ten
 * fields.
 */
package net.tordevio.android.network.models.response.merchant

/**
 * Only unit_num and floor_num may be null, and dates and times stay unparsed strings.
 */
data class OrderModel(
    val id: Int,
    val merchant_id: Int,
    val user_id: Int,
    val phone: String,
    val order_date: String,
    val order_time: String,
    val special_request: String,
    val created_at: String,
    val unit_num: String?,
    val floor_num: String?
)
