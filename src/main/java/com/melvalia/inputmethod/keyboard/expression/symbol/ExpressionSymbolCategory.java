/*
 * Groups the symbol beans of one keyboard symbol category, in display order, under a named,
 * serializable expression item.
 */
package com.melvalia.inputmethod.keyboard.expression.symbol;

import com.melvalia.inputmethod.keyboard.expression.ExpressionItem;

import java.io.Serializable;
import java.util.List;

/**
 * 符号分类
 */
public class ExpressionSymbolCategory extends ExpressionItem implements Serializable {
    private static final long serialVersionUID = 1L;
    public List<ExpressionSymbolBean> symbolList;


}
