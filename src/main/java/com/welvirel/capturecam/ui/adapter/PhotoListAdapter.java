package com.welvirel.capturecam.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvirel.capturecam2.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Rows of PhotoListFragment: each map holds the file path under "ImageColumns._ID" and the date
 * taken in milliseconds under "Images.Media.DATE_TAKEN"; a row shows a small copy of the photo
 * and its date and time.
 */
public class PhotoListAdapter extends BaseAdapter {
	private static final int THUMB_SIZE = 96;

	private final LayoutInflater inflater;
	private final List<HashMap<String, String>> items;

	public PhotoListAdapter(Context context, List<HashMap<String, String>> items) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : inflater.inflate(R.layout.list_item_photo, parent, false);
		HashMap<String, String> item = items.get(position);
		((ImageView) view.findViewById(R.id.photo_image)).setImageBitmap(decodeThumbnail(item.get("ImageColumns._ID")));
		((TextView) view.findViewById(R.id.photo_date)).setText(new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a")
				.format(new Date(Long.parseLong(item.get("Images.Media.DATE_TAKEN")))));
		return view;
	}

	/** Decodes the photo file scaled down to about THUMB_SIZE pixels. */
	static Bitmap decodeThumbnail(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / THUMB_SIZE);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
