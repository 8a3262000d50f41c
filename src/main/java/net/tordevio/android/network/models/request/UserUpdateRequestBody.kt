/*
 * Profile update request body; only email is mutable, and it defaults to null.
 */
package net.tordevio.android.network.models.request

open class UserUpdateRequestBody (
    val first_name: String,
    val last_name: String,
    val phone: String,
    var email: String? = null,
    val dob: String) : AuthRequestBody()
