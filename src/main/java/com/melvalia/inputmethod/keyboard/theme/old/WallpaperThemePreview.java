/*
 * Previews a user-picked image as a keyboard wallpaper and saves it as the custom theme "c1".
 * onCreate loads the image from the intent URI, crops it with the optional "cropRect" extra,
 * rotates it by "digree", and center-crops a copy to a fixed 10:7 preview box. Two seek bars and a
 * color picker adjust the key layer's alpha, the background's brightness and the key color live
 * through drawable color filters. OK starts a background save thread that writes the theme to the
 * database and disk, applies it, and posts handler messages that stop the progress animation and
 * finish the activity.
 */
package com.melvalia.inputmethod.keyboard.theme.old;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melvalia.inputmethod.settings.AppConfig;
import com.melvalia.inputmethod.settings.KeyboardLayout;
import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.image.BitmapUtils;
import com.melvalia.inputmethod.settings.ui.activity.BaseActivity;
import com.melvalia.inputmethod.settings.ui.bean.CustomThemeBean;
import com.melvalia.inputmethod.settings.ui.bean.ThemeBean;
import com.melvalia.inputmethod.theme.ThemeManager2;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.melvalia.inputmethod.util.FileUtils3;
import com.melvalia.inputmethod.util.LogUtils;
import com.melvalia.inputmethod.view.SurfaceViewProgress;
import com.hitap.inputmethod.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class WallpaperThemePreview extends BaseActivity{

	private static final String TAG = WallpaperThemePreview.class.getSimpleName();

	    
	/**
	 * The key-layer background gets its alpha from the transparency bar; the key foreground below
	 * it is tinted by the color picker.
	 */
	private Drawable wallpaperBgDrawable = null;
    private Drawable wallpaperSrcDrawable = null;
    
    /**
     * previewBitmap is the center-cropped copy shown on screen, while sourceBitmap (cropped and
     * rotated, not center-cropped) is what gets saved.
     */
    private Bitmap previewBitmap = null;
    private Drawable backgroundDrawable = null;
    
    private Bitmap sourceBitmap;
    
    private Button okButton;
    private Button cancelButton;
    private TextView setDefaultView;
    
    private ImageView previewImage;
    private LinearLayout bgLayout;
	
    /**
     * Preview box size in pixels, set in onCreate and used by centerCropBitmap.
     */
    private int targetWidth = 0;
    private int targetHeight = 0;
  
    private boolean transparentTouched = true;
    private boolean brightnessTouched = true;
       
    /**
     * brightnessValue starts as a 0..255 bar value but applyBrightness overwrites it with the
     * offset (value minus 128), so the saved brightness is in -128..127.
     */
    private int alphaValue = 180;
    private int brightnessValue = 128;
    
    private SeekBar transparentSeekBar;
    private SeekBar brightnessSeekBar;
    private ColorPickerView colorPicker;
    
    private boolean isArabic;//添加用于适配阿拉伯语滑动条显示
    
    private Rect cropRect;
    private int rotationDegree;
    
    /**
     * Set once OK is pressed; blocks a second save and makes Cancel do nothing while saving.
     */
    private boolean confirming;
    private Thread saveThread;
    
    private SurfaceViewProgress progressView;
    
    /**
     * Message 1 starts the progress animation, 2 stops it and 3 finishes the activity; the save
     * thread posts 2 and 3 so UI work happens on the main thread.
     */
    private final Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				startProgressAnim();
				break;
			case 2:
				stopProgressAnim();
				break;
			case 3:
				finish();
				break;
			}
		};
	};
	
	private void startProgressAnim() {
		progressView.startAnim();
	}
	
	private void stopProgressAnim() {
		if (progressView != null) {
			progressView.stopAnim();
		}
	}
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.log(TAG, "onCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		isArabic = DeviceUtils.isRtlLanguage();
		if(isArabic)setContentView(R.layout.wallpaper_theme_preview_ar);//添加用于适配阿拉伯语按钮布局
		else setContentView(R.layout.wallpaper_theme_preview);
		
		View headview = findViewById(R.id.headview);
		TextView titleView = (TextView) headview.findViewById(R.id.tv_title);
		titleView.setText(R.string.wallpaper_preview);
		
		headview.findViewById(R.id.mrl_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		progressView = (SurfaceViewProgress)findViewById(R.id.progress_anim);
		
		confirming = false;
		transparentTouched = true;
		brightnessTouched = true;
		try {
			setDefaultView = (TextView)findViewById(R.id.wallpaper_setDefault);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
        View llbtns = findViewById(R.id.ll_buttons);
		// The button row takes the keyboard bar height so it lines up with the keyboard's own
		// layout.
		llbtns.getLayoutParams().height = KeyboardLayout.getInstance().getBarHeight();
		
		okButton = (Button)findViewById(R.id.wallpaper_ok);
		cancelButton = (Button)findViewById(R.id.wallpaper_cancel);
		previewImage = (ImageView)findViewById(R.id.wallpaper_image_preview);
		bgLayout = (LinearLayout)findViewById(R.id.wallpaper_img_bg);
		transparentSeekBar = (SeekBar)findViewById(R.id.wallpaper_transparent);
		brightnessSeekBar = (SeekBar)findViewById(R.id.wallpaper_brightness);
		
		transparentSeekBar.setMax(255);
		brightnessSeekBar.setMax(255);
		transparentSeekBar.setOnSeekBarChangeListener(alphaChangeListener);
		brightnessSeekBar.setOnSeekBarChangeListener(brightnessChangeListener);

		setDefaultView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		wallpaperBgDrawable = getResources().getDrawable(R.drawable.wallpaper_kb_bg);
		wallpaperSrcDrawable = getResources().getDrawable(R.drawable.wallpaper_kb_src);
		colorPicker = (ColorPickerView)findViewById(R.id.wallpaper_color_picker);
		colorPicker.setOnColorChangedListener(colorChangeListener);
		// Applies the default black tint once by hand so the preview is tinted before the user
		// touches the picker.
		colorChangeListener.onColorChanged(0xFF000000);
		
		android.widget.LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) bgLayout.getLayoutParams();
		// Both sides are scaled with scaleWidth, so the 1000:700 ratio holds on any screen.
		targetWidth  = KeyboardLayout.getInstance(getApplicationContext()).scaleWidth(1000);
		targetHeight= KeyboardLayout.getInstance(getApplicationContext()).scaleWidth(700);
		
		layoutParams.width = targetWidth;
		layoutParams.height = targetHeight;
		
		final Uri uri = getIntent().getData();
		final int[] cropRectValues = getIntent().getIntArrayExtra("cropRect");
		rotationDegree = getIntent().getIntExtra("digree", 0);
		// The four ints are left, top, right, bottom; with no extra cropRect stays null and the
		// whole image is used.
		if(cropRectValues != null)cropRect = new Rect(cropRectValues[0], cropRectValues[1], cropRectValues[2], cropRectValues[3]);
		sourceBitmap = loadCroppedBitmap(uri,cropRect);
		if(sourceBitmap != null){
		    previewBitmap = centerCropBitmap(sourceBitmap);
		    backgroundDrawable = new BitmapDrawable(getResources(), previewBitmap);
		}
		// Runs even when no image loaded, in which case it returns null and the layout gets no
		// background; with 128 the offset is 0.
		backgroundDrawable = applyBrightness(backgroundDrawable, brightnessValue);
		bgLayout.setBackgroundDrawable(backgroundDrawable);
				
		wallpaperBgDrawable.setAlpha(alphaValue);
		previewImage.setBackgroundDrawable(wallpaperBgDrawable);
		previewImage.setImageDrawable(wallpaperSrcDrawable);
		
		// setProgress fires the listeners, which apply the values; in the Arabic layout both bars
		// are inverted, so 75 gives alpha 255 - 75 = 180 and 127 gives brightness 128, matching
		// the other layout.
		if(isArabic){
			transparentSeekBar.setProgress(75);//阿拉伯语透明度默认75
			brightnessSeekBar.setProgress(127);//阿拉伯语亮度默认值
		}else{
			transparentSeekBar.setProgress(180);
			brightnessSeekBar.setProgress(128);
		}
		
		setDefaultView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						CropImage.class);
				// Reopens the crop screen with the same image and crop values so the user can crop
				// again; this screen then closes.
				intent.setDataAndType(uri, "image/*");
				intent.putExtra("goback", true);
				intent.putExtra("cropRect", cropRectValues);
				startActivity(intent);
				finish();
			}
		});
		
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the first tap saves; the progress animation starts before the save thread
				// so feedback shows at once.
				if (!confirming) {
					confirming = true;
					handler.sendEmptyMessage(1);
					saveWallpaperTheme(sourceBitmap,alphaValue, brightnessValue, colorPicker.getColor());
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!confirming) {
					finish();
				}
			}
		});
		
	}
		
	/**
     * load bitmap using path uri 
     */
    private Bitmap loadCroppedBitmap(Uri uri,Rect rect) {
    	Bitmap bitmap = null;
    	String filePath = null;
		if (uri.toString()
				.startsWith("content://")) {
			// Resolves a media content URI to a file path through the MediaStore DATA column of
			// the first row.
			Cursor cursor = managedQuery(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			int column_index = cursor .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			filePath = cursor.getString(column_index);
		} else if(uri.toString().startsWith("file://")){
			filePath = uri.getPath(); 
		}
		if (filePath == null)
			return null;
		
		File file = new File(filePath);
		if (!file.exists()) {
			return null;
		}
		
	    // The image is first scaled against the screen's short side, so the crop rect must be in
	    // the coordinates of this scaled bitmap.
	    bitmap = BitmapUtils.loadScaledBitmap(file.getAbsolutePath(), AppConfig.getShortSide(getApplicationContext()));
	    if(bitmap != null){
	    	if(rect == null)rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	    	int width = rect.width();
	    	int height = rect.height();
	    	if(width <= 0 || height <= 0)return null;
	    	Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);  
			Canvas canvas = new Canvas(bmp);
			// Copies only the crop rect into a new bitmap of the rect's size, so the crop's
			// top-left lands at (0, 0).
			canvas.drawBitmap(bitmap, rect, new Rect(0, 0, width, height),null);
			if(rotationDegree != 0){
				Matrix rotationMatrix = new Matrix();
				// Rotates about the center; createBitmap with a matrix sizes the result to the
				// rotated bounds, so 90 degrees swaps width and height.
				rotationMatrix.setRotate(rotationDegree, bmp.getWidth() /2f, bmp.getHeight()/2f);
				bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), rotationMatrix, true);
	    	}
	    	return bmp;
	    }
	    return null;
    }
    
    /**
	 * center crop bitmap within target size
	 * 
	 */
	private Bitmap centerCropBitmap(Bitmap bitmap){
	            // Takes the largest centered region with the preview box's aspect ratio; returns
	            // null for a null bitmap.
	            Bitmap result = null;
	            if(bitmap != null){
					int crossWidth, crossHeight;
					int w = bitmap.getWidth();
		            int h = bitmap.getHeight();

		            // Compares w/h with targetWidth/targetHeight without division. With a 1000 by
		            // 700 box and an 800 by 400 image, 560000 > 400000, so crossWidth = 1000 * 400
		            // / 700 + 0.5 = 571 and crossHeight = 400.
		            if(w * targetHeight > h * targetWidth){
		            	// shrink width by height
		                crossWidth = (int) ((float)targetWidth * h / targetHeight + 0.5);
		                crossHeight = h;
		            }else{
		            	// shrink height by width
		                crossHeight = (int) ((float)targetHeight * w / targetWidth + 0.5);
		                crossWidth = w;
		            }

		            int l,t,cw2,ch2;
		            cw2 = crossWidth / 2;
		            ch2 = crossHeight / 2;
		            // Centers the region: for the 800 by 400 case l = (800 - 571) / 2 = 114 and t
		            // = 0.
		            l = Math.abs(w - crossWidth) / 2;
		            t = Math.abs(h - crossHeight) / 2;

		            // The cw2 and ch2 terms cancel, so the rect is (l, t, l + crossWidth, t +
		            // crossHeight).
		            Rect srcCrossRect = new Rect(l + cw2 - cw2, t + ch2 - ch2,
		                    l + cw2 + (crossWidth - cw2), t + ch2 + (crossHeight - ch2));

		            result = Bitmap.createBitmap(bitmap, srcCrossRect.left, srcCrossRect.top, srcCrossRect.width(), srcCrossRect.height());
				}
				
			return result;
	}
	
	/**
	 * apply alpha value to a drawable
	 * 
	 * */
	private Drawable applyAlpha(Drawable d, int alpha){
		d.setAlpha(alpha);
		return d;
	}
	
	/**
	 * apply brightness to a drawable
	 * 
	 * */
	private Drawable applyBrightness(Drawable d, int brightness){
		// Adds the same offset to red, green and blue: 255 lifts each channel by 127, 0 lowers it
		// by 128, 128 leaves it unchanged.
		brightnessValue = brightness - 128;
		
		ColorMatrix cMatrix = new ColorMatrix();

		cMatrix.set(new float[] {		//亮度数值
			1, 0, 0, 0, brightnessValue,
			0, 1, 0, 0, brightnessValue,
			0, 0, 1, 0, brightnessValue,
			0, 0, 0, 1, 0
		});
		
		// The field is updated before this check, so brightnessValue changes even when there is no
		// drawable.
		if(d == null)return null;

        d.clearColorFilter();
        d.setColorFilter(new ColorMatrixColorFilter(cMatrix));
		return d;
	}
	
	/**
	 * save wallpaper theme to database 
	 * 
	 */
	private void saveWallpaperTheme(final Bitmap bitmap, final int alpha, final int brightness, final int textColor){
		// Runs off the main thread; it touches the UI only through the handler.
		saveThread = new Thread(new Runnable() {
			public void run() {
				long time = System.currentTimeMillis();
				
				ThemeBean themeInfo = new ThemeBean();
				themeInfo.themeId = "c1";
				themeInfo.themeType = ThemeBean.THEME_WALLPAPER_TYPE;
				themeInfo.showName = getString(R.string.wallpaper_theme_name);
				themeInfo.state = ThemeBean.DOWNLOADED;
				String path = ThemeManager2.getInstance().getThemePath("c1") + "wallpaper_bg.png";
				CustomThemeBean customThemeBean = new CustomThemeBean();
				customThemeBean.themeAlpha = alpha;
				customThemeBean.themeBrightness = brightness;
				customThemeBean.textColor = textColor;
				themeInfo.themePath = path;
				themeInfo.themeDate = time;
				customThemeBean.bgPath = path;
				customThemeBean.themeId = themeInfo.themeId;
				
				// The database row is written before the file exists; if applying fails, both are
				// removed again below.
				DbManager2.getThemeDao().saveThemePair(themeInfo, customThemeBean);
		        
		        //clear dir
		        File dir = new File(ThemeManager2.getInstance().getThemePath("c1"));
		        // Empties the theme folder so no file from an earlier custom theme remains.
		        if(dir.exists()){   	
		        	FileUtils3.deleteDirectory(dir);
		        	dir.mkdirs();
				}else{
					dir.mkdirs();
				}
			
		        // write the bitmap to file
				FileOutputStream os = null;
				try {
					os = new FileOutputStream(path);
					// Saves the full cropped image at full PNG quality; alpha, brightness and text
					// color are stored only as numbers in the bean, not baked into the pixels.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
				} catch (Exception  e ) {
					e.printStackTrace();
				} finally{
					if (os != null) {
						try {
							os.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				
				themeInfo.themeDate = time;
				// On success the theme is installed from its folder; otherwise the folder and the
				// "c1" row are deleted so no half-saved theme remains.
				if(ThemeManager2.getInstance().applyTheme(themeInfo)){
					// 同时判断文件有效性
			        ThemeManager2.getInstance().installThemeFrom("c1", DiyThemeActivity.class.getSimpleName());
				}else{
					FileUtils3.deleteDirectory(dir);
					DbManager2.getThemeDao().deleteThemeById("c1");
				}
				
				// Both are delayed one second so the progress animation shows before the screen
				// closes.
				handler.sendEmptyMessageDelayed(2, 1000);
				handler.sendEmptyMessageDelayed(3, 1000);
			}

		});
		saveThread.start();
	}
	
	private ColorPickerView.OnColorChangedListener colorChangeListener = new ColorPickerView.OnColorChangedListener() {
		
		@SuppressWarnings("deprecation")
		@Override
		public void onColorChanged(int newColor) {
			int red = Color.red(newColor);
			int green = Color.green(newColor);
			int blue = Color.blue(newColor);
			int alpha = Color.alpha(newColor);
			LogUtils.log(TAG, "newColor = " + newColor + " , red = " + red
					 + " , green = " + green + " , blue = " + blue
					 + " , alpha = " + alpha);
            ColorMatrix cMatrix = new ColorMatrix();
            
            // Scales each channel by component/128: the default black (0xFF000000) gives factors
            // 0, 0, 0 for color and 255/128 about 2 for alpha, so keys draw black at full opacity.
            cMatrix.set(new float[] {
                    red/128f, 0, 0, 0, 0, 
                    0, green/128f, 0, 0, 0,
                    0, 0, blue/128f, 0, 0,
                    0, 0, 0, alpha/128f, 0
            });      
            wallpaperSrcDrawable.setColorFilter(new ColorMatrixColorFilter(cMatrix));
			previewImage.setImageDrawable(wallpaperSrcDrawable);
		}
	};
	
	//滑动条透明
	private SeekBar.OnSeekBarChangeListener alphaChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			if(transparentTouched)transparentTouched = false;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
			//如果是阿拉伯语的话，设置透明度选项适配
			if(isArabic)progress = 255 - progress;//滑动条的值由255~0变为0~255
			
			// Stored so OK saves the alpha last shown.
			alphaValue = progress;
			applyAlpha(wallpaperBgDrawable, alphaValue);
			previewImage.setBackgroundDrawable(wallpaperBgDrawable);
		}
	};
	
	//滑动条亮度
	private SeekBar.OnSeekBarChangeListener brightnessChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			if(brightnessTouched)brightnessTouched = false;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			int brightness = progress;
			//如果是阿拉伯语的话，设置亮度选项适配
			if(isArabic)brightness = 255 - progress;//滑动条的值由255~0变为0~255
			Drawable temp = applyBrightness(backgroundDrawable, brightness);
			// temp is null when no image loaded; the layout is then left as it is.
			if(temp != null)bgLayout.setBackgroundDrawable(temp);
		}
	};
	
	@Override
	protected void onUserLeaveHint() {
		handler.sendEmptyMessage(2);
		// While a save is running the activity stays open, so the thread can finish and message 3
		// closes it.
		if(saveThread == null || !saveThread.isAlive()){
			finish();
		}
		super.onUserLeaveHint();
	}
    
	@Override
	public void onBackPressed() {
		try {
			super.onBackPressed();
		} catch (IllegalStateException e) {
			finish();
		} finally{
			overridePendingTransition(0, R.anim.activity_down_out);
		}
	}
	
	@Override
	protected void onDestroy() {
		stopProgressAnim();
		// Drops pending stop and finish messages so none reach a destroyed activity.
		handler.removeCallbacksAndMessages(null);
		previewBitmap = null;
		sourceBitmap = null;
		// Removes the picker's tint from the shared resource drawable.
		wallpaperSrcDrawable.clearColorFilter();
		super.onDestroy();
	}

	@Override
	public void finish() {
		previewBitmap = null;
		sourceBitmap = null;
		super.finish();
	}

}
