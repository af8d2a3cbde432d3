/*
 * Full-screen, full-brightness carousel of promotion pages built from AdManager's static ads list
 * and maxAds. onCreate reads the starting page from the PAGE extra and builds one AdFragment per
 * ad. It then attaches a LoopPageListener and tab indicators and wires the left, right and close
 * buttons, so both the arrows and swipes wrap between the first and last pages. openGooglePlay,
 * invoked from the layout, opens the store listing for the page on screen.
 */
package com.dalnovel.colorlightsflashing.myads;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dalnovel.colorlightsflashing.util.AppUtils;
import com.dalnovel.colorlightsshake.R;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerActivity extends AppCompatActivity {
    ViewPager pager;
    ImageView leftNav;
    ImageView rightNav;
    ImageView closeNav;
    public String tag = ViewPagerActivity.class.getSimpleName();

    /**
     * Keeps fragments in insertion order, so page i is the i-th fragment added; getPageTitle
     * returns null, which leaves the tabs as bare indicators.
     */
    static class AdPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public AdPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int i) {
            return null;
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }

    /**
     * Adds one page per non-null entry among the first maxAds ads. A bundled ad passes its
     * page drawable id; any other ad passes its downloaded file. setAdapter runs last, so
     * an exception leaves the pager without an adapter.
     */
    private void loadPages() {
        try {
            AdPagerAdapter adapter = new AdPagerAdapter(getSupportFragmentManager());
            for (int i = 0; i < AdManager.maxAds; i++) {
                if (AdManager.ads == null)
                    continue;
                if (AdManager.ads.get(i) != null) {
                    if (AdManager.ads.get(i).isBundled())
                        adapter.addFragment(new AdFragment().setResId(AdManager.ads.get(i).imageResId), "");
                    else
                        adapter.addFragment(new AdFragment().setImageFile(AdManager.ads.get(i).imageFile), "");
                }
            }
            // ViewPager raises limits below 1 to 1, so one page on each side stays loaded.
            pager.setOffscreenPageLimit(0);
            pager.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setBrightness(float brightness) {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Brightness runs from 0 to 1, so 1 means full brightness; it applies only while this
        // window is showing.
        layoutParams.screenBrightness = brightness;
        getWindow().setAttributes(layoutParams);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_myads);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setBrightness(1);
            // Defaults to page 0 when the extra is missing. The index follows ad list order
            // because pages are added in that order.
            final int page = getIntent().getIntExtra("PAGE", 0);
            pager = (ViewPager) findViewById(R.id.viewpager);
            // Pages must be added before the listener and tabs attach, and setCurrentItem runs
            // only after the adapter has its pages.
            loadPages();
            pager.addOnPageChangeListener(new LoopPageListener(pager));

            TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
            tabLayout.setupWithViewPager(pager);
            pager.setCurrentItem(page);
            leftNav = (ImageView) findViewById(R.id.left_nav);
            leftNav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int index = pager.getCurrentItem();
                    // From page 0 it jumps without animation to maxAds - 1, so with 5 pages it
                    // goes from 0 to 4; other pages step back with animation.
                    if (index > 0) {
                        index--;
                        pager.setCurrentItem(index);
                    } else if (index == 0) {
                        index = AdManager.maxAds - 1;
                        pager.setCurrentItem(index, false);
                    }
                }
            });
            rightNav = (ImageView) findViewById(R.id.right_nav);
            rightNav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Right from the last page jumps to page 0 without animation.
                    int index = pager.getCurrentItem();
                    index++;
                    if (index == pager.getAdapter().getCount()) {
                        pager.setCurrentItem(0, false);
                    } else {
                        pager.setCurrentItem(index);
                    }

                }
            });
            closeNav = (ImageView) findViewById(R.id.close_nav);
            closeNav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            // With a single page both arrows are hidden, since wrapping would only return to the
            // same page; close stays visible.
            if (AdManager.maxAds == 1) {
                leftNav.setVisibility(View.INVISIBLE);
                rightNav.setVisibility(View.INVISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Click handler named in the layout. The package is "com.dalnovel." plus the current page's ad
     * name; null entries, which have no page, are skipped to find it.
     */
    public void openGooglePlay(View view) {
        int index = pager.getCurrentItem();
        for (int i = 0; i <= index; i++)
            if (AdManager.ads.get(i) == null)
                index++;
        AppUtils.openPlayStore(this, "com.dalnovel." + AdManager.ads.get(index).getName());
    }
}
