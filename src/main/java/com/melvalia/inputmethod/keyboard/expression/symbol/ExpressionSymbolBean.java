/*
 * Holds one symbol for an asymmetric grid: its text, column and row spans, and its category index,
 * type, line number, use count and contact flag. Text of type MIX_TYPE holds bracketed hexadecimal
 * code points, and getText decodes them on every call. Parcels carry only the spans, type, line
 * number and count. Equality and toString both depend on the text and the two spans.
 */
package com.melvalia.inputmethod.keyboard.expression.symbol;

import android.os.Parcel;
import android.os.Parcelable;

import com.melvalia.inputmethod.keyboard.expression.symbol.view.AsymmetricItem;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 符号表情
 */
public class ExpressionSymbolBean extends AsymmetricItem{
    private static final long serialVersionUID = 2355105757883649750L;

    /**
     * 列的跨度
     */
    private int colSpan;
    /**
     * 行的跨度
     */
    private int rowSpan;

    /**
     * 在符号配置中的序号
     */
    public int index;

    /**
     * 符号对应的文本
     */
    public String text;

    /**
     * 类型
     */
    public int type;

    public int lineNum;

    /**
     * 使用次数
     */
    public int count;


    public boolean isContact = false;
    /**
     * 文本中含有需要解析的编码的类型
     */
    public static int MIX_TYPE = 2;
    /**
     * The column span comes first here, while toString prints the row span first.
     */
    public ExpressionSymbolBean(int colSpan, int rowSpan) {
        this.colSpan = colSpan;
        this.rowSpan = rowSpan;
    }

    public ExpressionSymbolBean(Parcel in) {
        readFromParcel(in);
    }

    /**
     * A symbol with no spans given takes up a single 1x1 cell.
     */
    public ExpressionSymbolBean() {
        this(1, 1);
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        // Only MIX_TYPE text is decoded, and every other type returns the stored text unchanged.
        if(type == MIX_TYPE) {
            return parse(text);
        }
        return text;
    }

    /**
     * 将形如 [000d][1f3df] 的十六进制编码替换为对应字符
     */
    private String parse(String content) {
        // The pattern matches one bracketed run that contains no inner brackets, so "[41][42]"
        // yields two matches and decodes to "AB".
        String regex = "\\[[^\\[\\]]*\\]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(content);

        StringBuffer sb = new StringBuffer();
        boolean found = matcher.find();
        while(found) {
            String group = matcher.group();
            int begin = 1;
            int end = group.length() - 1;
            String substring = group.substring(begin, end);
            // Content that is not hexadecimal, including empty brackets, makes parseInt throw
            // NumberFormatException out of getText.
            int codePoint = Integer.parseInt(substring, 16);
            // A supplementary code point such as 1f600 becomes a two-char surrogate pair, and a
            // value above 10ffff throws IllegalArgumentException.
            char[] chars = Character.toChars(codePoint);
            // quoteReplacement stops a decoded "$" or "\" from being read as a group reference in
            // the replacement.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(new String(chars)));
            found = matcher.find();
        }
        matcher.appendTail(sb);
        String string = sb.toString();
        // This runs after decoding and turns the two-character sequence backslash-n into a real
        // newline.
        string = string.replace("\\n", "\n");
        return string;
    }

    @Override
    public int getColumnSpan() {
        return colSpan;
    }

    /**
     * ExpressionSymbolManager widens history clones through this to fill out the rest of a grid
     * row.
     */
    public void setColumnSpan(int colSpan) {
        this.colSpan = colSpan;
    }

    @Override
    public int getRowSpan() {
        return rowSpan;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private void readFromParcel(Parcel in) {
        // The read order must match writeToParcel field for field, or every value after the first
        // mismatch shifts.
        colSpan = in.readInt();
        rowSpan = in.readInt();
        type = in.readInt();
        lineNum = in.readInt();
        count = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(colSpan);
        dest.writeInt(rowSpan);
        dest.writeInt(type);
        dest.writeInt(lineNum);
        dest.writeInt(count);
    }

    public static final Parcelable.Creator<ExpressionSymbolBean> CREATOR = new Parcelable.Creator<ExpressionSymbolBean>() {
        @Override
        public ExpressionSymbolBean createFromParcel(Parcel in) {
            return new ExpressionSymbolBean(in);
        }

        @Override
        public ExpressionSymbolBean[] newArray(int size) {
            return new ExpressionSymbolBean[size];
        }
    };

    @Override
    public Object clone() {
        ExpressionSymbolBean o = null;
        try{
            // When the superclass refuses to clone, the stack trace is printed and null is
            // returned, and callers cast the result directly.
            o = (ExpressionSymbolBean)super.clone();
        }catch(CloneNotSupportedException e){
            e.printStackTrace();
        }
        return o;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null)
            return false;
        if(obj == this)
            return true;

        if(obj instanceof ExpressionSymbolBean) {
            ExpressionSymbolBean other = (ExpressionSymbolBean)obj;
            // Two beans are equal only when text and both spans match, so the same text at 1x1 and
            // 1x2 compares unequal.
            return other.toString().equals(toString());
        }
        return false;
    }

    @Override
    public String toString() {
        return String.format("%s, %sx%s", text, rowSpan, colSpan);
    }

}
