/*
 * Video version of the local slide show: it supplies a video cursor, filtered by album when one is
 * given, and names the column that holds file paths.
 */
package com.welvirel.capturecam;

import android.database.Cursor;

import com.welvirel.capturecam.ui.fragment.LocalSlideShowFragment;
import com.welvirel.capturecam.util.CursorUtils;

public class LocalVideoSlideShowFragment extends LocalSlideShowFragment {

    @Override
    protected Cursor createCursor() {
        final boolean hasAlbum = getArguments() != null && getArguments().containsKey("album");
        final long album = hasAlbum ? getArguments().getLong("album") : 0;
        return CursorUtils.createVideoCursor(getActivity(), hasAlbum, album);
    }

	@Override
	protected String getCursorDataColumnName() {
		// _data is the MediaStore column holding each item's file path.
		return "_data";
	}
}
