/*
 * DIY theme picker: a grid whose first two cells are fixed entries for taking a photo and choosing
 * a gallery image, followed by thumbnails of image files already in the DIY theme directory.
 * Camera and gallery results are checked and sent to CropImage, while tapping an existing
 * wallpaper opens WallpaperThemePreview with its EXIF rotation and a centred crop rectangle. The
 * activity listens on EventBus for a ThemeInstallEvent tagged with its own class name and, on
 * success, moves to LocalThemeActivity. Error toasts go through a Handler and reuse one Toast
 * instance.
 */
package com.melvalia.inputmethod.settings.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvalia.inputmethod.theme.ThemePaths;
import com.melvalia.inputmethod.theme.ThemeStorage;
import com.melvalia.inputmethod.constant.ScreenScaler;
import com.melvalia.inputmethod.constant.ScreenSize;
import com.melvalia.inputmethod.event.ThemeInstallEvent;
import com.melvalia.inputmethod.util.ConfigUtil;
import com.melvalia.inputmethod.util.DensityUtils;
import com.melvalia.inputmethod.util.IntentUtils;
import com.melvalia.inputmethod.settings.ui.bean.DiyBean;
import com.melvalia.inputmethod.wallpaper.AndroidVersion;
import com.melvalia.inputmethod.wallpaper.BitmapLoader;
import com.melvalia.inputmethod.wallpaper.CropImage;
import com.melvalia.inputmethod.wallpaper.UriUtils;
import com.melvalia.inputmethod.wallpaper.WallpaperThemePreview;
import com.hitap.inputmethod.R;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DiyThemeActivity extends BaseActivity implements AdapterView.OnItemClickListener{
    private static final String TAG = DiyThemeActivity.class.getSimpleName();
    private GridView gridView;
    private Context context;
    private DiyAdapter adapter;
    private ArrayList<DiyBean> diyBeans = new ArrayList<DiyBean>();
    /**
     * One fifth of the screen width, rounded: 1080 px gives 216.0 + 0.5 → 216. It is both the
     * thumbnail decode size and the square size of each grid cell.
     */
    private int thumbSize = (int) (DensityUtils.getScreenWidth() / 5.0F + 0.5F);
    private Toast toast;

    /**
     * Static, so the scaled sizes are computed once when the class loads and shared by all
     * instances.
     */
    private static int itemSpacing= ScreenScaler.getInstance().getScaledSize(40);
    private static int itemPadding = ScreenScaler.getInstance().getScaledSize(20);

    /**
     * The camera is told to write here, and the camera branch of onActivityResult reads the same
     * path back.
     */
    private String captureFilePath = ThemePaths.getCaptureFilePath();


    /**
     * Message 1 carries the toast text in obj; other codes are ignored. The Handler is created on
     * the thread that builds the activity.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    String strMsg = (String) message.obj;
                    showToast(strMsg);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        // Registered before the views exist; because the subscriber is sticky, a ThemeInstallEvent
        // posted earlier is delivered on registration. It is unregistered in onDestroy.
        EventBus.getDefault().register(this);
        setContentView(R.layout.diy_theme_layout);
        setupViews();
        loadThemes();
    }

    private void setupViews() {
        RelativeLayout headView;
        if(ConfigUtil.isRtlLayout()){
            ViewStub headStub =(ViewStub) findViewById(R.id.headview_ar);
            headView = (RelativeLayout) headStub.inflate();
        }else {
            ViewStub headStub =(ViewStub) findViewById(R.id.headview);
            headView = (RelativeLayout) headStub.inflate();
        }
        TextView title = (TextView) headView.findViewById(R.id.tv_title);
        title.setText("DIY THEME");
        headView.findViewById(R.id.mrl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        gridView = (GridView) findViewById(R.id.gv_diy_theme);
        gridView.setVerticalSpacing(itemSpacing);
        gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        gridView.setPadding(itemPadding, itemSpacing, itemPadding, 0);

    }

    private void loadThemes() {

        // The order is required: onItemClick treats position 0 as the camera and position 1 as the
        // gallery, so stored wallpapers start at position 2.
        diyBeans.add(new DiyBean(null, R.drawable.diy_photo_fg, R.drawable.diy_photo_bg));
        diyBeans.add(new DiyBean(null, R.drawable.diy_choosepic_fg, R.drawable.diy_choosepic_bg));

        String diyThemePath = ThemeStorage.getInstance().getDiyThemeDir();
        File diyThemeFile = new File(diyThemePath);
        if(diyThemeFile.exists()) {
            String[] wallpapers = diyThemeFile.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    // Accepts names ending in ".jpg" or in "png": "bg.png" passes, while "bg.jpeg"
                    // does not.
                    return filename.endsWith(".jpg") || filename.endsWith("png");
                }
            });

            // File.list returns null on an I/O error, so an empty array stands in and only the two
            // fixed cells appear.
            for (String wallpaper : wallpapers != null ? wallpapers : new String[0]) {
                String wallpaperPath = diyThemePath + "/" + wallpaper;

                Bitmap bitmap = BitmapLoader.loadThumbnail(wallpaperPath, thumbSize);
                DiyBean bean = new DiyBean(wallpaperPath, bitmap, null);
                diyBeans.add(bean);
            }
        }

        adapter = new DiyAdapter(context, diyBeans);
        gridView.setOnItemClickListener(this);
        gridView.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0: // gallery
                if (resultCode == RESULT_OK) {
                    Uri selectedImageUri = data.getData();

                    // A gallery URI that cannot be turned into a file path is dropped without any
                    // message.
                    String selectedImagePath = UriUtils.getPath(context,
                            selectedImageUri);

                    if (selectedImagePath != null) {
                        File pictureFile = new File(selectedImagePath);
                        cropPicture(Uri.fromFile(pictureFile));
                    }
                }
                break;

            case 1: // camera
                if (resultCode == RESULT_OK) {
                    cropPicture(Uri.fromFile(new File(captureFilePath)));
                }
                break;
            default:
                break;
        }
    }

    /**
     * CropImage is started only after isValidImage succeeds, with "goback" set to false.
     */
    private void cropPicture(Uri path) {
        if (isValidImage(path)) {
            Intent intent = new Intent(context, CropImage.class);
            intent.setDataAndType(path, "image/*");
            intent.putExtra("goback", false);
            startActivity(intent);
        }
    }

    /**
     * Fails with the loading-error toast in three cases: a null URI, a missing file, or
     * readImageSize reporting -1 for either dimension.
     */
    private boolean isValidImage(Uri uri) {
        boolean result = false;
        if (uri == null) {
            showStringToast(R.string.wallpaper_loading_error);
        } else {
            String path = uri.getPath();
            File file = new File(path);
            if (!file.exists()) {
                showStringToast(R.string.wallpaper_loading_error);
            } else {
                int[] size = new int[2];
                BitmapLoader.readImageSize(file, size);
                if (size[0] != -1 && size[1] != -1) {
                    result = true;
                } else {
                    showStringToast(R.string.wallpaper_loading_error);
                }
            }
        }
        return result;
    }

    /**
     * The toast goes through the Handler instead of being shown directly.
     */
    private void showStringToast(int id) {
        Message msg = this.handler.obtainMessage(1);
        msg.obj = getString(id);
        this.handler.sendMessage(msg);
    }


    /**
     * Only events whose source equals this class's simple name are handled; success opens
     * LocalThemeActivity and closes this screen, failure shows a long toast.
     */
    @Subscribe(priority = 5, sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(ThemeInstallEvent event) {
        if (TAG.equals(event.source)) {
            if(event.success) {
                Intent intent = new Intent();
                intent.setClass(context, LocalThemeActivity.class);
                context.startActivity(intent);
                overridePendingTransition(R.anim.dialog_enter_anim, R.anim.dialog_exit_anim);
                finish();
            }
            else{
                Toast.makeText(context, "Install theme failure", Toast.LENGTH_LONG).show();
            }
        }
    }



    @Override
    public void onBackPressed() {
        // If the default back handling throws IllegalStateException, the activity is finished
        // directly; the exit animation is applied in either case.
        try {
            super.onBackPressed();
        } catch (IllegalStateException ise) {
            finish();
        } finally {
            overridePendingTransition(0, R.anim.activity_down_out);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.activity_down_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Drops queued toast messages so none are handled after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Reuses a single Toast by changing its text; below Honeycomb the old one is cancelled first.
     */
    private void showToast(CharSequence text) {
        if (toast != null) {
            if (AndroidVersion.getSdkInt() < Build.VERSION_CODES.HONEYCOMB) {
                toast.cancel();
            }
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setText(text);
            toast.show();
        } else {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                try {
                    // mkdir creates only the last directory level, so the parent must already
                    // exist for the camera to write the file.
                    File directory = new File(ThemePaths.getCaptureDir());
                    if(!directory.exists()){
                        directory.mkdir();
                    }

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // EXTRA_OUTPUT makes the camera save to captureFilePath instead of returning a
                    // thumbnail; the intent is started only when some activity can handle it.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(captureFilePath)));
                    if (IntentUtils.isIntentAvailable(context, intent, null)) {
                        startActivityForResult(intent, 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    // Asks for an openable JPEG with request code 0, again only when a handler
                    // exists.
                    Intent intent = new Intent("android.intent.action.GET_CONTENT");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/jpeg");
                    if (IntentUtils.isIntentAvailable(context, intent, null)) {
                        startActivityForResult(intent, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                // Positions 2 and beyond are stored wallpapers.
                DiyBean bean = (DiyBean) adapter.getItem(position);
                openPreview(bean);
        }
    }




    /**
     * Does nothing for entries without a path. It passes the crop output path, the rotation under
     * the key "digree" and the crop box as int[] {left, top, right, bottom}; the preview starts
     * only when computeCropRect returns a box.
     */
    private void openPreview(DiyBean bean) {
        if(bean.path != null) {
            Intent intent = new Intent(context, WallpaperThemePreview.class);
            Uri pictureFile = Uri.fromFile(new File(bean.path));
            intent.setData(pictureFile);
            intent.putExtra("cropImagePath", ThemePaths.getCropImagePath());

            int angle = readExifRotation(pictureFile);
            intent.putExtra("digree", angle);

            Rect imageRect = computeCropRect(angle, pictureFile);
            if (imageRect != null) {
                intent.putExtra("cropRect", new int[] {
                        imageRect.left, imageRect.top, imageRect.right, imageRect.bottom
                });
                startActivity(intent);
            }
        }
    }

    /**
     * Maps the EXIF orientations ROTATE_90, ROTATE_180 and ROTATE_270 to degrees; every other
     * value, a missing tag, a missing file or a failure to open the EXIF data gives 0.
     */
    private int readExifRotation(Uri pictureFile) {
        int rotationAngle = 0;
        String picturePath = pictureFile.getPath();
        if (new File(picturePath).exists()) {
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(picturePath);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (exif != null) {
                int rotation = exif.getAttributeInt("Orientation", 0);
                switch (rotation) {
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotationAngle = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotationAngle = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotationAngle = 270;
                }
            }
        }
        return rotationAngle;
    }

    /**
     * Returns null when the file is missing or cannot be decoded. The box is in the coordinates of
     * the bitmap loaded at screen width, not the original file.
     */
    private Rect computeCropRect(int rotationAngle, Uri pictureFile) {
        Rect imageRect = null;
        String picturePath = pictureFile.getPath();
        File pictureFileObj = new File(picturePath);
        if (pictureFileObj.exists()) {
            int screenWidth = ScreenSize.getScreenWidth(context);
            Bitmap pictureBitmap = BitmapLoader.loadScaledBitmap(pictureFileObj, screenWidth);
            if (pictureBitmap == null) {
                return imageRect;
            }

            int pictureWidth = pictureBitmap.getWidth();
            int pictureHeight = pictureBitmap.getHeight();

            RectF rect;

            if (rotationAngle != 90 && rotationAngle != 270) {

                // Upright case: the box is 4/5 of the width, its height is that width divided by
                // the constant, and it is centred. For 1000×1500: 800 wide, 800 / 1.2930232 =
                // 618.7 → 618 high, left (1000−800)/2 = 100, top (1500−618)/2 = 441, giving (100,
                // 441, 900, 1059).
                int cropWidth = (int) (pictureWidth * 4.0F / 5.0F + 0.5D);
                int cropHeight = (int) (cropWidth / 1.2930232F);


                int left = (pictureWidth - cropWidth) / 2;
                int top = (pictureHeight - cropHeight) / 2;
                rect = new RectF(left, top, left + cropWidth, top + cropHeight);
            } else {
                // Rotated 90° or 270°: the roles swap, so for a 1500×1000 bitmap the box is 800
                // high and 618 wide, at left 441 and top 100, giving (441, 100, 1059, 900).
                int cropHeight = (int) (pictureHeight * 4.0F / 5.0F + 0.5D);
                int cropWidth = (int) (cropHeight / 1.2930232F);


                int left = (pictureWidth - cropWidth) / 2;
                int top = (pictureHeight - cropHeight) / 2;
                rect = new RectF(left, top, left + cropWidth, top + cropHeight);
            }

            // Every corner is already a whole number, so rounding only converts RectF to Rect.
            imageRect = new Rect(Math.round(rect.left), Math.round(rect.top), Math.round(rect.right), Math.round(rect.bottom));
        }

        return imageRect;
    }

    /**
     * Grid adapter over the shared diyBeans list, using a view holder; the image and the
     * background are each set according to whether the bean holds a resource id, a Drawable or a
     * Bitmap.
     */
    class DiyAdapter extends BaseAdapter{
        private ArrayList<DiyBean> items;
        private Context context;

        public DiyAdapter(Context context, ArrayList<DiyBean> items){
            this.items = items;
            this.context = context;
        }

        @Override
        public int getCount() {
            return items != null? items.size():0;
        }

        @Override
        public Object getItem(int position) {
            return items != null? items.get(position):null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.diy_item_layout, parent, false);
                holder = new ViewHolder();
                holder.thumbView = (ImageView) convertView.findViewById(R.id.iv);
                ViewGroup.LayoutParams layoutParams = holder.thumbView.getLayoutParams();
                // Each cell is made square at thumbSize once, when its view is first inflated.
                layoutParams.width = thumbSize;
                layoutParams.height = thumbSize;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                // A recycled view's background is cleared because the fixed cells set one and
                // wallpaper cells set none.
                holder.reset();
            }

            DiyBean bean = (DiyBean)getItem(position);
            if(bean.srcObject instanceof Integer) {
                holder.thumbView.setImageResource((Integer)bean.srcObject);
            }
            else if(bean.srcObject instanceof Drawable){
                holder.thumbView.setImageDrawable((Drawable)bean.srcObject);
            }
            else if(bean.srcObject instanceof Bitmap){
                holder.thumbView.setImageBitmap((Bitmap)bean.srcObject);
            }

            if(bean.bgObject instanceof Integer) {
                holder.thumbView.setBackgroundResource((Integer)bean.bgObject);
            }
            else if(bean.bgObject instanceof Drawable){
                holder.thumbView.setBackgroundDrawable((Drawable)bean.bgObject);
            }
            else if(bean.bgObject instanceof Bitmap){
                holder.thumbView.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap)bean.bgObject));
            }

            return convertView;
        }

        private class ViewHolder{
            ImageView thumbView;

            public void reset(){
                thumbView.setBackgroundDrawable(null);
            }
        }
    }


}
