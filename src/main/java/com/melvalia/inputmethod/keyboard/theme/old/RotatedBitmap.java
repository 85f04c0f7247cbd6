/*
 * Pairs a bitmap with a rotation in degrees and derives a matrix that turns the image about its
 * center into the rotated bounds, whose width and height swap at odd multiples of 90.
 */
package com.melvalia.inputmethod.keyboard.theme.old;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class RotatedBitmap {
	
	private Bitmap bitmap;
	private int rotation;
	
	
	public RotatedBitmap(Bitmap bitmap){
		this.bitmap = bitmap;
		rotation = 0;
	}
	
	public void setRotation(int rotation){
		this.rotation = rotation;
	}
	
	public Bitmap getBitmap(){
		return bitmap;
	}
	
	public void setBitmap(Bitmap bitmap){
		this.bitmap = bitmap;
	}

	public Matrix getRotationMatrix(){
		Matrix m = new Matrix();
		if(rotation != 0){
			// Center the image around (0,0) so that rotation works correctly
			m.preTranslate(
					-(bitmap.getWidth() / 2),
					-(bitmap.getHeight() / 2)
					);

			// For a 100 by 60 bitmap at 90 degrees: shift by (-50, -30), rotate, then shift by
			// (30, 50), filling a 60 by 100 box.
			m.postRotate(rotation);

			// Now move it to the center of the rotated bounds
			m.postTranslate(
					getRotatedWidth() / 2, 
					getRotatedHeight() / 2
					);
		}
		return m;
	} 

	public boolean  isRotatedSideways(){
		
		return (rotation/90)%2 != 0;
		
	}
	
	public int getRotatedHeight(){
		if(isRotatedSideways())
			return bitmap.getWidth();
		else
			return bitmap.getHeight();
	}

	public int getRotatedWidth(){
		if(isRotatedSideways())
			return bitmap.getHeight();
		else
			return bitmap.getWidth();
	}

}
