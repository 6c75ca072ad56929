/*
 * Lists photos as a thumbnail grid over the inherited mediaCursor and mediaListView, passing an
 * album id to the cursor builder when an "album" argument is given. It fills the base class hooks
 * for layout, menu, cursor, adapter and selection actions. The delete, share and slideshow actions
 * each walk the list's checked positions and read the adapter cursor at each one. A search field
 * narrows the grid by date taken, and tapping a photo opens a slideshow at its position. Device
 * name and channel are read from the activity's intent extras in onActivityCreated, before any tap
 * can happen.
 */
package com.welvirel.capturecam.ui.fragment;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.CursorAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvirel.capturecam.LocalSlideShowActivity;
import com.welvirel.capturecam.PhotoListFragment;
import com.welvirel.capturecam.ui.adapter.PhotoThumbnailAdapter;
import com.welvirel.capturecam.util.CursorUtils;
import com.welvirel.capturecam.util.ImageUtils;
import com.welvirel.capturecam2.R;
import com.sylato.bean.DeviceInfo;

import java.io.File;
import java.util.ArrayList;

public class PhotoThumbnailListFragment extends MediaListFragment {	
	
	/**
	 * Nickname of the device whose UID matched in processArguments; it is sent as the slideshow
	 * "name" extra and stays null when no device matched.
	 */
	String devNickName;
	private static final int REQUEST_CODE_EVENT_SEARCH = 1;
	String mDevUID = null;
	int mCameraChannel;
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		getActivity().getMenuInflater().inflate(R.menu.event_list_menu, menu);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home closes the activity and reports handled; every other id, search included, takes its
		// result from the base class.
		boolean handled = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			getActivity().finish();
			break;
		case R.id.search:
			openSearchScreen();
			// falls through to the default handling
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	
	private void openSearchScreen() {
		// A missing or empty cursor shows a toast instead of the field, since there would be
		// nothing to filter.
		if (mediaCursor == null || mediaCursor.getCount() == 0) {
			Toast.makeText(getActivity(), "List is empty", Toast.LENGTH_LONG).show();
			return;
		}
		// This only reveals the field; the filtering itself runs in the text watcher added in
		// onActivityCreated.
		getView().findViewById(R.id.search_textview).setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for the event-search request is read; its extras carry the time
		// range and the event type.
		if (requestCode == REQUEST_CODE_EVENT_SEARCH
				&& resultCode == Activity.RESULT_OK) {
			Bundle b = data.getExtras();
			long startTime = b.getLong("start_time");
			long stopTime = b.getLong("stop_time");
			int eventType = b.getInt("event_type");
			
			searchEventList(startTime, stopTime, eventType);
		}
	}
	
	
	@Override
	protected int getLayoutResourceId() {
		return R.layout.fragment_media_file_list;
	}
	
	
	private void searchEventList(long startTime, long stopTime, int eventType) {
		
	}

	@Override
	protected Cursor createCursor() {
		// The "album" argument is optional: without it the builder gets false and -1, and with
		// album 42 it gets true and 42.
		boolean isAlbum = getArguments() != null && getArguments().containsKey("album");
		long albumId = isAlbum ? getArguments().getLong("album") : -1;
		
		return CursorUtils.createPhotoCursor(getActivity(), isAlbum, albumId);
	}
	
	@Override
	protected boolean performAction(ActionMode mode, MenuItem item) {

		// Ids other than these three do nothing, yet the action is still reported as handled.
		switch (item.getItemId()) {
		case R.id.action_delete:
			deleteImages();
			break;
		case R.id.action_share:
			shareImages();
			break;
		case R.id.action_slideshow:
			startSlideShow();
			break;
		}
		return true;
	}

	private void startSlideShow() {

		// Nothing starts when no row is checked; otherwise the checked rows' ids go out with the
		// images content URI as a string.
		long[] itemIds = getSelectedItemIds();
		if (itemIds == null || itemIds.length == 0)
			return;
		Intent i = new Intent(getActivity(), LocalSlideShowActivity.class);
		i.putExtra("is_photo", true);
		i.putExtra("media_uri", MediaStore.Images.Media.EXTERNAL_CONTENT_URI
				.toString());
		i.putExtra("media_files", itemIds);
		startActivity(i);
	}
	
	@Override
	protected void deleteImages() {
		// The sparse array can keep positions whose value turned false when unchecked, so each
		// key's value is tested.
		SparseBooleanArray arr = mediaListView.getCheckedItemPositions();
		CursorAdapter ca = (CursorAdapter) mediaListView.getAdapter();
		Cursor cur = ca.getCursor();
		for (int j = 0; j < arr.size(); j++) {
			int pos = arr.keyAt(j);
			if (!arr.get(pos)) // item was unchecked
				continue;
			cur.moveToPosition(pos);
			// Rows without an _id column are skipped; each other checked row is deleted by
			// appending its id to the external images URI.
			int idColumnIndex = cur.getColumnIndex("_id");
			if (idColumnIndex >= 0) {
				long id = cur.getLong(idColumnIndex);
				Uri deleteUri = ContentUris.withAppendedId(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
				getActivity().getContentResolver().delete(deleteUri, null, null);
			}
		}

		ca.notifyDataSetChanged();
	}
	
	@Override
	protected long[] getSelectedItemIds() {
		SparseBooleanArray arr = mediaListView.getCheckedItemPositions();
		// The array is sized by the checked count, and n advances only when an id is written; with
		// positions 2 and 5 checked and 3 kept as false, it holds the ids of rows 2 and 5 in that
		// order.
		long[] selectedItemIds = new long[mediaListView.getCheckedItemCount()];
		CursorAdapter ca = (CursorAdapter) mediaListView.getAdapter();
		Cursor cur = ca.getCursor();
		for (int j = 0, n = 0; j < arr.size(); j++) {
			int pos = arr.keyAt(j);
			if (!arr.get(pos)) // item was unchecked
				continue;
			cur.moveToPosition(pos);
			int idColumnIndex = cur.getColumnIndex("_id");
			if (idColumnIndex >= 0) {
				long id = cur.getLong(idColumnIndex);
				selectedItemIds[n++] = id;
			}
		}
		
		return selectedItemIds;
	}
	
	@Override
	protected int getMenuResourceId() {
		return R.menu.context_menu_photos;
	}	
	
	/**
	 * Share the selected images to other applications
	 */
	private void shareImages() {
		ArrayList<Uri> uris = new ArrayList<Uri>();
		SparseBooleanArray arr = mediaListView.getCheckedItemPositions();
		CursorAdapter ca = (CursorAdapter) mediaListView.getAdapter();
		Cursor cur = ca.getCursor();
		for (int j = 0; j < arr.size(); j++) {
			int pos = arr.keyAt(j);
			if (arr.get(pos)) { // item is checked
				cur.moveToPosition(pos);
				// Sharing builds file URIs from the DATA column path, not the content URIs used by
				// delete and slideshow.
				int dataColumnIndex = cur
						.getColumnIndex(MediaStore.Images.Media.DATA);
				String path = cur.getString(dataColumnIndex);
				Uri uri = Uri.fromFile(new File(path));
				uris.add(uri);
			}
		}

		if (uris.size() > 0) {
			ImageUtils.shareImages(getActivity(), uris);
		}
	}



	@Override
	protected CursorAdapter createAdapter() {
		// The text watcher later replaces the list's adapter with new ones over filtered cursors.
		PhotoThumbnailAdapter photoAdapter = new PhotoThumbnailAdapter(
				getActivity(), mediaCursor);
		return photoAdapter;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Device details come from the activity's intent extras, while the album id comes from
		// this fragment's arguments.
		processArguments(getActivity().getIntent().getExtras());
		
		// Typed text narrows the grid to the photos whose date taken matches, as on the list page;
		// no text shows the whole cursor again.
		((TextView) getView().findViewById(R.id.search_textview)).addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				// This is rebuilt on every change by scanning the whole mediaCursor, which moves
				// its position; columns 0 to 3 are copied as long, long, string and long, and
				// column 3 is tested against the text.
				MatrixCursor found = new MatrixCursor(mediaCursor.getColumnNames());
				for (mediaCursor.moveToFirst(); !mediaCursor.isAfterLast(); mediaCursor.moveToNext())
					if (PhotoListFragment.dateTakenMatches(mediaCursor.getLong(3), text.toString()))
						found.addRow(new Object[] { mediaCursor.getLong(0), mediaCursor.getLong(1),
								mediaCursor.getString(2), mediaCursor.getLong(3) });
				// Each change sets a fresh adapter, and empty text brings back the full cursor.
				mediaListView.setAdapter(new PhotoThumbnailAdapter(getActivity(), text.length() > 0 ? found : mediaCursor));
			}

			@Override
			public void beforeTextChanged(CharSequence text, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable text) {
			}
		});

		mediaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent i = new Intent(getActivity(), LocalSlideShowActivity.class);
				i.putExtra("is_photo", true);
				
				boolean isAlbum = getArguments() != null && getArguments().containsKey("album");
				if (isAlbum)
					i.putExtra("album", getArguments().getLong("album"));
				
				// The clicked photo's position in the full cursor is sent as the slideshow start
				// index, with the album id when this list is showing an album.
				for (mediaCursor.moveToFirst(); mediaCursor.getLong(0) != id; mediaCursor.moveToNext())
					;
				i.putExtra("index", mediaCursor.getPosition());
				i.putExtra("name", devNickName);
				
		        startActivity(i);				
			}
		});
	}
	
	
	private void processArguments(Bundle arguments) {
		// A missing or empty UID leaves the title and devNickName unchanged; a missing channel
		// reads as 0.
		mDevUID = arguments.getString("dev_uid");
		mCameraChannel = arguments.getInt("camera_channel");
		
		if (mDevUID != null && !mDevUID.isEmpty()) {
			// UIDs match ignoring case, and the loop does not stop at a match, so with duplicates
			// the last matching device sets the title and nickname.
			for (DeviceInfo device : MainCameraFragment.DeviceList) {
				if (mDevUID.equalsIgnoreCase(device.UID)) {
					// Set the device name in the action bar
					TextView title = (TextView) getActivity()
							.getActionBar()
							.getCustomView();
					title.setText(device.nickName);
					devNickName = device.nickName;
				}
			}
		}
	}
}
