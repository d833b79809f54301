/*
 * Turns a named route from the settings properties into an HTTP method, a path and a cache flag.
 * Each route value has the form "METHOD /path /flag", and the flag counts as cacheable only when
 * it equals "/cache", ignoring case. The constructor then fills each ":name" placeholder in the
 * path with the value of the request parameter of that name. A placeholder named "id" falls back
 * to the session id.
 */
package co.belmerel.belmerel.model.request;

import android.util.Log;

import co.belmerel.belmerel.Settings;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;

public class CustomHttpPath {
  private boolean cache;
  public String getMethod() {
    return method;
  }
  public String getUrl() {
    return url;
  }
  public boolean isCacheable() {
    return cache;
  }

  private String method, url;

  private Settings settings;

  public CustomHttpPath(Settings settings, String type, List<NameValuePair> params) {
    this.settings = settings;
    String route =  settings.getProperties().getProperty(type);
    Log.d("route",route);
    if (route == null){
      settings.log("No such route", true);
    }

    // For example, "GET /users/:id /cache" gives method GET, path "/users/:id" and cache true. The
    // whole route must match this pattern for any of the three fields to be set.
    Pattern p = Pattern.compile("(GET|POST|PUT|DELETE) (/.*) (/.*)");

    // This local variable shadows the url field, which is set only after the placeholders are
    // replaced.
    String url = null;
    Matcher m = p.matcher(route);
    if (m.matches()){
      method = m.group(1);
      url = m.group(2);
      this.cache = m.group(3).equalsIgnoreCase("/cache");
    }

    // A placeholder runs from the colon up to the next slash or the end of the path.
    p = Pattern.compile(":([^/]*)");

    m = p.matcher(url);
    StringBuffer sb = new StringBuffer();
    boolean result = m.find();
    while (result) {
      String name = m.group(1);
      String replacement = null;
      if (name.equals("id")) {
        replacement = settings.getSessionId();
      }

      // A parameter with the same name overrides the session id for "id". If several parameters
      // share a name, the last one wins.
      for (NameValuePair param : params) {
        if (param.getName().equals(name)) {
          replacement = param.getValue();
        }
      }

      // With id=42, "/users/:id/photos" becomes "/users/42/photos". An unmatched placeholder is
      // left in the path unchanged. Replacement text is quoted, so "$" and "\" inside a value
      // stay as they are.
      if (replacement != null) {
        m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
      } else {
        settings.log("No replacement", false);
      }

      result = m.find();
    }

    // Add the last segment of input to
    // the new String
    m.appendTail(sb);

    this.url = sb.toString();
    settings.log( "url: " + sb.toString(), false);
  }
}
