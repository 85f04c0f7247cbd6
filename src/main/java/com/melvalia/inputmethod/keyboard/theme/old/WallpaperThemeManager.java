/*
 * Lets the user pick a wallpaper image from a document picker or the camera, checks that the
 * chosen file exists and has readable dimensions, then opens CropImage on it and closes itself.
 * Request code 0 is the picker and 1 is the camera, and onActivityResult turns each result into a
 * file Uri before calling startCrop. Errors are posted as message 1 to the handler, which shows
 * them through one reused Toast. The camera click sets cameraImagePath, and the code reads it when
 * request 1 returns, so the click must come first.
 */
package com.melvalia.inputmethod.keyboard.theme.old;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.melvalia.inputmethod.image.BitmapUtils;
import com.melvalia.inputmethod.image.UriPathUtils;
import com.melvalia.inputmethod.settings.ui.activity.BaseActivity;
import com.melvalia.inputmethod.theme.ThemeManager;
import com.melvalia.inputmethod.util.AppUtils;
import com.melvalia.inputmethod.util.SystemPropertiesReader;
import com.hitap.inputmethod.R;

import java.io.File;

public class WallpaperThemeManager extends BaseActivity {
	
	private final String imageMimeType = "image/*";
	private String cameraImagePath;
	
	private Button galleryButton, cameraButton;
	
	private Toast toast;
	
	/**
	 * Message code 1 carries a String in obj that is shown as a toast; any other code is ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {

			switch (msg.what) {
			case 1:
				showToast((String) msg.obj);
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallpaper_theme_manager);
		galleryButton = (Button) findViewById(R.id.wallpaper_gallery);
		cameraButton = (Button) findViewById(R.id.wallpaper_camera);
		
		galleryButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
	                final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
	                intent.addCategory(Intent.CATEGORY_OPENABLE);
	                intent.setType("image/jpeg");

	                // The picker starts with request code 0 only when startActivitySafely returns
	                // true, and its result arrives in case 0 of onActivityResult.
	                if (AppUtils.startActivitySafely(getApplicationContext(), intent, null)) {
	                    startActivityForResult(intent, 0);
	                }
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
			}
		});
		
		cameraButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					ThemeManager.getInstance();
					// The photo goes to camera_wallpaper.jpg in the theme cache base directory,
					// which mkdir creates (one level only) if absent; every capture reuses this
					// file name.
					String base = ThemeManager.getCacheBaseDir();
	                File dir = new File(base);
	                if (!dir.exists()) {
	                    dir.mkdir();
	                }
	                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	                // Kept in a field because case 1 of onActivityResult finds the photo by this
	                // path, not through the returned intent.
	                cameraImagePath = new File(dir, "camera_wallpaper.jpg").getAbsolutePath();
	                File file = new File(cameraImagePath);
	                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));

	                if (AppUtils.startActivitySafely(getApplicationContext(), intent, null)) {
	                    startActivityForResult(intent, 1);
	                }
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
			}
		});
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Releasing a touch anywhere outside the buttons closes this screen.
		if (MotionEvent.ACTION_UP == event.getAction()) {
			finish();
		}
		return true;
	}
	
	private void startCrop(Uri data) {

		// On an invalid Uri this activity posts an error and finishes; otherwise it hands the
		// image to CropImage with goback false and finishes too.
		if (!isValidImage(data)) {
			finish();
			return;
		}

		Intent intent = new Intent(getApplicationContext(), CropImage.class);
		intent.setDataAndType(data, imageMimeType);

		intent.putExtra("goback", false);

		startActivity(intent);
		finish();
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 0:
            	// A cancelled pick or a missing result intent leaves the screen open and shows no
            	// message.
            	if (resultCode != RESULT_OK || data == null) {
	            	break;
            	}

                Uri uri = data.getData();
                // The content Uri is resolved to a path and wrapped as a file Uri, because
                // isValidImage checks the image through File.
                String path = UriPathUtils.getPath(getApplicationContext(), uri);
                if (path == null) {
                	break;
                }
                Uri newUri = Uri.fromFile(new File(path));
                startCrop(newUri);
                
                break;
                
            case 1:
            	// The returned data is ignored; the photo is read from the path given as
            	// EXTRA_OUTPUT.
            	if (resultCode != RESULT_OK) {
                    break;
                }
            	Uri newUri2 = Uri.fromFile(new File(cameraImagePath));
                startCrop(newUri2);
                
                break;
        }
    }
	
	private boolean isValidImage(Uri uri) {
        if (uri == null) {
            showMessageResource(R.string.wallpaper_loading_error);
            return false;
        }
        String path = uri.getPath();
        File file = new File(path);
        if (!file.exists()) {
        	showMessageResource(R.string.wallpaper_loading_error);
        	return false;
        }
        int[] bounds = new int[2];
        BitmapUtils.readImageSize(file, bounds);
        // An entry of -1 in either width or height is treated as an unreadable image.
        if (bounds[0] == -1 || bounds[1] == -1) {
        	showMessageResource(R.string.wallpaper_loading_error);
        	return false;
        }
        return true;
	}
	
	private void showMessageResource(int resId){
		// The text is posted through the handler, and showToast then shows it.
		Message message = handler.obtainMessage(1);
		message.obj = getApplicationContext().getString(resId);
		handler.sendMessage(message);
	}
	
	private void showToast(CharSequence text){
		// The existing toast is reused with new text and duration; on SDK versions below 11 it is
		// cancelled first.
		if (toast != null) {
			if (SystemPropertiesReader.getSdkVersion() < 11) {
				toast.cancel();
			}

			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setText(text);
			toast.show();
		} else {
			toast = Toast.makeText(getApplicationContext(), text,
					Toast.LENGTH_SHORT);
			toast.show();
		}
	}
}
