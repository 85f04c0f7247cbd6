/*
 * Shows an image taken from the launching intent's data Uri, lets the user position a crop box
 * over it, and hands the result to WallpaperThemePreview. onCreate loads a bitmap bounded by the
 * screen's maximum size, reads its EXIF rotation, inflates the layout and calls applyCropState.
 * applyCropState gives the bitmap to the CropImageView and runs cropRunnable to build the CropBox.
 * Confirming sends the chosen rectangle, the rotation and the crop output path to the preview.
 * Cancelling, or pressing back, with the goback extra sends the rectangle this activity started
 * with; without that extra it simply finishes.
 */
package com.melvalia.inputmethod.wallpaper;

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

import com.melvalia.inputmethod.common.ThemePaths;
import com.melvalia.inputmethod.constant.ScreenSize;
import com.melvalia.inputmethod.util.ConfigUtil;
import com.melvalia.inputmethod.settings.ui.activity.BaseActivity;
import com.hitap.inputmethod.R;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;

public class CropImage extends BaseActivity {

    // 图片地址
    private Uri imageUri;
    private Bitmap sourceBitmap;
    private CropImageView cropView;
    /**
     * The Handler is created together with the activity, so its messages run on the main thread; a
     * message with what 1 reruns applyCropState, and cropRunnable also posts its work through this
     * Handler.
     */
    private final Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    applyCropState();
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Taken from the goback extra; decides whether cancel and back return to the preview or just
     * close this activity.
     */
    private boolean goBack;
    /**
     * Assigned only by cropRunnable's posted task, once the view holds exactly one box;
     * confirmCrop reads its rectangle.
     */
    CropBox selectedCrop;
    private int rotation;
    /**
     * Guards confirmCrop so that repeated taps start the preview only once.
     */
    private boolean confirmed;

    /**
     * Crop rectangle received as left, top, right, bottom; when it is null, applyCropRect computes
     * a default box instead.
     */
    private int[] cropRectArray;
    private String cropImagePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmed = false;
        cropImagePath = ThemePaths.getCropImagePath();
        // Without a data Uri the layout is never set and nothing is loaded.
        if(getIntent() != null &&getIntent().getData() != null) {
            imageUri = getIntent().getData();
            goBack = getIntent().getBooleanExtra("goback", false);
            cropRectArray = getIntent().getIntArrayExtra("cropRect");
            loadImage(imageUri);
            setContentView(R.layout.wallpaper_cropimage);
            bindViews();
            applyCropState();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        // Result code 2 from a launched activity closes this one as well.
        switch (resultCode) {
            case 2:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * If the file does not exist, sourceBitmap stays null and rotation stays at its previous
     * value. An unreadable EXIF block also leaves rotation unchanged. Only the three rotate
     * orientations map to an angle; every other orientation gives 0.
     */
    private void loadImage(Uri imgUri) {
        String path = imgUri.getPath();
        File file = new File(path);
        if(!file.exists()) {
            return;
        }
        final int outSize = ScreenSize.getMaxSize(getApplicationContext());
        // 获取图片
        sourceBitmap = BitmapLoader.load(file, outSize);
        // 获取图片属性
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(exif != null) {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            switch (orientation) {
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
                    rotation =  0;
            }
        }
    }

    /**
     * Back follows the same two paths as cancelCrop, and the event is still passed to the
     * superclass afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 返回的话，操作应该是和取消一样
            if(goBack) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), WallpaperThemePreview.class);
                intent.setData(imageUri);
                // 将裁剪路径传递过去
                intent.putExtra("cropImagePath", cropImagePath);
                // 传递cropRect到预览，用以简单的编辑时直接带入
                intent.putExtra("cropRect", cropRectArray);
                // 传递旋转角度过去，图片旋转后应该和预览的角度一致
                intent.putExtra("digree", rotation);
                startActivity(intent);
                finish();
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * init the layout and its listener
     */
    private void bindViews() {
        cropView = (CropImageView) findViewById(R.id.crop_image_image);
        // Software layering is requested through reflection; any exception is swallowed, and the
        // view then keeps its current layer type.
        setLayerTypeCompat(cropView, ImageView.LAYER_TYPE_SOFTWARE, null);
        cropView.hostContext = this;
        defaultEdge = cropView.motionEdge;
        Button first = (Button) findViewById(R.id.crop_image_first_bt);
        Button second = (Button) findViewById(R.id.crop_image_second_bt);
        // The reversed setting swaps which button shows OK and which shows Cancel; both layouts
        // wire the buttons to the same two handlers.
        if(ConfigUtil.isReversed()) {
            second.setText(R.string.cancel);
            first.setText(R.string.ok);
            second.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelCrop();
                }
            });
            first.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    confirmCrop();
                }
            });
        } else {
            first.setText(R.string.cancel);
            second.setText(R.string.ok);
            first.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelCrop();
                }
            });
            second.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    confirmCrop();
                }
            });
        }
    }

    /**
     * Sends the crop box rectangle as an int array in the same left, top, right, bottom order that
     * onCreate reads from the cropRect extra, together with the rotation as "digree".
     */
    private void confirmCrop() {
        if(!confirmed) {
            confirmed = true;
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), WallpaperThemePreview.class);
            intent.setData(imageUri);
            // 将裁剪路径传递过去
            intent.putExtra("cropImagePath", cropImagePath);
            // 传递裁剪的矩形坐标给预览
            Rect cropRect = selectedCrop.getRect();
            intent.putExtra("cropRect", new int[]{cropRect.left, cropRect.top, cropRect.right, cropRect.bottom});
            // 传递旋转角度过去，图片旋转后应该和预览的角度一致
            intent.putExtra("digree", rotation);
            startActivity(intent);
            finish();
        }

    }

    /**
     * Passes on the unchanged cropRectArray, which may be null, so the preview receives the
     * rectangle this activity started with rather than the edited one.
     */
    private void cancelCrop() {
        if(goBack) {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), WallpaperThemePreview.class);
            intent.setData(imageUri);
            // 将裁剪路径传递过去
            intent.putExtra("cropImagePath", cropImagePath);
            // 传递cropRect到预览，用以简单的编辑时直接带入
            intent.putExtra("cropRect", cropRectArray);
            // 传递旋转角度过去，图片旋转后应该和预览的角度一致
            intent.putExtra("digree", rotation);
            startActivity(intent);
            finish();
        } else {
            finish();
        }

    }

    private void setLayerTypeCompat(ImageView view, int layerType, Paint paint) {
        // View#setLayerType
        try {
            Method setLayerTypeMethod = view.getClass().getMethod("setLayerType", int.class, Paint.class);
            if(setLayerTypeMethod != null) {
                setLayerTypeMethod.invoke(view, layerType, paint);
            }
        } catch (Exception e) { }
    }

    public int defaultEdge = 0;

    /**
     * Does nothing once the activity is finishing. Otherwise it hands the bitmap and rotation to
     * the view, centres the image when it is unscaled, and then builds the crop box through
     * cropRunnable.
     */
    private void applyCropState() {
        if (!isFinishing()) {
            ((ZoomImageView) cropView).setBitmap(sourceBitmap, true, rotation);
            Bitmap rotated = sourceBitmap;
            if (rotated != sourceBitmap && rotated != null) {
                ((ZoomImageView) cropView).setBitmap(rotated, true, rotation);
                sourceBitmap = rotated;
            }
            if (cropView.getScale() == 1F) {
                cropView.centerImage(true, true);
            }
            cropRunnable.run();
        }
    }

    Runnable cropRunnable = new Runnable() {

        Matrix imageMatrix;

        // Creates one CropBox for the view. Without a cropRect extra it centres a default box
        // whose width is 4/5 of the image width and whose height is that width divided by
        // 1.2930232. Example, a 1000 by 800 image with no rotation: width 800, height 618, x 100,
        // y 91, giving the rectangle 100,91 to 900,709. With a null bitmap, both image sizes are
        // 0.
        private void applyCropRect() {

            CropBox cropBox = new CropBox(cropView);

            int imageW = 0;
            int imageH = 0;
            if (sourceBitmap != null) {
                imageW = sourceBitmap.getWidth();
                imageH = sourceBitmap.getHeight();
            }

            final Rect imageRect = new Rect(0, 0, imageW, imageH);

            RectF cropRect = null;
            // 未传入cropRect时，按默认比例在图片中居中生成裁剪框
             if(cropRectArray == null) {
                 // For 90 or 270 degrees the box's long side runs along the image height. Example,
                 // a 1000 by 800 image: long side 640, short side 494, placed at x 253 and y 80,
                 // so the box is 494 wide and 640 tall.
                 int width = 0, x = 0, cropViewHeight = 0, y = 0;
                 if(rotation == 90 || rotation == 270) {
                     // 切图旋转了90度，即决定长度的时候应该看图片的高，决定高度的应该看图片的宽度
                     width = (int)(imageH * 4F / 5F + 0.5);
                     cropViewHeight = (int)(width / 1.2930232F);
                     x = (imageW - cropViewHeight) /2;
                     y = (imageH - width) / 2;
                     cropRect = new RectF(x, y, x + cropViewHeight, y + width);

                 } else {
                     width = (int)(imageW * 4F / 5F + 0.5);
                     cropViewHeight = (int)(width / 1.2930232F);
                     x = (imageW - width) / 2;
                     y = (imageH - cropViewHeight) / 2;
                     cropRect = new RectF(x, y, x + width, y + cropViewHeight);

                 }
            } else {
                cropRect = new RectF(cropRectArray[0], cropRectArray[1], cropRectArray[2], cropRectArray[3]);
            }

            cropBox.setup(imageMatrix, imageRect, cropRect, false, true);
            // 直接设置为旋转过的预览的角度
            cropBox.setRotation(rotation);
            cropView.addCropView(cropBox);
        }

        // Captures the view's image matrix now, then posts the box creation to the main-thread
        // queue. The box is added and selectedCrop assigned only when that posted task runs, and
        // confirmCrop depends on that.
        @Override
        public void run() {
            imageMatrix = cropView.getImageMatrix();
            uiHandler.post(new Runnable() {

                @Override
                public void run() {
                    applyCropRect();
                    cropView.invalidate();
                    if (cropView.cropViews.size() == 1) {
                        selectedCrop = cropView.cropViews.get(0);
                        if (selectedCrop != null) {
                            selectedCrop.updateRect();
                        }
                    }
                }
            });
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Clears the references to the bitmap, the runnable and the selected box once the activity is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap = null;
        }
        cropRunnable = null;
        selectedCrop = null;
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }
}
