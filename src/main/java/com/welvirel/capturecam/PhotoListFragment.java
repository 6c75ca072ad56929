/*
 * Lists the device's external-storage images, optionally only those in one bucket whose id comes
 * in the fragment arguments under KEY_ALBUM, and lets the user open, search, share, slideshow or
 * delete them. setGridAdapter reads each MediaStore row into a map in data (file path, _ID, date
 * taken), and that list feeds the ListView through PhotoListAdapter. The search bar swaps in a
 * filtered copy of data, matched by dateTakenMatches. Click and action-mode handlers read maps
 * from whatever adapter the list shows, so positions always index the visible, possibly filtered,
 * list. A device nickname looked up from the activity's intent extras goes to the slideshow.
 */
package com.welvirel.capturecam;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.Fragment;
import android.support.v4.widget.CursorAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvirel.capturecam.ui.adapter.PhotoListAdapter;
import com.welvirel.capturecam.ui.adapter.PhotoThumbnailAdapter;
import com.welvirel.capturecam.ui.fragment.MainCameraFragment;
import com.welvirel.capturecam.util.CursorUtils;
import com.welvirel.capturecam.util.ImageUtils;
import com.welvirel.capturecam2.R;
import com.sylato.bean.DeviceInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.regex.PatternSyntaxException;

public class PhotoListFragment extends Fragment {

	public static final String KEY_ALBUM = "album";
	public static final String KEY_ALBUM_COLUMN = "album_column";

	/**
	 * Current list adapter, rebuilt over data or searchData whenever the shown list changes.
	 */
	PhotoListAdapter pbAdapter;

	PhotoThumbnailAdapter ptbAdapter;
	String devNickName;
	protected Cursor mediaCursor;
	ListView lv;
	/**
	 * Full photo list, one map per image, in reverse cursor order; cleared and rebuilt by
	 * deleteImages.
	 */
	public List<HashMap<String, String>> data;
	EditText search_tv;
	Button search_cancel;
	LinearLayout search_lay;
	/**
	 * Action mode set in onPrepareActionMode and cleared in onDestroyActionMode, so onDestroyView
	 * can end an open selection.
	 */
	protected ActionMode mMode;
	/**
	 * Rows of data whose date taken matched the last non-empty search text.
	 */
	List<HashMap<String, String>> searchData;
	View view;
	
	String mDevUID;
	int mCameraChannel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

	}


	@Override
	public void onDestroyView() {
		if (mMode != null) {
			mMode.finish();
		}
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		this.view = inflater.inflate(R.layout.fragment_media_list_custom,container, false);

		lv = (ListView) view.findViewById(R.id.listItem);
		data = new ArrayList<HashMap<String, String>>();

		
		// data must be filled before the listeners below and processArguments run, since search
		// and clicks read it.
		setGridAdapter();


		lv.setMultiChoiceModeListener(multiChoiceListener);

		// Extras come from the host activity's intent, not the fragment arguments used for the
		// album.
		Bundle arguments= getActivity().getIntent().getExtras();

		processArguments(arguments);

		setHasOptionsMenu(true);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, final View view,
					int position, final long id) {

				Intent intent = new Intent(getActivity(),
						LocalSlideShowActivity.class);
				intent.putExtra("is_photo", true);
				final boolean isAlbum = getArguments() != null && getArguments().containsKey(KEY_ALBUM);
				if (isAlbum) {
					intent.putExtra("album", getArguments().getLong(KEY_ALBUM));
				}

				HashMap<String, String> inputHash = (HashMap<String, String>) lv.getAdapter().getItem(position);
				
				// Map the clicked (possibly filtered) item to its index in the slideshow's own
				// photo cursor, by the image's _ID kept in each map of data.
				Cursor photos = CursorUtils.createPhotoCursor(getActivity(), isAlbum, isAlbum ? getArguments().getLong(KEY_ALBUM) : -1);
				while (photos.moveToNext()) {
					// Column 0 is the photo cursor's id, compared as text with the map's _ID; the
					// last matching row wins, and if none matches the list position is sent
					// unchanged. Example: clicking filtered row 0 whose image is row 7 of the
					// photo cursor sends index 7.
					if (photos.getString(0).equals(inputHash.get(Media._ID)))
						position = photos.getPosition();
				}
				photos.close();
				
				intent.putExtra("index", position);
				intent.putExtra("name",devNickName);
				startActivity(intent);

			}
		});


		search_lay = (LinearLayout) view.findViewById(R.id.search_img_lay);
		search_tv = (EditText) view.findViewById(R.id.search_textview);
		search_cancel = (Button) view.findViewById(R.id.search_cancel);

		search_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The keyboard is hidden only when some view has focus.
				View view = getActivity().getCurrentFocus();
			    if (view != null) {  
			        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

			    }
			    
				search_lay.setVisibility(View.GONE);
				// Clearing the text also fires onTextChanged if a watcher is attached, which shows
				// the full list again.
				search_tv.setText("");
				pbAdapter = new PhotoListAdapter(getActivity(), data);
				lv.setAdapter(pbAdapter);
			}
		});

		return view;
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
		getActivity().getMenuInflater().inflate(R.menu.event_list_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {

		// Up navigation closes the whole activity, not just this fragment.
		case android.R.id.home: {
			getActivity().finish();
		}
		break;

		case R.id.search:{

			openSearchScreen();
		}

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	private void openSearchScreen() {

		// With no photos the search bar stays hidden and only a toast is shown.
		if(data.isEmpty()){
			Toast.makeText(getActivity(), "List is empty", Toast.LENGTH_LONG).show();
		}else{
			search_lay.setVisibility(View.VISIBLE);
			search_tv.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence text, int start, int before,
						int count) {
					/** filter only when there is data; otherwise show the full list */
					if(data != null && !data.isEmpty() && search_tv.getText().toString().length()>0){
						searchData = new ArrayList<HashMap<String,String>>();
						if(search_tv.getText().toString().length()>0){
							searchData.clear();
							for (HashMap<String, String> s : data) {
								// The date is stored as text in each map, so it is parsed back to
								// milliseconds here.
								long millis = Long.valueOf(s.get("Images.Media.DATE_TAKEN"));
								if (dateTakenMatches(millis, search_tv.getText().toString()))
									searchData.add(s);
							}
							if(searchData != null){
								pbAdapter = new PhotoListAdapter(getActivity(), searchData);
								lv.setAdapter(pbAdapter);
								pbAdapter.notifyDataSetChanged();
							}
						}
					}
					else
					{
						pbAdapter = new PhotoListAdapter(getActivity(), data);
						lv.setAdapter(pbAdapter);
						pbAdapter.notifyDataSetChanged();
					}

				}

				@Override
				public void beforeTextChanged(CharSequence text, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable text) {

				}
			});
		}
	}

	/**
	 * Whether a word of the date taken, as MM/dd/yyyy hh:mm:ss a, contains keyword, the typed
	 * text; the search of both photo pages.
	 */
	public static boolean dateTakenMatches(long millis, String keyword) {
		// calendar set to the time the image was taken
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);

		// sdf is a simpleDateFormat instance. 
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
		// Formatting uses the default time zone and locale, so a search is matched against the
		// date as the user sees it locally.
		String dateText = sdf.format(c.getTime());
		/**Break down the date to space and check if it contains the keyword */
		String delims = "[\\^ ]+";
		// Splits on runs of spaces or carets, giving three words: the date part, the time part and
		// the AM/PM marker. A keyword containing a space can never match, as no word holds one,
		// while typing "PM" matches the marker word.
		String[] words = dateText.split(delims);

		try {
			for (String find : words) {
				// A word matches when it contains the typed text anywhere, so typing "05"
				// matches month, day, hour, minute or second.
				if(find.indexOf(keyword) >= 0){
					Log.e("FIND", "  find "+find +"  = "+keyword);
					return true;
				}else{
					Log.e("NOT", "not find "+find+" != "+keyword);	                        		

				}
			}	

		} catch (PatternSyntaxException ex) {
			// Syntax error in the regular expression
			ex.printStackTrace();
		} 
		// Reached when no word contains the keyword.
		return false;
	}

	/**
	 * Multi choice mode listener that shows the number of checked items and
	 * forwards action bar clicks to performAction.
	 */
	protected AbsListView.MultiChoiceModeListener multiChoiceListener = new AbsListView.MultiChoiceModeListener() {
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Picks the none, one or many subtitle string by the checked count;
			// onItemCheckedStateChanged repeats the same choice on every toggle.
			int nr = lv.getCheckedItemCount();
			if (nr == 0) {
				mode.setSubtitle(getString(R.string.format_items_checked_none));
			} else if (nr == 1) {
				mode.setSubtitle(String.format(
						getString(R.string.format_items_checked_one), nr));
			} else {
				mode.setSubtitle(String.format(
						getString(R.string.format_items_checked_multiple), nr));
			}
			mMode = mode;
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			mMode = null;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.setTitle(R.string.title_select_media);
			getActivity().getMenuInflater().inflate(getMenuResourceId(), menu);
			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// Delegated so subclasses can handle extra menu items through performAction.
			return performAction(mode, item);
		}

		@Override
		public void onItemCheckedStateChanged(ActionMode mode, int position,
				long id, boolean checked) {
			int nr = lv.getCheckedItemCount();
			if (nr == 0) {
				mode.setSubtitle(getString(R.string.format_items_checked_none));
			} else if (nr == 1) {
				mode.setSubtitle(String.format(
						getString(R.string.format_items_checked_one), nr));
			} else {
				mode.setSubtitle(String.format(
						getString(R.string.format_items_checked_multiple), nr));
			}
		}
	};


	protected CursorAdapter createAdapter() {
		// Wraps mediaCursor, which createCursor must have set first; the adapter reads that cursor
		// directly, so it must not be closed while the adapter is used.
		ptbAdapter = new PhotoThumbnailAdapter(getActivity(), mediaCursor);
		return ptbAdapter;
	}

	protected Cursor createCursor() {
		final boolean isAlbum = getArguments() != null
				&& getArguments().containsKey(KEY_ALBUM);

		final long albumId = isAlbum ? getArguments().getLong(KEY_ALBUM) : -1;
		// _ID and DATA are the only columns read from this cursor; the date is fetched per row in
		// setGridAdapter.
		final String[] projection = {Media._ID, Media._ID, Media.DATA};
		// With an album, rows are limited to that bucket, and the id is passed as a bound argument
		// rather than spliced into the SQL.
		final String selection = isAlbum ? String.format("`%s` = ?",
				Media.BUCKET_ID) : "";
		final String[] selectionArgs = isAlbum ? new String[] { String
				.valueOf(albumId) } : null;
		return getActivity().getContentResolver().query(
				Media.EXTERNAL_CONTENT_URI, projection, selection,
				selectionArgs, null);
	}


	@Override
	public void onPause() {
		super.onPause();
		// The cursor is closed on every pause; setGridAdapter opens a new one when the list is
		// rebuilt, and the maps in data do not depend on it.
		if (mediaCursor != null) {
			mediaCursor.close();
		}
	}

	private void setGridAdapter() {
		
		mediaCursor = createCursor();
		
		Log.e("NEW", "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		Log.e("NEW", "mediaCursor: "+ mediaCursor.getCount());
		Log.e("NEW", "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		
		// On an empty cursor isBeforeFirst is already true, so the loop below never runs and data
		// stays empty.
		mediaCursor.moveToLast();
		int i = 0;
		// Walking from the last row and appending at i reverses the cursor order: rows A, B, C
		// give data C, B, A.
		while(!mediaCursor.isBeforeFirst()){
			// Walk the cursor from the last row to the first
			String imageId = mediaCursor.getString(mediaCursor.getColumnIndex(Media._ID ));
			HashMap<String, String> hm = new HashMap<String, String>();
			//Attach the date taken to the data
			String[] filePathColumn = { Media.DATA , Media.DATE_TAKEN };                            
			// A second query per image fetches its file path and date taken by _ID.
			Cursor images = getActivity().getContentResolver().query(Media.EXTERNAL_CONTENT_URI, filePathColumn,  Media._ID + "=?", new String[]{imageId}, null);
			
			Log.e("NEW", "images "+images.getCount());
			
			if (images != null && images.moveToFirst()) {
				String filePath = images.getString(images.getColumnIndex(filePathColumn[0]));
				// Rows without a file path are skipped and do not advance i.
				if(filePath != null){
					// The file path is stored under the key "ImageColumns._ID", which shareImages
					// reads back.
					hm.put("ImageColumns._ID", filePath);
					hm.put(Media._ID, imageId);
					// A null date column reads as 0, stored as the text "0".
					hm.put("Images.Media.DATE_TAKEN",String.valueOf(images.getLong(images.getColumnIndex(filePathColumn[1]))));
					data.add(i, hm);
					i++;
				}
			}
			if (images != null)
				images.close();

			mediaCursor.moveToPrevious();

		}	
		
		
		Log.e("NEW", "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		Log.e("NEW", "data  "+ data.size());
		

		if (data != null) {
			// A new adapter replaces any filtered one, so after a rebuild the full list is shown.
			pbAdapter = new PhotoListAdapter(getActivity(), data);
			lv.setAdapter(pbAdapter);
		}

	}

	/**
	 * Called from multi-choice mode action bar. Override this method to add
	 * more menu items.
	 * 
	 * @param mode
	 *            Action Mode
	 * @param item
	 *            Menu item click
	 * @return always true
	 */
	protected boolean performAction(ActionMode mode, MenuItem item) {
		// Each action reads the checked positions of the list's current adapter.
		switch (item.getItemId()) {
		case R.id.action_share:
			shareImages();
			break;
		case R.id.action_slideshow:
			startSlideShow();
			break;
		case R.id.action_delete:
			deleteImages();
			break;
		default:
			break;
		}
		// Every item counts as handled, including ids not listed here.
		return true;
	}

	private void startSlideShow() {
		long ids[] = getSelectedItemIds();
		// The slideshow starts only when at least one image is selected, and gets the chosen ids
		// instead of an index.
		if (ids != null && ids.length != 0) {
			Intent intent = new Intent(getActivity(),
					LocalSlideShowActivity.class);
			intent.putExtra("is_photo", true);
			intent.putExtra("media_uri", Media.EXTERNAL_CONTENT_URI.toString());
			intent.putExtra("media_files", ids );
			startActivity(intent);
		}
	}

	/**
	 * Removes all selected images from the local disk.
	 */
	protected void deleteImages() {
		SparseBooleanArray checked = lv.getCheckedItemPositions();
		// The selected rows are the list adapter's maps, which carry the image's _ID.
		ListAdapter adapter = lv.getAdapter();
		for (int i = 0; i < checked.size(); i++) {
			// keyAt also returns positions that were checked and then unchecked, stored with
			// false, so the value is tested too.
			int pos = checked.keyAt(i);
			if (!checked.get(pos)) // item was unchecked
				continue;
			// The map comes from the shown adapter, so deletion also works on a filtered list.
			String idx = ((HashMap<String, String>) adapter.getItem(pos)).get(Media._ID);
			if (idx != null) {
				long id = Long.parseLong(idx);
				Uri photo = ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, id);
				// Each deletion goes through the content resolver by content URI.
				getActivity().getContentResolver().delete(photo, null, null);
			}
		}
		// data is cleared first because setGridAdapter only appends, and the list is then rebuilt
		// from a fresh query.
		data.clear();
		setGridAdapter();
	}

	protected long[] getSelectedItemIds() {
	  	SparseBooleanArray checked = lv.getCheckedItemPositions();
      	// The array has one slot per checked row.
      	long[] ids = new long[lv.getCheckedItemCount()];
      	ListAdapter adapter = lv.getAdapter();
		// n counts filled slots separately from i, which walks every stored position including
		// unchecked ones.
		for (int i = 0, n = 0; i < checked.size(); i++) {
			int pos = checked.keyAt(i);
			if (!checked.get(pos)) // item was unchecked
				continue;
			String idx = ((HashMap<String, String>) adapter.getItem(pos)).get(Media._ID);
			if (idx != null) {
				long id = Long.parseLong(idx);
				ids[n++] = id;
			}
		}
		return ids;
	}
	
	/**
	 * Custom menu resource. Override this method to use a different menu for
	 * multi-select mode actions.
	 * 
	 * @return menu resource id
	 */
	protected int getMenuResourceId() {
		return R.menu.context_menu_photos;
	}
	
	/**
	 * Shares selected images with other applications.
	 */
	private void shareImages() {
		ArrayList<Uri> fileItemList = new ArrayList<Uri>();
		SparseBooleanArray checked = lv.getCheckedItemPositions();
		ListAdapter adapter = lv.getAdapter();
		for (int i = 0; i < checked.size(); i++) {
			int pos = checked.keyAt(i);
			if (checked.get(pos)) {
				// The map's "ImageColumns._ID" value is the file path, turned into a file URI.
				String path = ((HashMap<String, String>) adapter.getItem(pos)).get("ImageColumns._ID");
				final File file = new File(path);
				final Uri uri = Uri.fromFile(file);
				fileItemList.add(uri);				
			}
		}

		// Nothing is shared when no checked row is found.
		if (fileItemList.size() > 0) {
			ImageUtils.shareImages(getActivity(), fileItemList);
		}
	}


	private void processArguments(Bundle arguments)
	{
		try{
			// If the intent has no extras, arguments is null and the NullPointerException is
			// caught below, leaving mDevUID and devNickName null.
			mDevUID = arguments.getString("dev_uid");
			mCameraChannel = arguments.getInt("camera_channel");
			if(mDevUID != null && !mDevUID.isEmpty())
			{
				for(DeviceInfo deviceInfo:MainCameraFragment.DeviceList)
				{
					// UIDs are compared ignoring case; if several devices match, the last one sets
					// the action bar title and nickname.
					if(deviceInfo.UID != null && mDevUID.equalsIgnoreCase(deviceInfo.UID))
					{ 	
						((TextView)getActivity().getActionBar().getCustomView()).setText(deviceInfo.nickName);
						devNickName = deviceInfo.nickName;
					}
				}
			}

		}catch(NullPointerException e)
		{
			
		}

	}

}
