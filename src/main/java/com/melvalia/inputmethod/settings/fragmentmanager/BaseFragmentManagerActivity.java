package com.melvalia.inputmethod.settings.fragmentmanager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melvalia.inputmethod.settings.ui.activity.BaseActivity;

import java.util.Map;

/**
 * An activity that keeps one page at a time in a container. Pages are found by tag; a page once
 * made is hidden, not removed, when another is shown.
 */
public abstract class BaseFragmentManagerActivity extends BaseActivity {

    private BaseManagerFragment currentFragment;

    public abstract Map<String, Class<? extends BaseManagerFragment>> getFragmentClasses();

    public abstract int getFragmentContainerId();

    public BaseManagerFragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * Shows the page named by tag, making it on first use.
     *
     * @param addToBackStack whether back returns to the page shown before
     * @param animate        whether the change fades
     */
    public void showFragment(String tag, boolean addToBackStack, boolean animate) {
        Class<? extends BaseManagerFragment> cls = getFragmentClasses().get(tag);
        if (cls == null) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        Fragment target = fm.findFragmentByTag(tag);
        if (target != null && target == currentFragment) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        if (animate) {
            ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        if (currentFragment != null) {
            ft.hide(currentFragment);
        }
        if (target == null) {
            try {
                target = cls.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("cannot make page " + cls.getName(), e);
            }
            ft.add(getFragmentContainerId(), target, tag);
        } else {
            ft.show(target);
        }
        if (addToBackStack) {
            ft.addToBackStack(tag);
        }
        ft.commitAllowingStateLoss();
        currentFragment = (BaseManagerFragment) target;
    }

    @Override
    protected void applyStatusBarStyle() {
        applyStatusBarTint();
    }

    /**
     * Colours the status bar; the default is the plain style of every screen.
     */
    protected void applyStatusBarTint() {
        super.applyStatusBarStyle();
    }

    @Override
    public void onBackPressed() {
        if (currentFragment != null && currentFragment.handleBackPress()) {
            return;
        }
        super.onBackPressed();
        currentFragment = findShownFragment();
    }

    private BaseManagerFragment findShownFragment() {
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof BaseManagerFragment && f.isAdded() && !f.isHidden()) {
                return (BaseManagerFragment) f;
            }
        }
        return null;
    }
}
