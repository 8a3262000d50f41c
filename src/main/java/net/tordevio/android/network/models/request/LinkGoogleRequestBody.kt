/*
 * Links a Google account by id and token, plus the app code inherited from AuthRequestBody.
 */
package net.tordevio.android.network.models.request

class LinkGoogleRequestBody(
    val google_id: String,
    val social_token: String
) : AuthRequestBody()
