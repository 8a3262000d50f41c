/*
 * Point-claim body that forwards every argument unchanged to ClaimProgramRequestBody, adding no
 * fields but requiring social_shared explicitly.
 */
package net.tordevio.android.network.models.request

open class ClaimPointRequestBody(
    reward_id: Int,
    employee_id: String,
    security_key: String,
    total_earned: Int,
    social_shared: String?
) : ClaimProgramRequestBody(reward_id, employee_id, security_key, total_earned, social_shared)
