package co.belmerel.belmerel.model.request.cache;

import java.util.Map;

/**
 * Per-request cache lifetime; the returned value is an offset from now, so callers add it to the
 * current time.
 */
public interface ExpirationPolicy {
	/**
	 * Get the time for which the url entry should be cached in milliseconds
	 * relative to the current time. Implementations of this class should base
	 * the entry's expiration/time-to-live on the request url and headers.
	 * 
	 * @return A long value indicating how long, from the current time in
	 *         milliseconds, this entry can be cached
	 * */
	public long getExpirationTime(String url, Map<String, String> headers);
}
