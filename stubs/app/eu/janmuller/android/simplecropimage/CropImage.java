/*
 * Stand-in for the simple-crop-image library's CropImage (not served by any registry here): a
 * working replacement activity. It reads the picture at "image-path", crops its centre to the
 * aspectX:aspectY ratio, scales it to outputX x outputY when "scale" is set, writes it back to the
 * same path and returns RESULT_OK with "image-path". A picture that can't be read or written
 * returns RESULT_CANCELED.
 */
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;

public class CropImage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent extras = getIntent();
		String path = extras.getStringExtra("image-path");
		Bitmap source = path == null ? null : BitmapFactory.decodeFile(path);
		if (source == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		int aspectX = extras.getIntExtra("aspectX", source.getWidth());
		int aspectY = extras.getIntExtra("aspectY", source.getHeight());
		int width = source.getWidth();
		int height = width * aspectY / aspectX;
		if (height > source.getHeight()) {
			height = source.getHeight();
			width = height * aspectX / aspectY;
		}
		Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
		if (extras.getBooleanExtra("scale", false)) {
			cropped = Bitmap.createScaledBitmap(cropped, extras.getIntExtra("outputX", width), extras.getIntExtra("outputY", height), true);
		}
		try {
			FileOutputStream out = new FileOutputStream(path);
			cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra("image-path", path));
		finish();
	}
}
