/*
 * Sets RecyclerView grid item margins from each item's adapter position. Cells on the grid's outer
 * edges get the full inset, and inner edges get half the item spacing, so two neighbours together
 * leave one full gap. Row and column are derived from spanCount and the state's item count.
 */
package net.tordevio.android.utils

import android.content.Context
import android.graphics.Rect
import android.support.annotation.DimenRes
import android.support.v7.widget.RecyclerView
import android.view.View

class GridItemOffsetDecoration(private val spanCount: Int, private val inset: Int,
                               private val itemSpacing: Int) : RecyclerView.ItemDecoration() {

  constructor(context: Context, spanCount: Int, @DimenRes insetId: Int,
              @DimenRes spacingId: Int): this(spanCount, context.getResources().getDimensionPixelSize(insetId),
      context.resources.getDimensionPixelSize(spacingId))

  override fun getItemOffsets(outRect: Rect?, view: View?, parent: RecyclerView?, state: RecyclerView.State?) {
    super.getItemOffsets(outRect, view, parent, state)

    val itemPosition = parent?.getChildAdapterPosition(view) ?:0

    if (itemPosition == RecyclerView.NO_POSITION) return

    val totalCount = state?.itemCount ?: 0
    if (itemPosition < spanCount) { // TOP
      outRect?.top = inset
    } else {
      outRect?.top = itemSpacing / 2
    }
    // With spanCount 3 and 7 items, positions 4 to 6 get the bottom inset.
    if (itemPosition >= totalCount - spanCount) { // Bottom
      outRect?.bottom = inset
    } else {
      outRect?.bottom = itemSpacing / 2
    }
    // Position modulo spanCount gives the column, and the first column gets the left inset.
    if (itemPosition % spanCount == 0) { // LEFT
      outRect?.left = inset
    } else {
      outRect?.left = itemSpacing / 2
    }
    if ((itemPosition + 1) % spanCount == 0) { // Right
      outRect?.right = inset
    } else {
      outRect?.right = itemSpacing / 2
    }
  }
}
