/*
 * Makes a ViewPager wrap at its ends. When scrolling comes to rest on the first page it jumps to
 * the last, and on the last page it jumps to the first, both without animation. onPageSelected
 * tracks the current page, and onPageScrollStateChanged checks the previous scroll state before
 * saving the new one.
 */
package com.dalnovel.colorlightsflashing.myads;

import android.support.v4.view.ViewPager;

class LoopPageListener implements ViewPager.OnPageChangeListener {

    private int selectedPage;
    private int scrollState;
    private ViewPager pager;

    public LoopPageListener(ViewPager pager) {
        this.pager = pager;
    }

    private void handleIdle() {
        if (!isSettling()) {
            wrapToEdge();
        }
    }

    private void handleScrollState(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            handleIdle();
        }
    }

    private boolean isSettling() {
        return this.scrollState == ViewPager.SCROLL_STATE_SETTLING;
    }

    private void wrapToEdge() {
        int lastItem = pager.getAdapter().getCount() - 1;
        if (this.selectedPage == 0) {
            // jump from the first item to the last one
            pager.setCurrentItem(lastItem, false);
        } else if (this.selectedPage == lastItem) {
            // jump from the last item to the first one
            pager.setCurrentItem(0, false);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // This must run before the state is saved, because the idle check has to see the old
        // state. An idle reached by settling, as after a normal swipe, does not wrap; an idle that
        // follows dragging directly does.
        handleScrollState(state);
        this.scrollState = state;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        selectedPage = position;
    }
}
