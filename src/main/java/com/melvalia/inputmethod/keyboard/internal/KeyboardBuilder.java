/*
 * Builds a Keyboard from INI-style skin configuration: load stores the id and occupied size, then
 * parses keyboard-wide metrics, the row list and every key of every row into the shared mParams,
 * which build() then wraps in a Keyboard. Each setting is read first from the theme manager's
 * template skin as a default, then from the given config, so the given config wins wherever it
 * defines the same section and key. Rows come from the Keyboard section's ROWS list, keys from
 * each row's KEYS list, and each key section supplies code, label, text, size, style and more
 * keys, while a KeyboardRow tracks the x position as keys are placed. Row parsing only runs when a
 * check on the app signature digest passes; otherwise the keyboard gets no rows. Subclasses can
 * change key creation through getKey, getHandWritingPad and parserMoreAttr.
 */
package com.melvalia.inputmethod.keyboard.internal;

import static com.melvalia.inputmethod.theme.SkinDrawables.getBoolean;
import static com.melvalia.inputmethod.theme.SkinDrawables.getIntWithFallback;
import static com.melvalia.inputmethod.theme.SkinDrawables.getScreenInt;
import static com.melvalia.inputmethod.theme.SkinDrawables.getString;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.android.inputmethod.annotations.UsedForTesting;
import com.melvalia.inputmethod.accessibility.AccessibilityHelper;
import com.melvalia.inputmethod.crash.CrashHandler;
import com.melvalia.inputmethod.keyboard.Key;
import com.melvalia.inputmethod.keyboard.Keyboard;
import com.melvalia.inputmethod.keyboard.KeyboardId;
import com.melvalia.inputmethod.keyboard.old.ExternalLayoutInfo;
import com.melvalia.inputmethod.keyboard.resize.KeyboardSize;
import com.melvalia.inputmethod.preferences.DefaultProperties;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.settings.AppConfig;
import com.melvalia.inputmethod.theme.IniConfig;
import com.melvalia.inputmethod.theme.ThemeManager2;
import com.melvalia.inputmethod.util.AppUtils;
import com.melvalia.inputmethod.util.DelimitedTokenizer;
import com.melvalia.inputmethod.util.LogUtils;
import com.hitap.inputmethod.R;

import java.util.ArrayList;
import java.util.List;

public class KeyboardBuilder<KP extends KeyboardParams> {

    private static final String TAG = "v";
    private static final String BUILDER_TAG = "Keyboard.Builder";
    public static final String TAG_KEY_STYLE = "key-style";

    protected final Context mContext;
    protected final Resources mResources;
    /**
     * Receives every parsed value; build() hands it to the Keyboard, so load must run first or the
     * keyboard is built from the constructor's grid size alone.
     */
    @NonNull
    protected final KP mParams;

    protected static final int DEFAULT_KEYBOARD_COLUMNS = 10;
    protected static final int DEFAULT_KEYBOARD_ROWS = 4;

    /**
     * Only the grid dimensions are set here, from integer resources; everything else is filled by
     * load.
     */
    public KeyboardBuilder(Context context, @NonNull KP params) {
        mContext = context;
        mResources = context.getResources();
        mParams = params;

        mParams.GRID_WIDTH = mResources
                .getInteger(R.integer.config_keyboard_grid_width);
        mParams.GRID_HEIGHT = mResources
                .getInteger(R.integer.config_keyboard_grid_height);
    }


    /**
     * Returns this so a caller can chain build(); hasDunKeyLabel ends up choosing between the last
     * two row sections in SectionCursor.
     */
    public KeyboardBuilder<KP> load(IniConfig iniConfig,
                                    KeyboardId id, boolean hasDunKeyLabel) {
        mParams.mId = id;

        mParams.mOccupiedHeight = id.mHeight;
        mParams.mOccupiedWidth = id.mWidth;

        parseKeyboard(iniConfig, hasDunKeyLabel);
        return this;
    }


    /**
     * Order matters: the base width and height must exist before the gaps and default key sizes
     * that are scaled from them, and those defaults must exist before rows are parsed;
     * hasShiftCode is reset before rows because parseKeyboardKey sets it. Example heights:
     * occupied 800, padding 10 top and 10 bottom, vertical gap 6 gives a base height of 786.
     */
    private void parseKeyboard(IniConfig iniConfig, boolean lastKeyboard) {

        ExternalLayoutInfo externalInfo = parseKeyboardExternalInfo();

        int baseWidth = mParams.mOccupiedWidth - externalInfo.leftOffset - externalInfo.rightOffset;
        int baseHeight = mParams.mOccupiedHeight - mParams.mTopPadding - mParams.mBottomPadding;
        baseHeight += mParams.mVerticalGap;

        mParams.mBaseWidth = parseKeyboardBaseWidth(iniConfig, baseWidth);
        mParams.mBaseHeight = baseHeight;
        // With the numbers above this is (786 - 800) / 800 / 8 = -0.0021875.
        externalInfo.heightRatio = ((double) (mParams.mBaseHeight - mParams.mOccupiedHeight)) /
                mParams.mOccupiedHeight / 8;

        mParams.mDefaultKeyWidth = parseDefaultKeyWidth(iniConfig, baseWidth);
        mParams.mDefaultRowHeight = parseDefaultRowHeight(iniConfig, baseHeight);
        mParams.mHorizontalGap = parseHorizontalGap(iniConfig, mParams.mBaseWidth);
        mParams.mVerticalGap = parseHorizontalGap(iniConfig, mParams.mBaseHeight);
        mParams.mMaxMoreKeysKeyboardColumn = 5;
        mParams.mSupportAutoCaps = parseSupportAutoCaps(iniConfig);

        mParams.hasShiftCode = false;

        parseGridRows(mParams.mId, iniConfig, lastKeyboard, externalInfo);

        // Auto caps survives only if the config allows it, at least one key was configured with
        // the shift code, and the keyboard is not a combination keyboard.
        mParams.mSupportAutoCaps = mParams.mSupportAutoCaps
                && mParams.hasShiftCode && !mParams.mId.isCombinationKeyboard();

        parseKeyboardAttr(externalInfo, iniConfig);
    }

    /**
     * The template skin's value, or true when it has none, is the default for the given config.
     */
    private boolean parseSupportAutoCaps(IniConfig iniConfig) {
        boolean autoCapsDefaultValue = getBoolean(getTemplateFile(), "Keyboard",
                "IS_NEED_AUTO_CAPS", true);

        return getBoolean(iniConfig,
                "Keyboard", "IS_NEED_AUTO_CAPS", autoCapsDefaultValue);
    }

    /**
     * Template value (or 0) first, then the given config, both read with baseWidth passed to
     * getScreenInt.
     */
    private int parseHorizontalGap(IniConfig iniConfig, int baseWidth) {
        int hGapDefaultValue = getScreenInt(getTemplateFile(), "Keyboard",
                "H_GAP_QWERTY", baseWidth, 0);

        return getScreenInt(iniConfig, "Keyboard", "H_GAP_QWERTY", baseWidth, hGapDefaultValue);
    }

    private int parseDefaultRowHeight(IniConfig iniConfig, int baseHeight) {
        //default_height
        int rowHeightDefaultValue = getScreenInt(getTemplateFile(), "Key", "H", baseHeight, 0);

        return getScreenInt(iniConfig, "Key", "H", baseHeight, rowHeightDefaultValue);
    }

    private int parseDefaultKeyWidth(IniConfig iniConfig, int baseWidth) {
        //default_width
        int keyWidthDefaultValue = getScreenInt(getTemplateFile(), "Key", "W", baseWidth, 0);

        return getScreenInt(iniConfig, "Key", "W", baseWidth, keyWidthDefaultValue);
    }

    /**
     * The fallback is the computed width itself, so with no W entry anywhere the base width is the
     * occupied width minus both external offsets.
     */
    private int parseKeyboardBaseWidth(IniConfig iniConfig, int baseWidth) {

        int keyboardBaseWidthDefaultValue = getScreenInt(getTemplateFile(), "Keyboard",
                "W", baseWidth, baseWidth);

        return getScreenInt(iniConfig, "Keyboard",
                "W", baseWidth, keyboardBaseWidthDefaultValue);
    }

    private int parseKeyboardBaseHeight(IniConfig iniConfig, int baseHeight) {
        int keyboardBaseHeightDefaultValue = getScreenInt(getTemplateFile(), "Keyboard",
                "H", baseHeight, baseHeight);

        return getScreenInt(iniConfig, "Keyboard",
                "H", baseHeight, keyboardBaseHeightDefaultValue);
    }


    /**
     * Nothing is added when the signature check fails or when neither config defines ROWS.
     */
    private void parseGridRows(KeyboardId id, IniConfig iniConfig, boolean hasDunKeyLabel, ExternalLayoutInfo externalInfo) {

        if (TEST() != 1) {
            LogUtils.error(BUILDER_TAG, "loadRows failure, apk inconsistent signature");
            CrashHandler.getInstance().reportAsync(new Exception("Signature error"), true);
            return;
        }

        String rowSections = parseRowSections(iniConfig);
        if (rowSections == null) {
            return;
        }

        // The total token count is taken before reading so SectionCursor can detect the final pair
        // of sections and lastRow can be set when the cursor reaches it.
        DelimitedTokenizer tokens = new DelimitedTokenizer(rowSections, ',');
        int numOfToken = tokens.countTokens();
        int cursor = 0;
        while (tokens.hasMoreTokens()) {
            SectionCursor sectionCursor = new SectionCursor(id, hasDunKeyLabel, tokens, numOfToken, cursor);
            sectionCursor.readNextSection();
            String rowSection = sectionCursor.getSection();
            cursor = sectionCursor.getIndex();
            // After the alternative pair is consumed the cursor equals the token count, so the row
            // taken from that pair is flagged as last.
            boolean lastRow = cursor == numOfToken;
            parseKeyboardRow(id, rowSection, iniConfig, externalInfo, lastRow, cursor);
        }

    }

    /**
     * A row with no KEYS entry is skipped entirely, before a KeyboardRow is created or added to
     * mParams.
     */
    private void parseKeyboardRow(KeyboardId id, String rowSection, IniConfig iniConfig, ExternalLayoutInfo externalInfo,
                                  boolean lastRow, int cursor) {
        String keysSection = parseKeySections(rowSection, iniConfig);
        if (keysSection == null) {
            return;
        }

        LogUtils.debug(TAG, "rowSection:" + rowSection);
        LogUtils.debug(TAG, "isLastRow:" + lastRow);

        KeyboardRow row = new KeyboardRow(mParams, rowSection, iniConfig, externalInfo.leftOffset, lastRow);
        mParams.onAddRow(row);

        DelimitedTokenizer columnTokenizer = new DelimitedTokenizer(keysSection, ',');
        int countOfKeys = columnTokenizer.countTokens();
        int colIdx = 0;
        while (columnTokenizer.hasMoreTokens()) {
            String keySection = columnTokenizer.nextToken();
            // Only the final key of the final row counts as last, which lets computeWidth treat it
            // specially.
            boolean isLastKey = colIdx == countOfKeys - 1 && lastRow;

            Key key;
            // A key section with a usable translated section for the current editor type is
            // replaced by that section; otherwise the original section is parsed.
            String transKey = parseTransKeySection(id, iniConfig, keySection);
            if (!TextUtils.isEmpty(transKey)) {
                key = parseKeyboardKey(id, iniConfig, row, transKey, isLastKey, colIdx);
            } else {
                key = parseKeyboardKey(id, iniConfig, row, keySection, isLastKey, colIdx);
            }

            if (key != null) {
                mParams.onAddKey(key);
            }

            colIdx++;
        }
    }

    /**
     * T_KEYS lists one section per editor type starting at EDITOR_TYPE_TEXT. Example: if the
     * editor type is two above EDITOR_TYPE_TEXT and T_KEYS is "a,b,c", the result is "c"; editor
     * types below EDITOR_TYPE_TEXT return null, and an index past the list leaves transKey null.
     */
    private String parseTransKeySection(KeyboardId id, IniConfig iniConfig, String keySection) {
        String tKeys = getString(iniConfig, keySection, "T_KEYS", null);
        String transKey = null;
        if (tKeys != null) {
            int index = id.mEditorType - KeyboardId.EDITOR_TYPE_TEXT;
            if (index < 0) {
                return null;
            }

            DelimitedTokenizer columnTokenizer = new DelimitedTokenizer(tKeys, ',');
            int idx = 0;
            while (columnTokenizer.hasMoreTokens()) {
                String keyTemp = columnTokenizer.nextToken();
                if (idx == index) {
                    transKey = keyTemp;
                    break;
                }
                idx++;
            }
        }

        // The chosen name is dropped only when both configs are present and neither has a section
        // by that name.
        if (iniConfig != null && !iniConfig.hasSection(transKey)
                && getTemplateFile() != null && !getTemplateFile().hasSection(transKey)) {
            return null;
        }
        return transKey;
    }


    /**
     * Reads one key section, derives its code, label, output text, style, geometry and flags,
     * creates the Key, then advances the row by the key's width and registers the key with the
     * row.
     */
    @NonNull
    private Key parseKeyboardKey(KeyboardId id, IniConfig iniConfig, KeyboardRow row,
                                 String keySection, boolean isLastKey, int columnIndex) {

        int code = parseKeyCode(keySection, iniConfig);
        String label = parseKeyLabel(keySection, iniConfig, id);

        String outputText = null;
        String labelTemp = label;
        if (!TextUtils.isEmpty(labelTemp)) {
            // A comma-separated label shows only its first entry.
            String[] labels = labelTemp.split(",");
            if (labels.length > 0) {
                label = labels[0];
            }

            // With no CODES entry, a label of one code point supplies the code: "q" gives 113, and
            // a two-char surrogate pair gives the full supplementary code point. Longer labels
            // keep code 0 and become output-text keys below.
            if (code == 0) {
                if (label.length() == 1) {
                    code = label.codePointBefore(label.length());
                } else {
                    if (label.length() == 2
                            && Character.isSurrogatePair(label.charAt(0), label.charAt(1))) {
                        code = label.codePointBefore(label.length());
                    }
                }
            }
        } else {
            // With no label, the TEXT (or TEXT_U) value serves as both the text to commit and the
            // label shown.
            outputText = labelTemp = parseKeyText(keySection, iniConfig, id);
            if (!TextUtils.isEmpty(labelTemp)) {
                label = labelTemp;
            }
        }

        // Checked before convertKeyCode, so only sections whose configured code already equals
        // CODE_SHIFT set this flag.
        if (code == Key.CODE_SHIFT) {
            mParams.hasShiftCode = true;
        }

        code = convertKeyCode(code);

        // Code-less keys commit their label as text.
        if (code == Key.CODE_OUTPUT_TEXT) {
            outputText = label;
        }

        boolean isFunctionKey = parseKeyIsFunctionKey(keySection, iniConfig);
        // Only function keys may have their label replaced by the Enter key label.
        label = isFunctionKey ? parseEnterKeyLabel(id, code, label) : label;

        String hintLabel = parseKeyHintLabel(keySection, iniConfig);
        KeyStyle keyStyle = KeyStyle.create(keySection, iniConfig);
        int labelFlags = parseKeyLabelFlags(keyStyle);

        int keyX;
        int keyY = (int) row.getY();
        int keyWidth;

        // Keys after the first start one horizontal gap to the left of the row's current x.
        keyX = columnIndex == 0 ? row.getX() : row.getX() - mParams.mHorizontalGap;
        int w = parseKeyWidth(keySection, iniConfig, (int) row.getAvailableWidth());
        // W defaults to the row's remaining width, so a key without a width fills what is left;
        // computeWidth then adjusts it for the id and for the last key.
        keyWidth = row.computeWidth(id, w, isLastKey);

        int keyHeight = parseKeyHeight(keySection, iniConfig, mParams.mDefaultRowHeight);
        int background = parseBackgroundType(id, code);

        Key key;
        String handWritingLabel = parseHandWritingLabel(keySection, iniConfig);
        // A LABEL_handwriting entry in either config turns the key into a handwriting pad.
        if (null != handWritingLabel) {
            key = getHandWritingPad(keySection, handWritingLabel, label, code, outputText, hintLabel, labelFlags, background,
                    keyY, keyX, keyWidth, keyHeight, mParams.mHorizontalGap, mParams.mVerticalGap);
        } else {
            key = getKey(keySection, label, code, outputText, hintLabel, labelFlags, background,
                    keyY, keyX, keyWidth, keyHeight, mParams.mHorizontalGap, mParams.mVerticalGap);
        }

        // Visual attributes come from the same KeyStyle that set the label flags above.
        key.setVisualAttributes(keyStyle);

        parserMoreAttr(key, keySection, iniConfig);
        parserMoreKeys(id, key, keyStyle);

        final int actionFlag = parseActionFlags(isFunctionKey, code);
        key.setActionFlags(actionFlag);

        // Advancing before the next key is parsed keeps the next key's x after this key's width.
        row.advance(keyWidth);
        row.addKey(key);
        return key;
    }

    /**
     * Empty hook for subclasses to read extra key attributes; it runs after visual attributes are
     * set and before more keys.
     */
    protected void parserMoreAttr(Key key, String keySection, IniConfig iniConfig) {

    }

    /**
     * A null result makes parseKeyboardRow skip the row.
     */
    private String parseKeySections(String rowSection, IniConfig iniConfig) {

        String keysDefaultValue = getString(getTemplateFile(), rowSection,
                "KEYS", null);

        return getString(iniConfig, rowSection, "KEYS", keysDefaultValue);
    }

    /**
     * A null result leaves the keyboard without rows.
     */
    private String parseRowSections(IniConfig iniConfig) {

        String rowsDefaultValue = getString(getTemplateFile(), "Keyboard",
                "ROWS", null);

        return getString(iniConfig, "Keyboard", "ROWS", rowsDefaultValue);
    }

    private String parseKeyHintLabel(String keySection, IniConfig iniConfig) {
        String hintDefaultValue = getString(getTemplateFile(), keySection,
                "MINOR_LABEL", null);
        return getString(iniConfig, keySection,
                "MINOR_LABEL", hintDefaultValue);
    }

    /**
     * Resolution order is the template value, then the given config, with the caller's default
     * used when neither has H.
     */
    private int parseKeyHeight(String keySection, IniConfig iniConfig, int defaultKeyHeight) {
        int h = getScreenInt(getTemplateFile(), keySection, "H", mParams.mBaseHeight, defaultKeyHeight);
        h = getScreenInt(iniConfig, keySection, "H", mParams.mBaseHeight, h);

        return h;
    }

    private int parseKeyWidth(String keySection, IniConfig iniConfig, int defaultKeyWidth) {
        int w = getScreenInt(getTemplateFile(), keySection, "W", mParams.mBaseWidth, defaultKeyWidth);
        w = getScreenInt(iniConfig, keySection, "W", mParams.mBaseWidth, w);

        return w;
    }

    /**
     * TEXT_U is read only on cap keyboards and wins whenever it is non-null, even if empty;
     * parseKeyLabel instead falls back to LABEL when LABEL_U is empty.
     */
    private String parseKeyText(String keySection, IniConfig iniConfig, KeyboardId id) {
        String keyTextU = null;
        if (isCapKeyboard(id)) {
            keyTextU = getString(getTemplateFile(), keySection, "TEXT_U", null);
            keyTextU = getString(iniConfig, keySection, "TEXT_U", keyTextU);
        }

        String keyText = getString(getTemplateFile(), keySection, "TEXT", null);
        keyText = getString(iniConfig, keySection, "TEXT", keyText);

        return keyTextU == null ? keyText : keyTextU;
    }

    private boolean parseKeyIsFunctionKey(String keySection, IniConfig iniConfig) {
        boolean f = getBoolean(getTemplateFile(), keySection, "FUNCTION_FLAG", false);
        f = getBoolean(iniConfig, keySection, "FUNCTION_FLAG", f);
        return f;
    }

    private String parseHandWritingLabel(String keySection, IniConfig iniConfig) {
        String handWritingLabel = getString(getTemplateFile(), keySection, "LABEL_handwriting", null);
        handWritingLabel = getString(iniConfig, keySection, "LABEL_handwriting", handWritingLabel);
        return handWritingLabel;
    }

    private String parseKeyLabel(String keySection, IniConfig iniConfig, KeyboardId id) {
        String keyLabelU = null;
        if (isCapKeyboard(id)) {
            keyLabelU = getString(getTemplateFile(), keySection, "LABEL_U", null);
            keyLabelU = getString(iniConfig, keySection, "LABEL_U", keyLabelU);
        }

        String keyLabel = getString(getTemplateFile(), keySection, "LABEL", null);
        keyLabel = getString(iniConfig, keySection, "LABEL", keyLabel);

        return TextUtils.isEmpty(keyLabelU) ? keyLabel : keyLabelU;
    }

    /**
     * 0 means no code configured, which lets parseKeyboardKey derive the code from the label.
     */
    private int parseKeyCode(String keySection, IniConfig iniConfig) {
        int codeDefaultValue = getIntWithFallback(getTemplateFile(), keySection, "CODES", 0);

        return getIntWithFallback(iniConfig, keySection, "CODES", codeDefaultValue);
    }

    /**
     * The first key in sorted order supplies the keyboard-wide key visual attributes; with no keys
     * they are left unchanged.
     */
    private void parseKeyboardAttr(ExternalLayoutInfo externalInfo, IniConfig iniConfigFile) {
        if (!mParams.mSortedKeys.isEmpty()) {
            mParams.mKeyVisualAttributes = mParams.mSortedKeys.first().getVisualAttributes();
        }
        mParams.mKeyboardViewVisualAttributes = KeyboardViewAttributes.create(externalInfo, iniConfigFile);
    }

    /**
     * Collects the popup gap and the external offsets that shrink the usable width in
     * parseKeyboard.
     */
    private ExternalLayoutInfo parseKeyboardExternalInfo() {
        double[] heightFactors = {-0.1, 0.0, 0.1, 0.2, 0.3};

        ExternalLayoutInfo info = new ExternalLayoutInfo();
        int h = DefaultProperties.pref_popup_gap.getValue();
        // The preference indexes the factors from the end: 0 picks 0.3, 4 picks -0.1, and values
        // outside 0 to 4 throw ArrayIndexOutOfBoundsException.
        double r = heightFactors[heightFactors.length - h - 1];
        info.popupGap = (int) (AppConfig.getShortSideSize() * r);
        info.enabled = true;
        info.leftOffset = KeyboardSize.getTopOffset();
        info.rightOffset = KeyboardSize.getBottomOffset();
        info.candidateOffset = KeyboardSize.getCandidateOffset();

        return info;
    }


    /**
     * Fetched on every call, so each lookup uses the theme manager's current template skin, which
     * may be null.
     */
    private IniConfig getTemplateFile() {
        return ThemeManager2.getInstance().getTemplateSkin();
    }

    /**
     * Factory for handwriting pad keys; subclasses may return their own Key type.
     */
    protected Key getHandWritingPad(@NonNull String keySection,
                                  @Nullable String handWritingLabel, @Nullable String label, int code, @Nullable String outputText,
                                  @Nullable String hintLabel, int labelFlags, int background, int keyY, int keyX, int keyWidth,
                                  int keyHeight, int horizontalGap, int verticalGap) {
        return new Key.HandWritingPad(keySection, handWritingLabel, label, code, outputText, hintLabel, labelFlags, background,
                keyY, keyX, keyWidth, keyHeight, horizontalGap, verticalGap);
    }


    /**
     * Factory for ordinary keys; subclasses may return their own Key type.
     */
    protected Key getKey(@NonNull String keySection,
                       @Nullable String label, int code, @Nullable String outputText,
                       @Nullable String hintLabel, int labelFlags, int background, int keyY, int keyX, int keyWidth,
                       int keyHeight, int horizontalGap, int verticalGap) {
        return new Key(keySection, label, code, outputText, hintLabel, labelFlags, background,
                keyY, keyX, keyWidth, keyHeight, horizontalGap, verticalGap);
    }

    /**
     * Maps 0 to CODE_OUTPUT_TEXT and hands every other code to convertFunctionKeyCode.
     */
    private int convertKeyCode(int code) {
        // keys without a code output their text
        if (code == 0) {
            return Key.CODE_OUTPUT_TEXT;
        }
        return convertFunctionKeyCode(code);
    }

    /**
     * A bold label style sets 0x2000 and supplies the alignment; 0xc000 is always set; right
     * alignment adds 0x400 and any other adds 0x800. Example: bold and right-aligned gives 0xe400,
     * not bold gives 0xc800.
     */
    private int parseKeyLabelFlags(KeyStyle keyStyle) {
        Paint.Align labelAlign = Paint.Align.CENTER;
        int baseValue = 0;
        if (keyStyle.fgStyle != null && keyStyle.fgStyle.labelStyle != null && keyStyle.fgStyle.labelStyle.bold) {
            baseValue = baseValue | 0x2000;
            labelAlign = keyStyle.fgStyle.labelStyle != null ? keyStyle.fgStyle.labelStyle.align : labelAlign;
        }

        baseValue = baseValue | 0xc000;

        // hint label alignment follows the label alignment
        if (labelAlign == Paint.Align.RIGHT) {
            baseValue = baseValue | 0x400;
        } else {
            baseValue = baseValue | 0x800;
        }

        return baseValue;
    }


    /**
     * Code 10 is the line feed character, so the Enter key shows the label AccessibilityHelper
     * derives from the keyboard id.
     */
    private String parseEnterKeyLabel(KeyboardId id, int code, String label) {
        // The Enter key takes its label from the keyboard id
        if (code == 10) {
            label = AccessibilityHelper.getEnterKeyLabel(mContext, id);
        }
        return label;
    }


    /**
     * Function keys start at 2, others at 8; shift, -10, and space while voice input is switched
     * on add 8, while delete and space add 1. Example: a function space key with voice input on
     * gives 2 | 8 | 1 = 11, and a non-function delete key gives 9.
     */
    private int parseActionFlags(boolean isFunctionKey, int code) {
        int actionFlags = isFunctionKey ? 2 : 8;
        if (code == Key.CODE_SHIFT || code == -10) {
            actionFlags |= 8;
        }

        if (isSpace(code) && KeyboardProperties.VoiceInputSwitch.getValue()) {
            actionFlags |= 8;
        }

        actionFlags = (isBackSpace(code) || isSpace(code)) ?
                (actionFlags | 1) : actionFlags;

        return actionFlags;
    }

    /**
     * Only shift keys vary: keyboard types 3 to 5 give 3, types 6 and 7 give 4, and every other
     * case gives 1.
     */
    private int parseBackgroundType(KeyboardId id, int code) {
        if (isShift(code)) {
            int type = id.mKeyboardType;
            switch (type) {
                case 3:
                case 4:
                case 5:
                    return 3;
                case 6:
                case 7:
                    return 4;
            }
        }

        return 1;
    }

    /**
     * Maps configured codes: -34 and -31 to CODE_SWITCH_ALPHA_SYMBOL, -33, -30, -41 and -42 to
     * CODE_SHIFT, -40 and -39 to -48, and -38 to -10; the later checks run on the already mapped
     * value.
     */
    private int convertFunctionKeyCode(int code) {
        if (code == -34 || code == -31) {
            code = Key.CODE_SWITCH_ALPHA_SYMBOL;
        } else {
            if (code == -33
                    || code == -30
                    || hasSecondSymbolShiftCode(code)) {
                code = Key.CODE_SHIFT;
            }
        }

        if (code == -40 || code == -39) {
            code = -48;
        }

        if (code == -38) {
            code = -10;
        }

        return code;
    }

    private boolean hasSecondSymbolShiftCode(int code) {
        return code == -41 || code == -42;
    }

    private boolean isCapKeyboard(KeyboardId id) {
        return id.isCapKeyboard();
    }

    private boolean isShift(int code) {
        return code == Key.CODE_SHIFT;
    }

    private boolean isBackSpace(int code) {
        return code == Key.CODE_DELETE;
    }

    private boolean isSpace(int code) {
        return code == Key.CODE_SPACE;
    }

    @UsedForTesting
    public void disableTouchPositionCorrectionDataForTest() {
        mParams.mTouchPositionCorrection.setEnabled(false);
    }

    /**
     * Builds the popup keys from the hint label; an empty hint leaves the key without more keys
     * and without a column setting.
     */
    private void parserMoreKeys(KeyboardId id, Key key, KeyStyle keyStyle) {
        final List<String> moreKeys = new ArrayList<>();

        String label = key.getLabel();
        key.getCode();

        String moreLabel = key.getHintLabel();
        if (TextUtils.isEmpty(moreLabel)) {
            return;
        }

        // With combinationWords the hint is a comma list of whole entries, and entries
        // StringFilter rejects are skipped.
        if (keyStyle != null && keyStyle.combinationWords) {
            String[] moreLabels = moreLabel.split(",");

            for (int i = 0; i < moreLabels.length; i++) {
                String temp = moreLabels[i];
                if (!StringFilter.isFiltered(temp)) {
                    moreKeys.add(temp);
                }
            }
        } else {
            // Otherwise each char of the hint becomes one more key, added only when the key has a
            // label.
            for (int i = 0; i < moreLabel.length(); i++) {
                int codePoint = moreLabel.codePointAt(i);
                String moreKey = String.valueOf((char) codePoint);
                if (!TextUtils.isEmpty(label)) {
                    moreKeys.add(moreKey);
                }
            }
        }

        final MoreKey[] moreKeySpecArray = new MoreKey[moreKeys.size()];
        for (int i = 0; i < moreKeys.size(); i++) {
            String mk = moreKeys.get(i);
            moreKeySpecArray[i] = new MoreKey(mk);
        }

        // move the focused more key to the front
        if (keyStyle != null && moreKeySpecArray.length > keyStyle.focusIndex) {
            MoreKey temp = moreKeySpecArray[keyStyle.focusIndex];
            moreKeySpecArray[keyStyle.focusIndex] = moreKeySpecArray[0];
            moreKeySpecArray[0] = temp;
        }

        // The column limit was set to 5 in parseKeyboard, so the masked value is 5.
        key.setMoreKeysColumnAndFlags(mParams.mMaxMoreKeysKeyboardColumn & 0xff);
        key.setMoreKeys(moreKeySpecArray);
    }

    private boolean isCapKeyboardAndCodeShift(KeyboardId id, int code) {
        return isCapKeyboard(id) && code == Key.CODE_SHIFT;
    }

    /**
     * Wraps whatever load stored in mParams; calling it before load yields a keyboard with no
     * rows.
     */
    @NonNull
    public Keyboard build() {
        return new Keyboard(mParams);
    }

    /**
     * Digest positions read by TEST, in order.
     */
    public static final String COUNT = "1,4,5,8,10,15,19,22,30";

    // Compares selected characters of the signature digest with the expected ones
    private static int TEST() {
        // Each listed position contributes one character, so a digest shorter than 31 characters
        // makes substring throw.
        String value = AppUtils.getSignatureMd5();
        StringBuilder builder = new StringBuilder();
        String[] indexArray = COUNT.split(",");
        for (String index : indexArray) {
            builder.append(value.substring(Integer.valueOf(index), Integer.valueOf(index) + 1));
        }

        // Returns 1 only when the joined characters equal this fixed string; parseGridRows treats
        // any other result as failure.
        if ("7FE267ED2".equals(builder.toString())) {
            return 1;
        }

        return 0;
    }

    /**
     * Walks the ROWS tokens one row section at a time and keeps a running index that parseGridRows
     * feeds into the next cursor.
     */
    private class SectionCursor {
        private KeyboardId keyboardId;
        private boolean isLastRow;
        private DelimitedTokenizer tokenizer;
        private int columnCount;
        private int index;
        private String section;

        public SectionCursor(KeyboardId id,
                             boolean isLastRow,
                             DelimitedTokenizer tokenizer,
                             int columnCount,
                             int index) {
            this.keyboardId = id;
            this.isLastRow = isLastRow;
            this.tokenizer = tokenizer;
            this.columnCount = columnCount;
            this.index = index;
        }

        // The last two sections are alternatives; only one of them is used
        public void readNextSection() {
            section = null;
            // On keyboard types 3 and above, reaching the last two tokens reads both and keeps
            // one. Example: with ROWS "R1,R2,R3,R4,R5", indexes 0 to 2 yield R1 to R3 one by one,
            // then index 3 reads R4 and R5 and keeps R5 if isLastRow is true, else R4.
            boolean isLastColumn = (index >= (columnCount - 2) && keyboardId.mKeyboardType >= 3);
            if (isLastColumn) {
                if (isLastRow) {
                    tokenizer.nextToken();
                    section = tokenizer.nextToken();
                } else {
                    section = tokenizer.nextToken();
                    tokenizer.nextToken();
                }
                // This extra step, plus the one below, moves the index past both alternatives, so
                // it then equals the token count and parseGridRows marks that row as last.
                index++;
            } else {
                section = tokenizer.nextToken();
            }
            index++;
        }

        public int getIndex() {
            return index;
        }

        public String getSection() {
            return section;
        }
    }
}
