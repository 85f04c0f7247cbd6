/*
 * Binds a list of ContactCandidateEntry objects to rows that show a label, a detail and a check
 * icon, and tapping a row flips that entry's selected flag and redraws the list. The text colour
 * comes from the theme colour cache and falls back to a resource colour. The two check bitmaps
 * come from tinted files when present, otherwise from bundled drawables. The adapter keeps the
 * caller's list by reference, so toggles write straight into the entries the owning view holds.
 */
package com.melvalia.inputmethod.keyboard.old;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.theme.IconTinter;
import com.melvalia.inputmethod.ui.ThemeColorCache;
import com.hitap.inputmethod.R;

import java.io.File;
import java.util.List;

public class ContactCandidateAdapter extends BaseAdapter {
    private Context          context;
    private LayoutInflater   inflater;
    private List<ContactCandidateEntry> items;
    private int itemHeight;
    private Bitmap selectedIcon;
    private Bitmap unselectedIcon;
    private int textColor;

    private class ViewHolder {
        public LinearLayout itemLayout;
        public TextView     typeText;
        public TextView     infoText;
        public ImageView checkIcon;
    }

    @Override
    public void notifyDataSetChanged() {
        // The colour is read again on every refresh, including the one a row tap triggers, so a
        // theme colour change shows at the next redraw. Integer.MIN_VALUE is taken as no themed
        // colour, and the resource colour is used instead.
        this.textColor = ThemeColorCache.getInstance().getColor("symbol_text_color");
        if (textColor == Integer.MIN_VALUE) {
            this.textColor = context.getResources().getColor(R.color.symbol_text_color);
        }
        super.notifyDataSetChanged();
    }

    public ContactCandidateAdapter(Context context,
                                   List<ContactCandidateEntry> items,int itemHeight) {
        this.context = context;
        this.items = items;
        this.itemHeight = itemHeight;
        this.inflater = LayoutInflater.from(context);
        this.textColor = ThemeColorCache.getInstance().getColor("symbol_text_color"); //取symbol按键的文本颜色
        if (textColor == Integer.MIN_VALUE) {
            this.textColor = context.getResources().getColor(R.color.symbol_text_color);
        }
        loadIcons();
    }

    /**
     * For each check state, looks up the tinted file name registered for the drawable id in
     * IconTinter.iconFileMap. It decodes that name under the files directory's "icons" folder when
     * it is an existing regular file, and otherwise decodes the bundled drawable. The list view
     * calls this again before each refresh, so icons retinted after the adapter was built are
     * picked up.
     */
    public void loadIcons()
    {
        if (selectedIcon != null) {
            selectedIcon = null;
        }
        if (unselectedIcon != null) {
            unselectedIcon = null;
        }
        
        String iconFileName = IconTinter.iconFileMap.get(R.drawable.icon_lan_selected);
        File tintedIcon;
        tintedIcon = new File(HitapApp.initConfig().getFilesDir() + "/icons", iconFileName);
        if (tintedIcon.exists() && tintedIcon.isFile()) {
            selectedIcon = BitmapFactory.decodeFile(tintedIcon.getAbsolutePath());
        } else {
            selectedIcon = BitmapFactory
                    .decodeResource(context.getResources(), R.drawable.icon_lan_selected);
        }
        
        iconFileName = IconTinter.iconFileMap.get(R.drawable.icon_lan_unselected);
        tintedIcon = new File(HitapApp.initConfig().getFilesDir() + "/icons", iconFileName);
        if (tintedIcon.exists() && tintedIcon.isFile()) {
            unselectedIcon = BitmapFactory.decodeFile(tintedIcon.getAbsolutePath());
        } else {
            unselectedIcon = BitmapFactory
                    .decodeResource(context.getResources(), R.drawable.icon_lan_unselected);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position,
                        View convertView,
                        ViewGroup parent) {
        ViewHolder holder = null;
        View view = null;
        // Inflation and the four findViewById lookups run only for fresh rows. Recycled rows get
        // the same views back from the tag set below.
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.contact_candidate_item, parent, false);

            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // Each row takes a fifth of the given height. With 600 px passed in, rows are 120 px,
            // so five rows fill the candidate area.
            lp.height = itemHeight / 5;
            view.setLayoutParams(lp);

            holder.itemLayout = (LinearLayout) view.findViewById(R.id.ll_contacts_item);
            holder.typeText = (TextView) view.findViewById(R.id.tv_contact_type);
            holder.infoText = (TextView) view.findViewById(R.id.tv_contact_info);
            holder.checkIcon = (ImageView) view.findViewById(R.id.iv_check);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        final ContactCandidateEntry entry = items.get(position);
        // The listener is set on every bind because a recycled row may last have shown another
        // entry, and it captures this position's entry. Toggling does not clear other entries, so
        // several can be selected at once.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                entry.selected = !entry.selected;
                notifyDataSetChanged();
            }
        });
        holder.typeText.setText(entry.label);
        holder.typeText.setTextColor(textColor);
        holder.infoText.setText(entry.detail);
        holder.infoText.setTextColor(textColor);

        if (entry.selected) {
            holder.checkIcon.setImageBitmap(selectedIcon);
        }else {
            holder.checkIcon.setImageBitmap(unselectedIcon);
        }
        return view;
    }

    /**
     * This only swaps the reference. The caller must then call notifyDataSetChanged, as the list
     * view's setData does.
     */
    public void setItems(List<ContactCandidateEntry> items){
        this.items = items;
    }
}
