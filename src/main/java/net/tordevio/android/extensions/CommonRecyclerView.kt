package net.tordevio.android.extensions

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

/**
 * Registers a scroll listener that calls completion(true) whenever the last visible item is within
 * endOffsetPosition of the end of the list.
 */
fun RecyclerView.scrollListener(endOffsetPosition: Int, completion: (Boolean) -> Unit) {
    // The cast throws if the view's layout manager isn't a LinearLayoutManager; it is read only
    // once here, so a manager set later is not seen.
    val layoutManager = this.layoutManager as LinearLayoutManager
    this.addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            val totalItemCount = layoutManager.itemCount
            val lastVisible = layoutManager.findLastVisibleItemPosition()

            // Example: with 20 items, last visible position 17 and offset 3, 20 >= 20, so
            // completion fires, and it fires again on every further scroll while this holds.
            val endHasBeenReached = lastVisible + endOffsetPosition >= totalItemCount
            if (endHasBeenReached) {
                completion(endHasBeenReached)
            }
        }
    })
}
