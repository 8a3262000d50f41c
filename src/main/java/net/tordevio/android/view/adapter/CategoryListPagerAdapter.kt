/*
 * Feeds a ViewPager from the public fragments list, which the owner fills. The page count, the
 * fragment for a position and the tab title from each fragment's title(context) are all read from
 * that one list.
 */
package net.tordevio.android.view.adapter

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

import net.tordevio.android.view.fragment.BaseTabPagerFragment

class CategoryListPagerAdapter(val context: Context, fragmentManager: FragmentManager) :
        FragmentStatePagerAdapter(fragmentManager) {

    val fragments: ArrayList<BaseTabPagerFragment> = ArrayList()

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return fragments[position].title(context)
    }
}
