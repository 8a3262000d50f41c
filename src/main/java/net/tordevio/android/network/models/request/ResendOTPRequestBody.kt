/*
 * Asks to resend the OTP to a phone, carrying the inherited app code.
 */
package net.tordevio.android.network.models.request

class ResendOTPRequestBody(val phone: String) : AuthRequestBody()
