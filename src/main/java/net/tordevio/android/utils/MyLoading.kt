/*
 * Keeps one lazily created MyLoading that shows and dismisses an indeterminate ProgressDialog with
 * the getRCString(LOADING) message. setContext supplies the context used when showing.
 * showProgressDialog must run before hideProgressDialog, which throws if no dialog was stored.
 */
package net.tordevio.android.utils

import android.app.ProgressDialog
import android.content.Context
import net.tordevio.android.service.getRCString

class MyLoading private constructor() {
    private var context: Context? = null
    private var mProgressDialog: ProgressDialog? = null

    fun setContext(context: Context) {
        this.context = context
    }

    fun hideProgressDialog() {
        mProgressDialog!!.dismiss()
    }

    fun showProgressDialog() {
        mProgressDialog = ProgressDialog.show(context, null, getRCString(LOADING), true)
    }

    companion object {

        private var mInstance: MyLoading? = null

        @get:JvmName("instance")
        val instance: MyLoading
            get() {
                if (mInstance == null) {
                    mInstance = MyLoading()
                }
                return mInstance!!
            }

        fun getInstance() = instance
    }

}
