/*
 * Builds MediaStore cursors over external-storage images and videos, each either across all albums
 * or limited to one bucket id. All three methods build the same optional filter: a "`bucket_id` =
 * ?" selection with albumId as its one argument, or no arguments when forSpecificAlbum is false.
 * They differ in the columns fetched and in sort order. ContentResolver.query may return null, so
 * callers must check the result.
 */
package com.welvirel.capturecam.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

/**
 * 资源数据获取
 */
public class CursorUtils {

    /**
     * Photo cursor sorted by DATE_TAKEN, newest first; the backticks quote the column name in the
     * SQL selection.
     */
    public static Cursor createPhotoCursor(Context context, boolean forSpecificAlbum, long albumId) {

        String PROJECTION[] = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_TAKEN
        };

        String selection = "";
        if (forSpecificAlbum) {
            selection = String.format("`%s` = ?",
                    MediaStore.Images.Media.BUCKET_ID
                    );
        }
        String[] selectionArgs = forSpecificAlbum
                ? new String[] { String.valueOf(albumId) }
                : null;
        // Logs each selection argument, which happens only for the album-filtered query.
        if (selectionArgs != null) {
            for (String selectionarg : selectionArgs) {

                android.util.Log.e("NEW","CursorUtils "+selection +" + "+selectionarg);
            }
        }
        return context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                PROJECTION,
                selection,
                selectionArgs,
                MediaStore.Images.Media.DATE_TAKEN + " DESC"

                );
    }

    /**
     * Same selection and columns as createPhotoCursor, but the null sort order leaves row order to
     * the provider.
     */
    public static Cursor createPhotoSearchCursor(Context context, boolean forSpecificAlbum, long albumId) {

        String PROJECTION[] = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_TAKEN
        };

        String selection = "";
        if (forSpecificAlbum) {
            selection = String.format("`%s` = ?",
                    MediaStore.Images.Media.BUCKET_ID
            );
        }
        String[] selectionArgs = forSpecificAlbum
                ? new String[] { String.valueOf(albumId) }
                : null;
        return context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                PROJECTION,
                selection,
                selectionArgs,
                null

        );
    }
    
    /**
     * Video cursor without a date column and with no sort order, filtered by the video BUCKET_ID
     * when an album is given.
     */
    public static Cursor createVideoCursor(Context context, boolean forSpecificAlbum, long albumId) {

        String PROJECTION[] = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA
        };

        String selection = "";
        if (forSpecificAlbum) {
            selection = String.format("`%s` = ?",
                    MediaStore.Video.Media.BUCKET_ID
            );
        }
        String[] selectionArgs = forSpecificAlbum
                ? new String[] { String.valueOf(albumId) }
                : null;
        return context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                PROJECTION,
                selection,
                selectionArgs,
                null

        );
    }
}
