/*
 * Shows a picked image for cropping into a wallpaper theme and hands the chosen crop to
 * WallpaperThemePreview. onCreate loads a scaled bitmap and its EXIF rotation, then builds the
 * views, then calls updateImage, which shows the bitmap and runs highlightTask to place one crop
 * box over it. highlightTask captures the image matrix and posts the box creation to the handler,
 * so the box is built on a later pass of the message loop. OK, cancel and back each start the
 * preview with the image URI, the temp crop path, a crop rectangle and the rotation under
 * "digree", then finish.
 */
package com.melvalia.inputmethod.keyboard.theme.old;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.melvalia.inputmethod.settings.AppConfig;
import com.melvalia.inputmethod.image.BitmapUtils;
import com.melvalia.inputmethod.settings.ui.activity.BaseActivity;
import com.melvalia.inputmethod.theme.ThemeManager;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.hitap.inputmethod.R;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;

public class CropImage extends BaseActivity
{
	/**
	 * Crop rectangle passed in by the caller as {left, top, right, bottom}. When it is null, a
	 * default box is computed in highlightTask; cancel and back return it unchanged.
	 */
	private Uri imageUri;
	private boolean saved;
	private String cropImagePath;
    private Bitmap bitmap;
	private int[] cropRect;
	private int rotation;
	private boolean goBack;
	private CropImageView cropImageView;
	public int motionEdge = 0;
	HighlightView highlightView;
	/**
	 * Message 1 reruns updateImage, which adds another highlight each time it runs.
	 */
	private final Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (msg.what == 1)
			{
				updateImage();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		saved = false;
		cropImagePath = ThemeManager.getCropTmpPath();
		// Without data this returns before setContentView, so cropImageView stays null and the
		// screen has no layout.
		if (getIntent() == null || getIntent().getData() == null)
		{
			return;
		}
		else
		{
			imageUri = getIntent().getData();
			goBack = getIntent().getBooleanExtra("goback", false);
			cropRect = getIntent().getIntArrayExtra("cropRect");
			// The bitmap and rotation must be loaded before updateImage, and initViews must run
			// first because updateImage uses cropImageView.
			loadImage(imageUri);
			setContentView(R.layout.wallpaper_cropimage);
			initViews();
			updateImage();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Result code 2 from an activity started here closes this screen as well.
		if (resultCode == 2)
		{
			finish();
		}
	}

	private void loadImage(Uri uri)
	{
		String file = uri.getPath();
		File tmp = new File(file);
		// A missing file leaves bitmap null and rotation at its default 0; the highlight then gets
		// a 0×0 image rectangle.
		if (!tmp.exists())
		{
			return;
		}

        this.bitmap = BitmapUtils.loadScaledBitmap(tmp.getAbsolutePath(), AppConfig.getShortSide(getApplicationContext()));

		ExifInterface exif = null;
		try
		{
			exif = new ExifInterface(file);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// If EXIF reading failed, rotation keeps its previous value. Only the three rotate tags
		// give non-zero degrees; undefined, normal and flip values all map to 0.
		if (exif != null)
		{
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED))
			{
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotation = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotation = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotation = 270;
					break;
				default:
					rotation = 0;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (goBack)
			{
				Intent launcher = new Intent();
				launcher.setClass(getApplicationContext(), WallpaperThemePreview.class);
				launcher.setData(imageUri);
				launcher.putExtra("cropImagePath", cropImagePath);
				launcher.putExtra("cropRect", cropRect);
				launcher.putExtra("digree", rotation);
				startActivity(launcher);
				finish();
			}
			else
			{
				finish();
			}
		}
		// Runs after the back handling, so the key still reaches the base activity.
		return super.onKeyDown(keyCode, event);
	}

	private void initViews()
	{
		cropImageView = (CropImageView) findViewById(R.id.crop_image_image);
		// Done through reflection so that a view without setLayerType is left as is; any exception
		// is swallowed.
		setLayerTypeCompat(cropImageView, View.LAYER_TYPE_SOFTWARE, null);
		cropImageView.context = this;
		this.motionEdge = cropImageView.motionEdge;
		Button leftBtn = (Button) findViewById(R.id.crop_image_first_bt);
		Button rightBtn = (Button) findViewById(R.id.crop_image_second_bt);
		// Swaps the button roles so OK stays on the trailing side: the left button in
		// right-to-left languages, the right one otherwise.
		if (DeviceUtils.isRtlLanguage())
		{
			rightBtn.setText(com.daldarel.adhub.R.string.cancel);
			leftBtn.setText(R.string.ok);
			rightBtn.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					cancelCrop();
				}
			});
			leftBtn.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					cropAndReturn();
				}
			});
		}
		else
		{
			leftBtn.setText(com.daldarel.adhub.R.string.cancel);
			rightBtn.setText(R.string.ok);
			leftBtn.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					cancelCrop();
				}
			});
			rightBtn.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					cropAndReturn();
				}
			});
		}
	}

	private void cropAndReturn()
	{
		// The saved flag makes repeated taps start the preview only once.
		if (!saved)
		{
			saved = true;
			Intent launcher = new Intent();
			launcher.setClass(getApplicationContext(), WallpaperThemePreview.class);
			launcher.setData(imageUri);
			launcher.putExtra("cropImagePath", cropImagePath);
			// Depends on highlightView, which highlightTask assigns only after its posted step
			// runs and only while the view holds exactly one highlight.
			Rect cropRect = highlightView.getCropRect();
			launcher.putExtra("cropRect", new int[] { cropRect.left, cropRect.top, cropRect.right, cropRect.bottom });
			launcher.putExtra("digree", rotation);
			startActivity(launcher);
			finish();
		}
	}

	private void cancelCrop()
	{
		if (goBack)
		{
			Intent launcher = new Intent();
			launcher.setClass(getApplicationContext(), WallpaperThemePreview.class);
			launcher.setData(imageUri);
			launcher.putExtra("cropImagePath", cropImagePath);
			launcher.putExtra("cropRect", cropRect);
			launcher.putExtra("digree", rotation);
			startActivity(launcher);
			finish();
		}
		else
		{
			finish();
		}
	}
    Runnable highlightTask = new Runnable()
    {
        Matrix matrix;
        private void applyCropHighlight() {
            HighlightView hv = new HighlightView(cropImageView);
            int width = 0;
            int height = 0;
            if (bitmap != null) {
                width = bitmap.getWidth();
                height = bitmap.getHeight();
            }
            Rect imageRect = new Rect(0, 0, width, height);
            RectF cropRect = null;
            if (CropImage.this.cropRect == null) {
                // default crop box: 4/5 of the long edge, fixed aspect ratio, centered
                if (rotation == 90 || rotation == 270) {
                    int size = (int) (height * 4F / 5F + .5);
                    int w = (int) (size / 1.2930232F);
                    int x = (width - w) / 2;
                    int y = (height - size) / 2;
                    cropRect = new RectF(x, y, x + w, y + size);
                } else {
                    int size = (int) (width * 4F / 5F + .5);
                    int h = (int) (size / 1.2930232F);
                    int x = (width - size) / 2;
                    int y = (height - h) / 2;
                    cropRect = new RectF(x, y, x + size, y + h);
                }
            }
            else {
                cropRect = new RectF(CropImage.this.cropRect[0], CropImage.this.cropRect[1], CropImage.this.cropRect[2],
                        CropImage.this.cropRect[3]);
            }
            hv.initialize(matrix, imageRect, cropRect, false, true);
            hv.setFlags(rotation);
            cropImageView.addHighlight(hv);
        }

        public void run()
        {
            // The matrix is read when run is called; the highlight is built later on the handler
            // with that same matrix object.
            matrix = cropImageView.getImageMatrix();
            handler.post(new Runnable() {
                public void run() {
                    applyCropHighlight();
                    cropImageView.invalidate();
                    // The first highlight is cached only when it is the single one, so later runs
                    // that add a second box do not change highlightView.
                    if (cropImageView.highlights.size() == 1) {
                        highlightView = cropImageView.highlights.get(0);
                        if (highlightView != null) {
                            highlightView.updateViewRect();
                        }
                    }
                }
            });
        }
    };

	private void setLayerTypeCompat(final ImageView view, final int layerType, final Paint paint) {
		try {
			final Method setLayerTypeMethod = view.getClass().getMethod("setLayerType", new Class[]{
					Integer.TYPE, Paint.class
			});
			if (setLayerTypeMethod != null) {
				setLayerTypeMethod.invoke(view, new Object[]{
						layerType, paint
				});
			}
		} catch (final Exception e) {
		}
	}

	private void updateImage()
	{
		// Skips work when the activity is already closing.
		if (isFinishing())
		{
			return;
		}
		cropImageView.setImageBitmapResetBase(bitmap, true, rotation);
		Bitmap source;
		source = bitmap;
		if (source != bitmap && source != null)
		{
			cropImageView.setImageBitmapResetBase(source, true, rotation);
			bitmap = source;
		}
		// Centers only at the base scale of 1.0.
		if (cropImageView.getScale() == 1.0F)
		{
			cropImageView.center(true, true);
		}
		// Called directly; run itself posts the box creation, so it happens after this method
		// returns.
		highlightTask.run();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap = null;
        }
        // Drops references so no later posted step or callback keeps the bitmap or highlights
        // alive.
        highlightTask = null;
		highlightView = null;
	}

	@Override
	protected void onUserLeaveHint()
	{
		super.onUserLeaveHint();
	}
}
