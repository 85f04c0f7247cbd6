package com.melvalia.inputmethod.keyboard.old;

/**
 * Shadow of a key's text, for the normal and the pressed state.
 */
public class ShadowStyle implements Cloneable {
    public String key;
    public float radius;
    public float radiusNormal;
    public float radiusPressed;
    public float dxNormal;
    public float dyNormal;
    public float dxPressed;
    public float dyPressed;
    public int colorNormal;
    public int colorPressed;

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
