/*
 * Stand-in for the yzq zxing library's camera scanner (com.yzq.zxinglibrary.android.CaptureActivity),
 * which no registry here serves. Instead of the camera it decodes, with zxing core, the QR code in
 * the picture qr_scan.png under the app's external files directory (getExternalFilesDir(null)),
 * and returns its text under "QRCodeScanBindBandKey" with RESULT_OK, or RESULT_CANCELED when there
 * is none.
 */
package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class CaptureActivity extends Activity {
    public static final String SCAN_PICTURE = "qr_scan.png";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = decode(new File(getExternalFilesDir(null), SCAN_PICTURE));
        if (text == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("QRCodeScanBindBandKey", text));
        }
        finish();
    }

    private static String decode(File file) {
        Bitmap bitmap = null;
        try {
            byte[] data = Files.readAllBytes(file.toPath());
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IOException e) {
            // no picture: nothing scanned
        }
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
