/*
 * Holds a refreshed token and its expiry time, both kept as unparsed strings.
 */
package net.tordevio.android.network.models.response.user

data class RefreshTokenModel(
    val token: String,
    val token_expire_at: String
)
