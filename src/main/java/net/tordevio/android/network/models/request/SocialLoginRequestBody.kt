/*
 * Shared social-login request fields; subclasses add a provider id, and installed_os defaults to
 * android.
 */
package net.tordevio.android.network.models.request

abstract class SocialLoginRequestBody(
    val social_token: String,
    val first_name: String,
    val last_name: String,
    val phone: String?,
    val email: String?,
    val device_token: String,
    val installed_os: String = "android"
) : AuthRequestBody()
