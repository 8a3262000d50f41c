/*
 * Redeem body that adds product_id to the reward, employee and security-key fields of
 * RedeemProgramRequestBody.
 */
package net.tordevio.android.network.models.request

open class RedeemPointProgramRequestBody(
    reward_id: Int,
    employee_id: String,
    security_key: String,
    val product_id: Int
) : RedeemProgramRequestBody(reward_id, employee_id, security_key)
