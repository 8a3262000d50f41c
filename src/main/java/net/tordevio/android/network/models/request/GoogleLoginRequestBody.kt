/*
 * Google sign-in body: adds google_id and passes the other fields, phone and email nullable, to
 * SocialLoginRequestBody.
 */
package net.tordevio.android.network.models.request

class GoogleLoginRequestBody(
    val google_id: String,
    social_token: String,
    first_name: String,
    last_name: String,
    phone: String?,
    email: String?,
    device_token: String
) : SocialLoginRequestBody(social_token, first_name, last_name, phone, email, device_token)
