/*
 * Gives every cached entry the same ten-minute lifetime of 600,000 milliseconds, whatever the url
 * or headers.
 */
package co.belmerel.belmerel.model.request.cache;

import java.util.Map;

public class AndroidExpirationPolicy implements ExpirationPolicy {
	@Override
	public long getExpirationTime(String url, Map<String, String> headers) {
		return 1000 * 60 * 10; // 10 minutes
	}
}
