package com.bradavik.transport.global_class;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks a picked gallery image before it is kept as a copy.
 */
public class MyImage {

    private static final int MAX_SIDE = 1280;

    private Context context;

    public MyImage(Context context) {
        this.context = context;
    }

    /**
     * Writes a JPEG of the image at imagePath, scaled down by powers of two until its longer side
     * is at most MAX_SIDE, into the app's Pictures folder and returns the new file's path. An image
     * that cannot be decoded or written is kept as it is, and its own path is returned.
     */
    public String compressImage(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (bitmap == null) {
            return imagePath;
        }
        try {
            File file = File.createTempFile("Compressed_", ".jpg",
                    context.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return imagePath;
        }
    }
}
