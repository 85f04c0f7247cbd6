/*
 * A named expression entry with an icon string, printed by name.
 */
package com.melvalia.inputmethod.keyboard.expression;

public class ExpressionItem {
    public String name;
    public String icon;
    @Override
    public String toString() {
        return " [ " + name + " ] ";
    }
}
