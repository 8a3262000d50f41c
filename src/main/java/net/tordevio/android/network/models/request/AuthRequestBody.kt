/*
 * Base request body whose subclasses all carry the app code from Constant.
 */
package net.tordevio.android.network.models.request

import net.tordevio.android.settings.Constant

open class AuthRequestBody {

    val app_code: String = Constant.getAppCode()
}
