/*
 * Shows a two-page tabbed screen with the business list on page 0 and the business map on page 1.
 * After the view exists, a ViewPager gets a state-saving adapter built on this fragment's child
 * fragment manager. The TabLayout is then colored and bound to that pager, so its tabs take their
 * labels from the adapter's page titles.
 */
package velbenia.pedidos.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import velbenia.pedidos.R;

public class MainFragment extends Fragment  {
    private ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container,
                false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The child fragment manager ties both pages to this fragment, so they are created, saved
        // and removed along with it.
        AdaptadorSecciones adapterSections = new AdaptadorSecciones(
                getChildFragmentManager());
        viewPager = view.findViewById(R.id.pager);
        viewPager.setAdapter(adapterSections);
        TabLayout tab_layout = view.findViewById(R.id.tab_layout);
        tab_layout
                .setTabTextColors(getResources().getColor(R.color.black_opaci),
                        getResources().getColor(R.color.colorSecond));

        tab_layout.setSelectedTabIndicatorColor(getResources().getColor(
                R.color.colorSecond));
        tab_layout.setBackgroundColor(getResources().getColor(
                R.color.white));
        // setupWithViewPager builds its tabs from the adapter's getCount and getPageTitle, so it
        // has to run after setAdapter.
        tab_layout.setupWithViewPager(viewPager);
    }



    public class AdaptadorSecciones extends FragmentStatePagerAdapter {

        public AdaptadorSecciones(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Every position other than 0 yields the map fragment. With getCount at 2, only
            // position 1 reaches the default branch.
            switch (position) {
                case 0:
                    return new ListBusinessFragment();

                default:
                    return new MapListBusinessFragment();

            }

        }

        @Override
        public CharSequence getPageTitle(int position) {

            switch (position) {
                case 0:
                    return getString(R.string.txt_negocio);
                case 1:

                    return getString(R.string.txt_mapa);
            }
            // This fallback is reached only for positions outside 0 and 1; for example, position 2
            // gives "OBJECT3".
            return "OBJECT" + (position + 1);
        }

        @Override
        public int getCount() {
            // The page count is fixed, so adding a page needs matching cases in getItem and
            // getPageTitle.
            return 2;
        }
    }

}
