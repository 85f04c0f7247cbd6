/*
 * Installs language packs shipped as ".q" archives, from the app's assets or from an external
 * file, by copying each under the data directory and unpacking it into a per-language folder under
 * lanDir. Pending asset installs are kept as database tasks, so loadTasks must run before
 * installAll, and failed tasks stay queued. indexLayouts and cacheLayoutIndex scan the unpacked
 * folders into fileMap and layoutMap, which the getters read; removeLanguage clears both along
 * with the files. Static helpers build the "_sys" directory and "libldb_" library names, with "en"
 * treated as "en_US".
 */
package com.melvalia.inputmethod.theme;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.util.SparseArray;

import com.melvalia.inputmethod.LanguageConfig2;
import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.db.LanDao;
import com.melvalia.inputmethod.db.Task;
import com.melvalia.inputmethod.db.TaskDao;
import com.melvalia.inputmethod.preferences.DefaultPreferences;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.preferences.MyPreferencesManager;
import com.melvalia.inputmethod.settings.ui.bean.LanBean;
import com.melvalia.inputmethod.settings.utils.FileUtils;
import com.melvalia.inputmethod.util.FileUtils2;
import com.melvalia.inputmethod.util.FileUtils3;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LanguageLoader {
    private LanDao languageDao;
    private TaskDao taskDao;
    private ThemeManager2 config;
    private List<Task> tasks;
    private String lanDir;
    private String screenResolution;
    private String libsDir;
    private String rootDir;
    private final String loadTag = "LoadLan";
    private static final String TAG = "g";
    private HashMap<String, String> fileMap = new HashMap<>();
    /**
     * Languages already scanned by indexLayouts; removeLanguage drops an entry so the next call
     * scans again.
     */
    private Set<String> loadedLanguages = new HashSet<>();
    /**
     * Per language, the index parsed from each "qwerty-" file name mapped to that file name,
     * filled by cacheLayoutIndex.
     */
    private Map<String, SparseArray<String>> layoutMap = new HashMap<>();


    /**
     * All paths come from the theme manager, and each language folder is lanDir plus its
     * abbreviation.
     */
    LanguageLoader(ThemeManager2 config) {
        taskDao = DbManager2.getTaskDao();
        languageDao = DbManager2.getLanDao();
        this.config = config;
        this.screenResolution = config.screenResolution;
        this.rootDir = config.dataDir;
        this.lanDir = config.dataDir + ".lan/";
        this.libsDir = config.libsDir;
    }

    /**
     * With installed true, resumes the tasks left in the database by an earlier run; otherwise
     * builds a fresh queue from the asset root and saves each task so an interrupted install can
     * be resumed.
     */
    void loadTasks(Context context, boolean installed) {
        if (installed) {
            tasks = taskDao.findByTag(loadTag);
        } else {
            tasks = new ArrayList<>();
            try {
                String[] files = context.getAssets().list("");
                for (String file : files) {
                    // Only ".q" archives whose language the language configuration knows are
                    // queued.
                    if (file.endsWith(".q")){
                        if (isAvailable(file)) {
                            Task task = new Task();
                            task.tag = loadTag;
                            task.content = file;
                            tasks.add(task);
                            taskDao.saveTask(task); // 加入到安装队列并保存在db
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The language abbreviation is the base name of the asset with "_theme" removed.
     */
    static boolean isAvailable(String file) {
        String lan = FileUtils.getFileNameWithoutExtension(file).replace("_theme", "");
        return LanguageConfig2.getInstance().hasLan(lan);
    }

    /**
     * A successful install is removed from both the list and the task table; a failed one stays in
     * both, so a later loadTasks(context, true) retries it. The result is true in every case.
     */
    boolean installAll(Context context) {
        if (tasks == null || tasks.size() == 0) {
            return true;
        }
        Iterator<Task> iterator = tasks.iterator();
        while (iterator.hasNext()) {
            Task task = iterator.next();
            boolean success = installTask(context, task);
            if (success) {
                taskDao.deleteByContent(task.content);
                iterator.remove();
            }
        }
        return true;
    }

    /**
     * Copies the asset to rootDir, unpacks it into lanDir/<language>/ and deletes the copy;
     * returns whether unpacking succeeded.
     */
    boolean installTask(Context context, Task task) {
        String fileName = task.content;
        // 因为是安装压缩的theme文件,需要解压到定义的目录,然后删掉
        String out = rootDir + fileName;
        String cleanName = FileUtils.getFileNameWithoutExtension(fileName).replace("_theme", "");
        String unzipDir = lanDir + cleanName + File.separator;
        // 先尝试解压
        boolean flag = false;
        try {
            AssetFileDescriptor descriptor = context.getAssets().openFd(fileName);
            long contentSize = descriptor.getLength();
            descriptor.close();
            FileUtils2.writeStreamToFile(context.getAssets().open(fileName), out);
            flag = ResourceUnzipper.unzipResource(screenResolution, out, unzipDir, false);
            File file = new File(out);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        // 不成功也要做处理
        if (!flag) {
            // 删除数据库记录
            languageDao.deleteLan(cleanName);
            DefaultPreferences defaultPreferences = MyPreferencesManager.getDefaultPreferences();
            defaultPreferences.removeActiveLanguage(cleanName);   //從設定中清除這個語言的註冊。
            if (KeyboardProperties.CurLanguage.getValue().equals(cleanName)){
                KeyboardProperties.CurLanguage.setValueAndApply(defaultPreferences.getFirstActiveLanguage()); //現在的語言也要更換為第一個設定的語言。
            }
            // 删除解压目录
            File file = new File(unzipDir);
            // Removes a partly unpacked folder so indexLayouts and cacheLayoutIndex do not pick up
            // incomplete layouts.
            if (file.exists()) {
                FileUtils2.deleteRecursively(file);
            }
        }
        return flag;
    }

    /**
     * Rebuilds layoutMap for every custom language recorded in the database.
     */
    public void refreshAllLayouts() {
        List<LanBean> lans = languageDao.findCustomLans();
        for (LanBean lan : lans) {
            cacheLayoutIndex(lan.abbreviation);
        }
    }

    /**
     * Registers each file in layout/ under both the "port/" and "land/" keys, then lets port/ and
     * land/ files replace those keys, so layout/ must be scanned first. For example,
     * layout/qwerty-1.xml plus land/qwerty-1.xml leaves "port/qwerty-1.xml" pointing at layout/
     * and "land/qwerty-1.xml" at land/. Each language is scanned once until removeLanguage clears
     * it.
     */
    void indexLayouts(CharSequence language) {
        if (loadedLanguages.contains(language.toString())) {
            return;
        }
        // layout目录下的文件同时作为port和land的布局
        StringBuilder layoutFilesDir = new StringBuilder(lanDir);
        layoutFilesDir.append(language).append(File.separator).append("layout/");
        File layoutFiles = new File(layoutFilesDir.toString());
        if (layoutFiles.exists() && layoutFiles.isDirectory()) {
            String[] fileNames = layoutFiles.list();
            if (fileNames != null) {
                for (String fileName : fileNames) {
                    String filePath = layoutFilesDir + fileName;
                    String portKey = "port/" + fileName;
                    String landKey = "land/" + fileName;
                    fileMap.put(portKey, filePath);
                    fileMap.put(landKey, filePath);
                }
            }
        }
        // port和land目录中的文件覆盖layout中的同名项
        StringBuilder portLayoutFilesDir = new StringBuilder(lanDir);
        portLayoutFilesDir.append(language).append(File.separator).append("port/");
        File portLayoutFiles = new File(portLayoutFilesDir.toString());
        if (portLayoutFiles.exists() && portLayoutFiles.isDirectory()) {
            String[] fileNames = portLayoutFiles.list();
            if (fileNames != null) {
                for (String fileName : fileNames) {
                    String filePath = portLayoutFilesDir + fileName;
                    String portKey = "port/" + fileName;
                    fileMap.put(portKey, filePath);
                }
            }
        }

        StringBuilder landLayoutFilesDir = new StringBuilder(lanDir);
        landLayoutFilesDir.append(language).append(File.separator).append("land/");
        File landLayoutFiles = new File(landLayoutFilesDir.toString());
        if (landLayoutFiles.exists() && landLayoutFiles.isDirectory()) {
            String[] fileNames = landLayoutFiles.list();
            if (fileNames != null) {
                for (String fileName : fileNames) {
                    String filePath = landLayoutFilesDir + fileName;
                    String landKey = "land/" + fileName;
                    fileMap.put(landKey, filePath);
                }
            }
        }

        loadedLanguages.add(language.toString());
    }

    /**
     * Takes a key such as "port/qwerty-1.xml"; a null key or a file not yet indexed gives null.
     */
    String getLayoutPath(CharSequence index) {
        if (index == null) {
            return null;
        }
        return fileMap.get(index.toString());
    }

    String getLanDir() {
        return lanDir;
    }

    /**
     * 用临时目录的内容替换语言目录
     */
    private synchronized void restoreFromTemp(String abbr) {
        // Acts only when both the installed folder and the unpacked temp/<abbr> folder exist; the
        // old folder is deleted first so the temp folder can take its name.
        File dir = new File(lanDir + abbr);
        File tempDir = new File(lanDir + "temp/" + abbr);
        if (dir.exists() && tempDir.exists()) {
            // 删除原有目录
            FileUtils3.deleteDirectory(dir);
            // 将临时目录恢复
            tempDir.renameTo(dir);
        }
    }

    /**
     * Copies the file into rootDir, then unpacks it.
     */
    boolean installFromFile(String source, String abbr) {
        // 将source内容copy到新位置
        String fileName = FileUtils.getFileName(source);
        String out = rootDir + fileName;
        File file = new File(source);
        boolean ret = FileUtils3.copyFile(source, out);
        if (ret) {
            String temp = lanDir + abbr + File.separator;
            // 首先查找数据库,是否安装过
            LanBean lanBean = languageDao.findLanByAbbreviation(abbr);
            // An installed language whose folder exists is unpacked into lanDir/temp/<abbr>/
            // instead, so its current files stay in place until the new archive has unpacked.
            if (lanBean != null && new File(lanDir + abbr).exists()) {
                temp = lanDir + "temp/" + abbr + File.separator;
            }
            ret = ResourceUnzipper.unzipResource(screenResolution, out, temp, false);
            if (ret) {
                // If the language was in the database but its folder was missing, the archive went
                // straight to its folder and restoreFromTemp finds no temp folder to move.
                if (lanBean != null) {
                    // 解压成功要删除原始的目录
                    restoreFromTemp(abbr);
                }
                // 这里要刷新所属语言的目录
                cacheLayoutIndex(abbr);
            }
        }
        return ret;
    }

    /**
     * Keys each "qwerty-" file in the language's layout folder by parseLayoutIndex, e.g.
     * "qwerty-2.xml" under 2; of two files with the same index the later listed wins. A missing
     * folder or no match removes the language from layoutMap.
     */
    private void cacheLayoutIndex(String abbr) {
        File layoutDir = new File(lanDir + abbr + "/layout");
        String[] models = layoutDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.contains("qwerty-");
            }
        });
        if (models != null && models.length > 0) {
            SparseArray<String> listMap = new SparseArray<>(2);
            for (String m : models) {
                listMap.put(parseLayoutIndex(m), m);
            }
            layoutMap.put(abbr, listMap);
        } else {
            if (layoutMap.containsKey(abbr)) {
                layoutMap.remove(abbr);
            }
        }
    }

    /**
     * Forgets the language in the database and both indexes, then deletes its "_theme.q" archive
     * in rootDir and its folder under lanDir.
     */
    void removeLanguage(String abbr) {
        LanBean bean = new LanBean();
        bean.abbreviation = abbr;
        languageDao.deleteLan(abbr);
        // 移除指定语言的布局
        layoutMap.remove(abbr);
        // Iterates over a copy of the keys so entries can be removed from fileMap during the loop;
        // matching is by the lanDir/<abbr>/ prefix built in indexLayouts.
        Set<String> keys = new HashSet<>(fileMap.keySet());
        for (String key : keys) {
            if (fileMap.get(key).startsWith(lanDir + abbr + File.separator)) {
                fileMap.remove(key);
            }
        }
        loadedLanguages.remove(abbr);
        // 移除指定语言主题
        File theme = new File(rootDir + abbr + "_theme.q");
        if (theme.exists()) {
            theme.delete();
        }
        // 外加清除目录
        File dir = new File(lanDir + abbr);
        if (dir.exists()) {
            FileUtils3.deleteDirectory(dir);
        }
    }

    /**
     * 虽然指定了layout的名称,但是并不表名一定存在, 所以,需要检测.
     * <br />
     * 检测是否存在layout asset resources
     */
    boolean hasLayouts(String lan) {
        // cacheLayoutIndex never stores an empty map, so this is true once the language has been
        // cached with at least one "qwerty-" file.
        SparseArray<String> index = getLayoutMap(lan);
        if (index == null) {
            return false;
        } else {
            return index.size() > 0;
        }
    }

    /**
     * 获得layout
     */
    SparseArray<String> getLayoutMap(String lan) {
        return layoutMap.get(lan);
    }

    /**
     * 获得layout with pattern: index
     *
     * @param model layout的格式
     */
    int parseLayoutIndex(String model) {
        // Takes the text after the last "-" up to the first ".", e.g. "qwerty-12.xml" gives 12;
        // null or no "-" gives 0, and a non-numeric part throws NumberFormatException.
        int ret = 0;
        if (model != null) {
            int last = model.lastIndexOf("-");
            if (last != -1) {
                String s = model.substring(last + 1).split("\\.")[0];
                ret = Integer.valueOf(s);
            }
        }
        return ret;
    }


    static boolean isCurrentLanguageInstalled() {
        String currentLanguage = KeyboardProperties.CurLanguage.getValue();
        return isLanguageInstalled(currentLanguage);
    }

    /**
     * Checks for the "<abbr>_sys" directory under the libs directory from StoragePaths, not the
     * libsDir field.
     */
    static boolean isLanguageInstalled(String language) {
        if ("en".equals(language)) {
            language = "en_US";
        }
        String libsDir = StoragePaths.getInstance().getLibsDir();
        String sysDirName = getSysDirName(language);
        File sysDir = new File(libsDir + "/" + sysDirName);
        return sysDir.exists();
    }

    /**
     * For example "en" looks for libldb_en_US.so in that libs directory.
     */
    static boolean isNativeLibInstalled(String language) {
        if ("en".equals(language)) {
            language = "en_US";
        }
        String libsDir = StoragePaths.getInstance().getLibsDir();
        String soName = getSoName(language);
        File soFile = new File(libsDir + "/" + soName);
        return soFile.exists();
    }


    //以下靜態方法集中處理檔名的組合規則。
    static String getSysDirName(String abbr) {
        if ("en".equals(abbr)) {
            abbr = "en_US";
        }
        return abbr + "_sys";
    }

    /**
     * fileName is appended with no separator, e.g. ("en", "/a.dat") gives "en_US_sys/a.dat".
     */
    static String getSysFileName(String abbr, String fileName) {
        return getSysDirName(abbr) + fileName;
    }

    static String getSoName(String abbr){
        return buildLibName(abbr, ".so");
    }

    static String buildLibName(String abbr, String postfix) {
        if ("en".equals(abbr)) {
            abbr = "en_US";
        }
        return "libldb_" + abbr + postfix;
    }
}
