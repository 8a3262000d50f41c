/*
 * Keeps a row of tabs and a ViewPager in step both ways. A tab click sets the pager's current
 * item. The pager's page-selected event marks the matching tab, moves the underline and scrolls
 * that tab toward the middle. setViewPager builds the tabs, so setDistributeEvenly and
 * setCustomTabView only count when called before it. The private strip draws the underline itself,
 * asking the colorizer for the selected position's colour.
 */
package net.tordevio.android.view.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.support.annotation.IdRes
import android.support.annotation.LayoutRes
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A scrollable row of tabs, one per page of a [ViewPager], titled with the adapter's page titles.
 * Tapping a tab selects its page; the selected tab is marked selected and underlined in the
 * colorizer's indicator colour.
 */
class SlidingTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : HorizontalScrollView(context, attrs, defStyleAttr) {

    interface TabColorizer {
        fun getIndicatorColor(position: Int): Int
    }

    /**
     * The strip is this scroll view's only child. Tabs are added to it in page order, so a child's
     * index equals its page position.
     */
    private val tabStrip = TabStrip(context)
    private var distributeEvenly = false
    private var tabViewLayoutId = 0
    private var tabViewTextViewId = 0
    private var viewPager: ViewPager? = null

    private val pageChangeListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            selectTab(position)
        }
    }

    init {
        isHorizontalScrollBarEnabled = false
        // This stretches the strip to the view's width when the tabs are narrower, so evenly
        // spread tabs fill it.
        isFillViewport = true
        addView(tabStrip, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    /**
     * True gives every tab the same share of the width; takes effect at the next [setViewPager].
     */
    fun setDistributeEvenly(distributeEvenly: Boolean) {
        this.distributeEvenly = distributeEvenly
    }

    fun setCustomTabColorizer(tabColorizer: TabColorizer) {
        tabStrip.colorizer = tabColorizer
        tabStrip.invalidate()
    }

    /**
     * Tabs are inflated from [layoutResId] and titled through its TextView [textViewId].
     */
    fun setCustomTabView(@LayoutRes layoutResId: Int, @IdRes textViewId: Int) {
        tabViewLayoutId = layoutResId
        tabViewTextViewId = textViewId
    }

    /**
     * (Re)builds the tabs from the pager's current adapter; call again after its pages change.
     */
    fun setViewPager(viewPager: ViewPager) {
        // Detaching first keeps an old pager from still moving this row.
        this.viewPager?.removeOnPageChangeListener(pageChangeListener)
        this.viewPager = viewPager
        viewPager.addOnPageChangeListener(pageChangeListener)
        tabStrip.removeAllViews()
        // With no adapter the row stays empty, but the new pager is still listened to.
        val adapter = viewPager.adapter ?: return
        for (position in 0 until adapter.count) {
            val tabView: View
            val titleView: TextView
            if (tabViewLayoutId != 0) {
                tabView = LayoutInflater.from(context).inflate(tabViewLayoutId, tabStrip, false)
                // textViewId must name a TextView in that layout. Otherwise findViewById yields
                // null and the assignment throws.
                titleView = tabView.findViewById(tabViewTextViewId)
            } else {
                titleView = TextView(context)
                titleView.gravity = Gravity.CENTER
                // This is 16dp in pixels, so at density 2 each side gets 32 px.
                val padding = (16 * resources.displayMetrics.density).toInt()
                titleView.setPadding(padding, padding, padding, padding)
                tabView = titleView
            }
            titleView.text = adapter.getPageTitle(position)
            // Inflating against tabStrip gives LinearLayout params, which are kept. A plain
            // TextView has none, so it gets wrap-content width.
            val params = tabView.layoutParams as? LinearLayout.LayoutParams
                    ?: LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
            if (distributeEvenly) {
                // Zero width with weight 1 splits the width equally, so four tabs on a 1080 px
                // strip get 270 px each.
                params.width = 0
                params.weight = 1f
            }
            tabView.setOnClickListener { viewPager.currentItem = position }
            tabStrip.addView(tabView, params)
        }
        // This marks the page already showing, because no page-selected event arrives for it.
        selectTab(viewPager.currentItem)
    }

    private fun selectTab(position: Int) {
        for (i in 0 until tabStrip.childCount) {
            tabStrip.getChildAt(i).isSelected = i == position
        }
        tabStrip.selectedPosition = position
        tabStrip.invalidate()
        // An out-of-range position still records selectedPosition but skips the scroll, and onDraw
        // then draws nothing.
        val tabView = tabStrip.getChildAt(position) ?: return
        // This centres the tab. A 200 px tab at left 900 in a 600 px view scrolls to 900 − (600 −
        // 200)/2 = 700, and smoothScrollTo clamps to the scrollable range.
        smoothScrollTo(tabView.left - (width - tabView.width) / 2, 0)
    }

    private class TabStrip(context: Context) : LinearLayout(context) {
        var colorizer: TabColorizer? = null
        var selectedPosition = 0
        private val indicatorPaint = Paint()
        private val indicatorThickness = 3 * resources.displayMetrics.density

        init {
            // LinearLayout skips onDraw by default, and without this call the underline would
            // never appear.
            setWillNotDraw(false)
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            val tabView = getChildAt(selectedPosition) ?: return
            // The underline is dark grey when no colorizer is set.
            indicatorPaint.color = colorizer?.getIndicatorColor(selectedPosition) ?: Color.DKGRAY
            // The bar spans the selected tab's width and rests on the strip's bottom edge.
            canvas.drawRect(tabView.left.toFloat(), height - indicatorThickness, tabView.right.toFloat(), height.toFloat(), indicatorPaint)
        }
    }
}
