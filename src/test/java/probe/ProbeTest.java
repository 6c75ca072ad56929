package probe;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProbeTest {
	@Test
	public void probe() throws Exception {
		System.out.println("graphics mode " + org.robolectric.annotation.GraphicsMode.Mode.class + " " + org.robolectric.config.ConfigurationRegistry.get(org.robolectric.annotation.GraphicsMode.Mode.class));
		Robolectric.setupContentProvider(host.MediaStoreProvider.class, "media");
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
		dir.mkdirs();
		File f = new File(dir, "a.png");
		Bitmap bm = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		bm.eraseColor(0xffff0000);
		FileOutputStream out = new FileOutputStream(f);
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("file " + f + " " + f.length());
		Bitmap d = BitmapFactory.decodeFile(f.getPath());
		System.out.println("decoded " + d + " " + (d == null ? "" : d.getWidth() + "x" + d.getHeight() + " px " + Integer.toHexString(d.getPixel(1, 1))));
		ContentValues v = new ContentValues();
		v.put("_data", f.getPath());
		v.put("datetaken", 1000L);
		Uri u = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		System.out.println("uri " + u);
		Bitmap t = MediaStore.Images.Thumbnails.getThumbnail(RuntimeEnvironment.getApplication().getContentResolver(), Long.parseLong(u.getLastPathSegment()), MediaStore.Images.Thumbnails.MINI_KIND, null);
		System.out.println("thumb " + t + " " + (t == null ? "" : t.getWidth() + "x" + t.getHeight()));
	}
}
