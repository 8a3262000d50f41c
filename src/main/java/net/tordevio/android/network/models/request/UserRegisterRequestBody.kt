/*
 * Registration request body; installed_os defaults to android, but since it comes before dob,
 * positional calls must still pass it.
 */
package net.tordevio.android.network.models.request

open class UserRegisterRequestBody(
    val first_name: String,
    val last_name: String,
    val phone: String,
    val device_token: String,
    val installed_os: String="android",
    val dob: String,
    val email: String?,
    val facebook_id: String?,
    val social_token: String?
) : AuthRequestBody()
