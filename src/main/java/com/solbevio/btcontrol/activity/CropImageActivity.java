/*
 * Crops the stored camera photo to an upright square and, if the user confirms, saves that square
 * back over the original file. onCreate builds the square once through loadSquare, which decodes
 * the file at a reduced size, turns it upright with rotation, and cuts the centre square in one
 * createBitmap call. The result is kept in mSquare, which onClick writes to disk when OK is
 * tapped; no file is written on cancel.
 */
package com.solbevio.btcontrol.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.solbevio.code.util.FileUtil;
import com.solbevio.code.util.ImageUtil;
import com.dalletec.btcontrol.main.R;

import java.io.File;
import java.io.IOException;

/**
 * Shows the middle square of FileUtil.PATH_PICTURE/tmp_image.jpg; OK writes that square back over
 * the same file and returns RESULT_OK; cancel, or a file that can't be read, returns
 * RESULT_CANCELED (the default result).
 */
public class CropImageActivity extends Activity implements View.OnClickListener {

    private static final String NAME = "tmp_image.jpg";
    /**
     * Target side length of the saved square. It also bounds the decode sample size, so the
     * decoded short side never drops below this value when the image is at least this large.
     */
    private static final int MAX_SIDE = 480;

    /**
     * Set only in onCreate. The buttons are wired only after it is non-null, so onClick never
     * saves a null bitmap.
     */
    private Bitmap mSquare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        mSquare = loadSquare(new File(FileUtil.PATH_PICTURE, NAME).getAbsolutePath());
        // Finishing here without setResult leaves RESULT_CANCELED. The return skips wiring the
        // buttons.
        if (mSquare == null) {
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.crop_image)).setImageBitmap(mSquare);
        findViewById(R.id.crop_sure).setOnClickListener(this);
        findViewById(R.id.crop_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.crop_sure) {
            ImageUtil.savePhotoToSDCard(mSquare, FileUtil.PATH_PICTURE, NAME);
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * Decodes the file at most about twice MAX_SIDE wide, turns it upright as the camera's EXIF
     * says, and cuts the centred square, scaled down to MAX_SIDE.
     */
    private static Bitmap loadSquare(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        // With inJustDecodeBounds set, only the size is read. A missing file or one that is not an
        // image leaves the width or height non-positive.
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles the sample while the short side would still reach MAX_SIDE after doubling. For a
        // 3000x4000 photo: 3000/2=1500 gives 2, 3000/4=750 gives 4, 3000/8=375 stops, so the photo
        // decodes at 750x1000.
        while (Math.min(opts.outWidth, opts.outHeight) / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null) {
            return null;
        }
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Matrix matrix = new Matrix();
        // Capped at 1 so a small image is never enlarged. For a 750 side the scale is
        // 480/750=0.64.
        float scale = Math.min(1f, (float) MAX_SIDE / side);
        matrix.postScale(scale, scale);
        matrix.postRotate(rotation(path));
        // Cuts the centred side x side region, then applies the scale and rotation. For 750x1000
        // the cut starts at x=0, y=(1000-750)/2=125. A square stays square under any 90-degree
        // turn, and filter=true smooths the downscale.
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side, matrix, true);
    }

    private static int rotation(String path) {
        try {
            // Only the three plain rotations are mapped. Any other orientation value, such as a
            // mirrored one, falls through to 0.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (IOException e) {
            // no orientation: keep as decoded
        }
        return 0;
    }
}
