package app.tabs

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import app.ads.interstitial.MainFragment
import com.ralvodex.volumepower.R

/**
 * The main screen's pages: one MainFragment a tab, numbered from 1, titled from string resources.
 */
class TabPagerAdapter(private val context: Context, fm: FragmentManager) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment = MainFragment.newInstance(position + 1)

    override fun getPageTitle(position: Int): CharSequence = context.getString(TAB_TITLES[position])

    override fun getCount(): Int = TAB_TITLES.size

    companion object {
        private val TAB_TITLES = intArrayOf(R.string.tab_text_1)
    }
}
