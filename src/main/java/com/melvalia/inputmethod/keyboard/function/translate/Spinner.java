/*
 * Shows the chosen language name with an arrow icon and, on tap, opens a BaseDialog holding a
 * ListView of languages. The dialog is placed above the spinner and right-aligned to it, and its
 * size comes from a sample row measured in setAdapter. The selection is kept both in
 * selectedPosition and in the adapter, so the label, the row highlight and the list's scroll
 * position agree. Pressing the view swaps the arrow icon for feedback.
 */
package com.melvalia.inputmethod.keyboard.function.translate;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;
import com.melvalia.inputmethod.keyboard.function.clipboard.dialog.BaseDialog;
import com.hitap.inputmethod.R;

/**
 * Drop-down language picker that shows the current name and opens a BaseDialog list placed
 * relative to itself.
 */
public class Spinner extends FrameLayout {

    /**
     * The dialog and its content view are built once; performClick sets dropdownView as the dialog
     * content each time it opens.
     */
    private BaseDialog popup;
    private ListView listView;
    private View dropdownView;
    private TextView selectedText;
    private ImageView arrowIcon;
    private LanguageAdapterBase adapter;

    /**
     * Lower bounds for the popup's height and width, set through setHeight and setWidth; both are
     * 0 until set.
     */
    int minHeight;
    int minWidth;

    private int itemHeight;
    private int itemWidth;
    private int selectedPosition;
    private AdapterView.OnItemClickListener itemClickListener;

    public Spinner(Context context) {
        super(context);
        initView();
    }

    public Spinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_spinner, this);
        popup = new BaseDialog(getContext());
        // A transparent window background leaves only the inflated list layout visible.
        popup.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setGravity(Gravity.LEFT | Gravity.TOP);
        // Passing this as parent with attachToRoot false gives correct layout params without
        // adding the list to the spinner.
        dropdownView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_language_list, this, false);
        listView = (ListView) dropdownView.findViewById(R.id.list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOverScrollMode(OVER_SCROLL_NEVER);
        selectedText = findViewById(R.id.text);
        arrowIcon = findViewById(R.id.corner_icon);
        // Clickable, so touches reach onTouchEvent and a tap leads to performClick.
        setClickable(true);
    }

    public void setAdapter(LanguageAdapterBase adapter) {
        // An empty adapter is ignored, and any earlier adapter stays in place.
        if (adapter.getCount() == 0) { // 数据无效直接返回
            return;
        }

        this.adapter = adapter;
        // measure view height
        int maxLen = 0;
        int maxIndex = 0;
        int len = adapter.getCount();
        // Only the first 15 names are scanned, by character count rather than pixel width; for
        // example, among "English", "Chinese (Simplified)" and "French", index 1 is measured.
        len = Math.min(15, len); // 找前15个名字最长的
        for (int i = 0; i < len; i++) {
            int nameLen = adapter.getLanguageName(i).length();
            if (nameLen > maxLen) {
                maxLen = nameLen;
                maxIndex = i;
            }
        }

        View child = adapter.getView(maxIndex, null, null);
        child.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Measured with no constraints, so itemWidth and itemHeight are the sample row's natural
        // size.
        child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        itemHeight = child.getMeasuredHeight();
        itemWidth = child.getMeasuredWidth();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener reads the adapter field, so it always works on the adapter
                // currently set.
                selectedText.setText(Spinner.this.adapter.getLanguageName(position));
                popup.dismiss();
                // The adapter's selection is updated before notifyDataSetChanged so the redraw
                // shows the new highlight; selectedPosition is set before the outside listener
                // runs.
                Spinner.this.adapter.setSelectedPosition(position); // update list view
                Spinner.this.adapter.notifyDataSetChanged();
                selectedPosition = position;
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
        selectedText.setText(adapter.getLanguageName(0));
        listView.setAdapter(adapter);
        // Applies a position saved by setSelectedPosition before any adapter existed; it must be
        // within the adapter's count.
        this.adapter.setSelectedPosition(selectedPosition);
        selectedText.setText(this.adapter.getLanguageName(selectedPosition));
    }

    /**
     * Before an adapter is set the position is only stored, and setAdapter applies it later; no
     * notifyDataSetChanged is called here.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        if (adapter != null) {
            adapter.setSelectedPosition(this.selectedPosition);
            selectedText.setText(adapter.getLanguageName(this.selectedPosition));
        }
    }

    public void setHeight(int height) {
        minHeight = height;
    }

    public void setWidth(int width) {
        this.minWidth = width;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                arrowIcon.setImageResource(R.drawable.icon_translation_more_click);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                arrowIcon.setImageResource(R.drawable.icon_translation_more);
                break;
        }
        // The icon swap happens alongside normal handling, so super still detects the click.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dismisses an open dialog so it does not stay on screen after the spinner is removed.
        if (popup != null) {
            if (popup.getDialog().isShowing()) {
                popup.dismiss();
            }
        }
    }

    @Override
    public boolean performClick() {
        int[] pos = new int[2];
        getLocationInWindow(pos); // pos[1] is top of this view
        // At least four rows tall; for example, itemHeight 120 with minHeight 600 gives 600, and
        // with minHeight 0 gives 480.
        int popHeight = Math.max(itemHeight * 4, minHeight);
        int width = Math.max(itemWidth, minWidth);
        // Lines up the popup's right edge with the spinner's right edge plus 4dp; for example, x
        // 100, spinner width 200 and popup width 300 give 0 + 4dp.
        popup.setX(pos[0] + getWidth() - width + SizeUtils.dp2px(4));
        // Opens above the spinner, clamped to the window top; for example, top 300 with popup
        // height 480 gives 0 + 4dp, so the popup overlaps the spinner.
        popup.setY(Math.max(0, pos[1] - popHeight) + SizeUtils.dp2px(4));
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, popHeight);
        popup.getDialog().setContentView(dropdownView, lp);
        popup.show(getWindowToken());
        // Scrolls the list so the current choice is in view when it opens.
        listView.setSelection(selectedPosition);
        return super.performClick();
    }
}
