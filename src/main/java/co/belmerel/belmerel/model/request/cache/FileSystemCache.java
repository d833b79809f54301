package co.belmerel.belmerel.model.request.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps response bodies as files in the app's cache folder. An entry lives as long as the
 * AndroidExpirationPolicy says; a newer Last-Modified than the stored one expires it too.
 */
public class FileSystemCache implements ScrobbleCache {

	private final File dir;
	private final ExpirationPolicy policy = new AndroidExpirationPolicy();

	public FileSystemCache(Context context) {
		dir = new File(context.getCacheDir(), "requests");
		dir.mkdirs();
	}

	private File body(String key) {
		return new File(dir, key);
	}

	/** The stored Last-Modified lives in the name of a marker file beside the body. */
	private File[] markers(final String key) {
		File[] found = dir.listFiles((d, name) -> name.startsWith(key + "."));
		return found == null ? new File[0] : found;
	}

	public boolean contains(String key) {
		return body(key).exists();
	}

	public boolean isExpired(String key, long lastModified) {
		long storedAt = body(key).lastModified();
		if (storedAt + policy.getExpirationTime(key, null) < System.currentTimeMillis()) {
			return true;
		}
		for (File marker : markers(key)) {
			if (lastModified > Long.parseLong(marker.getName().substring(key.length() + 1))) {
				return true;
			}
		}
		return false;
	}

	public InputStream load(String key) {
		try {
			return new FileInputStream(body(key));
		} catch (IOException e) {
			return null;
		}
	}

	public void store(String key, InputStream in, long lastModified) {
		try {
			OutputStream out = new FileOutputStream(body(key));
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			for (File marker : markers(key)) {
				marker.delete();
			}
			new File(dir, key + "." + lastModified).createNewFile();
		} catch (IOException e) {
			body(key).delete();
		}
	}
}
