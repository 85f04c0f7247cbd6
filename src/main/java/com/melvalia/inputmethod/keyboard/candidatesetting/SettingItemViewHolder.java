/*
 * Binds one setting entry of a grid to its view: an icon that can show an on or off state and a
 * "new" mark, above a text label. The static size, text size and text color are shared by every
 * holder and are read once, in the constructor through initViews, so the setters must run before
 * any holder is created. initViews splits the item height between icon and label, and bind then
 * fills in the label, the drawables, and, for four known positions, the on or off state read from
 * a keyboard preference.
 */
package com.melvalia.inputmethod.keyboard.candidatesetting;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.settings.ui.bean.NewCanSettingBean;
import com.melvalia.inputmethod.typeface.TypefaceManager;
import com.melvalia.inputmethod.view.TwoWayScaledView;
import com.hitap.inputmethod.R;

public class SettingItemViewHolder extends StoreItemViewHolder<SettingItem> {

    /**
     * Shared by all holders; initViews copies these into the item's layout params when each holder
     * is built.
     */
    private static int itemWidth;
    private static int itemHeight;

    /**
     * Affects only holders constructed after the call, since existing holders already applied the
     * old size.
     */
    public static void setItemSize(int width, int height){
        itemWidth = width;
        itemHeight = height;
    }

    private static int textSize;

    public static void setTextSize(int size){
        textSize = size;
    }

    private static int textColor;

    public static void setTextColor(int color){
        textColor = color;
    }

    public SettingItemViewHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.keybaoard_setting_item_layout);
        initViews();
    }

    private void initViews(){
        View convertView = getItemView();
        ViewGroup.LayoutParams params = convertView.getLayoutParams();
        params.width = itemWidth;
        params.height = itemHeight;
        convertView.setSoundEffectsEnabled(false);

        ViewGroup.MarginLayoutParams ivIconParams = (ViewGroup.MarginLayoutParams) findView(R.id.iv_icon).getLayoutParams();
        // Worked example with itemHeight 112: topMargin = 112*3/28 + 0.5 = 12, icon side = (112 -
        // 24)*3/4 = 66, label height = (112 - 24)/4 = 22 with 6 above and below, so 12 + 66 + 6 +
        // 22 + 6 fills the 112 exactly.
        ivIconParams.topMargin = (int)(itemHeight * 3 / 28f + 0.5f);
        ivIconParams.height = (itemHeight - 2 * ivIconParams.topMargin) * 3 / 4;
        ivIconParams.width = ivIconParams.height;

        TextView tvName = (TextView) findView(R.id.tv_name);
        ViewGroup.MarginLayoutParams tvNameParams =
                (ViewGroup.MarginLayoutParams) tvName.getLayoutParams();
        tvNameParams.topMargin = tvNameParams.bottomMargin = ivIconParams.topMargin / 2;
        tvNameParams.height = (itemHeight - 2 * ivIconParams.topMargin )/ 4;

        // Pixel units, so the value given to setTextSize is applied as-is with no sp scaling.
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tvName.setTextColor(textColor);
        tvName.setTypeface(TypefaceManager.getInstance().getTypeface());
    }

    @Override
    public void bind(int position, SettingItem data) {
        super.bind(position, data);
        NewCanSettingBean bean = data.getBean();
        TextView tvName = (TextView) findView(R.id.tv_name);
        TwoWayScaledView ivIcon = (TwoWayScaledView) findView(R.id.iv_icon);

        tvName.setText(bean.nameID);
        if(bean.hasNewFeature)
            ivIcon.setNew(true);
        else
            ivIcon.setNew(false);

        ivIcon.setDrawableResources(bean.onDrawableId, bean.offDrawableId);
        // Each case reads the matching preference and calls setOpen with false as its second
        // argument; any other position makes no setOpen call here.
        switch (bean.position){
            case 1:
                ivIcon.setOpen(KeyboardProperties.IsSoundOpen.getValue(), false);
                break;
            case 2:
                ivIcon.setOpen(KeyboardProperties.IsVibrateOpen.getValue(), false);
                break;
            case -2:
                ivIcon.setOpen(KeyboardProperties.PREF_GLIDE_TYPING_ENABLE.getValue(), false);
                break;
            case 3:
                ivIcon.setOpen(KeyboardProperties.ShowFastinput.getValue(), false);
                break;
        }
    }

}
