/*
 * Maps a task record, with a tag and a text content, to the "Task" table. Equality compares
 * toString output, which holds only content. Two tasks with the same content are therefore equal
 * whatever their id or tag.
 */
package com.melvalia.inputmethod.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "Task")
public class Task {
    @Column(isId = true, name = "id")
    public int id;

    @Column(name = "tag")
    public String tag;

    @Column(name = "content")
    public String content;

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (o == this) {
            return true;
        }

        if (Task.class.isInstance(o)) {
            // For example, two tasks whose content is null both print "Task{content=null}", so
            // they compare equal.
            return o.toString().equals(this.toString());
        } else {
            return false;
        }
    }


    @Override
    public String toString() {
        return "Task{" +
                "content=" + content +
                '}';
    }
}
