package com.sylato.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AntsImageDownloader extends BaseImageDownloader{

	public AntsImageDownloader(Context context) {
		super(context);
	}

	@Override
	protected InputStream getStreamFromOtherSource(String imageUri, Object extra)
			throws IOException {
		String videoUrlPrefix = "video://";
		if(imageUri.startsWith(videoUrlPrefix)){
			InputStream is = null;
			Bitmap bm = ThumbnailUtils.createVideoThumbnail(imageUri.substring(videoUrlPrefix.length()), 
                    MediaStore.Video.Thumbnails.MINI_KIND);
			if (bm != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// PNG is lossless, so the quality argument of 100 has no effect.
				bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
				is = new ByteArrayInputStream(baos.toByteArray()); 
			}
			// Null comes back when no thumbnail could be made from the path.
			return is;
		}
		else{
			return super.getStreamFromOtherSource(imageUri, extra);
		}
	}
}
