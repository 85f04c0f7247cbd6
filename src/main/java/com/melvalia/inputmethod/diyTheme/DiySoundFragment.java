/*
 * Shows the custom key sounds from the database in a grid with thumbnails, and applies the sound
 * the user taps. A tap marks the item, reports the sound to the host activity and loads it through
 * `CustomSoundLoader`. The adapter holds the selected position; `loadSounds` reads it from the
 * previous adapter, so the selection survives when the view is recreated.
 */
package com.melvalia.inputmethod.diyTheme;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.keyboard.customtheme.customsound.CustomSoundBean;
import com.melvalia.inputmethod.keyboard.customtheme.customsound.CustomSoundComparator;
import com.melvalia.inputmethod.settings.ui.fragment.CustomSoundLoader;
import com.melvalia.inputmethod.view.BaseListAdapter;
import com.melvalia.inputmethod.view.ListItemHolder;
import com.hitap.inputmethod.R;

import java.util.Collections;
import java.util.List;

public class DiySoundFragment extends BaseDiySettingFragment implements AdapterView.OnItemClickListener {
    private GridView gridView;
    private Context context;
    private LayoutInflater inflater;
    private SoundAdapter soundAdapter;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context serves both the inflater and the adapter, and `onCreateView`
        // uses this inflater instead of the one it is given.
        context = getActivity().getApplicationContext();
        inflater = LayoutInflater.from(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters from XML are not applied. The
        // grid is sized in `bindViews`.
        View view = this.inflater.inflate(R.layout.diy_key_sound_fragment, null, false);
        bindViews(view);
        loadSounds();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void bindViews(View view) {
        gridView = (GridView) view.findViewById(R.id.gv_diy_sound);
        // Spacing and padding are the static values of `DiyBackgroundFragment`, so both grids line
        // up.
        gridView.setVerticalSpacing(DiyBackgroundFragment.spacing);
        gridView.setPadding(DiyBackgroundFragment.padding, DiyBackgroundFragment.spacing, DiyBackgroundFragment.padding, 0);
        gridView.setOnItemClickListener(this);
    }

    /**
     * Sorts the database list in place. Every type-1 sound has its soundDir and configPath
     * cleared. On the first load only the first type-1 entry in sorted order is reported, applied
     * and checked; a recreated view keeps the previous selection.
     */
    private void loadSounds() {
        List<CustomSoundBean> sounds = DbManager2.getInstance().getCustomSounds();
        Collections.sort(sounds, new CustomSoundComparator());
        // -1 on the first load; afterwards the previous adapter's selection.
        int selected = soundAdapter != null ? soundAdapter.selectedPosition : -1;
        for (CustomSoundBean sound : sounds) {
            if (sound.soundType == 1) {
                sound.soundDir = null;
                sound.configPath = null;
                if (selected < 0) {
                    // The index in the sorted list matches the adapter position. With a sorted
                    // list [type 2, type 1, type 1], `selected` becomes 1 and only the second
                    // entry is applied; the third is just cleared.
                    selected = sounds.indexOf(sound);
                    activity.onSoundSelected(sound);
                    applySound(sound, false);
                }
            }
        }
        soundAdapter = new SoundAdapter(context, sounds);
        // If there is no type-1 sound and no earlier adapter, the adapter's default of 0 remains.
        // The first item then shows as checked without being reported or applied.
        if (selected >= 0) {
            soundAdapter.selectedPosition = selected;
        }
        gridView.setAdapter(soundAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Updates the check mark, then tells the activity and loads the sound as a real choice,
        // not a preview.
        CustomSoundBean sound = soundAdapter.getItem(position);
        soundAdapter.setSelectedPosition(position);
        activity.onSoundSelected(sound);
        applySound(sound, false);
    }

    public void applySound(CustomSoundBean bean, boolean isPreview){
        // `isPreview` is passed to the loader unchanged.
        CustomSoundLoader.getInstance().load(bean, isPreview);
    }

    class SoundAdapter extends BaseListAdapter<CustomSoundBean> {

        /**
         * Position of the item showing the check mark; it starts at the first item.
         */
        private int selectedPosition = 0;
        private Drawable defaultDrawable;
        private Resources resources;

        public SoundAdapter(Context context, List<CustomSoundBean> data) {
            super(context, data);
            resources = context.getResources();
            defaultDrawable = resources.getDrawable(R.drawable.sound_default_fg);
        }

        @Override
        public ListItemHolder onCreateViewHolder(int position, ViewGroup parent, int viewType) {
            final ListItemHolder holder = ListItemHolder.inflate2(mContext, parent, R.layout.diy_item_sound, position);
            // Items are square, `itemSize` on each side. The check icon is `chooseIconSize` wide
            // and 3/4 of that high in integer arithmetic: 40 gives 30, and 41 gives 123/4 = 30.
            ViewGroup.LayoutParams p = holder.getItemView().getLayoutParams();
            p.width = DiyItemAdapter.itemSize;
            p.height = p.width;
            ViewGroup.LayoutParams pc = holder.findView(R.id.iv_choose).getLayoutParams();
            pc.width = DiyItemAdapter.chooseIconSize;
            pc.height = pc.width * 3/4;
            return holder;
        }

        @Override
        public void onBindViewHolder(ListItemHolder holder, int position) {
            final CustomSoundBean sound = getItem(position);
            ImageView fgIma = (ImageView) holder.findView(R.id.iv);
            ImageView choose = (ImageView) holder.findView(R.id.iv_choose);
            ImageView chooseBg = (ImageView) holder.findView(R.id.iv_choose_bg);
            // Type-1 sounds show the bundled default image. Others load `previewUrl` with Glide,
            // showing the default image until the load finishes.
            if (sound.soundType == 1) {
                fgIma.setImageDrawable(defaultDrawable);
            } else {
                Glide.with(mContext).load(sound.previewUrl).placeholder(defaultDrawable).into(fgIma);
            }
            // The check icon and its background are shown together, only on the selected position.
            if (selectedPosition == position) {
                choose.setVisibility(View.VISIBLE);
                chooseBg.setVisibility(View.VISIBLE);
            } else {
                choose.setVisibility(View.GONE);
                chooseBg.setVisibility(View.GONE);
            }
        }

        private void setSelectedPosition(int position) {
            selectedPosition = position;
            // Rebinds the visible items, so the old item's check mark is hidden and the new one
            // shown.
            notifyDataSetChanged();
        }
    }
}
