/*
 * Maps one stored clip to the xUtils "ClipData" table and defines its display order. Pinned clips
 * sort before unpinned ones, and newer times sort first within each group. Equality looks only at
 * the text.
 */
package com.melvalia.inputmethod.keyboard.function.clipboard;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "ClipData")
@Keep
public class ClipString implements Comparable<ClipString> {
    @Column(isId = true, name = "id")
    public int id;
    @Column(name = "str")
    public String str;
    @Column(name = "time")
    public long time;
    @Column(name = "pinned")
    public boolean pinned;

    /**
     * Copies every field except id.
     */
    public void copyTo(ClipString data) {
        data.str = this.str;
        data.time = this.time;
        data.pinned = this.pinned;
    }

    @Override
    public int compareTo(@NonNull ClipString o) {
        // pinned data always on the top,that means it is smaller

        if (pinned && !o.pinned) {
            return -1;
        }
        if (!pinned && o.pinned) {
            return 1;
        }

        // larger time is on the top,that means it is smaller
        if (o.time >= time) {
            if (o.time == time) {
                return 0;
            } else {
                return 1;
            }
        }
        return -1;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (!(obj instanceof ClipString)){
            return false;
        }
        ClipString another = (ClipString) obj;
        // Two clips with null text are equal, and a null text never equals a non-null one.
        if(another.str==null){
            return str == null;
        }
        return another.str.equals(str);
    }

    @Override
    public String toString() {
        return "ClipString{" +
                "id=" + id +
                ", str='" + str + '\'' +
                ", time=" + time +
                ", pinned=" + pinned +
                '}';
    }
}
