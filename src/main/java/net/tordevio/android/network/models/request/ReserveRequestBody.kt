/*
 * Reservation body: date, time and seat count, with optional location ids.
 */
package net.tordevio.android.network.models.request

class ReserveRequestBody(
    val phone: String,
    val start_date: String,
    val start_time: String,
    val main_loc_id: Int?,
    val loc_id: Int?,
    val num_seats: Int
)
