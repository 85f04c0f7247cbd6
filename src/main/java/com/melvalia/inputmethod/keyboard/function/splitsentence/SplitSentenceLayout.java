/*
 * Lays out one TextView per split word as chips that flow left to right and wrap into rows, and
 * lets the user select words by tapping or dragging across them. A SentenceAdapter owns the words
 * and views. setData updates it, its observer calls rebuildChildren, and removeAllChips hands
 * views back to its pool. Each onMeasure returns the previous ChipLine and WordChip objects to
 * their pools and builds new ones from the visible children. onLayout, touch hit-testing,
 * selection and selected-text building all read those rows. Selection lives in each view's
 * selected state, and OnSelectedListener is told whether anything is selected.
 */
package com.melvalia.inputmethod.keyboard.function.splitsentence;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hitap.inputmethod.R;
import com.melvalia.inputmethod.keyboard.function.FunctionThemeProvider;
import com.melvalia.inputmethod.util.DisplayUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SplitSentenceLayout extends ViewGroup {
    private final Context context;
    private final static int DEFAULT_HORIZONTAL_SPACING = DisplayUtils.dpToPx(5.0F);
    private final static int DEFAULT_VERTICAL_SPACING = DisplayUtils.dpToPx(8.0F);

    /**
     * Without attrs both spacings stay 0; the DEFAULT_ values are only the fallbacks read from the
     * attribute set.
     */
    private int horizontalSpacing, verticalSpacing;
    private SentenceAdapter adapter;
    private List<ChipLine> lines = new ArrayList<>();
    /**
     * The chip under the finger during the current gesture, so moving within one chip toggles it
     * only once.
     */
    private WordChip currentChip = null;
    private boolean isDragging = false, isSelectionLocked = false;
    private Set<WordChip> touchedChips = new HashSet<>();
    private float downX, downY;
    /**
     * True until a gesture's first position is recorded; it lets a MOVE stand in as the origin
     * when no DOWN was seen.
     */
    private boolean needsDownPosition = true;
    private int touchSlop;
    private List<Integer> lineBreakIndexes;

    private DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuildChildren();
        }

        @Override
        public void onInvalidated() {
            rebuildChildren();
        }
    };
    private OnSelectedListener listener = OnSelectedListener.NONE;

    public SplitSentenceLayout(Context context) {
        this(context, null);
    }

    public SplitSentenceLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SplitSentenceLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SplitSentenceLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SplitSentenceLayout);
            horizontalSpacing = ta.getDimensionPixelSize(R.styleable.SplitSentenceLayout_chipHorizontalSpacing, DEFAULT_HORIZONTAL_SPACING);
            verticalSpacing = ta.getDimensionPixelSize(R.styleable.SplitSentenceLayout_chipVerticalSpacing, DEFAULT_VERTICAL_SPACING);
            ta.recycle();
        }
        adapter = new SentenceAdapter(context, null);
        adapter.registerDataSetObserver(adapterObserver);

        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();

        lineBreakIndexes = new ArrayList<>();
        // ViewGroups skip onDraw by default; enable drawing
        setWillNotDraw(false);
    }

    public void setTheme(FunctionThemeProvider themeProvider){
        adapter.applyTheme(themeProvider);
    }

    public void setData(List<String> data){
        adapter.setItems(data);
    }

    private void rebuildChildren(){
        // Current views go back to the adapter's pool before new ones are requested, so getView
        // can reuse them.
        removeAllChips();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            String item = (String) adapter.getItem(i);
            // Empty items and items containing the _Tab_ marker get no view at all, unlike the
            // labels that onMeasure only hides.
            if(TextUtils.isEmpty(item))continue;
            if(item.contains("_Tab_"))continue;
            addView((TextView) adapter.getView(i, null, this));
        }
    }

    public void removeAllChips() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            final View child = getChildAt(i);
            if (child instanceof TextView) {
                // TextViews go back to the adapter, which removes them from this layout; other
                // children are simply removed.
                adapter.recycleView((TextView) child);
            }else {
                removeView(child);
            }
        }
        listener.onSelectedChanged(false);
    }

    public void setBackgroundColorAlpha(int alpha) {
        // Takes a percentage: 50 gives (int)(0.5 * 255) = 127 alpha on black.
        setBackgroundColor(Color.argb((int) (alpha / 100.0f * 0xff), 0, 0, 0));
    }

    private void recycleLines() {
        for (ChipLine line : lines) {
            line.recycle();
        }
        lines.clear();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int childWidthSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        // Rows and chips from the previous pass are returned to their pools before they are
        // rebuilt.
        recycleLines();
        lineBreakIndexes.clear();

        // Starting lineWidth at the full width forces the first visible chip onto a new row.
        int lineWidth = widthSize, lineHeight = 0;
        ChipLine currentLine = null;
        for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
            final View child = getChildAt(i);

            String label = ((TextView) child).getText().toString();

            // don't show empty label
            if (LabelUtils.isEmptyLabel(label)) {
                child.setVisibility(GONE);
                continue;
            }

            // don't show newline label
            if (label.contains("_Enter_")
                    || label.equals("\n")){
                child.setVisibility(GONE);
                lineBreakIndexes.add(i);
                continue;
            }

            child.setVisibility(VISIBLE);

            child.measure(childWidthSpec, childHeightSpec);

            // Spacing is added before every chip. After a wrap, lineWidth is reset to the chip's
            // own width, so spacing then counts only between chips.
            int widthWithSpacing = child.getMeasuredWidth() + (lineWidth > 0 ? horizontalSpacing : 0);

            // determine line wrap
            lineWidth += widthWithSpacing;

            // Example with a 300 px width and 10 px spacing: chips of 100, 120 and 90 px give 100,
            // then 100+130=230 on the same row, then 230+100=330 > 300, so the third chip starts
            // row two at 90.
            if (lines.size() == 0 || lineWidth > widthSize) {
                // wrap line
                lineWidth = child.getMeasuredWidth();
                currentLine = ChipLine.obtain(lines.size());
                lines.add(currentLine);
            }

            // The WordChip records the child index and the child's measured size, so it is created
            // only after measure.
            currentLine.addChip(WordChip.obtain(currentLine, i, child));
        }

        // determine view height
        if (lines.size() > 0) {
            // Every row is taken to be as tall as the first row's first chip.
            lineHeight = lines.size() * lines.get(0).getHeight();
        }

        // Adds one vertical spacing per row, including the last; e.g. 2 rows of 40 px with 8 px
        // spacing and no padding give 96 px.
        int totalHeight = lineHeight + getPaddingTop() + getPaddingBottom()
                + lines.size() * verticalSpacing;

        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(totalHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        for (int lineIndex = 0; lineIndex < lines.size(); lineIndex++) {
            List<WordChip> chips = lines.get(lineIndex).getChips();
            int currentLeft = getPaddingLeft();

            for (int chipIndex = 0; chipIndex < chips.size(); chipIndex++) {
                WordChip chip = chips.get(chipIndex);

                // Row top comes from the row index, e.g. row 2 with 40 px chips and 8 px spacing
                // starts 2*(40+8)=96 px below the top padding.
                int top = getPaddingTop() + lineIndex * (chip.getHeight() + verticalSpacing);

                final View child = chip.getView();

                int right = currentLeft + child.getMeasuredWidth();
                int bottom = top + child.getMeasuredHeight();

                child.layout(currentLeft, top, right, bottom);
                currentLeft = right + horizontalSpacing;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                needsDownPosition = false;
                downX = x;
                downY = y;
            // DOWN records the origin and falls through here, so the chip under the finger toggles
            // at once.
            case MotionEvent.ACTION_MOVE:
                if (needsDownPosition) {
                    needsDownPosition = false;
                    downX = x;
                    downY = y;
                }
                // Only horizontal movement beyond the touch slop starts a drag, which stops the
                // parent from intercepting the rest of the gesture.
                if (!isDragging && Math.abs(x - downX) > touchSlop) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    isDragging = true;
                }

                final WordChip sideChip = findChipAt(x, y);
                // A chip toggles once on entry; leaving it and coming back, even through an empty
                // gap, toggles it again.
                if (currentChip != sideChip) {
                    currentChip = sideChip;
                    if (currentChip != null) {
                        currentChip.setSelected(!currentChip.isSelected());
                        // Tracks chips toggled an odd number of times so that ACTION_CANCEL can
                        // flip them back.
                        if (!touchedChips.add(currentChip)) {
                            touchedChips.remove(currentChip);
                        }
                    }
                }

                break;

            case MotionEvent.ACTION_UP:
                if (isDragging) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    isDragging = false;
                }

                // If the last chip touched ends up selected, no scan is needed; otherwise all rows
                // are checked.
                if (currentChip != null && currentChip.isSelected()){
                    listener.onSelectedChanged(true);
                }else {
                    listener.onSelectedChanged(hasSelectedChip());
                }

                touchedChips.clear();
                currentChip = null;
                needsDownPosition = true;
                break;

            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    isDragging = false;
                }

                // restore touchedChips' selected state
                for (WordChip chip : touchedChips) {
                    chip.setSelected(!chip.isSelected());
                }

                touchedChips.clear();
                currentChip = null;
                needsDownPosition = true;
                break;
        }
        // Every event is consumed, so this layout receives the whole gesture after DOWN.
        return true;
    }

    private boolean hasSelectedChip() {
        for (ChipLine line : lines) {
            if (line.hasSelectedChip()) return true;
        }
        return false;
    }

    /**
     * Linear scan of the measured rows. Hit rects are in this layout's coordinates, matching the
     * event's x and y, and the result is null over gaps and padding.
     */
    private WordChip findChipAt(int x, int y) {
        for (ChipLine line : lines) {
            for (final WordChip chip : line.getChips()) {
                if (chip.getHitRect().contains(x, y)) {
                    return chip;
                }
            }
        }
        return null;
    }

    public String getSelectedText() {
        return buildSelectedText();
    }

    private String buildSelectedText() {
        StringBuilder selectedText = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            selectedText.append(lines.get(i).getSelectedText());
        }
        // Rows are joined in order and the trailing space after the last word is trimmed, e.g.
        // hello and world give hello world.
        return selectedText.toString().trim();
    }

    /**
     * Only chips in the measured rows change, so hidden labels never become selected.
     */
    public void setAllSelected(boolean selected){
        for (ChipLine line : lines) {
            List<WordChip> chips = line.getChips();
            for (WordChip chip : chips) {
                chip.setSelected(selected);
            }
        }
        if(!selected){
            listener.onSelectedChanged(false);
        }else {
            listener.onSelectedChanged(true);
        }
    }

    public interface OnSelectedListener {
        OnSelectedListener NONE = new OnSelectedListener() {
            @Override
            public void onSelectedChanged(boolean hasSelect) {}
        };
        /**
         * 选中状态改变
         * @param hasSelect 当前是否有选中文字
         */
        void onSelectedChanged(boolean hasSelect);
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        // A null listener is replaced by NONE, so calls to listener never need a null check.
        this.listener = listener == null ? OnSelectedListener.NONE : listener;
    }
}
