/*
 * Sends requests to the app server for named routes, using CustomHttpPath to resolve the method
 * and path. Each request carries a Locale header, plus a Token header of the form "userId:token"
 * when a Facebook user id is set. GET and DELETE put the parameters in the query string, while
 * POST and PUT send them as a UTF-8 form body, or a POST sends the multipart entity if one was
 * given. The response body is parsed as JSON and given an "httpstatus" field. A failure gives a
 * fallback error object.
 */
package co.belmerel.belmerel.model.request;

import android.util.Log;

import co.belmerel.belmerel.Settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomHttpRequest {

  private Settings _settings;
  private String _type;
  /**
   * When set, a POST sends this entity in place of the form parameters.
   */
  private MultipartEntity _multipartEntity;
  /**
   * Sent as the Content-Type header on form POSTs and on PUTs, when not null.
   */
  private String mime = null;

  public CustomHttpRequest(Settings settings, String type ){
    this._settings = settings;
    this._type = type;
  }

  public CustomHttpRequest(Settings settings, String type,  String mime){
    this._settings = settings;
    this._type = type;
    this.mime = mime;
  }

  public CustomHttpRequest(Settings settings, String type, String mime, MultipartEntity multipartEntity){
    this._settings = settings;
    this._type = type;
    this._multipartEntity = multipartEntity;
    this.mime = mime;
  }

  /**
   * Tries executeHttpGet up to three times and returns the first body it reads. The first two
   * failures are printed and retried at once, with no delay. The third failure is rethrown.
   */
  public String executeHttpGetWithRetry() throws Exception {
    int count = 0;
    int maxTries = 3;
    String response = null;

    while(count < maxTries) {
      count++;
      try {
        response = executeHttpGet();
        break;
      } catch (Exception e) {
        if (count >= maxTries) {
          System.out.println("all retries failed");
          throw e;
        } else {
          System.out.println(e.getMessage());
        }
      }
    }
    return response;
  }

  /**
   * Reads the whole response body as text, adding the platform line separator after every line,
   * including the last.
   */
  public String executeHttpGet() throws Exception {
    BufferedReader in = null;

    try {
      HttpClient client = new DefaultHttpClient();

      HttpGet request = new HttpGet("http://code.google.com/android/");

      HttpResponse response = client.execute(request);
      in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

      StringBuffer sb = new StringBuffer("");
      String inputLine = "";
      String NL = System.getProperty("line.separator");

      while ((inputLine = in.readLine()) != null) {
        sb.append(inputLine + NL);
      }

      // Closing here and again in finally is harmless, because closing a reader twice has no
      // effect.
      in.close();
      String page = sb.toString();

      return page;
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  public JSONObject execute(List<NameValuePair> nameValuePairs) {

    // Form requests of every method go through the client from CustomHttpClient. Only multipart
    // POSTs build their own client.
    HttpClient httpClient = CustomHttpClient.getHttpClient();

    CustomHttpPath path = new CustomHttpPath(_settings, _type, nameValuePairs);
    JSONObject jsonObject;

    try {
      // The scheme, host and port come from settings, and the path comes from the resolved route.
      URL url = new URL(this._settings.serverProtocol(), this._settings.serverHost(), this._settings.serverPort(), path.getUrl());
      Log.d("DEBUG",url.toString());

      HttpResponse response = null;
      ResponseHandler<String> responseHandler = new BasicResponseHandler();
      String responseBody = null;

      if(path.getMethod().equals("POST")){
        HttpPost httpPost = new HttpPost( url.toString() );

        if ( _settings.getFacebookUserId() != null ){
          // The Token value is the Facebook user id, a colon, then the session token.
          httpPost.addHeader("Token", _settings.getFacebookUserId() +":"+_settings.getToken());
        }
        httpPost.addHeader("Locale", _settings.getLocale() );

          if(mime != null)  httpPost.addHeader("Content-Type",mime);

          // This branch builds and sends its own request, so the Content-Type header set on
          // httpPost above is not used for multipart uploads.
          if(_multipartEntity != null) {
          HttpClient httpclient = new DefaultHttpClient();

          // The new client is set to HTTP/1.1 for the multipart send.
          httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
          HttpPost httppost = new HttpPost(url.toString());

          if ( _settings.getFacebookUserId() != null ) {
            httppost.addHeader("Token", _settings.getFacebookUserId() + ":" + _settings.getToken());
          }

          httppost.addHeader("Locale", _settings.getLocale());
          httppost.setEntity(_multipartEntity);

          // Failures of the multipart send are printed and rethrown, so that the caller gets the
          // fallback object. The client's connections are closed either way.
          try {
            response = httpclient.execute(httppost);
            responseBody = responseHandler.handleResponse(response);
          } catch (Exception e) {
            e.printStackTrace();
            throw e;
          } finally {
            httpclient.getConnectionManager().shutdown();
          }

        } else {
            // Parameters are form-encoded as UTF-8 in the request body.
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            response = httpClient.execute(httpPost);
            Log.d("URL: ", url.toString());
            Log.d("PARAMS:  ", nameValuePairs.toString());
            responseBody = responseHandler.handleResponse(response);
          }
      }

        // The method checks are separate ifs on exact uppercase names, so at most one branch runs
        // for a given route.
        if(path.getMethod().equals("GET")){
            String requestUrl = url.toString();

            // The query string always follows a "?", even when there are no parameters. For
            // example, params a=1 and b="x y" give "?a=1&b=x+y".
            if(!requestUrl.endsWith("?")){
              requestUrl += "?";
            }

            String paramString = URLEncodedUtils.format(nameValuePairs, "utf-8");
            requestUrl += paramString;
            HttpGet httpGet = new HttpGet( requestUrl );

            if ( _settings.getFacebookUserId() != null ){
              httpGet.addHeader("Token", _settings.getFacebookUserId() +":"+_settings.getToken());
            }
            httpGet.addHeader("Locale", _settings.getLocale());
            Log.d("URL: ", requestUrl.toString());

            response = httpClient.execute(httpGet);


            response.getEntity();
            Header[] headers = response.getAllHeaders();
            for (Header header : headers) {
              String key = header.getName();
              String value = header.getValue();
              Log.d("HEADER", "Key: " + key + " Value: " + value);
            }

            // BasicResponseHandler throws HttpResponseException for status 300 or above. That
            // exception is a ClientProtocolException, so such replies end in the fallback object,
            // and "httpstatus" only ever holds a status below 300.
            responseBody = responseHandler.handleResponse(response);
        }

        if(path.getMethod().equals("PUT")){
          HttpPut httpPut = new HttpPut(url.toString());

          if (_settings.getFacebookUserId() != null) {
            httpPut.addHeader("Token", _settings.getFacebookUserId() + ":" + _settings.getToken());
          }

          httpPut.addHeader("Locale", _settings.getLocale());
          if(mime != null)  httpPut.addHeader("Content-Type",mime);

          httpPut.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
          response = httpClient.execute(httpPut);
          Log.d("URL: ", url.toString());
          Log.d("PARAMS:  ", nameValuePairs.toString());
          responseBody = responseHandler.handleResponse(response);
        }

        if(path.getMethod().equals("DELETE")){
          String requestUrl = url.toString();
          if(!requestUrl.endsWith("?")) requestUrl += "?";
          String paramString = URLEncodedUtils.format(nameValuePairs, "utf-8");
          requestUrl += paramString;
          HttpDelete httpDel = new HttpDelete(requestUrl);

          if (_settings.getFacebookUserId() != null){
          httpDel.addHeader("Token", _settings.getFacebookUserId()+":"+_settings.getToken());
        }

        httpDel.addHeader("Locale", _settings.getLocale()  );

          response = httpClient.execute(httpDel);
          responseBody = responseHandler.handleResponse(response);
      }

      Log.d("DEBUG", response.getStatusLine().toString());

      // A body of zero or one character gives an empty object that holds only "httpstatus".
      // Anything longer must be a JSON object, or the JSONException leads to the fallback.
      if (responseBody != null && responseBody.length() > 1){
        jsonObject = new JSONObject(responseBody);
        jsonObject.put("httpstatus", response.getStatusLine().getStatusCode());
      } else{
        jsonObject = new JSONObject();
        jsonObject.put("httpstatus", response.getStatusLine().getStatusCode());
      }
      return jsonObject;

    } catch (ClientProtocolException e) {
      Log.d("ERROR1", e.toString());
      _settings.log(e,false);
    } catch (IOException e) {
      Log.d("ERROR2", e.toString());
      _settings.log(e,false);
    } catch (JSONException e) {
      Log.d("ERROR3", e.toString());
      _settings.log(e,false);
    }

    try {
      // When a request fails, the caller gets this fallback object, or null if even it cannot be
      // built.
      jsonObject = new JSONObject("{ 'error' => 'exception' }");
    } catch (JSONException e) {
      Log.d("ERROR4", e.toString());
      jsonObject = null;
    }

    return jsonObject;
  }
}
