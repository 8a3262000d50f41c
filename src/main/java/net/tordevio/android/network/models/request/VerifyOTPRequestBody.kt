/*
 * Request body that pairs a phone number with an integer verification number.
 */
package net.tordevio.android.network.models.request

open class VerifyOTPRequestBody(
    val phone: String,
    val verify_num: Int
) : AuthRequestBody()
