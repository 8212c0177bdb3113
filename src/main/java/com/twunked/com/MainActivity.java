package com.twunked.com;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import app.webview.UrlHandlingWebViewClient;

public final class MainActivity extends Activity {
  public static boolean sessionFlag;

  public WebView mainWebView;
  public WebView popupWebView;
  public SwipeRefreshLayout swipeRefresh;
  public SwipeRefreshLayout swipeRefreshSecondary;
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
    ((WebView) findViewById(R.id.activity_splash_webview)).loadData(getString(R.string.app_name), "text/html", null);
    mainWebView.loadUrl(getString(R.string.start_url));
  }

  public void configureWebView(WebView view) {
    WebSettings settings = view.getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setCacheMode(offline ? WebSettings.LOAD_CACHE_ELSE_NETWORK : WebSettings.LOAD_DEFAULT);
    view.setWebViewClient(new UrlHandlingWebViewClient(1, this));
  }

  public static boolean isNetworkAvailable(Context context) {
    NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    return info != null && info.isConnected();
  }
}
