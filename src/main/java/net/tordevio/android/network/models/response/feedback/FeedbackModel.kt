/*
 * Immutable holder for one feedback entry: its ids, category, text and status.
 */
package net.tordevio.android.network.models.response.feedback

data class FeedbackModel (
    val id: Int,
    val merchant_id: Int,
    val user_id: Int,
    val category: String,
    val feedback: String,
    val status: String
)
