package com.zaltatro.android.app.flexowebview.video;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Records a short video for a web page through the device's video camera: KEY_MAX_DURATION (ms)
 * limits its length and KEY_CAMERA_POSTION asks for the camera (front or back). The recording is
 * copied to KEY_SAVE_PATH, and the result (RESULT_OK) carries that file as its data; without a
 * camera app or a recording the result is RESULT_CANCELED.
 */
public class VideoRecorderActivity extends Activity {

    private static final int REQUEST_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        Intent capture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        int maxDuration = getIntent().getIntExtra("KEY_MAX_DURATION", 0);
        if (maxDuration > 0) {
            capture.putExtra(MediaStore.EXTRA_DURATION_LIMIT, Math.max(1, maxDuration / 1000));
        }
        capture.putExtra("android.intent.extras.CAMERA_FACING", getIntent().getIntExtra("KEY_CAMERA_POSTION", 0));
        if (capture.resolveActivity(getPackageManager()) == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        startActivityForResult(capture, REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        final String savePath = getIntent().getStringExtra("KEY_SAVE_PATH");
        if (savePath == null) {
            setResult(RESULT_OK, new Intent().setData(data.getData()));
            finish();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean copied = copy(data.getData(), new File(savePath));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Uri result = copied ? Uri.fromFile(new File(savePath)) : data.getData();
                        setResult(RESULT_OK, new Intent().setData(result));
                        finish();
                    }
                });
            }
        }, "VideoRecorderCopy").start();
    }

    private boolean copy(Uri source, File target) {
        try (InputStream in = getContentResolver().openInputStream(source);
             OutputStream out = new FileOutputStream(target)) {
            if (in == null) {
                return false;
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
