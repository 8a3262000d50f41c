/*
 * Wraps a SupportMapFragment so that a transparent overlay sits over the map and reports touches.
 * onCreateView builds the normal map view and adds a full-size TouchableWrapper on top of it. The
 * wrapper calls the registered OnTouchListener on every touch down and touch up, then passes the
 * event on. setListener has to run before the first touch, because dispatch reads mListener with
 * !!.
 */
package net.tordevio.android.view.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.google.android.gms.maps.SupportMapFragment

class WorkaroundMapFragment : SupportMapFragment() {

    private var mListener: OnTouchListener? = null

    interface OnTouchListener {
        fun onTouch()
    }

    // Transparent overlay that reports touch down/up on the map to the listener
    inner class TouchableWrapper(context: Context) : FrameLayout(context) {
        override fun dispatchTouchEvent(event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN ->
                    mListener!!.onTouch()

                MotionEvent.ACTION_UP ->
                    mListener!!.onTouch()
            }
            // Returning the parent's dispatch result lets the map still receive and handle the
            // gesture.
            return super.dispatchTouchEvent(event)
        }
    }

    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, savedInstance: Bundle?): View? {
        val layout = super.onCreateView(layoutInflater, viewGroup, savedInstance)
        // The wrapper is only created while the fragment has an activity to use as its context.
        val frameLayout: TouchableWrapper? = activity?.let { TouchableWrapper(it) }
        frameLayout?.setBackgroundColor(resources.getColor(android.R.color.transparent))
        (layout as ViewGroup).addView(frameLayout, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // The returned layout is the map's own view, with the overlay as its last and topmost
        // child.
        return layout
    }

    fun setListener(listener: OnTouchListener) {
        mListener = listener
    }
}
