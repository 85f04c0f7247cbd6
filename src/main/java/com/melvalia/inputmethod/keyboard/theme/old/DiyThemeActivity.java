/*
 * Shows a grid of DIY keyboard wallpaper choices: a camera tile, a gallery tile, then thumbnails
 * of the .jpg/png files found in the skin root folder. Tapping the camera or gallery tile starts
 * another activity for a result, and onActivityResult turns that result into a file Uri, checks
 * that it is a readable image and opens CropImage. Tapping a stored image works out its EXIF
 * rotation and a centered crop rectangle, then opens WallpaperThemePreview with both. Error text
 * goes through a Handler to one reused Toast. A sticky SwitchThemeEvent tagged with this class's
 * TAG either moves on to LocalThemeActivity or shows a failure toast.
 */
package com.melvalia.inputmethod.keyboard.theme.old;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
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

import com.melvalia.inputmethod.event.SwitchThemeEvent;
import com.melvalia.inputmethod.image.BitmapUtils;
import com.melvalia.inputmethod.image.UriPathUtils;
import com.melvalia.inputmethod.settings.AppConfig;
import com.melvalia.inputmethod.settings.KeyboardLayout;
import com.melvalia.inputmethod.settings.ui.activity.BaseActivity;
import com.melvalia.inputmethod.settings.ui.activity.LocalThemeActivity;
import com.melvalia.inputmethod.settings.ui.bean.DiyBean;
import com.melvalia.inputmethod.theme.ThemeManager;
import com.melvalia.inputmethod.theme.ThemeManager2;
import com.melvalia.inputmethod.util.AppUtils;
import com.melvalia.inputmethod.util.SystemPropertiesReader;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.melvalia.inputmethod.util.DisplayUtils;
import com.hitap.inputmethod.R;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DiyThemeActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private static final String TAG           = "DiyThemeActivity";
    /**
     * Static, so these are computed once when the class loads and shared by every instance;
     * gridSpacing also serves as the grid's top padding.
     */
    private static       int    gridSpacing   = KeyboardLayout.getInstance().scaleHeight(40);
    private static       int    gridPadding   = KeyboardLayout.getInstance().scaleHeight(20);

    private DiyAdapter adapter;

    private Toast    toast;
    private GridView gridView;
    private Context  context;

    /**
     * The camera is told to write here, and onActivityResult case 1 reads the picture back from
     * this same path.
     */
    private String               cameraOutputPath = ThemeManager.getCaptureTmpPath();
    /**
     * Positions 0 and 1 always hold the fixed camera and gallery tiles, and onItemClick relies on
     * that order.
     */
    private ArrayList<DiyBean>   diyBeans         = new ArrayList<DiyBean>();
    /**
     * A fifth of the screen width, rounded; for example 1080 / 5 + 0.5 = 216.5, which truncates to
     * 216. It is used both to scale loaded thumbnails and to size each grid cell.
     */
    private int                  thumbnailSize    = (int) (DisplayUtils.getScreenWidth() / 5f + 0.5f);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before registering because a sticky event can be delivered during register(), and
        // onEvent uses context.
        context = this;
        EventBus.getDefault().register(this);

        setContentView(R.layout.diy_theme_layout);
        // initHeader must run first because it looks up gridView, which loadDiyThemes then fills.
        initHeader();
        loadDiyThemes();
    }

    private void initHeader() {
        RelativeLayout headerview;
        // Picks the header stub that matches the text direction; only one of the two stubs is
        // inflated.
        if (DeviceUtils.isRtlLanguage()) {
            headerview = (RelativeLayout) ((ViewStub) this.findViewById(R.id.headview_ar)).inflate();
        } else {
            headerview = (RelativeLayout) ((ViewStub) this.findViewById(R.id.headview)).inflate();
        }
        TextView ltv_name = (TextView) headerview.findViewById(R.id.tv_title);
        ltv_name.setText("DIY THEME");
        View backButton = headerview.findViewById(R.id.mrl_back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        gridView = (GridView) this.findViewById(R.id.gv_diy_theme);
        gridView.setVerticalSpacing(gridSpacing);
        gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        gridView.setPadding(gridPadding, gridSpacing, gridPadding, 0);
    }

    private void loadDiyThemes() {
        // The two fixed tiles have a null path, so openPreview ignores them if they ever reach it.
        diyBeans.add(new DiyBean(null, R.drawable.diy_photo_fg, R.drawable.diy_photo_bg));
        diyBeans.add(new DiyBean(null, R.drawable.diy_choosepic_fg, R.drawable.diy_choosepic_bg));
        String diypath = ThemeManager2.getInstance().getSkinRoot();

        File diyfile = new File(diypath);
        if (diyfile.exists()) {
            String[] filelist = diyfile.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    // The second test checks "png" without a dot, so any name ending in those
                    // letters passes.
                    return filename.endsWith(".jpg") || filename.endsWith("png");
                }
            });
            for (int i = 0, N = filelist.length; i < N; ++i) {
                String filepath = diypath + "/" + filelist[i];
                Bitmap bitmap = BitmapUtils.loadScaledBitmap(filepath, thumbnailSize);
                // Each stored image becomes a tile whose path is kept for openPreview, with the
                // scaled thumbnail as its picture.
                diyBeans.add(new DiyBean(filepath, bitmap, null));
            }
        }
        // The adapter keeps a reference to the same list, not a copy.
        adapter = new DiyAdapter(context, diyBeans);
        gridView.setOnItemClickListener(this);
        gridView.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request codes match onItemClick: 0 is the gallery pick and 1 is the camera capture.
        // Any other code is ignored.
        switch (requestCode) {
            case 0:
                if (resultCode != RESULT_OK) return;
                Uri photoUri = data.getData();
                // The picked content Uri is turned into a file path because isValidImage and the
                // crop step work on file Uris. A path that can't be resolved ends the flow
                // silently.
                String path = UriPathUtils.getPath(context, photoUri);
                if (null == path) {
                    return;
                }
                Uri uri = Uri.fromFile(new File(path));
                cropImage(uri);
                break;
            case 1:
                if (resultCode != RESULT_OK) return;
                // The returned intent is not read here; the image is taken from the path given to
                // the camera as EXTRA_OUTPUT.
                Uri cameraUri = Uri.fromFile(new File(cameraOutputPath));
                cropImage(cameraUri);
                break;
        }

    }

    private void cropImage(Uri data) {
        // An invalid image stops here; isValidImage has already queued the error toast.
        if (!isValidImage(data)) {
            return;
        }
        Intent outFileIntent = new Intent(context, CropImage.class);
        outFileIntent.setDataAndType(data, "image/*");
        outFileIntent.putExtra("goback", false);
        this.startActivity(outFileIntent);
    }

    /**
     * Three checks in order: a non-null Uri, an existing file, and a size that BitmapUtils could
     * read, where -1 in either slot means failure. Each failure posts the same error message.
     */
    private boolean isValidImage(Uri data) {
        if (data == null) {
            postErrorMessage(R.string.wallpaper_loading_error);
            return false;
        }
        String path = data.getPath();
        File file = new File(path);
        if (!file.exists()) {
            postErrorMessage(R.string.wallpaper_loading_error);
            return false;
        }
        int[] size = new int[2];
        BitmapUtils.readImageSize(file, size);
        if (size[0] == -1 || size[1] == -1) {
            postErrorMessage(R.string.wallpaper_loading_error);
            return false;
        }

        return true;
    }

    private void postErrorMessage(int resId) {
        // The what value 1 matches the handler's only case. The string is resolved here, so the
        // handler only has to display it.
        Message message = handler.obtainMessage(1);
        message.obj = getString(resId);
        handler.sendMessage(message);
    }

    /**
     * Because it is sticky, this also receives an event posted before the activity registered.
     * MAIN delivers it on the UI thread, which the toast and activity start need.
     */
    @Subscribe(priority = 5, threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(SwitchThemeEvent event) {
        // Events from other screens are ignored; only those whose fromClass equals this TAG are
        // handled.
        if (!TAG.equals(event.fromClass)) {
            return;
        }
        if (event.success) {
            Intent intent = new Intent();
            intent.setClass(context, LocalThemeActivity.class);
            context.startActivity(intent);
            overridePendingTransition(R.anim.dialog_enter_anim, R.anim.dialog_exit_anim);
            finish();
        } else {
            Toast.makeText(context, "Install theme failure", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // If super.onBackPressed throws IllegalStateException, the activity still closes through
        // finish(). The finally block sets the exit animation on either path.
        try {
            super.onBackPressed();
        } catch (IllegalStateException e) {
            finish();
        } finally {
            overridePendingTransition(0, R.anim.activity_down_out);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every path that closes the activity through finish() ends with the same slide-down exit
        // animation.
        overridePendingTransition(0, R.anim.activity_down_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Drops any toast message still queued, so none is handled after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showToast((String) msg.obj);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Reuses one Toast so quick errors replace the text instead of stacking; on SDK versions below
     * 11 the old toast is cancelled before it is shown again.
     */
    private void showToast(CharSequence text) {
        if (toast != null) {
            if (SystemPropertiesReader.getSdkVersion() < 11) {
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

    /**
     * Binds each DiyBean to a square ImageView. Picture and background are each chosen by their
     * runtime type.
     */
    class DiyAdapter extends BaseAdapter {
        private ArrayList<DiyBean> items;
        private Context            context;

        public DiyAdapter(Context context, ArrayList<DiyBean> items) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null list gives an empty grid rather than an exception.
            return (items != null) ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return (items != null) ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Cell size is set only when a view is inflated; recycled views keep the size they
            // were given then.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.diy_item_layout, parent, false);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.iv);
                ViewGroup.LayoutParams layoutParams = holder.imageView.getLayoutParams();
                layoutParams.width = thumbnailSize;
                layoutParams.height = thumbnailSize;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                // reset() has an empty body, so a recycled view's image is replaced only by the
                // setters below.
                holder.reset();
            }

            DiyBean diyBean = (DiyBean) getItem(position);
            // The picture may be a resource id, a Drawable or a Bitmap. Any other value, null
            // included, leaves the image untouched.
            if (diyBean.srcObject instanceof Integer) {
                holder.imageView.setImageResource((Integer) diyBean.srcObject);
            } else if (diyBean.srcObject instanceof Drawable) {
                holder.imageView.setImageDrawable((Drawable) diyBean.srcObject);
            } else if (diyBean.srcObject instanceof Bitmap) {
                holder.imageView.setImageBitmap((Bitmap) diyBean.srcObject);
            }

            if (diyBean.bgObject instanceof Integer) {
                holder.imageView.setBackgroundResource((Integer) diyBean.bgObject);
            } else if (diyBean.bgObject instanceof Drawable) {
                holder.imageView.setBackgroundDrawable((Drawable) diyBean.bgObject);
            } else if (diyBean.bgObject instanceof Bitmap) {
                // A Bitmap background is wrapped in a BitmapDrawable using the activity's
                // resources so it can be set as a background.
                Drawable drawable = new BitmapDrawable(getResources(), (Bitmap) diyBean.bgObject);
                holder.imageView.setBackgroundDrawable(drawable);
            }
            return convertView;
        }

        private class ViewHolder {
            ImageView imageView;

            public void reset() {
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions 0 and 1 are the fixed tiles; every other position opens the preview of a
        // stored image.
        switch (position) {
            case 0:
                try {
                    // The cache base folder is created before the capture intent is sent.
                    File file = new File(ThemeManager.getCacheBaseDir());
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraOutputPath)));
                    if (AppUtils.startActivitySafely(context, intent, null)) {
                        // Request code 1 sends the camera result to onActivityResult.
                        startActivityForResult(intent, 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    // The picker is asked only for JPEG images; request code 0 routes its result
                    // to onActivityResult.
                    pickIntent.setType("image/jpeg");
                    if (AppUtils.startActivitySafely(context, pickIntent, null)) {
                        startActivityForResult(pickIntent, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                DiyBean diyBean = (DiyBean) adapter.getItem(position);
                openPreview(diyBean);
        }
    }

    /**
     * Passes the preview the image Uri, a temporary crop path, the EXIF rotation and the crop
     * rectangle as an int array in left, top, right, bottom order. A null path or a null rectangle
     * stops before the preview starts.
     */
    private void openPreview(DiyBean diyBean) {
        if (diyBean.path == null) {
            return;
        }

        Intent wallpaperIntent = new Intent(context, WallpaperThemePreview.class);
        Uri uri = Uri.fromFile(new File(diyBean.path));
        wallpaperIntent.setData(uri);
        wallpaperIntent.putExtra("cropImagePath", ThemeManager.getCropTmpPath());
        int digree = getExifRotation(uri);
        wallpaperIntent.putExtra("digree", digree);
        Rect cropRegion = getCropRect(digree, uri);
        if (cropRegion == null) {
            return;
        }
        int[] r = new int[4];
        r[0] = cropRegion.left;
        r[1] = cropRegion.top;
        r[2] = cropRegion.right;
        r[3] = cropRegion.bottom;
        wallpaperIntent.putExtra("cropRect", r);
        startActivity(wallpaperIntent);
    }

    /**
     * Maps the EXIF orientation to clockwise degrees. A missing file, a failed read, a missing tag
     * and any other orientation value, such as a flip, all give 0.
     */
    private int getExifRotation(Uri uri) {
        String path = uri.getPath();
        File file = new File(path);
        if (!file.exists()) {
            return 0;
        }
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int digree = 0;
        if (exif != null) {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    digree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    digree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    digree = 270;
                    break;
            }
        }
        return digree;
    }

    /**
     * The rectangle is measured in the scaled bitmap's coordinates, loaded against the short side
     * from AppConfig. A missing or undecodable file returns null.
     */
    private Rect getCropRect(int digree, Uri uri) {
        String path = uri.getPath();
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        Bitmap fullImage = BitmapUtils.loadScaledBitmap(file.getAbsolutePath(), AppConfig.getShortSide(context));
        if (fullImage == null) {
            return null;
        }
        int w = fullImage.getWidth();
        int h = fullImage.getHeight();
        RectF cropRect = null;
        // centered region of 4/5 of the image along its long side, with a fixed aspect ratio
        if (digree == 90 || digree == 270) {
            int longSide = (int) (h * 4F / 5F + 0.5);
            int shortSide = (int) (longSide / 1.2930232F);
            int x = (w - shortSide) / 2;
            int y = (h - longSide) / 2;
            cropRect = new RectF(x, y, (x + shortSide), (y + longSide));
        } else {
            // Without a turn the long side runs along the width. Example: w=1000, h=800 gives
            // longSide 800, shortSide 618, x=100 and y=91, so the rectangle is (100,91,900,709).
            int longSide = (int) (w * 4F / 5F + 0.5);
            int shortSide = (int) (longSide / 1.2930232F);
            int x = (w - longSide) / 2;
            int y = (h - shortSide) / 2;
            cropRect = new RectF(x, y, (x + longSide), (y + shortSide));
        }
        // The corners are already whole numbers, so rounding only converts the RectF into an
        // integer Rect.
        return new Rect(Math.round(cropRect.left), Math.round(cropRect.top), Math.round(cropRect.right), Math.round(cropRect.bottom));
    }

}
