/*
 * Removes the Vietnamese word library file from the libs directory and records its absence. When
 * the file named by vi_VN's short layout key exists, execute deletes it, marks the vi_VN row as
 * lacking a lexicon and saves that row asynchronously. It also drops vi_VN from the
 * ShowedNoLexiconPopup list. If the file is absent nothing changes, and prepare does nothing.
 */
package com.melvalia.inputmethod.maintenance;

import android.content.Context;

import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.settings.ui.bean.LanBean;
import com.melvalia.inputmethod.theme.ThemeManager2;

import java.io.File;
import java.util.List;

/**
 * <p>
 * 主要任务：
 * 清除越南语对应的词库，修改词库信息，修改已读标识
 * <p>
 */
public class VietnameseLexiconRemovalTask extends MaintenanceTask {

    VietnameseLexiconRemovalTask(Context context, ThemeManager2 themeManager) {
        super(context, themeManager);
    }

    @Override
    public void prepare(boolean isRestore) {

    }

    @Override
    public void execute() {
        String lexiconDir = directories.getLibsDir();
        String wordlibPath = lexiconDir + "/" + ThemeManager2.getShortLayoutKey("vi_VN");
        File wordlibFile = new File(wordlibPath);
        if (wordlibFile.exists()) {
            wordlibFile.delete();
            LanBean wordlibInfo = DbManager2.getLanDao()
                    .findLanByAbbreviation("vi_VN");
            if (wordlibInfo != null) {
                wordlibInfo.setIsLackLexicon(true);

                DbManager2.getLanDao().saveLanAsync(wordlibInfo);
            }

            List<String> list = KeyboardProperties.ShowedNoLexiconPopup.getListValue();
            // The list is saved again only when it actually held vi_VN.
            if (list.contains("vi_VN")) {
                list.remove("vi_VN");
                KeyboardProperties.ShowedNoLexiconPopup.setValueAndApply(list);
            }
        }
    }
}
