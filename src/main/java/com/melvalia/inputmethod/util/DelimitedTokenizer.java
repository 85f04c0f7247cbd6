/*
 * Splits a string on one delimiter character and hands out tokens one at a time from a cursor that
 * reset rewinds to zero. Empty fields between adjacent delimiters come back from nextToken as
 * null, and countTokens counts them too.
 */
package com.melvalia.inputmethod.util;

/**
 * 
 * delimited token
 * 
 */
public final class DelimitedTokenizer {
  /**
   * source string
   */
  private String text;
  /**
   * delimiter
   */
  private int delimiter;
  /**
   * next token's start index
   */
  private int position;

  /**
   * construct function
   */
  public DelimitedTokenizer() {
    super();
  }

  /**
   * construct function
   */
  public DelimitedTokenizer(String text, int delimiter) {
    reset(text, delimiter);
  }

  /**
   * reset token
   */
  public DelimitedTokenizer reset(String text, int delimiter) {
    this.text = text;
    this.delimiter = delimiter;
    position = 0;
    return this;
  }

  /**
   * total token
   */
  public int countTokens() {
    // Counts delimiters plus one, so empty fields are included and an empty string gives 1; for
    // "ab,,c" with ',' this is 2 + 1 = 3.
    int fromIndex = 0;
    int count = 0;
    while ((fromIndex = text.indexOf(delimiter, fromIndex)) != -1) {
      ++count;
      ++fromIndex;
    }
    return count + 1;
  }

  public boolean hasMoreTokens() {
    return position < text.length();
  }

  /**
   * 
   * get next token
   * 
   */
  public String nextToken() {
    try {
      int strLen = text.length();
      int start = position;
      if (start == strLen) {
        return null;
      }
      position = text.indexOf(delimiter, start);
      if (position == -1) {
        position = strLen;
      }
      // For "ab,,c" the calls return "ab", then null for the empty field, then "c". Stepping past
      // the delimiter lets hasMoreTokens turn false after a trailing one.
      String result = start == position ? null : text.substring(start,
          position);
      ++position;
      return result;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }
}
