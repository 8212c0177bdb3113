/*
 * Claims every request from page content to open a new window but never sends resultMsg, so no
 * window opens.
 */
package app.webview;

import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class PopupBlockingChromeClient extends WebChromeClient {
  @Override
  public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
    return true;
  }
}
