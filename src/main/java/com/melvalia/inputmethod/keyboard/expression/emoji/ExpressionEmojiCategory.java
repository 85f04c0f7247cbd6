/*
 * A serializable emoji group that extends ExpressionItem and holds a flat emoji list plus a paged
 * list of lists.
 */
package com.melvalia.inputmethod.keyboard.expression.emoji;

import com.melvalia.inputmethod.keyboard.expression.ExpressionItem;

import java.io.Serializable;
import java.util.List;

/**
 * 描述表情分组
 */
public class ExpressionEmojiCategory extends ExpressionItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public List<ExpressionEmojiBean> expList;

    public List<List<ExpressionEmojiBean>> expPageList;
}
