/*
 * Image helpers: ZXing QR code rendering, MediaStore thumbnail loading from a URI ending in a
 * numeric id, and share-chooser intents for image or video URIs. Nothing is kept between calls;
 * each method works only on its arguments.
 */
package com.welvirel.capturecam.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.welvirel.capturecam2.R;

import java.util.ArrayList;

/**
 * 图片处理
 */
public  class ImageUtils {
    /**
     * Encodes the string as a QR matrix of WIDTH by HEIGHT, then sets each bitmap pixel black
     * where the matrix bit is set and white elsewhere, one setPixel call per pixel.
     */
    public static  Bitmap encodeToQrCode(String uid, int WIDTH, int HEIGHT) {
        QRCodeWriter writer = new QRCodeWriter();

        BitMatrix matrix = null;
        try {
            matrix = writer.encode(uid, BarcodeFormat.QR_CODE, WIDTH, HEIGHT);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        // RGB_565 has no alpha channel and uses two bytes per pixel, which is enough for pure
        // black and white.
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.RGB_565);
        for (int i = 0; i < WIDTH; i++) {
            for (int j = 0; j < HEIGHT; j++) {
                bitmap.setPixel(i, j, matrix.get(i, j) ? Color.BLACK : Color.WHITE);
            }
        }

        return bitmap;
    }
    public static Bitmap loadPhotoThumbnailImage(Context context, String url) {
        // The id is the text after the last '/', so a URI ending in "/42" gives 42; a non-numeric
        // tail makes parseInt throw NumberFormatException.
        String indexStr = url.substring(url.lastIndexOf("/") + 1, url.length());
        int originalImageId = Integer.parseInt(indexStr);
        // MINI_KIND asks MediaStore for its small thumbnail; no options are passed.
        return MediaStore.Images.Thumbnails.getThumbnail(
                context.getContentResolver(),
                originalImageId,
                MediaStore.Images.Thumbnails.MINI_KIND,
                null);
    }
    /**
     * Same id extraction as loadPhotoThumbnailImage, looked up in the video thumbnail table.
     */
    public static Bitmap loadVideoThumbnailImage(Context context, String url) {
        String indexStr = url.substring(url.lastIndexOf("/") + 1, url.length());
        int originalImageId = Integer.parseInt(indexStr);
        return MediaStore.Video.Thumbnails.getThumbnail(
                context.getContentResolver(),
                originalImageId,
                MediaStore.Video.Thumbnails.MINI_KIND,
                null);
    }
    public static void shareImages(Context context, ArrayList<Uri> uris) {
        Intent intent = new Intent();
        // More than one URI uses ACTION_SEND_MULTIPLE with a list extra; exactly one uses
        // ACTION_SEND with a single stream extra; an empty list gives ACTION_SEND with no stream.
        intent.setAction(uris.size() > 1
                ? Intent.ACTION_SEND_MULTIPLE
                : Intent.ACTION_SEND);
        if (uris.size() > 1) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        } else if (uris.size() == 1) {
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        }

        intent.setType("image/*");
        // Picks the singular or plural format string and fills in the count, so three URIs use the
        // multiple-photos string with 3.
        String title = String.format(context.getString(
                uris.size() == 1 ? R.string.format_share_photos_one : R.string.format_share_photos_multiple
                ),
                uris.size());
        context.startActivity(Intent.createChooser(intent, title));
    }
    /**
     * Same intent rules as shareImages, using the video MIME type and the video title strings.
     */
    public static void shareVideos(Context context, ArrayList<Uri> uris) {
        Intent intent = new Intent();
        intent.setAction(uris.size() > 1
                ? Intent.ACTION_SEND_MULTIPLE
                : Intent.ACTION_SEND);
        if (uris.size() > 1) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        } else if (uris.size() == 1) {
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        }


        intent.setType("video/*");
        String title = String.format(context.getString(
                uris.size() == 1 ? R.string.format_share_videos_one : R.string.format_share_videos_multiple
                ),
                uris.size());
        context.startActivity(Intent.createChooser(intent, title));
    }
}
