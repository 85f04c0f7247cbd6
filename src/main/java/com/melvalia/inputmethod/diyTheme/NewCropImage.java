/*
 * Lets the user crop a picked image and adjust its brightness before using it. onCreate picks a
 * left-to-right or right-to-left layout, wires the buttons, reads the image Uri from the intent
 * data and sets up the slider, which then starts loading the image at half screen size through
 * Glide. Each slider move rebuilds a brightened copy of the untouched original and shows it in the
 * crop view. Confirming crops the current view once, posts the result as a sticky EventBus event
 * and closes.
 */
package com.melvalia.inputmethod.diyTheme;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.melvalia.inputmethod.settings.AppConfig;
import com.melvalia.inputmethod.event.BitmapHolder;
import com.melvalia.inputmethod.scissors.CropView;
import com.melvalia.inputmethod.settings.ui.activity.BaseActivity;
import com.melvalia.inputmethod.theme.ThemeManager;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.melvalia.inputmethod.view.Slider;
import com.hitap.inputmethod.R;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class NewCropImage extends BaseActivity {

    /**
     * 剪裁图片的地址
     */
    private String imagePath;
    private Uri imageUri;
    private CropView cropView;
    /**
     * Set from DeviceUtils.isRtlLanguage; it picks the layout and mirrors the slider value.
     */
    private boolean isArabic = false;
    /**
     * 保存当前照片亮度的bitmap
     */
    private Bitmap adjustedBitmap;
    /**
     * The image as loaded, kept unchanged so brightness is always applied from it and adjustments
     * never stack.
     */
    private Bitmap originalBitmap;
    /**
     * Guards confirmCrop so a second tap cannot post a second result.
     */
    private boolean finished;
    private int brightness;
    private RelativeLayout headView;
    private Slider slider;
    private Slider.ValueChangedListener sliderListener = new Slider.ValueChangedListener() {

        @Override
        public void onValueChanged(Slider slider, int value) {
            // Mirrors the value for right-to-left layouts, where the slider runs the other way: 30
            // becomes 70.
            if (isArabic) value = 100 - value;
            // Maps 0..100 to an offset of -128..127 with integer math: 0 gives -128, 50 gives
            // 12750 / 100 - 128 = -1, 100 gives 127.
            brightness = value * 255 / 100 - 128;
            // If the image has not loaded yet, originalBitmap is null, applyBrightness returns
            // null and the crop view is given null.
            adjustedBitmap = applyBrightness(originalBitmap, brightness);
            cropView.setBitmap(adjustedBitmap);
        }

        @Override
        public void onValueChangeEnded(Slider slider, int value) {
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        finished = false;
        isArabic = DeviceUtils.isRtlLanguage();
        imagePath = ThemeManager.getCropTmpPath();
        setContentView(isArabic ? R.layout.wallpaper_cropimage_new_ar : R.layout.wallpaper_cropimage_new);
        initViews();
        readIntent();
        setupSlider();
    }

    private void initViews() {
        cropView = (CropView) findViewById(R.id.cv_diy);
        slider = (Slider) findViewById(R.id.slider_diy_brightness);
        slider.setOnValueChangedListener(sliderListener);
        Button btn1 = (Button) findViewById(R.id.crop_image_first_bt);
        Button btn2 = (Button) findViewById(R.id.crop_image_second_bt);
        // Right-to-left swaps the roles, so the first button confirms and the second cancels, the
        // reverse of the else branch, and a different header stub is inflated.
        if (DeviceUtils.isRtlLanguage()) {
            headView = (RelativeLayout) ((ViewStub) findViewById(R.id.headview_ar)).inflate();
            btn2.setText(com.daldarel.adhub.R.string.cancel);
            btn1.setText(R.string.ok);
            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancel();
                }
            });
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmCrop();
                }
            });
        } else {
            headView = (RelativeLayout) ((ViewStub) findViewById(R.id.headview)).inflate();
            btn1.setText(com.daldarel.adhub.R.string.cancel);
            btn2.setText(R.string.ok);
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancel();
                }
            });
            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmCrop();
                }
            });
        }
        // The header's back control closes without posting a result, with a slide-down exit
        // animation.
        headView.findViewById(R.id.mrl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.activity_down_out);
            }
        });
        ((TextView) headView.findViewById(R.id.tv_title)).setText(R.string.wallpaper_cropimage);
    }

    private void readIntent() {
        // With no intent data, imageUri stays null and loadImage later returns without loading
        // anything.
        if (getIntent() == null || getIntent().getData() == null) {
            return;
        }
        imageUri = getIntent().getData();
    }

    /**
     * Starting at 50 puts the slider mid-range, which maps to an offset of -1; loadImage runs last
     * because it needs the imageUri set by readIntent.
     */
    private void setupSlider() {
        slider.setEnabled(true);
        slider.setMax(100);
        slider.setValue(50);
        slider.setFocusable(false);
        loadImage(imageUri);
    }

    private void loadImage(Uri imageUri) {
        if (imageUri == null) return;
        String uriPath = imageUri.getPath();
        // The Uri's path is checked as a file on disk, so a Uri whose path is not an existing file
        // loads nothing.
        File file = new File(uriPath);
        if (!file.exists()) {
            return;
        }
        // Glide is asked for a bitmap sized to half the screen's short and long sides, e.g. 540 by
        // 960 on a 1080 by 1920 screen.
        final int width = AppConfig.getShortSide(getApplicationContext()) / 2;
        final int height = AppConfig.getLongSide(getApplicationContext()) / 2;
        Glide.with(this).load(imageUri).asBitmap().into(new SimpleTarget<Bitmap>(width, height) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                // A null or recycled result is ignored, leaving originalBitmap as it was.
                if (resource != null && !resource.isRecycled()) {
                    originalBitmap = resource;
                    cropView.setBitmap(originalBitmap);
                }
            }
        });
    }

    /**
     * 确定后操作：发送裁剪后的图片并关闭界面
     */
    private void confirmCrop() {
        if (!finished) {
            finished = true;
            BitmapHolder holder = new BitmapHolder(cropView.crop());
            // Sticky, so a subscriber that registers after this screen closes still receives the
            // cropped bitmap.
            EventBus.getDefault().postSticky(holder);
            finish();
        }
    }

    /**
     * 放弃后，关闭界面
     */
    private void cancel() {
        finish();
    }

    /**
     * 改变图片的亮度
     */
    private Bitmap applyBrightness(Bitmap src, int value) {
        if (src == null) {
            return null;
        }
        // Draws into a new ARGB_8888 bitmap of the same size, leaving src untouched.
        Bitmap bmp = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        ColorMatrix cMatrix = new ColorMatrix();
        // Identity matrix plus the same offset in the last column of the red, green and blue rows,
        // so each channel shifts by value on the 0..255 scale while alpha stays as is.
        cMatrix.set(new float[]{1, 0, 0, 0, value, 0, 1, 0, 0, value, 0, 0, 1, 0, value, 0, 0, 0, 1, 0});
        paint.setColorFilter(new ColorMatrixColorFilter(cMatrix));
        canvas.drawBitmap(src, 0, 0, paint);
        return bmp;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
