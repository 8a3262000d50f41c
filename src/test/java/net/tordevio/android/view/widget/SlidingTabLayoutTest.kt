package net.tordevio.android.view.widget

import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SlidingTabLayoutTest {

    private class TitlesAdapter(val titles: List<String>) : PagerAdapter() {
        override fun getCount() = titles.size
        override fun getPageTitle(position: Int): CharSequence = titles[position]
        override fun isViewFromObject(view: View, item: Any) = view === item
        override fun instantiateItem(container: ViewGroup, position: Int): Any =
                View(container.context).also { container.addView(it) }
        override fun destroyItem(container: ViewGroup, position: Int, item: Any) = container.removeView(item as View)
    }

    @Test
    fun oneTabPerPageAndClickSelectsThePage() {
        val context = RuntimeEnvironment.getApplication()
        val pager = ViewPager(context)
        val tabs = SlidingTabLayout(context)
        pager.adapter = TitlesAdapter(listOf("All", "Drinks", "Food"))
        tabs.setViewPager(pager)
        val strip = tabs.getChildAt(0) as LinearLayout
        assertEquals(3, strip.childCount)
        assertEquals("Drinks", (strip.getChildAt(1) as android.widget.TextView).text.toString())

        strip.getChildAt(2).performClick()
        assertEquals(2, pager.currentItem)
        assertTrue(strip.getChildAt(2).isSelected)

        pager.adapter = TitlesAdapter(listOf("All"))
        tabs.setViewPager(pager)
        assertEquals(1, strip.childCount)
    }
}
