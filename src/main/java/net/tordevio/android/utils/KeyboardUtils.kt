package net.tordevio.android.utils

import android.app.Activity
import android.graphics.Rect
import android.view.View

/**
 * Tells a listener when the soft keyboard shows or hides, judged by how much of the activity's
 * root view the visible window frame still covers.
 */
object KeyboardUtils {

    fun interface SoftKeyboardToggleListener {
        fun onToggleSoftKeyboard(isVisible: Boolean)
    }

    @JvmStatic
    fun addKeyboardToggleListener(act: Activity, listener: SoftKeyboardToggleListener) {
        val root = act.findViewById<View>(android.R.id.content)
        var wasVisible = false
        root.viewTreeObserver.addOnGlobalLayoutListener {
            val visibleFrame = Rect()
            root.getWindowVisibleDisplayFrame(visibleFrame)
            val rootHeight = root.rootView.height
            // A keyboard takes well over a sixth of the screen; bars alone take less.
            val isVisible = rootHeight - visibleFrame.height() > rootHeight / 6
            if (isVisible != wasVisible) {
                wasVisible = isVisible
                listener.onToggleSoftKeyboard(isVisible)
            }
        }
    }
}
