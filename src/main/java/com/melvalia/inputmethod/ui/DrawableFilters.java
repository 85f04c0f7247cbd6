/*
 * Static helpers that first clear a drawable's color filter and then, only when ThemeManager2
 * reports theme type two, apply a matrix or alpha from ThemeManager. Each helper returns null for
 * null input and otherwise returns the same drawable, so calls can be chained inline.
 */
package com.melvalia.inputmethod.ui;

import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;

import com.melvalia.inputmethod.theme.ThemeManager;
import com.melvalia.inputmethod.theme.ThemeManager2;

import java.util.Arrays;

public class DrawableFilters {
	public static Drawable applyColorFilter(Drawable d) {
		if(d == null) {
			return null;
		}

		// Clearing first means a filter from an earlier theme is removed even when no new one is
		// set.
		d.clearColorFilter();

		if(ThemeManager2.getInstance().isThemeTypeTwo()) {
			d.setColorFilter(new ColorMatrixColorFilter(ThemeManager.contrastMatrix));
		}

		return d;
	}

	public static Drawable clearFilter(Drawable d) {
		if(d == null) {
			return null;
		}
		d.clearColorFilter();
		return d;
	}


	public static Drawable applyDefaultFilter(Drawable d) {
		return applyFilter(d, false);
	}

	public static Drawable applyFilter(Drawable d, boolean shouldEnableSaturation) {
		if(d ==  null) {
			return null;
		}

		d.clearColorFilter();

		if(ThemeManager2.getInstance().isThemeTypeTwo()) {
			if(!shouldEnableSaturation) {
				// This is the 4x5 identity color matrix. ThemeManager.alpha is applied only when
				// alphaMatrix differs from it, so an unchanged matrix leaves the drawable's alpha
				// as it was.
				float[] identityMatrix = {1,0,0,0,0,0,1,0,0,0,0,0,1,0,0,0,0,0,1,0};
				if(!Arrays.equals(ThemeManager.alphaMatrix, identityMatrix)) {
					d.setAlpha(ThemeManager.alpha);
				}
			} else {
				d.setColorFilter(new ColorMatrixColorFilter(ThemeManager.saturationMatrix));
			}
		}

		return d;
	}

	public static int identity(int input) {
		return input;
	}
}
