/*
 * Holds a reward claim from a network response, with total and timestamps kept as strings.
 */
package net.tordevio.android.network.models.response.reward

data class ClaimModel (
        val id: Int,
        val user_id: Int,
        val reward_id: String,
        val staff_id: Int,
        val reward_type: String,
        val total: String,
        val updated_at: String,
        val created_at: String
)
