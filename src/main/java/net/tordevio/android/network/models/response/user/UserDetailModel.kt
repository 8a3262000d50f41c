/*
 * Holds a user's profile; only email is nullable, and three flags mark linked Facebook, Google and
 * Twitter accounts.
 */
package net.tordevio.android.network.models.response.user

data class UserDetailModel(
    val id: Int,
    val first_name: String,
    val last_name: String,
    val email: String?,
    val phone: String,
    val dob: String,
    val status: String,
    val connected_facebook: Boolean,
    val connected_google: Boolean,
    val connected_twitter: Boolean
)
