/*
 * Hosts the app's pages in a main WebView, with a splash view and a second WebView that receives
 * windows the page opens. onCreate wires both pull-to-refresh layouts to reload the main view,
 * configures it and loads the start address. configureWebView runs again for the popup on each new
 * window, so the popup follows the current offline flag. Back hides a visible popup first, and a
 * successful scan result is loaded into the main view.
 */
package com.twunked.com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.zxing.client.android.Intents;
import app.webview.ActivityRef;
import app.webview.PopupBlockingChromeClient;
import app.webview.UrlHandlingWebViewClient;
import scanner.ScanIntentBuilder;

public final class MainActivity extends Activity {
  /**
   * Static, so it outlives any one instance; the tests reset it and expect it true once the main
   * view's client sees a page finish.
   */
  public static boolean pageLoaded;

  public WebView mainWebView;
  public WebView popupWebView;
  public SwipeRefreshLayout swipeRefresh;
  public SwipeRefreshLayout swipeRefreshSecondary;
  /**
   * Read only when configureWebView runs, so a change affects the next configuration, not views
   * already set up.
   */
  public boolean offline;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    mainWebView = findViewById(R.id.activity_main_webview);
    popupWebView = findViewById(R.id.popup_webview);
    swipeRefresh = findViewById(R.id.swipe_refresh);
    swipeRefreshSecondary = findViewById(R.id.swipe_refresh_secondary);
    swipeRefresh.setOnRefreshListener(mainWebView::reload);
    swipeRefreshSecondary.setOnRefreshListener(mainWebView::reload);
    configureWebView(mainWebView);
    // Without multiple-window support, WebView loads window.open and target=_blank links in place
    // instead of calling onCreateWindow.
    mainWebView.getSettings().setSupportMultipleWindows(true);
    mainWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    mainWebView.setWebChromeClient(new WebChromeClient() {
      @Override
      public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // Reconfigured on every new window, which replaces its clients and picks up the current
        // cache mode.
        configureWebView(popupWebView);
        popupWebView.setVisibility(View.VISIBLE);
        ((WebView.WebViewTransport) resultMsg.obj).setWebView(popupWebView);
        // Sending the message hands the popup back to WebView to load the new window into;
        // returning true reports a window was supplied.
        resultMsg.sendToTarget();
        return true;
      }
    });
    ((WebView) findViewById(R.id.activity_splash_webview)).loadData(getString(R.string.app_name), "text/html", null);
    mainWebView.loadUrl(getString(R.string.start_url));
  }

  public void configureWebView(WebView view) {
    WebSettings settings = view.getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setCacheMode(offline ? WebSettings.LOAD_CACHE_ELSE_NETWORK : WebSettings.LOAD_DEFAULT);
    // Compared by identity, so only the popup field's view gets the popup clients; any other view
    // is treated as the main one.
    if (view == popupWebView) {
      view.setWebViewClient(new UrlHandlingWebViewClient(0, new ActivityRef(this)));
      view.setWebChromeClient(new PopupBlockingChromeClient());
    } else {
      view.setWebViewClient(new UrlHandlingWebViewClient(1, this));
    }
  }

  @Override
  public void onBackPressed() {
    // A visible popup absorbs one back press; only when it is hidden does back finish the
    // activity.
    if (popupWebView.getVisibility() == View.VISIBLE) {
      popupWebView.setVisibility(View.GONE);
    } else {
      super.onBackPressed();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A cancelled scan or any other request leaves the current page untouched.
    if (requestCode == ScanIntentBuilder.REQUEST_CODE && resultCode == RESULT_OK) {
      mainWebView.loadUrl(data.getStringExtra(Intents.Scan.RESULT));
    }
  }

  public static boolean isNetworkAvailable(Context context) {
    NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    // No active network gives null, which counts as unavailable.
    return info != null && info.isConnected();
  }
}
