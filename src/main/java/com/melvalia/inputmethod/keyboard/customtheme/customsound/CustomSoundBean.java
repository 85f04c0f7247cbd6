/*
 * Holds one sound-effect pack as a row of the CustomSound table through xUtils column annotations,
 * and it can also be serialized. Constants mark special audio ids, download states 0 to 5, and
 * sound types; the comparator and the adapters branch on state, soundType and isUsed. Equality
 * goes through toString, which holds only audioId, so the download queue's contains and remove
 * calls match beans by audioId alone.
 */
package com.melvalia.inputmethod.keyboard.customtheme.customsound;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "CustomSound")
public class CustomSoundBean implements Serializable{
    //本地音效
    public static final String THEME_SOUND_NAME = "Default";
    /**
     * These negative audioId values mark entries that are not regular packs. The comparator sorts
     * MORE after the other entries that are neither theme sounds nor downloaded.
     */
    public static final int DEFAULT_SOUNDID = -1000;
    /**
     * This is a soundType value, and the comparator puts beans of this type ahead of all others.
     */
    public static final int THEME_TYPE = 1;

    //更多音效
    public static final int MORE = -1001;

    //下载状态
    public static final int NONE = 0;
    /**
     * These are values for state. The comparator and the list adapter only single out DOWNLOADED,
     * and the download manager sets DOWNLOADING and DOWNLOADED.
     */
    public static final int DOWNLOADING = 1;
    public static final int PASUE = 2;
    public static final int INQUEUE = 3;
    public static final int FAILURE = 4;
    public static final int DOWNLOADED = 5;

    //下载类型
    public static final int PRE_INSTALL_TYPE = 2;
    public static final int DOWNLOAD_TYPE = 3;

    public static final String V_VOICE_DEFAULT_PATH = "V_VOICE_DEFAULT";

    public static final String V_VOICE_TOOLBAR = "V_VOICE_toolbar";
    public static final String V_VOICE_LOGO = "V_VOICE_logo";
    public static final String V_VOICE_SPACE = "V_VOICE_Space";
    public static final String V_VOICE_DISMISS = "V_VOICE_Dismiss";
    public static final String V_VOICE_BACKSPACE = "V_VOICE_Backspace";
    public static final String V_VOICE_ENTER = "V_VOICE_Enter";
    public static final String V_VOICE_SWITCH = "V_VOICE_Switch";

    /**
     * Fixed so that serialized beans stay readable while the class keeps the same form.
     */
    private static final long serialVersionUID = 3L;

    @Column(isId = true, name = "id")
    public int id;
    @Column(name = "audioId")
    public int audioId;
    @Column(name = "max")
    public long max;
    @Column(name = "progress")
    public long progress;
    @Column(name = "state")
    public int state;
    @Column(name = "showName")
    public String showName;
    @Column(name = "downloadUrl")
    public String downloadUrl;
    @Column(name = "configPath")
    public String configPath;
    @Column(name = "previewUrl")
    public String previewUrl;
    //下載時間
    @Column(name = "downloadTime")
    public long downloadTime;
    @Column(name = "soundType")
    public int soundType;
    @Column(name = "soundDir")
    public String soundDir;

    @Column(name = "isUsed")
    public boolean isUsed;

    @Column(name = "disablePicPath")
    public String disablePicPath;

    //下载中使用的存储位置
    public int spaceState;

    /**
     * Two beans are equal when their toString texts match, which means when they have the same
     * audioId. For example, a bean with audioId 7 in state NONE equals one with audioId 7 in state
     * DOWNLOADED.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        } else if (o == this) {
            return true;
        } else if (o instanceof CustomSoundBean) {
            String data = ((CustomSoundBean) o).toString();
            return data.equals(toString());
        }

        return false;
    }

    /**
     * This text is the key that equals compares, so adding fields here changes which beans count
     * as the same.
     */
    @Override
    public String toString() {
        return "CustomSoundBean{" +
                "audioId=" + audioId +
                '}';
    }
}
