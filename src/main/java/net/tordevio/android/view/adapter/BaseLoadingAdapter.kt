package net.tordevio.android.view.adapter

import android.support.v7.widget.RecyclerView

/**
 * Base for list adapters that expose a loading flag to callers.
 */
abstract class BaseLoadingAdapter<T : RecyclerView.ViewHolder> : RecyclerView.Adapter<T>() {

    // a variable to indicate that the list is
    // loading more data from an external source
    var isLoading: Boolean = false

}
