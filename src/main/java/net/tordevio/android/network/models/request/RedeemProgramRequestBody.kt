/*
 * Request body naming the reward, employee and security key for a redemption.
 */
package net.tordevio.android.network.models.request

open class RedeemProgramRequestBody(
    val reward_id: Int,
    val employee_id: String,
    val security_key: String
)
