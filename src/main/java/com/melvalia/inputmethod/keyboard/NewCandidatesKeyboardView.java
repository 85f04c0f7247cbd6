/*
 * Shows the expanded candidate list as a six-column asymmetric grid inside a pull-to-load-more
 * container. The view must be inflated from XML, so that onFinishInflate builds the container and
 * grid before show is called. show resizes the container when the layout parameters change. When a
 * new SuggestedWords object arrives, show turns its words into grid beans whose column spans
 * follow the measured text width, then pads them so each full row fills six columns. Pulling up
 * asks the listener for the next page, and the reply is appended only if the shown suggestions
 * have not been replaced meanwhile. Tapping a cell plays key feedback and passes its word to the
 * listener.
 */
package com.melvalia.inputmethod.keyboard;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.melvalia.inputmethod.imecontrol.SuggestedWords;
import com.melvalia.inputmethod.imecontrol.SuggestedWords.SuggestedWord;
import com.melvalia.inputmethod.keyboard.customtheme.customsound.SoundManager;
import com.melvalia.inputmethod.keyboard.expression.symbol.view.AsymmetricGridAdapter;
import com.melvalia.inputmethod.keyboard.expression.symbol.view.AsymmetricGridView;
import com.melvalia.inputmethod.settings.KeyboardLayout;
import com.melvalia.inputmethod.ui.ThemeColorCache;
import com.hitap.inputmethod.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class NewCandidatesKeyboardView extends FrameLayout {
    private Context mContext;
    private KeyboardLayoutParams mKParams;
    private SuggestedWords mLastSuggestedWords;
    private int mItemWidth;
    private SmartRefreshLayout mContainer;
    private AsymmetricGridView mGridView;
    private int MARGIN;
    private int TEXT_PADDING; //单元格中文字的padding left and right
    private MoreCandsAdapter mAdapter;
    private ThemeColorCache mCustomColor;
    /**
     * Index of the last page appended; 0 means only the first batch from show is displayed.
     */
    private AtomicInteger mCurPageNum = new AtomicInteger(0);
    /**
     * Never null, because the setter swaps null for this no-op listener.
     */
    private MoreCandidatesActionListener mActionListener = MoreCandidatesActionListener.EMPTY_INSTANCE;

    public NewCandidatesKeyboardView(@NonNull Context context) {
        this(context,null);
    }

    public NewCandidatesKeyboardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewCandidatesKeyboardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public NewCandidatesKeyboardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Runs in the constructor, so MARGIN, TEXT_PADDING and mPaint are ready before any word is
     * measured.
     */
    private void init() {
        mContext = getContext();
        MARGIN = KeyboardLayout.getInstance().scaleWidth(12);
        TEXT_PADDING = KeyboardLayout.getInstance().scaleWidth(24);
        mCustomColor = ThemeColorCache.getInstance();
        mPaint = new Paint();
        float size = getTextSize(mContext,8);
        mPaint.setTextSize(size);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.new_candidates_layout, this);
        initRefreshLayout();
        mGridView = (AsymmetricGridView) findViewById(R.id.candidate_listview);
        // This count must match COL_NUM and the divisor in updateSize, or the computed spans would
        // not fill the rows.
        mGridView.setRequestedColumnCount(6);
    }

    private void initRefreshLayout() {
        mContainer = (SmartRefreshLayout) findViewById(R.id.container);
        RefreshFooter footerView = (RefreshFooter) findViewById(R.id.refreshfooter);
        if (footerView instanceof BallPulseFooter) {
            int color = getResources().getColor(R.color.colorPrimary);
            ((BallPulseFooter) footerView).setNormalColor(color);
            ((BallPulseFooter) footerView).setAnimatingColor(color);
            ((BallPulseFooter) footerView).setPrimaryColors(color);
        }
        mContainer.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                loadMore();
            }
        });

    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Hiding the view ends the footer's loading state; a reply that is still pending may
        // arrive later and be appended.
        if (visibility != View.VISIBLE) {
            cancelLoadMore();
        }
    }

    private void cancelLoadMore() {
        if (mContainer != null) {
            mContainer.finishLoadmore();
        }
    }

    private void loadMore() {
        // Captured now so that a reply for an earlier set of suggestions can be told apart by
        // identity and dropped.
        final SuggestedWords requestedWords = mLastSuggestedWords;
        // Asks for the page after the last one appended, so the first pull asks for page 1.
        mActionListener.onLoadmore(mCurPageNum.get()+1, new SuggestedWords.MoreSuggestionsListener() {
            @Override
            public void onGetMoreSuggestedWords(List<SuggestedWord> words) {
                if (requestedWords == mLastSuggestedWords) {
                    addMoreData(words);
                }
            }
        });
    }

    public void show(KeyboardLayoutParams layoutParams, SuggestedWords suggestedWords) {
        //update size
        if (!layoutParams.equals(mKParams)) {
            mKParams = layoutParams;
            updateSize();
        }
        //replace data
        if (mLastSuggestedWords != suggestedWords) {
            mLastSuggestedWords = suggestedWords;
            setData(suggestedWords.getWordsFromOffset());
        }
    }

    private void updateSize() {
        int width = mKParams.keyboardWidth;
        int height = mKParams.keyboardHeight + mKParams.keyboardFastHeight;
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mContainer.getLayoutParams();
        lp.width = width;
        lp.height = height;
        lp.leftMargin = mKParams.keyboardLeftMargin;
        lp.rightMargin = mKParams.keyboardRightMargin;
        // Width of one grid column. For example, keyboardWidth 1080 and MARGIN 36 give (1080 - 36)
        // / 6 = 174, which is then scaled by hScale.
        mItemWidth = (mKParams.keyboardWidth-MARGIN)/6;
        mItemWidth = (int) (mItemWidth*mKParams.hScale);
        height = height - MARGIN;
        ViewGroup.LayoutParams lp2 = mGridView.getLayoutParams();
        lp2.height = height;
    }
    private void setData(List<SuggestedWord> data) {
        // Re-enables loading, ends any load in progress and restarts the page count, since the new
        // list begins again at page 0.
        mContainer.setLoadmoreFinished(false);
        mContainer.finishLoadmore(true);
        mCurPageNum.set(0);
        List<MoreSuggestionBean> gridDatas = makeAndCalculateData(data);
        // The adapter and its grid wrapper are created once, and later lists replace its data. A
        // null or empty word list reaches it as null.
        if (mAdapter == null) {
            mAdapter = new MoreCandsAdapter(mContext, gridDatas);
            AsymmetricGridAdapter adapter = new AsymmetricGridAdapter(mContext,mGridView,mAdapter);
            mGridView.setAdapter(adapter);
            mGridView.setOnItemClickListener(mItemClickListener);
        } else {
            mAdapter.updateDatas(gridDatas);
        }

    }
    private void addMoreData(List<SuggestedWord> words) {
        List<MoreSuggestionBean> data = makeAndCalculateData(words);
        // An empty page marks the end, so the footer stops offering further loads until setData
        // resets it.
        if (data == null || data.isEmpty()) {
            mContainer.setLoadmoreFinished(true);
            mContainer.finishLoadmore(false);
        } else {
            // Only a non-empty page advances the page counter.
            mContainer.finishLoadmore();
            mCurPageNum.incrementAndGet();
            mAdapter.addMoreData(data);
        }
    }
    private Paint mPaint;
    @Nullable
    private List<MoreSuggestionBean> makeAndCalculateData(List<SuggestedWord> data) {
        if (data == null || data.isEmpty())
            return null;
        List<MoreSuggestionBean> gridData = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            SuggestedWord word = data.get(i);
            if (word == null || TextUtils.isEmpty(word.getText())) {
                continue;
            }
            MoreSuggestionBean item = new MoreSuggestionBean();
            item.setSuggestedWordInfo(word);
            // Span is the padded text width divided by the column width, rounded up. With
            // TEXT_PADDING 24, a text 130 px wide and mItemWidth 100, ceil(154 / 100) gives 2
            // columns.
            item.setColumnSpan((int) Math.ceil((TEXT_PADDING+mPaint.measureText(item.getText()))/mItemWidth));
            gridData.add(item);
        }
        reCalculate(gridData);
        return gridData;
    }
    private static final int COL_NUM = 6;
    /**
     * Walks the list as rows of COL_NUM columns. When a word would overflow the current row, the
     * previous word is widened to fill the rest of that row, and the overflowing word opens a new
     * row. With spans 2, 3, 2, the sum reaches 7 at the third word, so the second word grows from
     * 3 to 4 and the next row starts at 2. The last row is not padded.
     */
    private void reCalculate(List<MoreSuggestionBean> data) {
        int sum = 0;
        for (int i = 0; i < data.size(); i++) {
            MoreSuggestionBean bean = data.get(i);
            int span = bean.getColumnSpan();
            sum += span;
            if (sum > COL_NUM && i != 0) {
                int lastI = sum - span;
                bean = data.get(i-1);
                bean.setColumnSpan(bean.getColumnSpan() + (COL_NUM-lastI));
                sum = span;
            }
        }
    }

    /**
     * Returns the smallest whole text size, starting from 2, at which count letters 'a' measure at
     * least a quarter of the screen width; init passes eight letters.
     */
    private float getTextSize(Context context,int count) {
        int width = KeyboardLayout.getInstance(context).getScreenWidth()/4;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append('a');
        }
        String s = sb.toString();
        Paint p = new Paint();
        int size = 1;
        do {
            size += 1;
            p.setTextSize(size);
        } while (p.measureText(s) < width);
        return size;
    }
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Feedback plays before the lookup, even if the cell has no word; any exception is
            // printed and the tap is dropped.
            try {
                hapticAndAudioFeedback();
                MoreSuggestionBean item = (MoreSuggestionBean) mAdapter.getItem(position);
                SuggestedWord word = item.getSuggestedWordInfo();
                if (word != null) {
                    mActionListener.onMoreSuggestionSelected(word);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    /**
     * Hit physical FeedBack
     */
    void hapticAndAudioFeedback() {
        SoundManager sound = SoundManager.getInstance();
        sound.playKeyFeedback(0, null);
        sound.vibrateFeedback();
    }
    /**
     * Monitor to operation
     */
    public interface MoreCandidatesActionListener {
        /**
         * No-op listener: onLoadmore never calls back, so a pull leaves the footer loading until
         * the view is hidden or new suggestions are shown.
         */
        MoreCandidatesActionListener EMPTY_INSTANCE = new MoreCandidatesActionListener() {
            @Override
            public void onLoadmore(int page, SuggestedWords.MoreSuggestionsListener listener) {
            }
            @Override
            public void onMoreSuggestionSelected(SuggestedWord word) {
            }
        };

        /**
         * When the user scrolls the scoreboard will pull the next page of data
         * @param page page index，start with 1
         * @param listener receives the words of the loaded page
         */
        void onLoadmore(int page, SuggestedWords.MoreSuggestionsListener listener);
        /**
         * Callback when the user clicks on the candidate entry
         */
        void onMoreSuggestionSelected(SuggestedWord word);
    }
    /**
     * Passing null installs EMPTY_INSTANCE, so calls through mActionListener never meet null.
     */
    public void setMoreCandidatesActionListener(MoreCandidatesActionListener l) {
        if (l == null) {
            mActionListener = MoreCandidatesActionListener.EMPTY_INSTANCE;
        } else {
            mActionListener = l;
        }

    }
}
