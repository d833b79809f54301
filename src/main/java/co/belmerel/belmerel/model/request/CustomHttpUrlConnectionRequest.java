/*
 * Builds one API request from a request type and name/value parameters, sends it to the server
 * named in Settings, and turns the reply into a JSONObject. CustomHttpPath picks the URL path, the
 * HTTP method and whether the reply may be cached. POST sends a form body, or a multipart body
 * through Apache HttpClient. PUT sends a form body. DELETE and GET put the parameters in the query
 * string, and GET can be served through a file-system cache. Every branch adds Token and Locale
 * headers, and all of them feed one body string into a shared JSON step.
 */
package co.belmerel.belmerel.model.request;

import android.content.Context;
import android.util.Log;

import co.belmerel.belmerel.Settings;
import co.belmerel.belmerel.model.request.cache.Cache;
import co.belmerel.belmerel.model.request.cache.FileSystemCache;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomHttpUrlConnectionRequest {
	private Context context;
	private Settings settings;
	/**
	 * Request type handed to CustomHttpPath, which resolves it into the URL path, method and
	 * cacheability.
	 */
	private String type;
	/**
	 * Applied as the Content-Type header only on the POST branch; it stays null when the shorter
	 * constructors are used.
	 */
	private String mime;
	/**
	 * When non-null, a POST is sent through HttpClient with this entity instead of the
	 * form-encoded body.
	 */
	private MultipartEntity multipartEntity;
	
	public CustomHttpUrlConnectionRequest(Context context, Settings settings, String type) {
		this.context = context;
		this.settings = settings;
		this.type = type;
	}
	
	public CustomHttpUrlConnectionRequest(Context context, Settings settings, String type, String mime) {
		this.context = context;
		this.settings = settings;
		this.type = type;
		this.mime = mime;
	}
	
	public CustomHttpUrlConnectionRequest(Context context, Settings settings, String type, String mime, MultipartEntity multipartEntity) {
		this.context = context;
		this.settings = settings;
		this.type = type;
		this.multipartEntity = multipartEntity;
		this.mime = mime;
	}
	
	/**
	 * A reply that is not HTTP 200 leaves the body null and returns an empty object, not the error
	 * object. The error object is returned only after a caught URL, IO or JSON exception, because
	 * the try block returns on every other path.
	 */
	public JSONObject execute(List<NameValuePair> params) {
		HttpURLConnection connection = null;
		DataOutputStream requestStream = null;
		// Set true only when a cacheable GET reply was fetched from the network rather than from
		// the cache; it is copied into the result as "modified".
		boolean modified = false;
		
		CustomHttpPath path = new CustomHttpPath(settings, type, params);
		JSONObject obj;
		try {
			URL url = new URL(settings.serverProtocol(), settings.serverHost(), settings.serverPort(), path.getUrl());
			InputStream inputStream = null;
			String body = null;
			
			if(path.getMethod().equals("POST")) {
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod(path.getMethod());
				connection.setDoInput(true);
				connection.setDoOutput(true);
				
				// The Token header is sent only when a Facebook user id exists, in the form
				// "<userId>:<token>"; the Locale header is always sent.
				if (settings.getFacebookUserId() != null) {
					connection.addRequestProperty("Token", settings.getFacebookUserId()+":"+settings.getToken());
            	}
				
				connection.addRequestProperty("Locale", settings.getLocale());
				
				if(mime != null)
					connection.addRequestProperty("Content-Type", mime);
				
				if(multipartEntity != null) {
					ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    HttpClient httpclient = new DefaultHttpClient();

                    httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

                    HttpPost httpPost = new HttpPost(url.toString());
                    if (settings.getFacebookUserId() != null) {
                            httpPost.addHeader("Token", settings.getFacebookUserId()+":"+settings.getToken());
                    }
                    httpPost.addHeader("Locale", settings.getLocale());

                    httpPost.setEntity(multipartEntity);
                    // A failed send is rethrown, so that the caller gets the error object.
                    try {
                            HttpResponse response = httpclient.execute(httpPost);
                            body = responseHandler.handleResponse(response);
                    } catch (Exception e) {
                            e.printStackTrace();
                            throw e;
                    } finally {
                            httpclient.getConnectionManager().shutdown();
                    }
				} else {
					// Parameters are written as an urlencoded body through getQuery, and the
					// stream is closed before connecting so the body is complete.
					requestStream = new DataOutputStream(connection.getOutputStream());
                   
					requestStream.writeBytes(getQuery(params));
					requestStream.close();

					connection.connect();
					// Reading the response code makes the request happen; a status other than 200
					// leaves inputStream null.
					int status = connection.getResponseCode();
					if(status == HttpURLConnection.HTTP_OK) {
						inputStream = connection.getInputStream();
					}
					
					if(inputStream != null) {
						body = getBody(inputStream);
					}
                        
				}
                
			} else if (path.getMethod().equals("PUT")) {
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod(path.getMethod());
				connection.setDoInput(true);
				connection.setDoOutput(true);
				if (settings.getFacebookUserId() != null) {
					connection.addRequestProperty("Token", settings.getFacebookUserId()+":"+settings.getToken());
            	}
				connection.addRequestProperty("Locale", settings.getLocale());
				requestStream = new DataOutputStream(connection.getOutputStream());
				requestStream.writeBytes(getQuery(params));
                                
	            connection.connect();
				int status = connection.getResponseCode();
				if(status == HttpURLConnection.HTTP_OK) {
					inputStream = connection.getInputStream();
				}
				
				if(inputStream != null) {
					body = getBody(inputStream);
		        }
                        
			} else if (path.getMethod().equals("DELETE")) {
				// Builds the query URL by adding "?" only when the URL does not already end with
				// it and there are parameters. For example, path "/items" with id=5 gives
				// "/items?id=5", and an empty list adds nothing.
				String urlString = url.toString();
				if(!urlString.endsWith("?") && params != null && params.size() != 0) {
					urlString += "?";
				}
				if(params != null) {
					String paramsString = URLEncodedUtils.format(params, "UTF-8");
					urlString += paramsString;
				}
				connection = (HttpURLConnection) new URL(urlString).openConnection();
				connection.setRequestMethod(path.getMethod());
				connection.setDoInput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

				if (settings.getFacebookUserId() != null) {
					connection.addRequestProperty("Token", settings.getFacebookUserId()+":"+settings.getToken());
            	}
				connection.addRequestProperty("Locale", settings.getLocale());
                connection.connect();
                
				int status = connection.getResponseCode();
				if(status == HttpURLConnection.HTTP_OK) {
					inputStream = connection.getInputStream();
				}
				
				if(inputStream != null) {
					body = getBody(inputStream);
		        }
			} else if(path.getMethod().equals("GET")) {
				// cache
				FileSystemCache cache = new FileSystemCache(context);
				// Parameter names mapped to values, used together with the path and method to form
				// the cache key.
				Map<String, String> cacheMap = createCacheMap(params);
				String key = null;
				
				String urlString = url.toString();
				if(!urlString.endsWith("?") && params != null && params.size() != 0) {
					urlString += "?";
				}
				if(params != null) {
					String paramsString = URLEncodedUtils.format(params, "UTF-8");
					urlString += paramsString;
				}
				
				if(path.isCacheable()) {
					// The key is left null for paths that are not cacheable, so the cache is only
					// touched inside the cacheable branch below.
					key = Cache.createCacheEntryName(path.getUrl()+path.getMethod(), cacheMap);
				}
				
				URL queryUrl = new URL(urlString);
				connection = (HttpURLConnection) queryUrl.openConnection();
				connection.setRequestMethod(path.getMethod());
				connection.setAllowUserInteraction(false);
				connection.setDoInput(true);
				
				if (settings.getFacebookUserId() != null) {
					connection.addRequestProperty("Token", settings.getFacebookUserId()+":"+settings.getToken());
            	}
				connection.addRequestProperty("Locale", settings.getLocale());
                connection.connect();
                
                
				int status = connection.getResponseCode();
				if(status == HttpURLConnection.HTTP_OK) {
					// The Last-Modified header in epoch milliseconds, or 0 when absent; the cache
					// uses it to judge expiry and stores it with the entry.
					long lastModified = connection.getLastModified();
					if(path.isCacheable()) {
						// serve from the cache unless the entry is missing or expired
						if(cache != null && key != null && cache.contains(key) && !cache.isExpired(key, lastModified)) {
							Log.d("CACHE", "loaded from cache "+queryUrl.toString());
							inputStream = cache.load(key);
							
							// If a cached entry cannot be read, the network body is stored again
							// and read back from the cache, so the caller still gets a stream.
							if(inputStream == null) {
								Log.d("CACHE_LOAD_ERROR", "");
								settings.log("cache_load_error", false);
								inputStream = connection.getInputStream();
								cache.store(key, inputStream, lastModified);
								inputStream = cache.load(key);
							}
							
						} else {
							Log.d("CACHE", "loaded not cache modified "+queryUrl.toString());
							// On a miss or expired entry, the network body is first written to the
							// cache and then read back from it, so the stream below comes from the
							// stored copy.
							modified = true;
							inputStream = connection.getInputStream();
							cache.store(key, inputStream, lastModified);
							inputStream = cache.load(key);
						}
					} else {
						Log.d("CACHE", "loaded not from cache "+queryUrl.toString());
						inputStream = connection.getInputStream();
					}
				}
		        
				// parse result
				if(inputStream != null) {
					body = getBody(inputStream);
		        }
			}
			
			// Bodies of zero or one character give an empty object without a "modified" key.
			if(body != null && body.length() > 1) {
				try {
					obj = new JSONObject(body);
					obj = obj.put("modified", modified);
				} catch (JSONException e) {
					// A body that is not a JSON object, such as the array "[1,2]", is kept as raw
					// text under "array" next to "modified".
					Log.d("ERROR10", e.toString());
					settings.log(e, false);
					obj = new JSONObject();
					obj = obj.put("modified", modified);
					obj = obj.put("array", body);
				}
			} else {
				obj = new JSONObject();
			}
			
			return obj;
			
		} catch (MalformedURLException e) {
			Log.d("ERROR6", e.toString());
			settings.log(e, false);
		} catch (IOException e) {
			Log.d("ERROR7", e.toString());
			settings.log(e, false);
		} catch (JSONException e) {
			Log.d("ERROR8", e.toString());
			settings.log(e, false);
		} finally {
			
			// Runs on every path, including the returns above, releasing the request stream and
			// the connection.
			if(requestStream != null) {
				try {
					requestStream.flush();
					requestStream.close();
				} catch (IOException ex) {
					Log.d("ERROR9", ex.toString());
					settings.log(ex, false);
				}
			}
		
			if(connection != null) {
				connection.disconnect();
			}
			
		}
		
		// Reached only after a caught exception. The org.json tokenizer accepts single quotes and
		// "=>" as a key separator, so this yields error set to "exception". The object is null if
		// parsing fails.
		try {
			obj = new JSONObject("{ 'error' => 'exception' }");
		} catch (JSONException e) {
			Log.d("ERROR", e.toString());
			obj = null;
		}
		
		return obj;
	}

	/**
	 * readLine drops line terminators, so lines are joined with no separator ("a\nb" becomes
	 * "ab"). A read error is logged and an empty string is returned.
	 */
	private String getBody(InputStream inputStream) {
		String response = "";
		try {
			if(inputStream != null) {
				InputStreamReader iReader = new InputStreamReader(inputStream, Charset.forName("UTF-8"));
				BufferedReader bReader = new BufferedReader(iReader);
				StringBuilder sb = new StringBuilder();
				
				String inputLine;
				while ((inputLine = bReader.readLine()) != null) {
					sb.append(inputLine);
				}
				bReader.close();
				
				response = sb.toString();
			}
		} catch (IOException ex) {
			Log.d("ERROR", ex.toString());
			settings.log(ex, false);
		}
		return response;
	}
	
	/**
	 * Builds an application/x-www-form-urlencoded body with UTF-8 encoding, putting "&" before
	 * every pair except the first. For example, q="a b" and n=1 give "q=a+b&n=1".
	 */
	private String getQuery(List<NameValuePair> params) throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		boolean first = true;
		
		for (NameValuePair pair : params)
		{
		    if (first)
		        first = false;
		    else
		        result.append("&");
		    
		    result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
		    result.append("=");
		    result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}
		
		return result.toString();
	}
	
	/**
	 * A null list gives an empty map, and when names repeat, the last value wins.
	 */
	private Map<String, String> createCacheMap(List<NameValuePair> params) {
		Map<String, String> result = new HashMap<String, String>();
		
		if(params != null) {
			for (NameValuePair pair : params) {
			    String key = pair.getName();
			    String value = pair.getValue();
			    result.put(key, value);
			}
		}
		
		return result;
	}
	
}
