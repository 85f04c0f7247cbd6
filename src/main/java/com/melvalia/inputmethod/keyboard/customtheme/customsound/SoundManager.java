/*
 * Plays keyboard click sounds and vibration, choosing between sounds loaded from a theme's sound
 * folder and the platform's built-in key click effects. A lazily created singleton reads the
 * volume settings and the sound record marked as used when it is built, then loadTheme empties the
 * default pool and fills it from an INI config's Key_Voices section and its per-row key lists. The
 * static soundIds map links sound names to default-pool ids: key playback looks a name up there,
 * falls back to the default name, and then to AudioManager effects. applyTheme switches the record
 * in use when the theme changes, applyRowSounds writes per-key sound names into keyboard rows, and
 * a separate voice pool keyed by folder path holds one toolbar voice per theme.
 */
package com.melvalia.inputmethod.keyboard.customtheme.customsound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.text.TextUtils;

import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.db.CustomSoundDao;
import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.diyTheme.DiyConfig;
import com.melvalia.inputmethod.keyboard.Key;
import com.melvalia.inputmethod.keyboard.internal.KeyboardRow;
import com.melvalia.inputmethod.preferences.DefaultProperties;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.theme.IniConfig;
import com.melvalia.inputmethod.theme.ThemeManager2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 声音控制，全局单例
 */
public class SoundManager {
    private static final String TAG = "e";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private volatile static SoundManager instance;
    private CustomSoundDao soundDao;
    /**
     * Vibration strength as read from the settings; vibrate multiplies it by 10 to get
     * milliseconds, so 3 gives a 30 ms pulse.
     */
    private int vibrateVolume;
    /**
     * SoundPool volume from the stored setting divided by 8, so a setting of 4 plays at 0.5.
     */
    private float voiceVolume;

    private Vibrator vibrator;
    /**
     * Voice-pool ids keyed by the folder path passed to loadKeyVoice, not by sound name.
     */
    private Map<String, Integer> customSoundIds;
    /**
     * Static and shared: sound names to defaultPool ids. release clears it together with the pool,
     * because ids from a released pool no longer play.
     */
    private static Map<String, Integer> soundIds = new HashMap<String, Integer>();

   private SoundPool defaultPool;
    private SoundPool voicePool;

    private CustomSoundBean sound;

    /**
     * Sound names from the ROW1 section, filled by applyRowSounds and cycled through by
     * playRow1Feedback.
     */
    private List<String> row1Keys;
    /**
     * Set only when Key_Voices has a V_VOICE_DEFAULT entry; while null, lookups by it return null
     * and playback falls back to the system effects.
     */
    private static String defaultSoundName;

    private Context context;
    private AudioManager audioManager;

    private SoundManager() {
        customSoundIds = new HashMap<String, Integer>();

        row1Keys = new ArrayList<String>();
        context = HitapApp.initConfig();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // A failure here is ignored so that building the singleton still goes on; playSoundEffect
        // is the fallback when no theme sound exists.
        try {
            audioManager.loadSoundEffects();
        } catch (Exception e) {
        }

        soundDao = DbManager2.getCustomSoundDao();

        // Volumes are read before the theme is loaded, and both happen once per process unless
        // called again.
        loadVolumes();
        loadSoundTheme();
    }

    public static SoundManager getInstance() {
        if (instance == null) {
            synchronized (SoundManager.class) {
                if (instance == null) {
                    instance = new SoundManager();
                }
            }
        }
        return instance;
    }

    private SoundPool getDefaultPool() {
        if (defaultPool == null) {
            // Built on first use, so a load after release gets a fresh pool; it plays at most
            // three streams at once on the system stream.
            defaultPool = new SoundPool(3, AudioManager.STREAM_SYSTEM, 0);
        }
        return defaultPool;
    }

    private SoundPool getVoicePool() {
        if (voicePool == null) {
            voicePool = new SoundPool(3, AudioManager.STREAM_SYSTEM, 0);
        }
        return voicePool;
    }

    /**
     * 获取系统音量设置
     *
     * @return true 系统静音模式；false 正常模式；
     */
    public boolean isRingerSilent() {
        //RINGER_MODE_NORMAL(认为正常) RINGER_MODE_SILENT(静音) RINGER_MODE_VIBRATE(震动)
        return (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) ? false : true;
    }

    /**
     * Frees only the default pool and its names; voicePool and customSoundIds are left as they
     * are.
     */
    public synchronized void release() {
        if (defaultPool != null) {
            defaultPool.release();
            defaultPool = null;
        }

        if (soundIds != null) {
            soundIds.clear();
        }

        if (row1Keys != null) {
            row1Keys.clear();
        }

        defaultSoundName = null;
    }

    /**
     * Returns null for an unknown name, and for a null name unless a null key was stored.
     */
    public Integer getSoundId(String soundName) {
        if (soundIds != null) {
            return soundIds.get(soundName);
        }

        return null;
    }

    /**
     * The first load of a name wins and later calls with that name are ignored; missing files and
     * a load id of 0 leave no entry, so playback falls back.
     */
    public void loadSound(String filepath, String soundName) {
        if (!soundIds.containsKey(soundName)) {
            File file = new File(filepath);
            if (file.exists() && file.isFile()) {
                int id = getDefaultPool().load(filepath, 1);
                if (id != 0) {
                    soundIds.put(soundName, id);
                }
            }
        }
    }

    public void setSoundBean(CustomSoundBean bean) {
        sound = bean;
    }

    public CustomSoundBean getSoundBean() {
        return sound;
    }

    public synchronized void loadVolumes() {
        // Integer.valueOf throws NumberFormatException if a stored value is not numeric.
        vibrateVolume = Integer.valueOf(DefaultProperties.vibrate_volume.getValue());
        voiceVolume = (float) (Integer.valueOf(DefaultProperties.voice_volume.getValue())) / 8.0f;
    }

    /**
     * Picks the record marked used, else the theme-type record, else builds a default one, then
     * saves it and loads its sounds.
     */
    private synchronized void loadSoundTheme() {
        CustomSoundBean usedSound = soundDao.findUsedSound();
        if (usedSound == null) {
            usedSound = soundDao.findBySoundType(CustomSoundBean.THEME_TYPE);
            if (usedSound == null) {
                usedSound = new CustomSoundBean();

                usedSound.state = CustomSoundBean.DOWNLOADED;
                usedSound.soundType = CustomSoundBean.THEME_TYPE;
                usedSound.audioId = CustomSoundBean.DEFAULT_SOUNDID;
                usedSound.showName = "Default";

                String path = KeyboardProperties.ThemeId.getValue();
                // The value "-1000", or one made of a letter followed by digits such as "a12",
                // gets no folder paths; configPath and soundDir stay null and loadTheme then
                // returns without loading.
                if (!"-1000".equals(path) && !path.matches("^[a-zA-Z][0-9]+")) {
                    usedSound.soundDir = ThemeManager2.getInstance().getThemePath(path) + "sound/";
                    usedSound.configPath = ThemeManager2.getInstance().getResourcePath(path) + "phoneSkin.ini";
                }
            }
            // Only fallback records are marked used here; a record found by findUsedSound already
            // is.
            usedSound.isUsed = true;
        }

        soundDao.saveSound(usedSound);
        loadTheme(ThemeManager2.getInstance().loadSkinFromPath(usedSound.configPath), usedSound.soundDir);
    }

    private void setDefaultSoundName(String name) {
        defaultSoundName = name;
    }

    /**
     * 点击按键后声音反馈
     */
    public void playKeyFeedback(int code, String key) {
        playKeyWithDefaultVolume(code, key);
        vibrateFeedback();
    }

    /**
     * 按照上排的键位循环播放
     */
    public void playRow1Feedback(int index) {
        // Cycles through the row-1 sounds: with 5 names, index 7 plays name 2. An empty list
        // passes null, which plays the default sound.
        playKeyWithDefaultVolume(0, (row1Keys.size() > 0) ? row1Keys.get(index % row1Keys.size()) : null);
        vibrateFeedback();
    }

    /**
     * 播放默认的按键声音
     */
    public void playDefaultSound(float volume) {
        // Code 0 with no key name goes to the default-name lookup and then to the standard key
        // press effect.
        playKeySound(0, null, volume);
    }

    /**
     * 按照当前音量播放声音
     */
    public void playKeyWithDefaultVolume(int code, String key) {
        playKeySound(code, key, voiceVolume);
    }

    /**
     * 按照对应的code或键值播放声音
     */
    public void playKeySound(int code, String keySound, float volume) {
        boolean enabled = KeyboardProperties.IsSoundOpen.getValue();
        boolean isSilent = isRingerSilent();
        // A volume of zero or less plays nothing, just like sound being turned off or the ringer
        // not being in normal mode.
        if (!enabled || isSilent || volume <= 0) {
            return;
        }

        Integer sound_id = null;

        // A named key tries its own sound first, then the theme default.
        if (!TextUtils.isEmpty(keySound)) {
            sound_id = getSoundId(keySound);
            if (sound_id == null) {
                sound_id = getSoundId(defaultSoundName);
            }
        } else {
            // A few codes have their own voice names (32 and 10 are the space and newline
            // character codes); any other code uses the default name.
            switch (code) {
                case -38:
                    sound_id = getSoundId("V_VOICE_Switch");
                    break;
                case -5:
                    sound_id = getSoundId("V_VOICE_Backspace");
                    break;
                case 32:
                    sound_id = getSoundId("V_VOICE_Space");
                    break;
                case 10:
                    sound_id = getSoundId("V_VOICE_Enter");
                    break;
                default:
                    sound_id = getSoundId(defaultSoundName);
                    break;
            }

            if (sound_id == null) {
                sound_id = getSoundId(defaultSoundName);
            }
        }

        // defaultPool is checked because release sets it to null while a stale id could still be
        // looked up.
        if (sound_id != null && defaultPool != null) {
            defaultPool.play(sound_id, volume, volume, 0, 0, 1.0f);
        } else {
            // System fallback, chosen by the same codes: delete for -5, return for 10, spacebar
            // for 32, standard otherwise.
            int sound = AudioManager.FX_KEYPRESS_STANDARD;
            switch (code) {
                case -5:
                    sound = AudioManager.FX_KEYPRESS_DELETE;
                    break;
                case 10:
                    sound = AudioManager.FX_KEYPRESS_RETURN;
                    break;
                case 32:
                    sound = AudioManager.FX_KEYPRESS_SPACEBAR;
                    break;
                default:
                    break;
            }
            audioManager.playSoundEffect(sound, volume);
        }
    }

    public void vibrateFeedback() {
        vibrate(vibrateVolume);
    }

    public void vibrate(int volume) {
        boolean enabled = KeyboardProperties.IsVibrateOpen.getValue();
        if (!enabled) {
            return;
        }

        if (vibrator == null) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        // Waits 1 ms, then vibrates for volume × 10 ms; a repeat index of -1 plays the pattern
        // once, so a volume of 5 gives 50 ms.
        long[] pattern = new long[]{1l, volume * 10};
        vibrator.vibrate(pattern, -1);
    }

    /**
     * The key must match one used by loadKeyVoice, which is the folder path.
     */
    public synchronized void unloadSound(String soundName) {
        if (customSoundIds != null && customSoundIds.containsKey(soundName)) {
            int id = customSoundIds.remove(soundName);
            if (voicePool != null) {
                voicePool.unload(id);
            }
        }
    }

    public boolean hasSound(String soundName) {
        return customSoundIds.containsKey(soundName);
    }

    /**
     * Loads one toolbar voice per folder path, preferring V_VOICE_toolbar over V_VOICE_DEFAULT. It
     * returns true only when a file was loaded now, and false when the path is already loaded and
     * reload is false.
     */
    public synchronized boolean loadKeyVoice(IniConfig ini, String path, boolean reload) {
        SoundPool sp = getVoicePool();
        if (!reload && customSoundIds.containsKey(path)) {
            return false;
        }

        // With reload, the old sound is removed from the map and unloaded before the file is read
        // again.
        if (reload && customSoundIds.containsKey(path)) {
            int id = customSoundIds.remove(path);
            sp.unload(id);
        }

        if (ini != null && path != null) {
            Map<String, Object> voices = ini.getSection("Key_Voices");

            if (voices != null) {
                Object value = voices.get("V_VOICE_toolbar");
                if (value == null) {
                    value = voices.get("V_VOICE_DEFAULT");
                }

                if (value != null) {
                    String filename = value.toString();
                    filename = extractValue(filename);

                    if (!TextUtils.isEmpty(filename)) {
                        // The path serves as both the map key and the folder prefix, so it must
                        // end with a separator.
                        String filepath = path + filename.trim();

                        File file = new File(filepath);
                        if (file.exists() && file.isFile()) {
                            int id = sp.load(filepath, 1);
                            customSoundIds.put(path, id);

                            return true;
                        }
                    }

                }
            }
        }

        return false;
    }

    /**
     * Plays from the voice pool, so soundName must be a path that loadKeyVoice used; unknown names
     * play the standard click.
     */
    public void playNamedSound(String soundName, float volume) {
        boolean enabled = KeyboardProperties.IsSoundOpen.getValue();
        boolean isSilent = isRingerSilent();
        if (!enabled || isSilent || volume <= 0) {
            return;
        }

        Integer sound_id = null;
        sound_id = customSoundIds.get(soundName);

        if (sound_id != null) {
            getVoicePool().play(sound_id, volume, volume, 0, 0, 1.0f);
        } else {
            audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, volume);
        }
    }

    public void playSoundByName(String soundName) {
        playNamedSound(soundName, voiceVolume);
    }

    /**
     * First clears the folder and config paths of the theme-type record, then either loads a DIY
     * theme's custom sound or loads the theme's own Key_Voices.
     */
    public synchronized void applyTheme(String path) {
        CustomSoundBean bean = soundDao.findBySoundType(CustomSoundBean.THEME_TYPE);
        if (bean != null && bean.isUsed) {
            // 如果已经应用过音效，释放原来声音加载池
            release();
        }

        if (bean != null) {
            bean.soundDir = null;
            bean.configPath = null;
            soundDao.saveSound(bean);
        }

        if (path.startsWith("c")) {                                 //用户自定义过主题
            int id = DiyConfig.getInstance().getSoundId(path);
            // A DIY theme with no sound id returns after the paths were cleared, and no sound is
            // loaded.
            if (id == 0) {
                return;
            }
            CustomSoundBean customSound = soundDao.findByAudioId(id);
            String configPath = DiyConfig.getInstance().getConfigPath(path);
            // A custom sound that is found and is not theme-type is loaded straight from its own
            // folder. Otherwise the flow continues into the theme's config below.
            if (customSound == null || customSound.soundType == CustomSoundBean.THEME_TYPE) {
                // 找不到声音，或者是默认声音，则应用系统声音
                release();
                soundDao.setUsedSound(bean);
            } else {
                // 如果是用户自定义声音（不是系统音效），则应用自定义声音
                soundDao.setUsedSound(customSound);
                loadTheme(ThemeManager2.getInstance().loadSkinFromPath(configPath), customSound.soundDir);
                return;
            }
        } else if (DiyConfig.getInstance().isPreviousThemeDiy()) {
            // 从自定义主题切换过来，释放声音池，并应用系统声音
            release();
            soundDao.setUsedSound(bean);
        }

        ThemeManager2 tm = ThemeManager2.getInstance();
        // Each theme's config is phoneSkin.ini under its resource path.
        String configPath = tm.getResourcePath(path) + "phoneSkin.ini";
        IniConfig ini = tm.loadSkinFromPath(configPath);

        if (ini == null)
            return;

        Map<String, Object> map = ini.getSection("Key_Voices");
        // The record is marked used and loaded only when Key_Voices has entries; otherwise the
        // current pool stays as it was.
        if (map != null && map.size() > 0) {
            if (bean == null) {
                bean = new CustomSoundBean();
                bean.state = CustomSoundBean.DOWNLOADED;
                bean.soundType = CustomSoundBean.THEME_TYPE;
                bean.audioId = CustomSoundBean.DEFAULT_SOUNDID;
                bean.showName = "Default";
            }

            bean.soundDir = tm.getThemePath(path) + "sound/";
            bean.configPath = tm.getResourcePath(path) + "phoneSkin.ini";

            soundDao.setUsedSound(bean);
            loadTheme(ini, bean.soundDir);
        }
    }

    /**
     * Gives each row i the section named by item i of ROWS, and hands that section's KEYS list out
     * in a cycle to the row's keys as sound names.
     */
    public synchronized void applyRowSounds(List<KeyboardRow> list) {
        if (list == null || list.size() == 0)
            return;

        CustomSoundBean sound = soundDao.findUsedSound();
        if (sound == null)
            return;

        IniConfig ini = ThemeManager2.getInstance().loadSkinFromPath(sound.configPath);
        if (ini == null)
            return;

        Map<String, Object> sound_map = ini.getSection("ROWS");
        if (sound_map == null)
            return;

        Object value = sound_map.get("ROWS");
        if (value == null)
            return;

        String vals = extractValue(value.toString());
        if (TextUtils.isEmpty(vals))
            return;

        String[] items = vals.split(",");
        for (int i = 0; i < list.size(); i++) {
            // Stops when ROWS lists fewer sections than there are rows, so the modulo below always
            // equals i.
            if (items.length <= i)
                break;

            KeyboardRow row = list.get(i);
            if (row.skipSound)
                continue;

            String itemKey = items[i % items.length].trim();
            Map<String, Object> row_map = ini.getSection(itemKey);
            if (row_map != null) {
                value = row_map.get("KEYS");
                if (value == null)
                    continue;
                vals = extractValue(value.toString());

                String[] keys = vals.split(",");
                // ROW1 names are appended without clearing, so repeated calls grow row1Keys until
                // release empties it.
                if ("ROW1".equalsIgnoreCase(itemKey)) {
                    for (String key : keys) {
                        if (key != null)
                            row1Keys.add(key.trim().split("\\.")[0]);
                    }
                }

                List<Key> rowKeys = row.keys;
                if (rowKeys != null && rowKeys.size() != 0) {
                    int count = 0;

                    for (int j = 0; j < rowKeys.size(); j++) {
                        Key key = rowKeys.get(j);
                        if (key == null)
                            continue;

                        // Delete and shift keep their own soundName. Shift does not advance the
                        // counter while delete does: with KEYS "q.wav,w.wav" and keys Q, SHIFT, W,
                        // E, the keys get q, w, q.
                        if (key.getCode() != Key.CODE_DELETE && key.getCode() != Key.CODE_SHIFT) {
                            key.soundName = keys[count % keys.length].trim().split("\\.")[0];
                        }

                        if (key.getCode() != Key.CODE_SHIFT)
                            count++;
                    }
                }
            }
        }
    }

    /**
     * Registers every Key_Voices entry under its key name, with the file taken from the right side
     * of any "=".
     */
    public synchronized void loadKeyVoices(IniConfig ini, String path) {
        if (ini == null || path == null)
            return;

        Map<String, Object> map = ini.getSection("Key_Voices");
        if (map != null) {
            for (Object key : map.keySet()) {
                String filename = map.get(key).toString();
                filename = extractValue(filename);

                if (TextUtils.isEmpty(filename))
                    continue;

                String filepath = path + filename.trim();
                String soundName = key.toString();
                loadSound(filepath, soundName);
                if (soundName.equals("V_VOICE_DEFAULT")) {
                    setDefaultSoundName(soundName);
                }
            }
        }
    }

    // 加载每一行按键的声音
    public synchronized void loadRowSounds(IniConfig ini, String path) {
        if (ini == null || path == null)
            return;

        Map<String, Object> map = ini.getSection("ROWS");
        if (map != null) {
            Object rowsObj = map.get("ROWS");
            if (rowsObj == null)
                return;
            String vals = rowsObj.toString();
            vals = extractValue(vals);

            if (TextUtils.isEmpty(vals))
                return;

            // Each ROWS item names a section whose KEYS are file names in the theme folder.
            String[] keys = vals.split(",");

            for (String rowKey : keys) {
                map = ini.getSection(rowKey.trim());
                if (map == null || map.size() == 0)
                    continue;

                Object keysObj = map.get("KEYS");
                if (keysObj == null)
                    continue;
                vals = keysObj.toString();
                vals = extractValue(vals);
                keys = vals.split(",");

                for (String key : keys) {
                    key = key.trim();
                    String filepath = path + key;

                    String[] val = key.split("\\.");
                    // Registers "k1.wav" under "k1", the same name applyRowSounds gives the keys.
                    loadSound(filepath, val[0]);
                }
            }
        }
    }

    /**
     * Calls release first so only this theme's sounds remain. Key_Voices loads before the rows, so
     * on a name clash the Key_Voices file wins, since loadSound keeps the first.
     */
    public synchronized void loadTheme(IniConfig ini, String path) {
        if (ini == null || path == null)
            return;

        release();

        // 加载语音包
        loadKeyVoices(ini, path);
        // 加载按键声音
        loadRowSounds(ini, path);
    }

    /**
     * ==Key_Voices
     * Q_FU=qf.wav
     * 则取出"qf.wav"
     */
    private String extractValue(String origin) {
        // Takes the right side only when splitting on "=" yields exactly two parts: "Q_FU=qf.wav"
        // gives "qf.wav", while "a=b=c" and "a=" stay unchanged.
        String value = origin;
        if (origin.contains("=")) {
            String array[] = origin.split("=");
            if (array != null && array.length == 2) {
                value = array[1];
            }
        }
        return value;
    }

}
