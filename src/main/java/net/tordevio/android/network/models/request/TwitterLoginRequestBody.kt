package net.tordevio.android.network.models.request

/**
 *
 * @param twitter_id user id
 */
class TwitterLoginRequestBody(
    val twitter_id: String,
    social_token: String,
    first_name: String,
    last_name: String,
    phone: String?,
    email: String?,
    device_token: String
) : SocialLoginRequestBody(
    social_token,
    first_name,
    last_name,
    phone,
    email,
    device_token
)
