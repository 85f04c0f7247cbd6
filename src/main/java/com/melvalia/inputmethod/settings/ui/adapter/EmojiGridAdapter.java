/*
 * Shows a grid of image thumbnails and, when one is tapped, sends the matching file to the
 * keyboard as a custom image emoji. The constructor takes a map holding two parallel file lists
 * that are paired by position. The list under "show" supplies the thumbnails that getView draws,
 * and the list under "send" supplies the file that onClick delivers. getView tags each recycled
 * ImageView with its current position so onClick can find the file to send, and
 * setKeyboardListener must be called before any thumbnail is tapped.
 */
package com.melvalia.inputmethod.settings.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.melvalia.inputmethod.keyboard.KeyboardActionListener;
import com.melvalia.inputmethod.stats.DailyStatsChecker;
import com.melvalia.inputmethod.stats2.FunctionStatistics;
import com.hitap.inputmethod.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class EmojiGridAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;

    /**
     * Files delivered on click, indexed by the same positions as shownFiles; it may be shorter,
     * and taps past its end then do nothing.
     */
    private List<File> sentFiles;

    private List<File> shownFiles;

    private KeyboardActionListener keyboardListener;

    public void setKeyboardListener(KeyboardActionListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    public EmojiGridAdapter(Context context, HashMap<String, List<File>> allFiles) {
        this.context = context;

        // With a null map both lists stay null, so getCount returns 0 and the grid is empty.
        if (allFiles != null) {
            shownFiles = allFiles.get("show");
            sentFiles = allFiles.get("send");
        }
    }

    @Override
    public int getCount() {
        return (shownFiles == null ? 0 : shownFiles.size());
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EmojiHolder holder;
        if (convertView == null) {
            holder = new EmojiHolder();
            convertView = holder.imageView = new ImageView(context);
            convertView.setTag(R.id.third_tag_key, holder);
        } else {
            holder = (EmojiHolder) convertView.getTag(R.id.third_tag_key);
        }
        // Set again on every bind because a recycled view may now sit at a different position than
        // the one it was created for.
        holder.imageView.setTag(R.id.third_bean_key, position);
        holder.imageView.setOnClickListener(this);
        holder.imageView.setSoundEffectsEnabled(false);

        Glide.with(context).load(shownFiles.get(position).getAbsoluteFile()).into(holder.imageView);

        return convertView;
    }

    @Override
    public void onClick(View view) {
        int position = ((int) view.getTag(R.id.third_bean_key));

        // Covers a missing send list or one shorter than the shown list; for example, with 5 shown
        // and 3 sent files, taps at positions 3 and 4 return here.
        if (sentFiles == null || sentFiles.size() <= position) {
            return;
        }
        File file = sentFiles.get(position);

        // Press, image and release reach the listener in this order, wrapped around the single
        // image event.
        keyboardListener.onPressKey(-15, 0, true);
        keyboardListener.onCustomImageEmoji(Uri.fromFile(file));
        keyboardListener.onReleaseKey(-15, false);

        if (DailyStatsChecker.checkThirdFaceUsedToday()) {
            FunctionStatistics.getInstance().setFunctionType(2);
        }
    }

    private static class EmojiHolder {
        ImageView imageView;
    }
}
