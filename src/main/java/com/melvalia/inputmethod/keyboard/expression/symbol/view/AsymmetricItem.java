package com.melvalia.inputmethod.keyboard.expression.symbol.view;

import android.os.Parcelable;

import java.io.Serializable;

/**
 * A cell of an AsymmetricGridView: it spans getColumnSpan() columns of its row. Items are
 * parcelled, serialized into history files and cloned.
 */
public abstract class AsymmetricItem implements Parcelable, Serializable, Cloneable {

    public abstract int getColumnSpan();

    public abstract int getRowSpan();
}
