package com.melvalia.inputmethod.scissors;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The crop box is the view's area inside its padding: the photo covers it, and crop() returns the
 * photo's pixels under it at the photo's own resolution.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropViewTest {

    @Test
    public void cropGivesThePhotoAreaUnderTheBoxAfterADrag() {
        CropView view = new CropView(RuntimeEnvironment.getApplication());
        view.setPadding(10, 10, 10, 10);
        view.measure(View.MeasureSpec.makeMeasureSpec(220, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 220, 120);
        // 400 x 400 photo in four bands of 100 rows: red, green, blue, black. The 200 x 100 box
        // shows it at half size, centred: rows 100 to 299.
        Bitmap photo = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        int[] bands = {Color.RED, Color.GREEN, Color.BLUE, Color.BLACK};
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                photo.setPixel(x, y, bands[y / 100]);
            }
        }
        view.setBitmap(photo);

        Bitmap centred = view.crop();
        assertEquals(400, centred.getWidth());
        assertEquals(200, centred.getHeight());
        assertEquals(Color.GREEN, centred.getPixel(0, 0));
        assertEquals(Color.BLUE, centred.getPixel(399, 199));

        // Dragging up by 30 px moves the photo 60 of its rows up; a further drag stops where the
        // photo's bottom edge meets the box.
        drag(view, 60, 60, 60, 30);
        assertEquals(Color.GREEN, view.crop().getPixel(0, 39));
        assertEquals(Color.BLUE, view.crop().getPixel(0, 40));
        drag(view, 60, 60, 60, -200);
        Bitmap bottom = view.crop();
        assertEquals(200, bottom.getHeight());
        assertEquals(Color.BLUE, bottom.getPixel(0, 0));
        assertEquals(Color.BLACK, bottom.getPixel(0, 199));
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }
}
