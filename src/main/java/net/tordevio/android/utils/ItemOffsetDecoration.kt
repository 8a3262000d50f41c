/*
 * Gives every RecyclerView item an equal margin of itemOffset pixels, so two neighbouring items
 * end up twice that apart while the list's outer edge gets it once.
 */
package net.tordevio.android.utils

import android.content.Context
import android.graphics.Rect
import android.support.annotation.DimenRes
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * The same offset on all four sides of every item, for linear lists.
 */
class ItemOffsetDecoration(private val itemOffset: Int) : RecyclerView.ItemDecoration() {

    /**
     * getDimensionPixelSize turns the dimension into whole pixels for the screen density, so 8dp
     * becomes 16 px at density 2.
     */
    constructor(context: Context, @DimenRes itemOffsetId: Int) :
            this(context.resources.getDimensionPixelSize(itemOffsetId))

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        outRect.set(itemOffset, itemOffset, itemOffset, itemOffset)
    }
}
