/*
 * Hosts the expression panel of the keyboard and switches it between three modes: emoji, symbols
 * and downloaded stickers. Each show method records the mode in the static MyViewPager.pageType,
 * then either fills the shared ViewPager and TabPageIndicator from a lazily created adapter or
 * swaps in a download prompt inside downloadContainer. setKeyboardParams must run before any show
 * method, because all three size the pager from keyboardParams. A page listener reads pageType to
 * reload the history page when the user returns to tab 0. The delete button drives a Handler that
 * keeps sending delete key events every 50 ms while held.
 */
package com.melvalia.inputmethod.keyboard.expression;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melvalia.inputmethod.settings.KeyboardLayout;
import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.keyboard.Key;
import com.melvalia.inputmethod.keyboard.KeyboardActionListener;
import com.melvalia.inputmethod.keyboard.KeyboardLayoutParams;
import com.melvalia.inputmethod.keyboard.expression.emoji.EmojiHistoryManager;
import com.melvalia.inputmethod.keyboard.expression.emoji.EmojiManager;
import com.melvalia.inputmethod.keyboard.expression.indicator.TabPageIndicator;
import com.melvalia.inputmethod.keyboard.expression.symbol.ExpressionSymbolBean;
import com.melvalia.inputmethod.keyboard.expression.symbol.ExpressionSymbolCategory;
import com.melvalia.inputmethod.keyboard.expression.symbol.ExpressionSymbolManager;
import com.melvalia.inputmethod.keyboard.resize.KeyboardSize;
import com.melvalia.inputmethod.settings.ui.activity.HitapSettingsActivity;
import com.melvalia.inputmethod.settings.ui.bean.StickerBean;
import com.melvalia.inputmethod.settings.ui.sort.StickerComparator;
import com.melvalia.inputmethod.stats.cache.DailyStatistics;
import com.melvalia.inputmethod.ui.manager.CandidateViewManager;
import com.melvalia.inputmethod.util.AppUtils;
import com.hitap.inputmethod.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 表情Emoji，符号
 */
public class ExpressionEmojiSymolLayout extends RelativeLayout {

    /** 上下文 */
    private Context context;

    /** 键盘布局参数对象 */
    private KeyboardLayoutParams keyboardParams;

    /** 表情符号界面内容布局 */
    private RelativeLayout contentContainer;
    /** 下载界面布局 */
    private RelativeLayout downloadContainer;
    /** Tab布局 */
    private LinearLayout tabContainer;
    /** 页面滑动指示器 */
    private TabPageIndicator tabIndicator;
    /** 页面分类ViewPage对象 */
    private MyViewPager viewPager;
    /** 第三方表情适配器对象 */
    private ThirdPagerAdapter stickerAdapter;

    /** 删除按钮 */
    private ImageView deleteButton;
    /** 更多贴图按钮 */
    private ImageView downloadMoreButton;

    /** 键盘事件监听对象 */
    private KeyboardActionListener keyboardListener;

    /** Emoji页面适配器 */
    private EmojiPagerAdapter emojiAdapter;
    /** 符号页面适配器 */
    private SymbolPagerAdapter symbolAdapter;

    /** 表情符号按钮宽度 */
    private int buttonWidth;

    /** Tab标签高度 */
    private int tabHeight;


    public void setKeyboardActionListener(KeyboardActionListener listener) {
        this.keyboardListener = listener;
    }

    /**
     * Sizes the content area, attaches the emoji adapter and sizes the pager to the full keyboard
     * height less the tab row.
     */
    public void setKeyboardParams(KeyboardLayoutParams keyboardParams) {
        this.keyboardParams = keyboardParams;
        // The horizontal offsets are taken off the width and then given back as margins, so width
        // plus margins equals keyboardWidth. For example, 1080 - 20 - 30 gives a width of 1030,
        // and the 20 and 30 margins bring it back to 1080.
        final int width = keyboardParams.keyboardWidth - KeyboardSize.getTopOffset() - KeyboardSize.getBottomOffset();
        // The panel also covers the fast row above the keys, so its height is both heights added
        // together.
        final int height = keyboardParams.keyboardHeight + keyboardParams.keyboardFastHeight;

        // 设置根布局尺寸
        LayoutParams lp = new LayoutParams(width, height);
        lp.leftMargin = KeyboardSize.getTopOffset();
        lp.rightMargin = KeyboardSize.getBottomOffset();
        contentContainer.setLayoutParams(lp);

        // An empty category list is enough here; showEmojiPage later fills the real categories
        // through setCategories.
        if (emojiAdapter == null) {
            emojiAdapter = new EmojiPagerAdapter(context, new ArrayList<ExpressionItem>());
        }
        emojiAdapter.setLayoutParams(keyboardParams);
        // The listener is read at this moment, so setKeyboardActionListener has to be called
        // before this method for emoji keys to reach it.
        emojiAdapter.setActionListener(keyboardListener);

        viewPager.setAdapter(emojiAdapter);
        tabIndicator.setViewPager(viewPager);

        // 设置viewpager高度
        viewPager.getLayoutParams().height = height - tabHeight;
        // The pager's LayoutParams were changed in place, so a new layout pass is needed for the
        // new height to take effect.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without params the view asks to be measured with zero specs. With params, AT_MOST caps
        // the panel at the keyboard width and at the combined key and fast-row height.
        if (null != keyboardParams) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(keyboardParams.keyboardWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(keyboardParams.keyboardHeight + keyboardParams.keyboardFastHeight, MeasureSpec.AT_MOST));
        } else {
            super.onMeasure(0, 0);
        }
    }

    /**
     * Returns true when nothing has been set yet or the pager has no child pages, so the caller
     * rebuilds even if the params are equal. Otherwise it compares with equals.
     */
    public boolean hasParamsChanged(KeyboardLayoutParams params) {
        if (keyboardParams == null || viewPager.getChildCount() == 0) {
            return true;
        }
        return !keyboardParams.equals(params);
    }

    public ExpressionEmojiSymolLayout(Context context) {
        this(context, null);
    }

    public ExpressionEmojiSymolLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;

        // The button width and the tab height use the same scaled value, so the tab-row buttons
        // are square.
        buttonWidth = KeyboardLayout.getInstance(context).scaleWidth(130);
        tabHeight = KeyboardLayout.getInstance(context).scaleWidth(130);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // initViews inflates children into this view, so every field it assigns stays null until
        // inflation has finished.
        initViews();
    }

    private void initViews() {
        View rootView = LayoutInflater.from(context).inflate(R.layout.expression_emoji_layout, this);

        contentContainer = (RelativeLayout) rootView.findViewById(R.id.layout);
        downloadContainer = (RelativeLayout) rootView.findViewById(R.id.download_container);
        // The download area starts hidden; showEmojiPage and showDownloadPrompt fill it and show
        // it only when needed.
        downloadContainer.setVisibility(View.GONE);

        tabContainer = (LinearLayout) rootView.findViewById(R.id.tab);
        tabContainer.getLayoutParams().height = tabHeight;

        final int indicatorColor = context.getResources().getColor(R.color.indicator_bg);
        tabIndicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);
        tabIndicator.setBackgroundColor(indicatorColor);

        viewPager = (MyViewPager) rootView.findViewById(R.id.pager);
        // The name only labels the pager; paging behaviour is set by the static pageType.
        viewPager.setName(getClass().getSimpleName());
        initPageListener();

        deleteButton = (ImageView) rootView.findViewById(R.id.delete_btn);
        deleteButton.getLayoutParams().height = tabHeight;
        deleteButton.getLayoutParams().width = buttonWidth;
        deleteButton.setBackgroundColor(indicatorColor);

        // If the icon cannot be loaded, the button stays without an image and setup carries on
        // with the listeners.
        try {
            Drawable drawable = CandidateViewManager.getImageCache().getDrawable("Emoji_Symbol_Del");
            deleteButton.setImageDrawable(drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }

        deleteButton.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A second finger stops any running repeat and consumes the event, so multi-touch
                // never deletes.
                if (event.getPointerCount() > 1) {
                    if (pressedKey != null) {
                        keyRepeatHandler.stopRepeat();
                        keyRepeatHandler = null;
                        pressedKey = null;
                    }
                    return true;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // -5: 删除键的键值
                        pressedKey = new Key(null, Key.CODE_DELETE, null, null, 0, 2, -1, -1, 0, 0, 0, 0);
                        pressedKey.setActionFlags(9);
                        keyRepeatHandler = new KeyRepeatHandler(keyboardListener);
                        keyRepeatHandler.pressAndRepeat(pressedKey.getCode());
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // On move only the selected state is set; the repeat keeps going even if
                        // the finger slides off the button.
                        deleteButton.setSelected(true);
                        break;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        deleteButton.setSelected(false);
                        // The null check guards against up or cancel arriving after the
                        // multi-touch branch has already cleared the repeat.
                        if (pressedKey != null) {
                            keyRepeatHandler.stopRepeat();
                            keyRepeatHandler = null;
                            pressedKey = null;
                        }
                        break;
                }
                return true;
            }
        });

        downloadMoreButton = (ImageView) rootView.findViewById(R.id.download_more);
        downloadMoreButton.getLayoutParams().height = tabHeight;
        downloadMoreButton.getLayoutParams().width = buttonWidth;
        downloadMoreButton.setBackgroundColor(indicatorColor);
        downloadMoreButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                DailyStatistics.getInstance().recordPv(203);

                Intent intent = new Intent(context, HitapSettingsActivity.class);
                intent.putExtra("tag", "store");
                intent.putExtra("press_one_back", true);
                intent.putExtra("call_from", 1004);
                intent.putExtra("goWhere", "goToSticker");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        // Hidden by default; only showStickerPage makes this button visible, in place of the
        // delete button.
        downloadMoreButton.setVisibility(View.GONE);
    }

    /** 当前按下的删除键 */
    Key pressedKey;

    /** 删除键连续触发处理 */
    private KeyRepeatHandler keyRepeatHandler;

    /**
     * 长按删除按键按钮处理
     */
    private static class KeyRepeatHandler extends Handler {

        private KeyboardActionListener listener = KeyboardActionListener.EMPTY_LISTENER;

        private int repeatCount;

        private boolean stopped;

        private static final int MSG_REPEAT_KEY = 1;

        /**
         * Delay in milliseconds between repeats, so about 20 deletes per second while held.
         */
        private static final int STEP = 50;

        public KeyRepeatHandler(KeyboardActionListener listener) {
            this.listener = listener;
            this.stopped = false;
            this.repeatCount = 0;
        }

        /**
         * The first event is sent right away with repeatCount 0, and only then is the first
         * delayed repeat queued.
         */
        public final void pressAndRepeat(int keyCode) {
            sendKeyEvents(keyCode);
            scheduleRepeat(keyCode);
        }

        private void scheduleRepeat(int keyCode) {
            // Wraps before the increment so the count never overflows. After Integer.MAX_VALUE it
            // goes back to 0 and then becomes 1.
            if (repeatCount == Integer.MAX_VALUE) {
                repeatCount = 0;
            }

            repeatCount += 1;

            sendMessageDelayed(obtainMessage(MSG_REPEAT_KEY, Integer.valueOf(keyCode)), STEP);
        }

        private void sendKeyEvents(int keyCode) {
            this.listener.onPressKey(keyCode, this.repeatCount, true);
            this.listener.onCodeInput(keyCode, -1, -1, true, KeyboardActionListener.CALL_ON_CODE_INPUT_FROM_EMOJI_OR_SYMBOL);
            this.listener.onReleaseKey(keyCode, true);
        }

        public final void stopRepeat() {
            removeMessages(MSG_REPEAT_KEY);
            repeatCount = 0;
            // Removing queued messages alone would not stop a message already being handled; the
            // stopped flag makes handleMessage ignore it.
            stopped = true;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what != MSG_REPEAT_KEY || stopped)
                return;

            // The key code goes through msg.obj, so each message both sends the key and schedules
            // the next one, which keeps the repeat running.
            sendKeyEvents(((Integer) msg.obj).intValue());
            scheduleRepeat(((Integer) msg.obj).intValue());
        }
    }

    private void initPageListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only tab 0 is reloaded; it is the history page, which may have changed while
                // other tabs were shown.
                if (position == 0)
                // 只有当滑动到第一页的时候，再刷新数据
                {
                    // Sticker mode (pageType 2) has no case here, so its pages are never reloaded
                    // on selection.
                    switch (MyViewPager.pageType) {
                        case 0:
                            // Emoji页面
                            emojiAdapter.refreshEmojiAdapter();
                            break;
                        case 1:
                            // 符号页面
                            symbolAdapter.refreshFirstPage();
                            break;
                    }
                }
            }
        });
    }

    // 显示表情 Emoji
    public void showEmojiPage() {

        MyViewPager.pageType = 0;

        EmojiManager emojiManager = EmojiManager.getInstance();
        // The pager is shown if the system can draw emoji or emoji pictures are present; otherwise
        // a download view takes the whole area.
        if (emojiManager.isEmojiSupported() || emojiManager.hasPictures()) {
            downloadContainer.removeAllViews();
            downloadContainer.setVisibility(GONE);

            deleteButton.setVisibility(VISIBLE);
            downloadMoreButton.setVisibility(GONE);

            tabContainer.setVisibility(VISIBLE);
            viewPager.setVisibility(VISIBLE);
            viewPager.getLayoutParams().height = keyboardParams.keyboardHeight + keyboardParams.keyboardFastHeight - tabHeight;

            List<ExpressionItem> categoryList = EmojiHistoryManager.getInstance().getCategories();
            if (emojiAdapter == null) {
                emojiAdapter = new EmojiPagerAdapter(context, categoryList);
                emojiAdapter.setLayoutParams(keyboardParams);
                emojiAdapter.setActionListener(keyboardListener);
            } else {
                emojiAdapter.setCategories(categoryList);
            }

            // Setting the adapter again would rebuild every page, so when it is already attached
            // only a data change is signalled.
            if (viewPager.getAdapter() != emojiAdapter) {
                viewPager.setAdapter(emojiAdapter);
            } else {
                emojiAdapter.notifyDataSetChanged();
            }
            // Reloads the first page on every show, because the page listener fires only when tab
            // 0 is selected again.
            emojiAdapter.refreshEmojiAdapter();

            tabIndicator.setViewPager(viewPager);
            tabIndicator.setCurrentItem(0);
            tabIndicator.refreshTabs();
        } else {
            EmojiDownloadView emojiDownloadView = new EmojiDownloadView(context, ExpressionEmojiSymolLayout.this);
            downloadContainer.removeAllViews();
            downloadContainer.addView(emojiDownloadView.getRootView());
            downloadContainer.setVisibility(VISIBLE);
            // On those builds the view only shows a no-package state and binds no download button.
            if (AppUtils.isMiBuild()) {
                emojiDownloadView.showNoPackageState();
            } else {
                emojiDownloadView.bindDownloadButton();
            }
        }
    }

    // 显示表情 符号 Symbol
    public void showSymbolPage() {

        MyViewPager.pageType = 1;

        downloadContainer.removeAllViews();
        downloadContainer.setVisibility(GONE);

        tabContainer.setVisibility(VISIBLE);

        deleteButton.setVisibility(VISIBLE);
        downloadMoreButton.setVisibility(GONE);

        viewPager.setVisibility(VISIBLE);
        viewPager.getLayoutParams().height = keyboardParams.keyboardHeight + keyboardParams.keyboardFastHeight - tabHeight;

        List<ExpressionItem> categoryList = new ArrayList<ExpressionItem>();
        categoryList.addAll(ExpressionSymbolManager.getInstance().getCategories());

        List<ExpressionSymbolBean> symbols = ExpressionSymbolManager.getInstance().getHistory();

        // The first category is taken to be history and is given the current history list before
        // the adapter reads it.
        ExpressionSymbolCategory history = ((ExpressionSymbolCategory) categoryList.get(0));
        history.symbolList = symbols;

        if (symbolAdapter == null) {
            symbolAdapter = new SymbolPagerAdapter(context, categoryList);
            symbolAdapter.setKeyboardParams(keyboardParams);
            symbolAdapter.setKeyboardActionListener(keyboardListener);
        } else {
            symbolAdapter.setCategories(categoryList);
        }

        if (viewPager.getAdapter() != symbolAdapter) {
            viewPager.setAdapter(symbolAdapter);
        } else {
            symbolAdapter.notifyDataSetChanged();
        }
        symbolAdapter.refreshFirstPage();

        tabIndicator.setViewPager(viewPager);
        // Opens on history when it has entries, otherwise on the first real category. For example,
        // 0 history symbols gives tab 1, and 3 symbols gives tab 0.
        int currentItem = (symbols.size() > 0 ? 0 : 1);

        tabIndicator.setCurrentItem(currentItem);
        tabIndicator.refreshTabs();
    }

    // 显示第三方表情
    public void showStickerPage() {
        MyViewPager.pageType = 2;

        // If syncStickers reports no stickers, the prompt is shown and the database is never read.
        boolean hasStickers = ThirdStickerManager.getInstance().syncStickers();
        if (!hasStickers) {
            showDownloadPrompt();
            return;
        }

        List<HashMap<String, List<File>>> groupList = new ArrayList<HashMap<String, List<File>>>();
        List<String> iconList = new ArrayList<String>();
        List<StickerBean> stickers = DbManager2.getInstance().getStickers();
        if (stickers != null && stickers.size() > 0) {
            // Sorting before the loop sets the tab order, and iconList stays in the same order as
            // groupList.
            Collections.sort(stickers, new StickerComparator());
            for (final StickerBean sticker : stickers) {
                // Each sticker is expected to have a directory with send, show and icon
                // subfolders. Any of the three lists can be null when its folder is missing, empty
                // or has no png or jpg files.
                if (sticker != null && !TextUtils.isEmpty(sticker.stickerDir)) {
                    HashMap<String, List<File>> stickerMap = new HashMap<String, List<File>>();
                    stickerMap.put("send", (listStickerFiles(sticker.stickerDir + "send/")));
                    stickerMap.put("show", (listStickerFiles(sticker.stickerDir + "show/")));
                    stickerMap.put("icon", (listStickerFiles(sticker.stickerDir + "icon/")));

                    // The path is built as a string and not checked; a missing icon.png comes back
                    // as a null tab drawable.
                    iconList.add(sticker.stickerDir + "icon/icon.png");
                    groupList.add(stickerMap);
                }
            }
            // Stickers that all lack a directory give an empty group list, which falls back to the
            // prompt just like having no stickers.
            if (groupList.size() <= 0) {
                showDownloadPrompt();
                return;
            }

            downloadContainer.removeAllViews();
            downloadContainer.setVisibility(GONE);

            tabContainer.setVisibility(VISIBLE);

            // Stickers are sent whole, so delete is swapped for a button that opens the sticker
            // store.
            deleteButton.setVisibility(GONE);
            downloadMoreButton.setVisibility(VISIBLE);

            viewPager.setVisibility(VISIBLE);
            viewPager.getLayoutParams().height = keyboardParams.keyboardHeight + keyboardParams.keyboardFastHeight - tabHeight;

            if (stickerAdapter == null) {
                stickerAdapter = new ThirdPagerAdapter(context, groupList, iconList, keyboardParams.keyboardHeight + keyboardParams.keyboardFastHeight);
                stickerAdapter.setKeyboardActionListener(keyboardListener);
            } else {
                // The adapter copies the new lists into its own, so groupList and iconList are not
                // kept by it.
                stickerAdapter.updateStickers(groupList, iconList);
            }

            if (viewPager.getAdapter() != stickerAdapter) {
                viewPager.setAdapter(stickerAdapter);
            } else {
                stickerAdapter.notifyDataSetChanged();
            }
            tabIndicator.setViewPager(viewPager);
            tabIndicator.setCurrentItem(0);
            tabIndicator.refreshTabs();
        } else {
            showDownloadPrompt();
        }
    }

    /**
     * Returns null when the folder does not exist or is empty. Otherwise it returns the sorted png
     * and jpg files, which can still be null if none match.
     */
    private List<File> listStickerFiles(String dir) {
        File dirFile = new File(dir);
        if (dirFile.exists()) {
            String[] s = dirFile.list();
            if (s != null && s.length > 0) {
                return listImageFiles(dirFile);
            }
        }
        return null;
    }

    private List<File> listImageFiles(File file) {
        // 获取可用的图片
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                // Matching is case-sensitive, so a file named "A.PNG" is skipped.
                return (filename.endsWith(".png") || filename.endsWith(".jpg"));
            }
        };

        File[] fileList = file.listFiles(filter);
        if ((fileList == null) || fileList.length == 0) {
            return null;
        }

        // The list is backed by the array and has a fixed size, but sorting it in place still
        // works because sort only replaces elements.
        List<File> list = Arrays.asList(fileList);
        // Sorts by name ignoring case, so "b.png" and "A.jpg" end up in the order A.jpg, b.png.
        Collections.sort(list, new Comparator() {
            public int compare(Object obj, Object nobj) {
                File f1 = (File) obj;
                File f2 = (File) nobj;
                return compare(f1, f2);
            }

            public int compare(File f1, File f2) {
                return f1.getName().compareToIgnoreCase(f2.getName());
            }

        });

        return list;
    }

    /**
     * Hides the tabs and pager and shows a newly built sticker download view; it needs
     * keyboardParams for the width.
     */
    private void showDownloadPrompt() {
        tabContainer.setVisibility(GONE);
        viewPager.setVisibility(GONE);

        StickerDownloadView stickerDownloadView = new StickerDownloadView(context, keyboardParams.keyboardWidth, ExpressionEmojiSymolLayout.this);
        downloadContainer.removeAllViews();
        downloadContainer.addView(stickerDownloadView.getRootView());
        downloadContainer.setVisibility(VISIBLE);
        stickerDownloadView.bindStickerButton();
    }

    /**
     * 释放显示界面资源
     */
    public void releasePages() {
        // The sticker adapter has no cache, so only the emoji and symbol page caches are cleared.
        if (emojiAdapter != null) {
            emojiAdapter.clearViewCache();
        }
        if (symbolAdapter != null) {
            symbolAdapter.clearCache();
        }
    }
}
