package com.zaltatro.android.userCenter.photo.upload;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks a picture to upload, from the album or the camera, and keeps it in a file of its own. The
 * result (RESULT_OK) carries the file's path in "file_name" and the picked picture's uri in
 * "file_url"; a cancelled or unreadable pick gives RESULT_CANCELED.
 */
public class UploadPhotoActivity extends Activity {
    private static final String EXTRA_FROM_CAMERA = "from_camera";
    private static final String EXTRA_FILE_TAG = "file_tag";
    private static final String EXTRA_KEEP_ORIGINAL = "keep_original";
    private static final int REQUEST_ALBUM = 1;
    private static final int REQUEST_CAMERA = 2;

    private File captureFile;

    /**
     * The dialog that asks where the picture comes from; the choice starts this activity for the
     * fragment's result under requestCode. The file is named after fileTag. Unless keepOriginal is
     * set, the picture is stored again as JPEG. The camera is offered only with allowCamera.
     */
    public static Dialog createChoosePhotoDialog(final Fragment fragment, String title, final String fileTag,
                                                 final boolean keepOriginal, final int requestCode, boolean allowCamera) {
        String[] items = allowCamera ? new String[]{"从相册选择", "拍照"} : new String[]{"从相册选择"};
        return new AlertDialog.Builder(fragment.getActivity())
                .setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(fragment.getActivity(), UploadPhotoActivity.class);
                        intent.putExtra(EXTRA_FROM_CAMERA, which == 1);
                        intent.putExtra(EXTRA_FILE_TAG, fileTag);
                        intent.putExtra(EXTRA_KEEP_ORIGINAL, keepOriginal);
                        fragment.startActivityForResult(intent, requestCode);
                    }
                })
                .create();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        captureFile = new File(getCacheDir(), "upload_photo_capture.jpg");
        if (savedInstanceState != null) {
            return;
        }
        if (getIntent().getBooleanExtra(EXTRA_FROM_CAMERA, false)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
            startActivityForResult(intent, REQUEST_CAMERA);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, REQUEST_ALBUM);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri picked = null;
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                picked = Uri.fromFile(captureFile);
            } else if (requestCode == REQUEST_ALBUM && data != null) {
                picked = data.getData();
            }
        }
        String path = picked == null ? null : store(picked);
        if (path == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            result.putExtra("file_name", path);
            result.putExtra("file_url", picked.toString());
            setResult(RESULT_OK, result);
        }
        finish();
    }

    /** Copies the picture into the app's files; null when it can't be read. */
    private String store(Uri picked) {
        String tag = getIntent().getStringExtra(EXTRA_FILE_TAG);
        File dir = new File(getFilesDir(), "upload_photo");
        dir.mkdirs();
        File target = new File(dir, (tag == null ? "photo" : tag) + "_" + System.currentTimeMillis() + ".jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(picked);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(target);
            if (getIntent().getBooleanExtra(EXTRA_KEEP_ORIGINAL, false)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } else {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null || !bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                    return null;
                }
            }
            return target.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignored) {
            }
        }
    }
}
