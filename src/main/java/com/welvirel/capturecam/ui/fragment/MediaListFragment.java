/*
 * Base for fragments that show media in a list or grid with multi-select actions. onCreateView
 * inflates the subclass layout, finds the listItem view, takes a cursor from the subclass, moves
 * it to its first row and installs the subclass adapter. The multi-choice listener sets the
 * subtitle to the checked count, inflates the subclass menu and hands clicks to performAction.
 * mMode holds the active action mode so that onDestroyView can finish it.
 */
package com.welvirel.capturecam.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.CursorAdapter;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.welvirel.capturecam2.R;

public abstract class MediaListFragment extends Fragment {

	public static final String KEY_ALBUM = "album";
	public static final String KEY_ALBUM_COLUMN = "album_column";

	protected ActionMode mMode;
	protected AbsListView mediaListView;
	protected Cursor mediaCursor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets subclasses add items to the options menu.
		setHasOptionsMenu(true);
	}

	@Override
	public void onDestroyView() {
		// Finishes selection mode before the view goes, so the action bar is not left tied to a
		// destroyed list.
		if (mMode != null)
			mMode.finish();
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View page = inflater.inflate(getLayoutResourceId(), null);
		mediaListView = (AbsListView) page.findViewById(R.id.listItem);
		// Layouts without a listItem view get no adapter, and mediaCursor then stays null.
		if (mediaListView != null) {
			setGridAdapter();
			mediaListView.setMultiChoiceModeListener(multiChoiceListener);
		}
		return page;
	}

	private void setGridAdapter() {
		mediaCursor = createCursor();
		// mediaCursor is set before createAdapter runs, so subclasses can build the adapter from
		// it.
		if (mediaCursor != null) {
			mediaCursor.moveToFirst();
			mediaListView.setAdapter(createAdapter());
		}
	}

	protected AbsListView.MultiChoiceModeListener multiChoiceListener = new AbsListView.MultiChoiceModeListener() {

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			int count = mediaListView.getCheckedItemCount();
			// The string depends on the count: 0 uses the none text, 1 the single format, and 3
			// fills the multiple format with 3.
			mode.setSubtitle(count == 0 ? getString(R.string.format_items_checked_none)
					: count == 1 ? String.format(getString(R.string.format_items_checked_one), count)
					: String.format(getString(R.string.format_items_checked_multiple), count));
			mMode = mode; // when preparing is happened, ActionMode is started, so here the ref is set
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Cleared so that onDestroyView does not finish an action mode that has already ended.
			mMode = null;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.setTitle(R.string.title_select_media);
			// Each subclass supplies its own action menu through getMenuResourceId.
			getActivity().getMenuInflater().inflate(getMenuResourceId(), menu);
			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			return performAction(mode, item);
		}

		@Override
		public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
			int count = mediaListView.getCheckedItemCount();
			mode.setSubtitle(count == 0 ? getString(R.string.format_items_checked_none)
					: count == 1 ? String.format(getString(R.string.format_items_checked_one), count)
					: String.format(getString(R.string.format_items_checked_multiple), count));
		}
	};

	protected abstract void deleteImages();

	protected abstract boolean performAction(ActionMode mode, MenuItem item);

	protected abstract Cursor createCursor();

	protected abstract CursorAdapter createAdapter();

	protected abstract int getMenuResourceId();

	protected abstract int getLayoutResourceId();

	protected abstract long[] getSelectedItemIds();

}
