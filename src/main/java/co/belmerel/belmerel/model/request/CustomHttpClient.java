package co.belmerel.belmerel.model.request;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * One HTTP client shared by every request, so connections are pooled.
 */
public class CustomHttpClient {

	private static HttpClient client;

	public static synchronized HttpClient getHttpClient() {
		if (client == null) {
			client = HttpClients.createDefault();
		}
		return client;
	}
}
