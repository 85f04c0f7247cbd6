/*
 * xUtils row for the table Language, describing one input language. It holds download URLs and
 * versions for the word library and keyboard files, per-CPU flags for a missing lexicon, and
 * download state codes. isLackLexicon and setIsLackLexicon route to the ARM or x86 field depending
 * on DeviceUtils.isArmCpu, so callers should use them instead of the raw fields. Equality and hash
 * depend only on abbreviation, so two beans with the same abbreviation count as one in lists and
 * hash sets. clone makes a shallow copy.
 */
package com.melvalia.inputmethod.settings.ui.bean;

import com.melvalia.inputmethod.util.DeviceUtils;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "Language")
public class LanBean implements Cloneable {

    /**
     * State codes 0 to 5. NONE is the starting value of keyboardState and wordlibState.
     */
    public static final int NONE = 0x0;// 无状态
    public static final int DOWNLOADING = 0x1;// 下载中
    public static final int PASUE = 0x2;// 暂停
    public static final int INQUEUE = 0x3;// 队列中
    public static final int FAILURE = 0x4;// 下载失败
    public static final int DOWNLOADED = 0x5;// 已经下载
    /**
     * Values for source. They reuse the numbers 1 to 3 that the state codes also use, so a source
     * value must not be compared against a state field.
     */
    public static final int SOURCE_DOWNLOAD = 0x1;// 按下下载进入
    public static final int SOURCE_PRELOAD = 0x2;// 预装进来
    public static final int SOURCE_PRELOAD_NOT_SHOW = 0x3;// 预装进来但是不显示

    @Column(isId = true, name = "id")
    public int id;

    @Column(name = "lanId")
    public String lanId;

    @Column(name = "abbreviation")
    public String abbreviation;//输入法语言名称

    @Column(name = "showName")
    public String showName; //显示语言名称

    @Column(name = "wordlibFileUrl")
    public String wordlibFileUrl;

    @Column(name = "facemapFileUrl")
    public String facemapFileUrl;

    @Column(name = "x86WordlibFileUrl")
    public String x86WordlibFileUrl;

    /**
     * ARM lexicon flag, stored in the column isLexicon rather than isLackLexicon, so raw queries
     * must use the column name.
     */
    @Column(name = "isLexicon")
    public boolean isLackLexicon;
    /**
     * x86 counterpart, read and written by the accessors whenever DeviceUtils.isArmCpu returns
     * false.
     */
    @Column(name = "isLexiconX86")
    public boolean isLackLexiconX86;

    @Column(name = "isSelfNoLexicon")
    public boolean isSelfNoLexicon;


    /**
     * 词库版本
     */
    @Column(name = "wordlibFileVersion", property = "NOT NULL")
    public int wordlibFileVersion = 1;

    /**
     * 键盘版本
     */
    @Column(name = "facemapFileVersion", property = "NOT NULL")
    public int facemapFileVersion;

    @Column(name = "facemapNewVersion")
    public int facemapNewVersion; // keyboard Version
    /**
     * These three minimum versions carry no Column annotation, so xUtils does not persist them.
     */
    public int facemapClientMinVersion;
    public int wordlibClientMinVersion;
    public int keyboardClientMinVersion;
    /**
     * 新词库版本
     */
    @Column(name = "newWordLibVersion", property = "NOT NULL")
    public int newWordLibVersion;

    /**
     * Not a column. It starts false on every new instance, including rows loaded from the table.
     */
    public boolean downloadWordlibSuccess = false;

    /**
     * max and progress carry no Column annotation, so download progress exists only in memory.
     */
    public int max;
    public int progress;

    @Column(name = "keyboardFileUrl")
    public String keyboardFileUrl;

    /**
     * Both keyboard file versions are NOT NULL columns that start at 1.
     */
    @Column(name = "keyboardFileVersion", property = "NOT NULL")
    public int keyboardFileVersion = 1;

    @Column(name = "keyboardFileNewVersion", property = "NOT NULL")
    public int keyboardFileNewVersion = 1;

    /** 1表示下载,2表示预装 */
    @Column(name = "source")
    public int source;

    @Column(name = "isUsed")
    public boolean isUsed; // 是否使用过

    /**
     * 标识键盘是否下载完成的标识位
     */
    @Column(name = "keyboardState", property = "NOT NULL")
    public int keyboardState = NONE;

    /**
     * 标识词库是否下载完成的标识位
     */
    @Column(name = "worldlibState", property = "NOT NULL")
    public int wordlibState = NONE;

    /**
     * Reads the ARM flag on ARM CPUs and the x86 flag otherwise, so the answer depends on the
     * device running the code, not on which field was last written.
     */
    public boolean isLackLexicon() {
        if (DeviceUtils.isArmCpu()) {
            return isLackLexicon;
        }
        return isLackLexiconX86;
    }

    /**
     * Writes only the flag for the current CPU and leaves the other unchanged.
     */
    public void setIsLackLexicon(boolean lackLexicon) {
        if (DeviceUtils.isArmCpu()) {
            isLackLexicon = lackLexicon;
        } else {
            isLackLexiconX86 = lackLexicon;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o == this) {
            return true;
        }
        if (o instanceof LanBean) {
            LanBean bean = (LanBean) o;
            // Calls equals on the other bean's abbreviation, so that bean must have a non-null
            // abbreviation. Two beans with equal abbreviations are equal even if every other field
            // differs.
            if (bean.abbreviation.equals(abbreviation)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only abbreviation, or 0 when it is null.
        return abbreviation == null ? 0 : abbreviation.hashCode();
    }

    @Override
    public String toString() {
        return "LanBean{" +
                "abbreviation=" + abbreviation +
                '}';
    }

    @Override
    public Object clone() {
        LanBean cloneBean = null;
        try {
            // super.clone copies each field shallowly. Because LanBean implements Cloneable the
            // catch is not reached, and null would be returned only if it were.
            cloneBean = (LanBean) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return cloneBean;
    }
}
