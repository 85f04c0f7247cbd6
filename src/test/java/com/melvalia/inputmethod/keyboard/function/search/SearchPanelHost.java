package com.melvalia.inputmethod.keyboard.function.search;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A result list and its container shown in an activity window, as the search panel hands them to
 * its result panels, with a SearchCallback that records what the panels report.
 */
public class SearchPanelHost implements SearchCallback {

    public final View root;
    public final RecyclerView list;
    public final FrameLayout container;

    public final List<String> committed = new ArrayList<>();
    public final List<String> submitted = new ArrayList<>();
    public int errors;

    public SearchPanelHost() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        list = new RecyclerView(activity);
        container.addView(list, new FrameLayout.LayoutParams(1080, 600));
        root = container;
        activity.setContentView(root, new ViewGroup.LayoutParams(1080, 600));
        layout();
    }

    public void layout() {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 600);
    }

    /** Runs the main looper and lays the panel out until the condition holds (60 s at most). */
    public void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            layout();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** The laid-out row of the list whose adapter position is given. */
    public View row(int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    @Override
    public void onQuerySubmitted(String query) {
        submitted.add(query);
    }

    @Override
    public void onQueryChanged(String query) {
        committed.add(query);
    }

    @Override
    public void onLoadingShow() {
    }

    @Override
    public void onLoadingHide() {
    }

    @Override
    public void onError() {
        errors++;
    }
}
