package com.zaltatro.android.common.imagecrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The crop screen: shows the centre of the image (the intent's data) cut to the asked aspect
 * (aspectX:aspectY, else outputX:outputY), and on confirming scales it to outputX x outputY, saves it
 * as a JPEG in outputFolder (the cache folder when none is given) and returns action "inline-data"
 * with the file's path in the "data" extra. Cancelling, or an image that can't be read, returns
 * RESULT_CANCELED.
 */
public class CropImage extends Activity implements View.OnClickListener {
    private static final int MAX_SIDE = 2048;

    private Bitmap cropped;
    private int outputX;
    private int outputY;
    private String outputFolder;
    private View okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        outputX = intent.getIntExtra("outputX", 0);
        outputY = intent.getIntExtra("outputY", 0);
        int aspectX = intent.getIntExtra("aspectX", outputX);
        int aspectY = intent.getIntExtra("aspectY", outputY);
        outputFolder = intent.getStringExtra("outputFolder");
        Bitmap source = load(intent.getData());
        if (source == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        cropped = cropCenter(source, aspectX, aspectY);
        setContentView(buildView());
    }

    private View buildView() {
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0xFF000000);
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageBitmap(cropped);
        root.addView(image, new FrameLayout.LayoutParams(-1, -1));
        LinearLayout bar = new LinearLayout(this);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = new Button(this);
        cancel.setText("取消");
        cancel.setOnClickListener(this);
        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(this);
        okButton = ok;
        bar.addView(cancel, new LinearLayout.LayoutParams(0, -2, 1));
        bar.addView(ok, new LinearLayout.LayoutParams(0, -2, 1));
        root.addView(bar, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
        return root;
    }

    @Override
    public void onClick(View v) {
        if (v == okButton) {
            String path = save();
            if (path != null) {
                Intent result = new Intent("inline-data");
                result.putExtra("data", path);
                setResult(RESULT_OK, result);
            } else {
                setResult(RESULT_CANCELED);
            }
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private Bitmap load(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
    }

    /** The largest centred part of source with the aspect ax:ay (the whole image when none is given). */
    static Bitmap cropCenter(Bitmap source, int ax, int ay) {
        int w = source.getWidth();
        int h = source.getHeight();
        if (ax <= 0 || ay <= 0) {
            return source;
        }
        int cw = w;
        int ch = (int) ((long) w * ay / ax);
        if (ch > h) {
            ch = h;
            cw = (int) ((long) h * ax / ay);
        }
        return Bitmap.createBitmap(source, (w - cw) / 2, (h - ch) / 2, Math.max(cw, 1), Math.max(ch, 1));
    }

    private String save() {
        Bitmap out = cropped;
        if (outputX > 0 && outputY > 0) {
            out = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
        }
        File dir = outputFolder != null ? new File(outputFolder) : getCacheDir();
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
        try {
            OutputStream os = new FileOutputStream(file);
            out.compress(Bitmap.CompressFormat.JPEG, 90, os);
            os.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
