package com.melvalia.inputmethod.settings.fragmentmanager;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * A page that BaseFragmentManagerActivity shows and hides inside one container. The activity
 * hides a page instead of removing it, so the hooks tell a page when it is shown or hidden, when
 * it is resumed or paused while shown, and when the drawer covers or uncovers it.
 */
public class BaseManagerFragment extends Fragment {

    private boolean shownOnce = false;

    private boolean fragmentResumed = false;

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            if (!shownOnce) {
                shownOnce = true;
                onBecomeVisible();
            }
            dispatchFragmentResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatchFragmentPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onBecomeHidden();
            dispatchFragmentPause();
        } else {
            shownOnce = true;
            onBecomeVisible();
            if (isResumed()) {
                dispatchFragmentResume();
            }
        }
    }

    private void dispatchFragmentResume() {
        if (!fragmentResumed) {
            fragmentResumed = true;
            onFragmentResume();
        }
    }

    private void dispatchFragmentPause() {
        if (fragmentResumed) {
            fragmentResumed = false;
            onFragmentPause();
        }
    }

    /**
     * The page has been shown: the first time and each time it comes back from hidden.
     */
    protected void onBecomeVisible() {
    }

    /**
     * Another page has replaced this one.
     */
    protected void onBecomeHidden() {
    }

    /**
     * The page is shown and its activity is resumed.
     */
    protected void onFragmentResume() {
    }

    /**
     * The page is no longer shown, or its activity is pausing.
     */
    protected void onFragmentPause() {
    }

    /**
     * The drawer has closed and the page can be seen again.
     */
    public void onFragmentViewShown(View view) {
    }

    /**
     * The drawer has opened over the page.
     */
    public void onFragmentViewHidden(View view) {
    }

    public void onDrawerOpened(View drawerView) {
        onFragmentViewHidden(drawerView);
    }

    public void onDrawerClosed(View drawerView) {
        onFragmentViewShown(drawerView);
    }

    /**
     * @return true when the page has used the back press itself
     */
    protected boolean handleBackPress() {
        return false;
    }
}
