/*
 * Feeds banner pages to a ViewPager, one full-width image per banner. Each page is inflated with
 * tags that link it to its position and banner. On a click, onClick uses the position tag to find
 * the current banner. When setBanners changes the data, getItemPosition uses the banner tag to
 * decide whether the page can stay. While Glide loads an image, the page shows one of four
 * placeholder colours, chosen by position. A click records a statistic and opens one of two
 * activities, depending on the banner's goUrlType.
 */
package com.melvalia.inputmethod.settings.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melvalia.inputmethod.settings.ui.activity.ActivePagesActivity;
import com.melvalia.inputmethod.settings.ui.activity.AdLoadingActivity;
import com.melvalia.inputmethod.settings.ui.bean.ThemeBanner;
import com.melvalia.inputmethod.stats.cache.BannerStatistics;
import com.hitap.inputmethod.R;

import java.util.ArrayList;
import java.util.List;

public class ThemeHeaderPagerAdapter extends PagerAdapter implements View.OnClickListener {

    private Context context;
    private List<ThemeBanner> banners;
    private List<Drawable> colorDrawables = new ArrayList<>();

    /**
     * Copies the banners into a list the adapter owns, so later changes to the caller's list don't
     * reach the pager. A null or empty list gives zero pages.
     */
    public ThemeHeaderPagerAdapter(Context context, List<ThemeBanner> banners) {
        this.context = context;
        this.banners = new ArrayList<>();
        if (banners != null && banners.size() > 0) {
            this.banners.addAll(banners);
        }
        initColors();
    }

    private void initColors() {
        Resources resources = context.getResources();
        colorDrawables.add(new ColorDrawable(resources.getColor(R.color.loding_color_1)));
        colorDrawables.add(new ColorDrawable(resources.getColor(R.color.loding_color_2)));
        colorDrawables.add(new ColorDrawable(resources.getColor(R.color.loding_color_3)));
        colorDrawables.add(new ColorDrawable(resources.getColor(R.color.loding_color_4)));
    }

    /**
     * The four colours repeat in turn. For example, position 5 gives 5 % 4 = 1, which is the
     * second colour.
     */
    private Drawable getColorDrawable(int position) {
        return colorDrawables.get(position % colorDrawables.size());
    }

    /**
     * The list is always cleared, and the pager is always notified, even when the new list is empty.
     */
    public void setBanners(List<ThemeBanner> banners) {
        this.banners.clear();
        if (banners != null && banners.size() > 0) {
            this.banners.addAll(banners);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (banners != null) {
            return banners.size();
        } else {
            return 0;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public float getPageWidth(int position) {
        return 1.f;
    }

    /**
     * Returns null for an index outside the current list. This can happen when setBanners has
     * shrunk the list while an older page is still shown or clicked.
     */
    @Nullable
    private ThemeBanner getBanner(int position) {
        try {
            return banners.get(position);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View itemView = inflater.inflate(R.layout.banner_imageview_layout, collection, false);
        ImageView poster = (ImageView) itemView.findViewById(R.id.poster);
        poster.setOnClickListener(this);
        // Tags the poster with its position on every page, including pages with no banner. onClick
        // reads this tag to find the banner that is current at that position.
        poster.setTag(R.id.theme_banner_item_image_position, position);
        ThemeBanner banner = getBanner(position);
        if (banner != null) {
            // getItemPosition reads these two tags later to check whether the banner at this
            // position is still the same one.
            itemView.setTag(R.id.theme_banner_item_key, banner);
            itemView.setTag(R.id.theme_banner_item_position_key, position);
            // setmAdapter.notifyDataSetChanged() 会调用 destroyItem 和 instantiateItem
            Drawable drawable = getColorDrawable(position);
            // The placeholder and the error image are the same colour, so a failed load looks like
            // a page that is still loading.
            Glide.with(this.context)
                    .load(banner.previewUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .placeholder(drawable)
                    .error(drawable)
                    .into(poster);
        }
        collection.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Compares the banner a page was built with against the banner now at its old position. A
     * mismatch returns POSITION_NONE, which makes the pager rebuild the page. For example, going
     * from [A, B] to [C, B] rebuilds page 0, while page 1 keeps the default PagerAdapter result
     * and stays. A page with no stored banner is also rebuilt.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        if (object instanceof View) {
            View view = (View) object;
            int oldPosition = (int) view.getTag(R.id.theme_banner_item_position_key);
            ThemeBanner bannerOld = (ThemeBanner) view.getTag(R.id.theme_banner_item_key);
            ThemeBanner banner = getBanner(oldPosition);
            if (bannerOld != null && bannerOld.equals(banner)) {
                return super.getItemPosition(object);
            } else {
                return POSITION_NONE;
            }
        } else {
            return super.getItemPosition(object);
        }

    }

    @Override
    public void onClick(View v) {

        int position = (int) v.getTag(R.id.theme_banner_item_image_position);
        ThemeBanner banner = getBanner(position);
        if (banner == null) {
            return;
        }

        final BannerStatistics statistics = BannerStatistics.getInstance();
        // Records the click before any activity starts, whichever target is chosen.
        statistics.recordBanner(banner.themeBannerId);

        // A goUrlType of 3 opens ActivePagesActivity, and every other value opens
        // AdLoadingActivity. Both receive the banner as the "banner" extra. FLAG_ACTIVITY_NEW_TASK
        // lets startActivity work when the context is not an Activity.
        if (banner.goUrlType != 3) {
            Intent intent = new Intent();
            intent.setClass(context, AdLoadingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("banner", banner);
            context.startActivity(intent);

        } else {
            Intent intent = new Intent();
            intent.setClass(context, ActivePagesActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("banner", banner);

            context.startActivity(intent);
        }
    }
}
