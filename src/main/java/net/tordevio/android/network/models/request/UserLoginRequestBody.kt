/*
 * Phone-based login request body; installed_os defaults to android unless a caller overrides it.
 */
package net.tordevio.android.network.models.request

open class UserLoginRequestBody(
    val device_token: String,
    val phone: String,
    val installed_os: String="android"
)  : AuthRequestBody()
