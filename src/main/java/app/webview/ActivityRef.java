/*
 * Wraps a MainActivity in an immutable holder passed to URL-handling clients.
 */
package app.webview;

import com.twunked.com.MainActivity;

public final class ActivityRef {
  public final MainActivity activity;

  public ActivityRef(MainActivity activity) {
    this.activity = activity;
  }
}
