/*
 * Shared base for the local theme grid pages. On lazy load it inflates the page layout, subscribes
 * to EventBus, builds a two-column grid and fills it from the subclass's getThemes. Subclasses
 * supply the theme list and the click listener, and the host drives mode through onPositionChanged
 * and the selection callback through onItemAction. A successful theme switch reported from
 * LocalThemeActivity reloads the list. onLazyDestroy unsubscribes, pairing with the registration
 * in onLazyLoad.
 */
package com.melvalia.inputmethod.settings.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.melvalia.inputmethod.event.SwitchThemeEvent;
import com.melvalia.inputmethod.settings.ui.activity.LocalThemeActivity;
import com.melvalia.inputmethod.settings.ui.adapter.ThemeListAdapter2;
import com.melvalia.inputmethod.settings.ui.adapter.ThemePagerAdapter;
import com.melvalia.inputmethod.settings.ui.bean.ThemeBean;
import com.melvalia.inputmethod.settings.ui.widget.ToastUtils2;
import com.melvalia.inputmethod.theme2.DefaultThemeHelper;
import com.melvalia.inputmethod.view.BaseRecyclerAdapter;
import com.hitap.inputmethod.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class LocalThemeBaseFragment extends LazyFragment implements SettingsItemCallback {
    protected ThemeListAdapter2 adapter;
    protected RecyclerView recyclerView;
    protected LayoutInflater layoutInflater;

    /**
     * Selection mode set by the host; subclasses treat 1 as delete-on-click.
     */
    protected int mode;
    /**
     * Starts as EMPTY so click handlers have a listener to call before the host supplies one.
     */
    protected ThemePagerAdapter.OnThemeSelectedListener selectAction = ThemePagerAdapter.OnThemeSelectedListener.EMPTY;
    protected Context context;
    /**
     * True between onLazyLoad and onLazyDestroy; onPositionChanged touches the adapter only while
     * it is set.
     */
    protected boolean loaded = false;

    /**
     * Handed to the selection listener from the anonymous click listeners, where this would mean
     * the listener.
     */
    protected LocalThemeBaseFragment fragment = this;

    @Override
    protected void onLazyLoad(Bundle bundle) {
        super.onLazyLoad(bundle);
        context = getContext();
        layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.theme_pager_item_layout, null);
        // Goes through LazyFragment.setRootView, so under lazy loading the layout can end up
        // inside the placeholder.
        setRootView(view);
        // Unregistered in onLazyDestroy, which LazyFragment calls only after a load, so register
        // and unregister stay paired.
        EventBus.getDefault().register(this);

        setupRecyclerView();
        loadThemes();
        loaded = true;

    }

    protected void setupRecyclerView() {
        // findViewById depends on the root set just above.
        recyclerView = (RecyclerView) findViewById(R.id.theme_listview);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        adapter = new ThemeListAdapter2(context, null);
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(getItemClickListener());
    }

    protected abstract BaseRecyclerAdapter.OnItemClickListener getItemClickListener();

    private void loadThemes() {
        List<ThemeBean> themeBeans = getThemes();
        // An empty list hides the grid and shows the nothing_ll view instead.
        if (themeBeans.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            findViewById(R.id.nothing_ll).setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            findViewById(R.id.nothing_ll).setVisibility(View.GONE);
        }
        // Reapplies mode, which onPositionChanged may have set before the adapter existed.
        adapter.setSelectMode(mode);
        adapter.updateDatas(themeBeans);
    }

    /**
     * 创建主题的集合
     */
    protected abstract List<ThemeBean> getThemes();

    /**
     * 主题切换成功后重新获取主题列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 5, sticky = true)
    public void onEvent(SwitchThemeEvent event) {
        // Events from other screens are ignored; being sticky, the last posted event is also
        // delivered at registration.
        if (!LocalThemeActivity.class.getSimpleName().equals(event.fromClass)) {
            return;
        }

        //主题换成功
        if (event.success && adapter != null) {
            loadThemes();
        }
    }

    protected void deleteTheme(ThemeBean themeBean, int index) {
        // The theme in use and built-in system themes are refused with a toast.
        if (DefaultThemeHelper.isCurrentTheme(themeBean)) {
            ToastUtils2.show(context, R.string.enabled_theme_no_delete);
            return;
        }
        if (themeBean.themeType == ThemeBean.THEME_SYSTEM_TYPE) {
            ToastUtils2.show(context, R.string.default_theme_no_delete);
            return;
        }

        adapter.removeItem(index);
        // Rechecks the empty state after the removal.
        if (adapter.getItemCount() == 0) {
            recyclerView.setVisibility(View.GONE);
            findViewById(R.id.nothing_ll).setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            findViewById(R.id.nothing_ll).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onLazyDestroy() {
        super.onLazyDestroy();
        EventBus.getDefault().unregister(this);
        loaded = false;
    }

    @Override
    public void onPositionChanged(int position) {
        mode = position;
        if (loaded && adapter != null) {
            adapter.setSelectMode(position);
        }
    }

    @Override
    public void onItemAction(ThemePagerAdapter.OnThemeSelectedListener selectAction) {
        this.selectAction = selectAction;
    }
}
