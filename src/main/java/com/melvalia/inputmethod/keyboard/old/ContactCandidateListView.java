/*
 * Shows contact candidates in a ListView inside a layout sized to the keyboard, with an insert
 * button that posts the current entry list to the default EventBus as a KeyboardListHolder.
 * showCandidates is the entry point. It ignores null or empty input, reapplies theme colours and
 * the insert icon, and resizes the layout and drops the adapter when the keyboard params change.
 * It then parses "label:detail" strings into entries. The view owns one entry list that it clears
 * and refills on each setData, and it hands that list to the adapter and to the insert event.
 */
package com.melvalia.inputmethod.keyboard.old;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.event.KeyboardListHolder;
import com.melvalia.inputmethod.keyboard.KeyboardLayoutParams;
import com.melvalia.inputmethod.theme.IconTinter;
import com.melvalia.inputmethod.ui.ThemeColorCache;
import com.hitap.inputmethod.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ContactCandidateListView extends RelativeLayout {
    private ListView     contactList;
    private LinearLayout candidateLayout;
    private View         divider;
    private TextView     insertText;
    private ImageView    insertIcon;
    private LinearLayout insertLayout;

    private ContactCandidateAdapter    adapter;
    private List<ContactCandidateEntry> contacts = new ArrayList<>();
    private ThemeColorCache            themeManager;
    private KeyboardLayoutParams       keyboardParams;
    private Bitmap                     insertBitmap;

    private LayoutInflater inflater;
    /** 上下文 */
    private Context context;

    public ContactCandidateListView(Context context) {
        this(context, null);
    }

    public ContactCandidateListView(Context context,
                                    @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContactCandidateListView(Context context,
                                    @Nullable AttributeSet attrs,
                                    int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        themeManager = ThemeColorCache.getInstance();
        // Inflating with this as root attaches the layout to this view, which is why views can be
        // found through root or through this alike.
        View root = inflater.inflate(R.layout.contact_candidate_list_layout, this);
        
        candidateLayout = (LinearLayout) root.findViewById(R.id.ll_contact_candidate_layout);
        contactList = (ListView) root.findViewById(R.id.lv_contacts);
        // Removes the ListView's default separator lines between rows.
        contactList.setDivider(null);
        divider  = root.findViewById(R.id.line);
        insertText = (TextView) root.findViewById(R.id.tv_insert);
        insertIcon = (ImageView) root.findViewById(R.id.iv_insert);
        insertLayout = (LinearLayout) this.findViewById(R.id.ll_insert);
        insertLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts the entry list as it stands at tap time, with each entry's selected flag
                // as the adapter's row taps left it.
                EventBus.getDefault().post(new KeyboardListHolder(contacts));
            }
        });
    }

    /**
     * 展示候选联系人
     * @param params
     * @param contacts
     */
    public void showCandidates(KeyboardLayoutParams params,
                               List<String> contacts) {
        // Returning early leaves the previously shown entries, theme and size unchanged. params
        // must not be null when contacts are present.
        if (contacts == null || contacts.isEmpty()) { //如果没有候选，则不作处理
            return;
        }

        applyTheme();

        // On the first call keyboardParams is still null, so under the usual equals contract this
        // branch runs. Dropping the adapter is needed because the adapter fixes its row height
        // when it is built, so new params need a new adapter.
        if(!params.equals(keyboardParams)){
            keyboardParams = params;
            updateLayoutParams();
            adapter = null;
        }
        setData(contacts); //设置显示数据
    }

    /**
     * 应用主题
     */
    public void applyTheme() {
        //加载插入按钮的颜色
        int color = ThemeColorCache.getInstance().getColor("symbol_text_color"); //取symbol按键的文本颜色
        // Integer.MIN_VALUE is treated as no themed colour, as in the adapter, and each of the
        // three colours falls back to its own resource.
        if (color == Integer.MIN_VALUE) {
            color = context.getResources().getColor(R.color.symbol_text_color);
        }
        insertText.setTextColor(color);

        //加载分割线颜色
        color = themeManager.getColor("dialog_text_color");
        if (color != Integer.MIN_VALUE) {
            divider.setBackgroundColor(color);
        } else {
            divider.setBackgroundColor(context.getResources().getColor(R.color.dialog_title));
        }
        
        //加载插入区域背景
        color = themeManager.getColor("candidate_layout_color");
        if(color != Integer.MIN_VALUE){
            candidateLayout.setBackgroundColor(color);
        }else{
            candidateLayout.setBackgroundResource(R.color.candidate_listview_bg);
        }
        //加载选项图标
        loadInsertIcon();
        // This must follow loadInsertIcon, because that method recycles the bitmap the ImageView
        // was still showing.
        insertIcon.setImageBitmap(insertBitmap);
    }
    
    /**
     * Recycles the previous bitmap before decoding a new one. Any caller must then set
     * insertBitmap on insertIcon, as applyTheme does.
     */
    private void loadInsertIcon(){
        if (insertBitmap != null) {
            insertBitmap.recycle();
            insertBitmap = null;
        }
        String iconFileName = IconTinter.iconFileMap.get(R.drawable.icon_insert_contact);
        // The icon map may not be filled yet. initIconMap fills it, and the lookup is retried
        // once.
        if(iconFileName == null){
            IconTinter.initIconMap();
            iconFileName = IconTinter.iconFileMap.get(R.drawable.icon_insert_contact);
        }
        File tintedIcon = new File(HitapApp.initConfig().getFilesDir() + "/icons", iconFileName);
        if(tintedIcon.exists() && tintedIcon.isFile()){
            insertBitmap = BitmapFactory.decodeFile(tintedIcon.getAbsolutePath());
        }else{
            //染过的没有，则用原始的
            insertBitmap = BitmapFactory.decodeResource(HitapApp.initConfig().getResources(),R.drawable.icon_insert_contact);
        }
    }
    
    /**
     * 更新布局的宽高（与键盘的宽高保持一致）
     */
    public void updateLayoutParams(){
        // The height adds the fast-key strip to the keyboard height: 500 + 100 gives 600, the same
        // sum setData hands the adapter for its one-fifth row height. keyboardParams must already
        // be set, as showCandidates does just before the call.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) candidateLayout.getLayoutParams();
        params.width = keyboardParams.keyboardWidth;
        params.height = keyboardParams.keyboardHeight + keyboardParams.keyboardFastHeight;
        params.leftMargin = keyboardParams.keyboardLeftMargin;
        params.rightMargin = keyboardParams.keyboardRightMargin;
        candidateLayout.setLayoutParams(params);
    }

    /**
     * Each non-null string is split on ':'. "Mobile:12345" gives label "Mobile" and detail
     * "12345", while "Alice" or "Home:" give a null detail because trailing empty parts are
     * dropped. "a:b:c" keeps only "b" as detail. Only input index 0 is preselected, so if that
     * element is null, no entry starts selected.
     */
    public void setData(List<String> contacts) {
        // The list is cleared in place, so the adapter, which holds this same list, sees the new
        // entries after its refresh.
        this.contacts.clear();
        ContactCandidateEntry contact;
        String[] items;
        for (int i = 0; i < contacts.size(); i++) {
            String s = contacts.get(i);
            if(s !=  null){

                contact = new ContactCandidateEntry();
                items = s.split(":");
                contact.label = items[0];
                if (items.length > 1)
                    contact.detail = items[1];
                if (i == 0) {
                    contact.selected = true;
                }
                this.contacts.add(contact);
            }

        }
        // The adapter is built with the row height from the current keyboard params. Later calls
        // reuse it until those params change.
        if (adapter == null) {
            // keyboardParams must be set before this path runs, so setData called before any
            // showCandidates would have no height to use.
            adapter = new ContactCandidateAdapter(context, this.contacts,keyboardParams.keyboardHeight + keyboardParams.keyboardFastHeight);
            contactList.setAdapter(adapter);
        } else {
            // Reloads the check icons and, through notifyDataSetChanged, the text colour, so theme
            // changes since the adapter was built show up.
            adapter.loadIcons();
            adapter.setItems(this.contacts);
            adapter.notifyDataSetChanged();
        }
    }
}
