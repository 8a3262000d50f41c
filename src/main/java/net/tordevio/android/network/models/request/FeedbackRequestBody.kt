/*
 * Feedback submission body; show_user is sent as an Int rather than a Boolean.
 */
package net.tordevio.android.network.models.request

open class FeedbackRequestBody(val category: String,val feedback: String,val show_user:Int)
