/*
 * Backs a fragment pager with fragments kept in the order they were added. addFragment appends to
 * the list, getCount reports its size and getItem returns the fragment at that page index.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();

    public FragmentAdapter(final FragmentManager manager) {
        super(manager);
    }

    @Override
    public Fragment getItem(int position) {
        // An index beyond the added fragments throws, as List.get checks bounds.
        return this.fragments.get(position);
    }

    public int getCount() {
        return this.fragments.size();
    }

    public void addFragment(final Fragment fragment) {
        this.fragments.add(fragment);
    }

}
