/*
 * Base fragment that keeps one lazily built, reused progress dialog, dismissed whenever the
 * fragment stops, plus helpers to get the fragment's view or switch MainActivity pages.
 */
package net.tordevio.android.view.fragment

import android.app.ProgressDialog
import android.support.v4.app.Fragment
import android.view.View
import net.tordevio.android.service.getRCString
import net.tordevio.android.utils.PLEASE_WAIT
import net.tordevio.android.view.activity.MainActivity

open class BaseFragment : Fragment() {

    private var mProgressDialog: ProgressDialog? = null

    override fun onStop() {
        super.onStop()
        mProgressDialog?.dismiss()
    }

    fun showProgressDialog(message: String? = null) {
        // The dialog is built once for the current activity, and later calls only reset the
        // message and show it again.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog(activity)
            mProgressDialog?.isIndeterminate = true
            mProgressDialog?.setCanceledOnTouchOutside(false)
        }

        // A null message falls back to the PLEASE_WAIT text from getRCString.
        mProgressDialog?.setMessage(message ?: getRCString(PLEASE_WAIT))
        mProgressDialog?.show()
    }

    fun hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog!!.isShowing) {
            mProgressDialog?.hide()
        }
    }

    /**
     * The view made by onCreateView; throws when there is none yet or any more.
     */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

    /**
     * Does nothing when the host is not a MainActivity.
     */
    protected fun openPage(navMenuPage: MainActivity.NavigationMenuPage) {
        (activity as? MainActivity)?.openPage(navMenuPage)
    }
}
