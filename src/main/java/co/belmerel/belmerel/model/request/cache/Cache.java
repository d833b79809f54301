package co.belmerel.belmerel.model.request.cache;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Names cache entries: the same request, whatever the order of its parameters, gets the same name.
 */
public class Cache {

	public static String createCacheEntryName(String request, Map<String, String> params) {
		String text = request + new TreeMap<String, String>(params);
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
