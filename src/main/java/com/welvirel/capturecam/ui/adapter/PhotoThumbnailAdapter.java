package com.welvirel.capturecam.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvirel.capturecam2.R;

/**
 * Thumbnails of a media store image cursor (CursorUtils.createPhotoCursor). The cursor is
 * queried again when the media store changes, so deleted photos leave the grid.
 */
public class PhotoThumbnailAdapter extends CursorAdapter {

	public PhotoThumbnailAdapter(Context context, Cursor c) {
		super(context, c);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.grid_item_photo, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
		((ImageView) view.findViewById(R.id.photo_image)).setImageBitmap(PhotoListAdapter.decodeThumbnail(path));
	}
}
