/*
 * Shows the theme editor's background choices in a five-column grid: a camera tile, a gallery
 * tile, then images from the skin root, then images from a downloaded picture folder. On view
 * creation it builds the local list, reports the selected tile to the host, and asks the server
 * whether a newer background archive exists. A newer archive is downloaded and unzipped into the
 * picture folder, whose images are then appended. Camera and gallery results are checked and
 * passed to the crop screen. Tapping an image tile loads it with Glide and sends it to the host
 * with a paired color.
 */
package com.melvalia.inputmethod.diyTheme;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.melvalia.inputmethod.image.BitmapUtils;
import com.melvalia.inputmethod.image.UriPathUtils;
import com.melvalia.inputmethod.settings.KeyboardLayout;
import com.melvalia.inputmethod.settings.data.ServerApi;
import com.melvalia.inputmethod.settings.ui.adapter.BaseCallBack;
import com.melvalia.inputmethod.settings.ui.bean.DiyBean2;
import com.melvalia.inputmethod.theme.ThemeManager;
import com.melvalia.inputmethod.theme.ThemeManager2;
import com.melvalia.inputmethod.util.AppUtils;
import com.melvalia.inputmethod.util.FileUtils2;
import com.melvalia.inputmethod.util.StorageSpaceUtils;
import com.melvalia.inputmethod.util.SystemPropertiesReader;
import com.hitap.inputmethod.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grid clicks arrive in onItemClick, which is registered when loadBeans first creates the adapter.
 */
public class DiyBackgroundFragment extends BaseDiySettingFragment implements AdapterView.OnItemClickListener {

    private Context context;
    private DiyItemAdapter adapter;
    private LayoutInflater inflater;
    private GridView gridView;
    private Toast toast;
    /**
     * Colors paired with image tiles by position: the tile at grid position p uses colors[p - 2],
     * and colors[0] goes with the initial selection in loadBeans.
     */
    private int[] colors = {-4108472, -7569944, -815297, -6343374, -13657334, -6434072, -15516610};
    /**
     * Fixed file the camera app is told to write to; onActivityResult reads the same path back.
     */
    private String cameraImagePath = ThemeManager.getCaptureTmpPath();
    /**
     * Static grid metrics, computed once at class load from the keyboard scale and reused by the
     * font and color grids.
     */
    public static int spacing = KeyboardLayout.getInstance().scaleHeight(40);
    public static int padding = KeyboardLayout.getInstance().scaleHeight(20);
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TOAST_MESSAGE) {
                showToast((String) msg.obj);
            }
        };
    };

    /**
     * Context and inflater come from the application context and are used for all later inflation
     * and resources.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getActivity().getApplicationContext();
        this.inflater = LayoutInflater.from(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Uses the inflater from onCreate with no parent, ignoring the inflater and container
        // passed in.
        View root = this.inflater.inflate(R.layout.diy_background_fragment, null, false);

        // The grid must exist before loadBeans attaches the adapter, and the remote check later
        // appends to that adapter.
        initGridView(root);
        loadBeans();
        fetchRemoteBackgrounds();
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initGridView(View v) {
        gridView = (GridView) v.findViewById(R.id.gv_diy_theme);
        gridView.setNumColumns(5);
        gridView.setVerticalSpacing(spacing);
        gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        gridView.setPadding(padding, spacing, padding, 0);
    }

    private void loadBeans() {
        // The two action tiles come first; onItemClick relies on camera at position 0 and gallery
        // at position 1.
        final List<DiyBean2> beans = new ArrayList<DiyBean2>();
        DiyBean2 cameraTile = new DiyBean2.Builder(0)
                .setDrawable(context.getResources().getDrawable(R.drawable.icon_diy_camera)).build();

        DiyBean2 galleryTile = new DiyBean2.Builder(0)
                .setDrawable(context.getResources().getDrawable(R.drawable.icon_diy_choosepic)).build();

        beans.add(cameraTile);
        beans.add(galleryTile);

        String localDir = ThemeManager2.getInstance().getSkinRoot();
        File dir = new File(localDir);
        if (dir.exists()) {
            // dir.list returns bare names, so each is joined to the root, which must end with a
            // separator.
            String[] files = dir.list(new FilenameFilter() {

                @Override
                public boolean accept(File dir, String filename) {
                    return filename.endsWith(".jpg") || filename.endsWith("png");
                }
            });
            int size = files.length;

            for (int i = 0; i < size; i++) {
                String localPath = localDir + files[i];
                // Decodes a thumbnail scaled to the grid item size up front, so these tiles carry
                // both a bitmap and a path.
                Bitmap bmp = BitmapUtils.loadScaledBitmap(localPath, DiyItemAdapter.itemSize);
                DiyBean2 bean = new DiyBean2.Builder(1).setSrcBitmap(bmp).setPath(localPath).build();
                beans.add(bean);
            }
        }

        // The adapter and listener are set up once; the list built here becomes the adapter's data
        // only on that first call.
        if (adapter == null) {
            adapter = new DiyItemAdapter(context, beans);
            gridView.setOnItemClickListener(this);
            gridView.setAdapter(adapter);
        }

        // Always true, since the two action tiles were added; the selected tile's bitmap is
        // reported at once, then loadBackground reloads it from its path if it has one.
        if (beans.size() > 0) {
            DiyBean2 selectedBean = beans.get(adapter.getSelectedPosition());
            if (selectedBean != null && selectedBean.srcBitmap != null) {
                activity.onBackgroundChanged(selectedBean.srcBitmap, colors[0]);
            }
            loadBackground(selectedBean, colors[0]);
        }
    }

    private void loadLocalPictures() {
        // Appends only: tiles already in the adapter stay, and nothing happens if the folder is
        // missing or holds no matching images.
        String localDir = getPictureDir();
        File dir = new File(localDir);
        if (dir.exists()) {
            String[] files = dir.list(new FilenameFilter() {

                @Override
                public boolean accept(File dir, String filename) {
                    return filename.endsWith(".jpg") || filename.endsWith("png");
                }
            });
            int size = files.length;
            List<DiyBean2> beans = new ArrayList<DiyBean2>();

            for (int i = 0; i < size; i++) {
                String localPath = localDir + files[i];
                // These tiles carry only a path, with no preloaded bitmap.
                DiyBean2 bean = new DiyBean2.Builder(1).setPath(localPath).build();
                beans.add(bean);
            }

            if (beans.size() > 0) {
                adapter.addItems(beans);
            }
        }
    }

    private void fetchRemoteBackgrounds() {
        // Asks the server for the background archive descriptor; a request error falls back to the
        // pictures already on disk.
        ServerApi.fetchExtraJson(new com.melvalia.inputmethod.settings.data.Callback2<JSONObject>() {

            @Override
            public void onSuccess(JSONObject json) {
                String code = json.optString("code");
                // A missing or non-"0" code, or a missing data array, returns without loading the
                // local pictures.
                if (TextUtils.isEmpty(code) || !"0".equals(code)) {
                    return;
                }

                JSONArray data = json.optJSONArray("data");
                if (data == null)
                    return;
                try {
                    // On an empty data array, get(0) throws JSONException. The catch then shows
                    // the local pictures already on disk.
                    JSONObject item = (JSONObject) data.get(0);
                    String version = item.optString("version");
                    String fileUrl = item.optString("fileUrl");
                    // Only the first entry is read; a version different from the saved one
                    // triggers a download, otherwise the existing folder is shown.
                    if (DiyConfig.getInstance().isBackgroundVersionChanged(version)) {
                        downloadBackground(version, fileUrl);
                    } else {
                        loadLocalPictures();
                    }
                } catch (JSONException e) {
                    loadLocalPictures();
                }
            }

            @Override
            public void onError(VolleyError t) {
                loadLocalPictures();
            }
        });
    }

    private void downloadBackground(final String version, String fileUrl) {
        if (TextUtils.isEmpty(fileUrl)) {
            return;
        }
        // The same size constant is used for this storage check, the internal space check and the
        // reserved usage; location 0 means no storage can hold it, so nothing is downloaded.
        final int location = StorageSpaceUtils.checkDataLocation(6291467L);
        if (location == 0) {
            return;
        }
        // The archive goes to a temp file on the chosen storage and is unzipped into the picture
        // folder, whose location getPictureDir picks separately.
        final String tmpPath = StorageSpaceUtils.getStoragePath(location) + "/diyBackground/diyBackground.tmp";
        final String targetPath = getPictureDir();
        BaseCallBack<File> callback = new BaseCallBack<File>(3, location == 1) {

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // A failed download still shows pictures extracted earlier.
                loadLocalPictures();
            }

            @Override
            public void onSuccess(File file) {
                super.onSuccess(file);
                // 解压文件，失败时删除下载的文件
                if (!StorageSpaceUtils.checkInternalSpace(6291467L)){
                    new File(tmpPath).delete();
                    return;
                }
                // The space is reserved only around the unzip and released right after, whether
                // extraction succeeded or not.
                StorageSpaceUtils.addInternalUsage(6291467L);

                boolean hadExtracted = FileUtils2.unzip(tmpPath, targetPath);

                StorageSpaceUtils.releaseInternalUsage(6291467L);
                if (hadExtracted) {
                    // The version is saved only after a successful unzip, so a failed extraction
                    // is tried again on the next check.
                    DiyConfig.getInstance().saveBackgroundVersion(version);

                    // 解压完成，显示
                    loadLocalPictures();
                } else {
                    new File(tmpPath).delete();
                }
            }
        };
        ServerApi.downloadDiyBackground2(fileUrl, tmpPath, callback);
        callback.addTempFileSize();
    }

    private String getPictureDir() {
        String  parent;
        // Internal app storage is used only when external storage is unmounted and Google Play is
        // absent; every other case uses the shared external folder.
        if (!AppUtils.isExternalStorageMounted() && !AppUtils.isGooglePlayInstalled(context)) {
            parent = context.getFilesDir().getAbsolutePath() + "/.diyBackground/";
        } else {
            parent = Environment.getExternalStorageDirectory().getAbsolutePath() + "/funny/diyBackground/";
        }
        File f = new File(parent);
        // Only the parent is created here; loadLocalPictures finds nothing until the Picture
        // subfolder exists.
        if (!f.exists()) {
           f.mkdirs();
        }
        return parent + "Picture/";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        // Gallery pick: the content URI is resolved to a file path, and a null path is dropped
        // without a message.
        case CALL_SYSPHOTO:
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Uri imageUri = data.getData();
                    String picturePath = UriPathUtils.getPath(context, imageUri);
                    if (picturePath != null) {
                        cropImage(Uri.fromFile(new File(picturePath)));
                    }
                }
            }
            break;
        // Camera: the photo is read from cameraImagePath, the output file set in onItemClick, not
        // from the returned intent.
        case CAMERA_WITH_DATA:
            if (resultCode == Activity.RESULT_OK) {
                cropImage(Uri.fromFile(new File(cameraImagePath)));
            }
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Positions follow loadBeans: 0 is the camera tile, 1 the gallery tile, 2 onward the image
        // tiles.
        switch (pos) {
        case 0:
            try {
                File file = new File(ThemeManager.getCacheBaseDir());
                if(!file.exists()){
                    // mkdir creates only the last level, so the cache base dir's parent must
                    // already exist.
                    file.mkdir();
                }
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                Uri uri = Uri.fromFile(new File(cameraImagePath));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                if (AppUtils.startActivitySafely(context, intent, null)) {
                    startActivityForResult(intent, CAMERA_WITH_DATA);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        case 1:
            try {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // Only JPEG images are requested from the picker.
                intent.setType("image/jpeg");
                if (AppUtils.startActivitySafely(context, intent, null)) {
                    startActivityForResult(intent, CALL_SYSPHOTO);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;

        default:
            DiyBean2 bean = adapter.getItem(pos);

            // Traced: pos 2 uses colors[0]; pos 8 gives 7 >= 7, so colors[6]; pos 9 gives 7 >= 8
            // false and falls back to colorPrimary.
            loadBackground(bean, colors.length >= pos - 1 ? colors[pos - 2] : getResources().getColor(R.color.colorPrimary));

            adapter.setSelectedPosition(pos);
            break;
        }
    }

    /**
     * Tiles without a path, such as the two action tiles, change nothing; Integer.MIN_VALUE for
     * both sizes asks Glide for the original size.
     */
    private void loadBackground(DiyBean2 bean, final int color) {
        if (bean.path != null) {
            Glide.with(context).load(bean.path).asBitmap()
                    .into(new SimpleTarget<Bitmap>(Integer.MIN_VALUE, Integer.MIN_VALUE) {

                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            // The load completes later, so the host may be gone or the bitmap
                            // recycled by then; both cases are skipped.
                            if (resource != null && !resource.isRecycled() && activity != null) {
                                activity.onBackgroundChanged(resource, color);
                            }
                        }
                    });
        }
    }

    private void cropImage(Uri uri) {
        if (!checkImage(uri)) {
            return;
        }
        // The crop screen is started without waiting for a result, with "goback" set to false.
        Intent intent = new Intent(context, NewCropImage.class);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("goback", false);

        startActivity(intent);
    }

    /**
     * Valid only when the URI is non-null, its path exists and the header yields both dimensions;
     * each failure posts the loading error toast and returns false.
     */
    private boolean checkImage(Uri uri) {
        boolean isImageValid = false;
        if (uri == null) {
            postMessageById(R.string.wallpaper_loading_error);
            return isImageValid;
        }
        String path = uri.getPath();
        File imgFile = new File(path);
        if (!imgFile.exists()) {
            postMessageById(R.string.wallpaper_loading_error);
            return isImageValid;
        } else {
            int[] imageInfo = new int[2];
            BitmapUtils.readImageSize(imgFile, imageInfo);
            if (imageInfo[0] == -1 || imageInfo[1] == -1) {
                postMessageById(R.string.wallpaper_loading_error);
                return isImageValid;
            }
        }
        return true;
    }

    private void postMessageById(int messageResId) {
        Message msg = messageHandler.obtainMessage(TOAST_MESSAGE);
        msg.obj = getString(messageResId);
        messageHandler.sendMessage(msg);
    }

    /**
     * TOAST_MESSAGE is a Message code while the other two are request codes, so sharing the value
     * 1 with CAMERA_WITH_DATA does not clash.
     */
    private static final int TOAST_MESSAGE = 0x001;
    private static final int CALL_SYSPHOTO = 0x000;
    private static final int CAMERA_WITH_DATA = 0x001;

    /**
     * One Toast is reused; before Honeycomb it is cancelled before its duration and text are reset
     * and it is shown again.
     */
    private void showToast(CharSequence message) {
        if (toast != null) {
            if (SystemPropertiesReader.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB) {
                toast.cancel();
            }
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setText(message);
            toast.show();
        } else {
            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
