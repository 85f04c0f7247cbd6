/*
 * Holds one cell of the more-suggestions grid: a suggested word plus the number of grid columns
 * and rows it covers, which the grid reads through the overridden span getters. A new bean covers
 * one column by one row, and whoever lays out the words resets its column span. Parcel support
 * carries only the two spans and lineNum, so a bean rebuilt from a parcel has no word and getText
 * returns null.
 */
package com.melvalia.inputmethod.keyboard;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.melvalia.inputmethod.imecontrol.SuggestedWords.SuggestedWord;
import com.melvalia.inputmethod.keyboard.expression.symbol.view.AsymmetricItem;

public class MoreSuggestionBean extends AsymmetricItem {
    private static final long serialVersionUID = 2355105757883649750L;
    private int rowSpan;
    private int colSpan;
    /**
     * lineNum has no setter here, so it stays 0 unless it is read from a parcel.
     */
    private int lineNum;
    private SuggestedWord mSuggestedWordInfo;
    @Override
    public int getColumnSpan() {
        return colSpan;

    }
    /**
     * Default cell covers one column and one row.
     */
    public MoreSuggestionBean() {
        this(1, 1);
    }
    public MoreSuggestionBean(int colSpan,int rowSpan) {
        this.colSpan = colSpan;
        this.rowSpan = rowSpan;
    }

    public void setSuggestedWordInfo(SuggestedWord mSuggestedWordInfo) {
        this.mSuggestedWordInfo = mSuggestedWordInfo;
    }

    public SuggestedWord getSuggestedWordInfo() {
        return mSuggestedWordInfo;
    }

    @Nullable
    public String getText() {
        return mSuggestedWordInfo == null ? null : mSuggestedWordInfo.getText();
    }

    /**
     * Reports the word's isHighConfidence flag, or false when no word is set.
     */
    public boolean isContact() {
        return mSuggestedWordInfo == null ? false : mSuggestedWordInfo.isHighConfidence;
    }

    @Override
    public int getRowSpan() {
        return rowSpan;
    }

    public void setColumnSpan(int columnSpan) {
        this.colSpan = columnSpan;
    }

    /**
     * Copy comes from super.clone; if that throws CloneNotSupportedException the trace is printed
     * and null is returned.
     */
    @Override
    public Object clone() {
        MoreSuggestionBean o = null;
        try {
            o = (MoreSuggestionBean) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }
    /**
     * Two beans are equal when their toString texts match, so the spans, lineNum and the word's
     * own toString must all agree.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (obj == this) {
            return true;
        } else if (obj instanceof MoreSuggestionBean) {
            return ((MoreSuggestionBean) obj).toString().equals(this.toString());
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return "MoreSuggestionBean{" +
                "rowSpan=" + rowSpan +
                ", colSpan=" + colSpan +
                ", lineNum=" + lineNum +
                ", mSuggestedWordInfo=" + mSuggestedWordInfo +
                '}';
    }
    public static final Parcelable.Creator<MoreSuggestionBean> CREATOR =
            new Parcelable.Creator<MoreSuggestionBean>() {

                public MoreSuggestionBean createFromParcel(Parcel source) {
                    return new MoreSuggestionBean(source);
                }

                public MoreSuggestionBean[] newArray(int size) {
                    return new MoreSuggestionBean[size];
                }
            };

    public MoreSuggestionBean(Parcel in) {
        readFromParcel(in);
    }
    /**
     * Reads in the same order that writeToParcel writes (colSpan, rowSpan, lineNum); changing one
     * order without the other would swap the spans.
     */
    private void readFromParcel(Parcel in) {
        colSpan = in.readInt();
        rowSpan = in.readInt();
        lineNum = in.readInt();
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(colSpan);
        dest.writeInt(rowSpan);
        dest.writeInt(lineNum);
    }
    @Override
    public int describeContents() {
        return 0;
    }
}
