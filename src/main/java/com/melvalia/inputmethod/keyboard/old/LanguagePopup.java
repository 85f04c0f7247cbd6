/*
 * Shows a popup below the anchor with two lists. The first holds the user's active languages plus
 * a trailing entry that opens settings; the second holds the layout variants of the current
 * language. Language rows come from the active-language preference, resolved to display names
 * through LanDao. Picking hi_IN, or a language with no variant map, closes the popup and switches
 * the IME at once. Otherwise the popup stays open, that language becomes current and the variant
 * list is refilled. Picking a variant stores its 1-based index for the current language, then
 * switches to that language.
 */
package com.melvalia.inputmethod.keyboard.old;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.melvalia.inputmethod.imecontrol.FunnyIME;
import com.melvalia.inputmethod.keyboard.KeyboardLayoutParams;
import com.melvalia.inputmethod.keyboard.resize.KeyboardSize;
import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.db.LanDao;
import com.melvalia.inputmethod.preferences.DefaultProperties;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.settings.KeyboardLayout;
import com.melvalia.inputmethod.settings.ui.activity.HitapSettingsActivity;
import com.melvalia.inputmethod.settings.ui.bean.LanBean;
import com.melvalia.inputmethod.theme.ThemeManager2;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.melvalia.inputmethod.util.DisplayUtils;
import com.hitap.inputmethod.R;

import java.util.ArrayList;
import java.util.List;

public class LanguagePopup {
    private final int popupWidth;
    private int popupHeight;
    private PopupWindow popupWindow;
    private LanguageView contentView;
    private View anchorView;
    private FunnyIME ime;
    private float scaledWidth = KeyboardLayout.getInstance().scaleWidth(5) * KeyboardSize.getHeightRatio();
    private static final String TAG = "h";

    public LanguagePopup(FunnyIME ime, View anchorView) {
        this.anchorView = anchorView;
        this.ime = ime;
        // The width reuses the keyboard height figure from KeyboardLayout, the same value
        // HindiModePopup uses for its panel.
        popupWidth = KeyboardLayout.getInstance().getKeyboardHeight();
        // Precondition: the IME must already have keyboard layout params here, since their fields
        // are read immediately.
        KeyboardLayoutParams params = this.ime.getKeyboardLayoutParams();
        // Five sixths of the keyboard plus fast-bar height in integer arithmetic. For example,
        // (600 + 90) * 5 / 6 = 575 px.
        popupHeight = (params.keyboardHeight + params.keyboardFastHeight) * 5 / 6;
        // This must come after both size fields are set, because LanguageView.init reads
        // popupWidth and popupHeight.
        contentView = new LanguageView(ime);
        popupWindow = new PopupWindow(contentView, popupWidth, popupHeight);
        // A transparent background together with outside touch lets a tap outside the window close
        // it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
    }

    public void show() {
        if (isShowing())
            return;
        if (popupWindow == null || anchorView == null || ime == null || !anchorView.isShown() || anchorView.getWindowToken() == null)
            return;


        int keyboardWidth = ime.getResources().getDisplayMetrics().widthPixels;
        // showAsDropDown measures this offset from the anchor's left edge. The popup is centered
        // on the screen when the anchor starts at x 0. For example, screen 1080 and popup 600 give
        // an offset of 240.
        int xOffset = (keyboardWidth - popupWidth) / 2;
        try {
            popupWindow.showAsDropDown(anchorView, xOffset, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        }
        return false;
    }

    /**
     * Returns true only when a showing popup was actually closed.
     */
    public boolean dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return true;
        }
        return false;
    }

    class LanguageView extends RelativeLayout {
        private FunnyIME ime;
        private ListView languageList;
        private ListView keyboardList;
        private LanguageListAdapter languageAdapter;
        private MultiKeyboardAdapter keyboardAdapter;
        private boolean isArabic;
        private View line;

        public LanguageView(FunnyIME ime) {
            super(ime);
            this.ime = ime;
            // Decided once; selects the RTL or default dialog layout in init().
            isArabic = DeviceUtils.isRtlLanguage();
            init();
        }

        /**
         * Field initializers run after super(ime) but before the constructor body calls init(), so
         * init() already sees this preference value.
         */
        private String currentLanguage = KeyboardProperties.CurLanguage.getValue();

        private void init() {
            View view;
            LayoutInflater inflater = LayoutInflater.from(ime);
            if (isArabic) {
                view = inflater.inflate(R.layout.select_lan_dialog_ar, this);
            } else {
                view = inflater.inflate(R.layout.select_lan_dialog, this);
            }

            View root = view.findViewById(R.id.ll_content);
            ViewGroup.LayoutParams params = root.getLayoutParams();
            // The content container is forced to the popup window's own size, so the inflated
            // layout fills the window exactly.
            params.width = popupWidth;
            params.height = popupHeight;

            line = view.findViewById(R.id.line);
            languageList = (ListView) view.findViewById(R.id.lv_lans);
            languageList.setDivider(new ColorDrawable(0));
            languageList.setDividerHeight(DisplayUtils.dpToPx(ime, 4));

            List<String> abbrevations = DefaultProperties.pref_activelanguage.getListValue();
            List<LanguageItem> languages = new ArrayList<>();

            LanDao lanDao = DbManager2.getLanDao();
            // Codes with no DAO record are skipped, so the list can be shorter than the preference
            // list.
            for (int i = 0; i < abbrevations.size(); i++) {
                LanBean lanBean = lanDao.findLanByAbbreviation(abbrevations.get(i));
                if (lanBean != null) {
                    languages.add(new LanguageItem(lanBean.abbreviation, lanBean.showName));
                }
            }

            // Placeholder for the trailing settings row. The adapter handles the last position
            // before it reads any fields, so the null code and name are never used.
            languages.add(new LanguageItem(null, null));

            languageAdapter = new LanguageListAdapter(ime, languages);
            languageAdapter.setSelectedLanguage(currentLanguage);
            languageList.setAdapter(languageAdapter);
            languageList.setOnItemClickListener(languageClickListener);

            keyboardList = (ListView) view.findViewById(R.id.lv_keyboard);
            keyboardList.setDivider(new ColorDrawable(0));
            keyboardList.setDividerHeight(DisplayUtils.dpToPx(ime, 10));

            // For hi_IN the variant adapter gets null items, which shows an empty list. The
            // divider line is shown only for other languages that have at least one variant.
            boolean isHindi = "hi_IN".equals(currentLanguage);
            int keyboardIndex = ThemeManager2.getInstance().getSelectedKeyboard(currentLanguage);

            SparseArray<String> keyboardDatas = ThemeManager2.getInstance().getLayoutMap(currentLanguage);
            if (!isHindi && keyboardDatas != null && keyboardDatas.size() > 0)
                line.setVisibility(View.VISIBLE);

            keyboardAdapter = new MultiKeyboardAdapter(ime, isHindi ? null : keyboardDatas);
            // Both sides are 1-based: the stored index is passed straight through, and the adapter
            // compares it with position + 1.
            keyboardAdapter.setSelectedPosition(keyboardIndex);
            keyboardList.setAdapter(keyboardAdapter);
            keyboardAdapter.setItemClickCallback(keyboardClickListener);
        }

        private AdapterView.OnItemClickListener languageClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The last row opens the settings activity with the "lan" tag. The new-task flag
                // lets the activity start from the IME context, and the popup is then closed.
                if (i == languageAdapter.getCount() - 1) {
                    Intent intent = new Intent(ime, HitapSettingsActivity.class);
                    intent.putExtra("tag", "lan");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ime.startActivity(intent);
                    dismiss();
                } else {
                    LanguageItem item = (LanguageItem) languageAdapter.getItem(i);
                    String code = item.abbreviation;
                    SparseArray<String> layoutData = ThemeManager2.getInstance().getLayoutMap(code);
                    // Languages without variants, and hi_IN, switch right away. currentLanguage is
                    // left unchanged because the popup closes.
                    if ("hi_IN".equals(code) || layoutData == null || layoutData.size() <= 0) {
                        line.setVisibility(View.INVISIBLE);
                        dismiss();
                        ime.switchToLocale(code);
                        return;
                    }
                    // Otherwise the popup stays open: the tapped language becomes current, both
                    // lists are refreshed and the variant stored for it is highlighted while
                    // waiting for a variant tap.
                    currentLanguage = code;
                    languageAdapter.setSelectedLanguage(currentLanguage);
                    languageAdapter.notifyDataSetChanged();

                    keyboardAdapter.setItems(layoutData);
                    int selectedPos = ThemeManager2.getInstance().getSelectedKeyboard(currentLanguage);
                    keyboardAdapter.setSelectedPosition(selectedPos);
                    keyboardAdapter.notifyDataSetChanged();

                    line.setVisibility(View.VISIBLE);
                }
            }
        };

        private MultiKeyboardAdapter.ItemClickCallback keyboardClickListener = new MultiKeyboardAdapter.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                // The list position is 0-based, so +1 gives the stored 1-based index; tapping the
                // second row stores 2. The index is saved before the locale switch.
                dismiss();
                ThemeManager2.getInstance().setSelectedKeyboard(currentLanguage, position + 1);
                ime.switchToLocale(currentLanguage);
            }
        };
    }
}
