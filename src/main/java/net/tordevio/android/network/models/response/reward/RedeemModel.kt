/*
 * Holds one redemption record in an immutable data class whose equality and copy cover all nine
 * fields. Only product_id may be null.
 */
package net.tordevio.android.network.models.response.reward

data class RedeemModel(
        val id: Int,
        val user_id: Int,
        val reward_id: String,
        val staff_id: Int,
        val reward_type: String,
        val total: Int,
        val product_id: Int?,
        val updated_at: String,
        val created_at: String
)
