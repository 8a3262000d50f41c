package net.tordevio.android.view.fragment

import android.content.Context

/**
 * Base class for fragments shown as pager tabs
 */
abstract class BaseTabPagerFragment : BaseFragment() {
    /**
     * Get fragment title
     */
    abstract fun title(context: Context): String
}
