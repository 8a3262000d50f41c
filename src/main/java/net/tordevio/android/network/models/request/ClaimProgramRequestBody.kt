/*
 * Request body for claiming a reward; social_shared is null unless given.
 */
package net.tordevio.android.network.models.request

open class ClaimProgramRequestBody(
    val reward_id: Int,
    val employee_id: String,
    val security_key: String,
    val total_earned: Int,
    val social_shared: String? = null
)
