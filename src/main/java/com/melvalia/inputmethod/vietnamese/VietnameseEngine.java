/*
 * Turns the word being typed into its corrected form after each key, using four rule-driven
 * processors that share one rule file. loadRules parses that file, from the downloaded language
 * folder or else the packaged resource, and builds the processors section by section. A sticky
 * download event for vi_VN forces a reload. normalizeWord handles the z and double-w keys itself
 * and passes everything else through the processors in a fixed order. The constructor registers
 * with the default EventBus, so a sticky event already posted is delivered during construction.
 */
package com.melvalia.inputmethod.vietnamese;

import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.util.Xml;

import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.event.DownloadedLanEvent;
import com.melvalia.inputmethod.theme.ThemeManager2;
import com.hitap.inputmethod.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Vietnamese engine
 */
public class VietnameseEngine {
  /**
   * Each processor is created by loadRules when its section tag appears, and stays null until
   * then.
   */
  private ToneSuffixMatcher filterProcessor;
  private ToneProcessor toneProcessor;
  private BaseMatchFixer baseMatchProcessor;
  private FilterFixer regularProcessor;

  /**
   * Set at the start of loadRules, so even a failed parse counts as loaded unless force is passed.
   */
  private boolean loaded;

  public VietnameseEngine() {
    EventBus.getDefault().register(this);
  }

  /**
   * Order matters here. A moved tone wins outright, a markable suffix stops all changes, a filter
   * hit skips fixWord, and restoreTone runs again on the result. Past the z and w steps, a word
   * is returned as typed unless loadRules has created all four processors.
   */
  public String normalizeWord(String word, String lastLetterPressed) {
    // A trailing z clears the tone: every copy of the first mark found is removed, along with the
    // z. Without a mark, the word falls through to the steps below with its z.
    if (word.matches(".*(z|Z)$")) {
      Pattern pattern = Pattern.compile("[\u0323\u0301\u0300\u0303\u0309]");
      Matcher match = pattern.matcher(word);
      if (match.find()) {
        String stripped = word.replace(match.group(), "");
        stripped = stripped.substring(0, stripped.length() - 1);
        return stripped;
      }
    }

    // An empty key record yields an empty word, not the typed one.
    if (TextUtils.isEmpty(lastLetterPressed)) {
      return "";
    }

    // Handles a run of two or more trailing w keys. Example: keys 'aww' leave 'a', so count is 2;
    // a word 'abcd' loses its last two characters and gains one w in the case of 'c', giving
    // 'abw'. For runs of three or more, the word is returned unchanged.
    if (lastLetterPressed.matches(".*[wW]{2,}$") && word.length() >= 2) {
      char beforeLast = word.charAt(word.length() - 2);
      String withoutTrailingW = lastLetterPressed.replaceAll("[wW]{2,}$", "");
      // When the whole input is w's, count is its full length.
      int count = withoutTrailingW.isEmpty() ? lastLetterPressed.length() : lastLetterPressed.substring(withoutTrailingW.length()).length();
      StringBuilder builder = new StringBuilder(word);
      if (count == 2) {
        builder.setLength(builder.length() - 2);
        if (Character.isLowerCase(beforeLast)) {
          builder.append("w");
        } else {
          builder.append("W");
        }
      }
      return builder.toString();
    }

    // A rule file that lacks a section, as a truncated one does, leaves the word as typed.
    if (toneProcessor == null || filterProcessor == null || regularProcessor == null || baseMatchProcessor == null) {
      return word;
    }
    // A first pass that only moves or toggles a tone mark; any change here is returned at once.
    String restoredNormal = toneProcessor.restoreTone(word);

    if (!restoredNormal.equals(word)) {
      return restoredNormal;
    }

    if (filterProcessor.isMarkableSuffix(word)) {
      return word;
    }
    // Cleared first because applyFilter only ever sets it.
    regularProcessor.toneApplied = false;
    String filtered = regularProcessor.applyFilter(word);

    String fixed;
    if (regularProcessor.toneApplied) {
      fixed = filtered;
    } else {
      fixed = baseMatchProcessor.fixWord(filtered);
    }

    // The second pass lets a tone mark follow the letters that the filter or fixWord rewrote.
    String restored = toneProcessor.restoreTone(fixed);

    return restored;
  }

  @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
  public void onEvent(DownloadedLanEvent event) {
    // remove the sticky event so it is not delivered again
    EventBus.getDefault().removeStickyEvent(DownloadedLanEvent.class);
    // Word-library updates and other languages do not reload the rules.
    if (!event.updateWordLib && "vi_VN".equals(event.lan)) {
      loadRules(true);
    }
  }

  public void loadRules(boolean force) {
    if (loaded && !force) {
      return;
    }
    loaded = true;
    // The downloaded copy in the layout folder takes precedence; the packaged XML is used only
    // when that file is absent.
    File file = new File(ThemeManager2.getInstance().getLayoutDir() + "vi_VN", "vietnam_rule.xml");
    FileInputStream fis = null;
    XmlResourceParser resParser = null;
    try {
      XmlPullParser parser = null;
      if (!file.exists()) {
        parser = resParser = HitapApp.initConfig().getResources().getXml(R.xml.vietnam_rule);
      } else {
        fis = new FileInputStream(file);
        parser = Xml.newPullParser();
        parser.setInput(fis, "UTF-8");
      }
      if (null == parser) {
        return;
      }
      // The latest section tag sets type, and entry and group tags are read by it. No end tag
      // clears type, so later tags keep the last section's meaning.
      int eventType = parser.getEventType();
      String name;
      String type = "";
      BaseMatchFixer.BaseMatchGroup baseMatchGroup = null;
      BaseMatchFixer.MatchRule rule = null;
      while (eventType != XmlPullParser.END_DOCUMENT) {

        name = parser.getName();
        switch (eventType) {
          case XmlPullParser.START_TAG:
            // basematch and matchrule share one BaseMatchFixer. That object and the FilterFixer
            // survive a forced reload, so new entries add to or overwrite their maps, while the
            // filter and tone processors start empty at each of their tags.
            if ("basematch".equals(name) ) {
              type = "basematch";
              if (baseMatchProcessor == null) {
                baseMatchProcessor = new BaseMatchFixer();
              }
            } else if ("matchrule".endsWith(name) ) {
              type = "matchrule";
              if (baseMatchProcessor == null) {
                baseMatchProcessor = new BaseMatchFixer();
              }
            } else if ("regular".equals(name)) {
              type = "regular";
              if (regularProcessor == null) {
                regularProcessor = new FilterFixer();
              }
            } else if ("filter".equals(name)) {
              type = "filter";
              filterProcessor = new ToneSuffixMatcher();
            } else if ("tone".equals(name)) {
              type = "tone";
              toneProcessor = new ToneProcessor();
            } else if ("entry".equals(name)) {
              // Entries attach to the most recent group of the section; an entry before any group
              // is dropped.
              if ("basematch".equals(type)) {
                String key = parser.getAttributeValue(null, "key");
                String value = parser.getAttributeValue(null, "value");
                if (baseMatchGroup != null) {
                  baseMatchGroup.replacements.put(key, value);
                }
              } else if ("matchrule".equals(type) ) {
                String key = parser.getAttributeValue(null, "key");
                if (rule != null) {
                  // Match-rule entries have no value; the key maps to itself, so the rule acts as
                  // a set.
                  rule.replacements.put(key, key);
                }
              } else if ("regular".equals(type)) {
                String key = parser.getAttributeValue(null, "key");
                String value = parser.getAttributeValue(null, "rule");
                regularProcessor.filterMap.put(key, value);
              }
            } else if ("group".equals(name) ) {
              if ("basematch".equals(type)) {
                // A missing or non-numeric num throws NumberFormatException, which ends parsing
                // with the rules read so far kept.
                int num = Integer.parseInt(parser.getAttributeValue(null, "num"));
                baseMatchGroup = new BaseMatchFixer.BaseMatchGroup();
                baseMatchGroup.num = num;
              } else if ("matchrule".equals(type)) {
                int num = Integer.parseInt(parser.getAttributeValue(null, "num"));
                int pos = Integer.parseInt(parser.getAttributeValue(null, "pos"));
                rule = new BaseMatchFixer.MatchRule();
                rule.num = num;
                rule.position = pos;
              } else if ("filter".equals(type)) {
                String key = parser.getAttributeValue(null, "str");
                String value = parser.getAttributeValue(null, "bchar");
                // Here bchar is the string of allowed preceding letters, not a regex.
                filterProcessor.suffixMap.put(key, value);
              } else if ("tone".equals(type)) {
                int num = Integer.parseInt(parser.getAttributeValue(null, "num"));
                int pos = Integer.parseInt(parser.getAttributeValue(null, "pos"));
                String bchar = parser.getAttributeValue(null, "bchar");
                int change = Integer.parseInt(parser.getAttributeValue(null, "change"));
                ToneProcessor.ToneRule toneRule = new ToneProcessor.ToneRule();
                toneRule.num = num;
                toneRule.pos = pos;
                toneRule.change = change;
                toneRule.bchar = bchar;
                // Example: num 3 and pos 2 give key 32. change 0 makes a final rule, 1 a mid rule,
                // and any other value drops the rule.
                int indexKey = num * 10 + pos;
                if (change == 0) {
                  toneProcessor.finalRules.put(indexKey, toneRule);
                } else if (change == 1) {
                  toneProcessor.midRules.put(indexKey, toneRule);
                }
              }
            }
            break;
          case XmlPullParser.END_TAG:
            if ("group".equals(name) ) {
              if ("basematch".equals(type)) {
                // A group is stored only at its end tag, keyed by num, so a later group of the
                // same length replaces an earlier one.
                baseMatchProcessor.groups.put(baseMatchGroup.num, baseMatchGroup);
                if (baseMatchGroup.num > baseMatchProcessor.maxBaseLength) {
                  baseMatchProcessor.maxBaseLength = baseMatchGroup.num;
                }
              } else if ("matchrule".equals(type)) {
                // Example: num 3 and position 12 give key 312. maxSuffixLength tracks the longest
                // rule and bounds fixWord's mark search.
                int indexKey = rule.num * 100 + rule.position;
                baseMatchProcessor.matchRules.put(indexKey, rule);
                if (rule.num > baseMatchProcessor.maxSuffixLength) {
                  baseMatchProcessor.maxSuffixLength = rule.num;
                }
              }
            }
            break;
          default:
            break;
        }
        eventType = parser.next();
      }
    } catch (XmlPullParserException | NumberFormatException e) {
      e.printStackTrace();
    } catch (IOException e) {
        e.printStackTrace();
    } finally {
      // Only one of the two sources was opened, and each is closed if it was.
      if (resParser != null) {
        resParser.close();
      }
      if (fis != null) {
        try {
          fis.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }
}
