/*
 * Backs a pager whose first page is a fixed SelectorFragment and whose second page exists only
 * while fragment is set. setFragment swaps or clears that page and calls notifyDataSetChanged,
 * which makes the pager recount pages and ask getItemPosition about each live fragment.
 */
package app.callbacks2

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import app.selector.SelectorFragment

class TabsAdapter(fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager) {

    /**
     * -2 is PagerAdapter.POSITION_NONE: with fragment cleared, every page but the placeholder is
     * dropped; otherwise it reports index 1.
     */
    override fun getItemPosition(obj: Any): Int {
        val result: Int
        if (obj == this.placeholder) {
            result = 0
        } else {
            if (this.fragment == null) {
                result = -2
            } else {
                result = 1
            }
        }

        return result
    }

    @JvmField
    var fragment: Fragment? = null

    override fun getItem(position: Int): Fragment {
        if (position == 0) {
            return this.placeholder
        } else if (position == 1) {
            return this.fragment!!
        } else {
            throw Exception("unexpected tab number")
        }
    }

    val placeholder: Fragment =
        SelectorFragment()

    override fun getCount(): Int {
        if (this.fragment == null) {
            return 1
        } else {
            return 2
        }
    }

    fun setFragment(n: Fragment?) {
        this.fragment = n

        notifyDataSetChanged()
    }
}
