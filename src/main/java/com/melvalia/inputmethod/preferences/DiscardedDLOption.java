/*
 * Collects named constants that each pair a legacy key string with a property object from
 * KeyboardProperties or StatsProperties. Each pair is wrapped in a class chosen by value kind:
 * boolean, string, long or integer. As interface fields they are implicitly public, static and
 * final, so each wrapper is built once when the interface is first initialised and is then shared
 * by every user. The interface declares no methods, so reading or moving the values happens only
 * through the four wrapper classes and their callers. The entries below are grouped by wrapper
 * type, not by target class.
 */
package com.melvalia.inputmethod.preferences;

import com.melvalia.inputmethod.preferences.property.discarded.dl.BooleanDiscardedDLOptionProperty;
import com.melvalia.inputmethod.preferences.property.discarded.dl.IntegerDiscardedDLOptionProperty;
import com.melvalia.inputmethod.preferences.property.discarded.dl.LongDiscardedDLOptionProperty;
import com.melvalia.inputmethod.preferences.property.discarded.dl.StringDiscardedDLOptionProperty;

/**
 * DL 相关选项
 * 
 */
public interface DiscardedDLOption {
    /**
     * The first argument is the literal key text and the second is the property it is paired with;
     * they need not match, as "KeyPopup" beside KeyPopupOption shows.
     */
    BooleanDiscardedDLOptionProperty KeyPopupOption = new BooleanDiscardedDLOptionProperty(
            "KeyPopup", KeyboardProperties.KeyPopupOption);
    /**
     * Here the key keeps its Option suffix, unlike the entry above, so key text cannot be derived
     * from the target name by adding or dropping a suffix.
     */
    BooleanDiscardedDLOptionProperty KeyMinorLabelOption = new BooleanDiscardedDLOptionProperty(
            "KeyMinorLabelOption", KeyboardProperties.KeyMinorLabelOption);
    /**
     * The only boolean entry whose target lives in StatsProperties rather than KeyboardProperties.
     */
    BooleanDiscardedDLOptionProperty FirstOpenEmojiOption = new BooleanDiscardedDLOptionProperty(
            "FirstOpenEmoji", StatsProperties.FirstOpenEmojiOption);
    /**
     * The key says Slide while the target says Glide; the down-slide entry below is paired the
     * same way.
     */
    BooleanDiscardedDLOptionProperty KeySlideUpOpen = new BooleanDiscardedDLOptionProperty(
            "KeySlideUpOpen", KeyboardProperties.KeyGlideUpOpen);
    BooleanDiscardedDLOptionProperty KeySlideDownOpen = new BooleanDiscardedDLOptionProperty(
            "KeySlideDownOpen", KeyboardProperties.KeyGlideDownOpen);
    BooleanDiscardedDLOptionProperty IsSoundOpen = new BooleanDiscardedDLOptionProperty(
            "IsSoundOpen", KeyboardProperties.IsSoundOpen);
    BooleanDiscardedDLOptionProperty IsVibrateOpen = new BooleanDiscardedDLOptionProperty(
            "IsVibrateOpen", KeyboardProperties.IsVibrateOpen);
    BooleanDiscardedDLOptionProperty AutoUpperInput = new BooleanDiscardedDLOptionProperty(
            "AutoUpperInput", KeyboardProperties.AutoUpperInput);
    BooleanDiscardedDLOptionProperty HighlightInput = new BooleanDiscardedDLOptionProperty(
            "HighlightInput", KeyboardProperties.HighlightInput);
    BooleanDiscardedDLOptionProperty KeyboardNotifyTip = new BooleanDiscardedDLOptionProperty(
            "KeyboardNotifyTip", KeyboardProperties.KeyboardNotifyTip);
    BooleanDiscardedDLOptionProperty FirstSwitchHindi = new BooleanDiscardedDLOptionProperty(
            "FirstSwitchHindi", KeyboardProperties.FirstSwitchHindi);
    BooleanDiscardedDLOptionProperty UploadContentSwitch = new BooleanDiscardedDLOptionProperty(
            "UploadContentSwitch", KeyboardProperties.UploadContentSwitch);
    BooleanDiscardedDLOptionProperty ShowCommentDialogFromKeyboard = new BooleanDiscardedDLOptionProperty(
            "ShowCommentDialogFromKeyboard", KeyboardProperties.ShowCommentDialogFromKeyboard);
    BooleanDiscardedDLOptionProperty ClickedCommentButton = new BooleanDiscardedDLOptionProperty(
            "ClickedCommentButton", KeyboardProperties.ClickedCommentButton);
    BooleanDiscardedDLOptionProperty SlidDelGuideShowed = new BooleanDiscardedDLOptionProperty(
            "SlidDelGuideShowed", KeyboardProperties.SlidDelGuideShowed);
    BooleanDiscardedDLOptionProperty ToUpperGuideShowed = new BooleanDiscardedDLOptionProperty(
            "ToUpperGuideShowed", KeyboardProperties.ToUpperGuideShowed);
    BooleanDiscardedDLOptionProperty ToLowerGuideShowed = new BooleanDiscardedDLOptionProperty(
            "ToLowerGuideShowed", KeyboardProperties.ToLowerGuideShowed);
    BooleanDiscardedDLOptionProperty ShowFastinput= new BooleanDiscardedDLOptionProperty(
            "ShowFastinput", KeyboardProperties.ShowFastinput);
    BooleanDiscardedDLOptionProperty FastInputTips=new BooleanDiscardedDLOptionProperty(
            "FastInputTips", KeyboardProperties.FastInputTips);
    BooleanDiscardedDLOptionProperty ShowHasNewSound = new BooleanDiscardedDLOptionProperty(
            "ShowHasNewSound", KeyboardProperties.ShowHasNewSound);
    BooleanDiscardedDLOptionProperty ShowHasNewTheme = new BooleanDiscardedDLOptionProperty(
            "ShowHasNewTheme", KeyboardProperties.ShowHasNewTheme);
    BooleanDiscardedDLOptionProperty InitPreEmojiOption = new BooleanDiscardedDLOptionProperty(
            "InitPreEmojiOption", KeyboardProperties.InitPreEmojiOption);
    /**
     * The lower-case spelling is kept exactly in both the key string and the field name.
     */
    BooleanDiscardedDLOptionProperty initPandaSticker = new BooleanDiscardedDLOptionProperty(
            "initPandaSticker", KeyboardProperties.initPandaSticker);
    BooleanDiscardedDLOptionProperty AutoSymbolPairSetting = new BooleanDiscardedDLOptionProperty(
            "AutoSymbolPairSetting", KeyboardProperties.AutoSymbolPairSetting);
    BooleanDiscardedDLOptionProperty ShowClipboard= new BooleanDiscardedDLOptionProperty(
            "ShowClipboard",KeyboardProperties.ShowClipboard);
    BooleanDiscardedDLOptionProperty CapacityError = new BooleanDiscardedDLOptionProperty(
             "CapacityError",KeyboardProperties.CapacityError);
    BooleanDiscardedDLOptionProperty AutoSpace = new BooleanDiscardedDLOptionProperty(
            "AutoSpace",KeyboardProperties.AutoSpace);
    BooleanDiscardedDLOptionProperty FullPointInput = new BooleanDiscardedDLOptionProperty(
            "FullPointInput",KeyboardProperties.FullPointInput);
    BooleanDiscardedDLOptionProperty canShowDiyGuide=new BooleanDiscardedDLOptionProperty(
            "canShowDiyGuide",KeyboardProperties.canShowDiyGuide);

    /**
     * String-typed entries start here. The wrapper class fixes the value kind, so the entries from
     * ThirdFaceUsedTime on are strings even though their names mention a time, while InstallTime
     * further down is a long.
     */
    StringDiscardedDLOptionProperty CurLanguage = new StringDiscardedDLOptionProperty(
            "CurLanguage", KeyboardProperties.CurLanguage);
    StringDiscardedDLOptionProperty ThemeId = new StringDiscardedDLOptionProperty("ThemeId",
            KeyboardProperties.ThemeId);
    StringDiscardedDLOptionProperty DefaultThemeId = new StringDiscardedDLOptionProperty(
            "DefaultThemeId", KeyboardProperties.DefaultThemeId);
    StringDiscardedDLOptionProperty ShowedNoLexiconPopup = new StringDiscardedDLOptionProperty(
            "ShowedNoLexiconPopup", KeyboardProperties.ShowedNoLexiconPopup);
    /**
     * From here to SymbolUsedTime every target comes from StatsProperties and uses a snake_case
     * field, while the key strings are in CamelCase.
     */
    StringDiscardedDLOptionProperty ThirdFaceUsedTime = new StringDiscardedDLOptionProperty(
            "ThirdFaceUsedTime", StatsProperties.third_face_used_time);
    StringDiscardedDLOptionProperty SaturdayFirstOpenKeyboardTime = new StringDiscardedDLOptionProperty(
            "SaturdayFirstOpenKeyboardTime", StatsProperties.saturday_first_open_keyboard_time);
    StringDiscardedDLOptionProperty EverydayFirstOpenKeyboardTime = new StringDiscardedDLOptionProperty(
            "EverydayFirstOpenKeyboardTime", StatsProperties.everyday_first_open_keybaord_time);
    StringDiscardedDLOptionProperty EverydayFirstOpenSettingsTimeCallBySkin = new StringDiscardedDLOptionProperty(
            "EverydayFirstOpenSettingsTimeCallBySkin", StatsProperties.everyday_first_open_settings_time_call_by_skin);
    StringDiscardedDLOptionProperty EverydayFirstOpenSettingsTimeCallByOther = new StringDiscardedDLOptionProperty(
            "EverydayFirstOpenSettingsTimeCallByOther", StatsProperties.everyday_first_open_settings_time_call_by_other);
    StringDiscardedDLOptionProperty EverydayFirstClickKey = new StringDiscardedDLOptionProperty(
            "EverydayFirstClickKey", StatsProperties.everyday_first_click_key);
    StringDiscardedDLOptionProperty FaceBarUsedTime = new StringDiscardedDLOptionProperty(
            "FaceBarUsedTime", StatsProperties.facebar_used_time);
    StringDiscardedDLOptionProperty EmojiUsedTime = new StringDiscardedDLOptionProperty(
            "EmojiUsedTime", StatsProperties.emoji_used_time);
    StringDiscardedDLOptionProperty SymbolUsedTime = new StringDiscardedDLOptionProperty(
            "SymbolUsedTime", StatsProperties.symbol_used_time);
    /**
     * The key "InstallTime" is paired with pref_first_install_time, another case where key and
     * target names differ.
     */
    LongDiscardedDLOptionProperty InstallTime = new LongDiscardedDLOptionProperty(
            "InstallTime", StatsProperties.pref_first_install_time);
    /**
     * One of just two long-typed entries: the one above targets StatsProperties and this one
     * targets KeyboardProperties.
     */
    LongDiscardedDLOptionProperty LastShowCommentDialogTime = new LongDiscardedDLOptionProperty(
            "LastShowCommentDialogTime", KeyboardProperties.LastShowCommentDialogTime);

    /**
     * Integer-typed entries; both targets live in KeyboardProperties.
     */
    IntegerDiscardedDLOptionProperty LastFastInputPageNum = new IntegerDiscardedDLOptionProperty(
            "LastFastInputPageNum", KeyboardProperties.LastFastInputPageNum);
    IntegerDiscardedDLOptionProperty SettingsFontType = new IntegerDiscardedDLOptionProperty(
            "SettingsFontType", KeyboardProperties.SettingsFontType);

}
