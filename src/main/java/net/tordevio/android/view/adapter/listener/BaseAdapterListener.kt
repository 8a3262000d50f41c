/*
 * Routes RecyclerView item clicks to an overridable per-position callback.
 */
package net.tordevio.android.view.adapter.listener

import android.support.v7.widget.RecyclerView
import android.view.View

abstract class BaseAdapterListener {
    val onItemClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            // Each clicked view's tag must hold its ViewHolder, or the cast throws.
            onItemClick(view, (view.tag as RecyclerView.ViewHolder).adapterPosition)
        }
    }

    open fun onItemClick(view: View, position: Int) {}
}
