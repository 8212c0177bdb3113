/*
 * Runs MainActivity under Robolectric and calls its WebView clients' callbacks directly, checking
 * the splash hand-off, refresh spinners, cache mode, link routing, the popup window, back handling
 * and QR scanning. Each test starts from a fresh activity whose main WebView and client are
 * captured first.
 */
package com.twunked.com;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.CaptureActivity;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public final class MainActivityTest {
  MainActivity activity;
  WebView web;
  WebViewClient client;

  @Before
  public void start() {
    // The flag is static, so a true left by an earlier test would hide whether this load sets it.
    MainActivity.pageLoaded = false;
    // setup() runs the lifecycle through onResume, so onCreate has already loaded the start
    // address.
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    web = activity.mainWebView;
    // The client installed by configureWebView; Robolectric's WebView loads nothing, so tests fire
    // its callbacks by hand.
    client = shadowOf(web).getWebViewClient();
  }

  @Test
  public void startShowsTheStartAddressOnceItLoads() {
    View splash = activity.findViewById(R.id.activity_splash_webview);
    assertEquals(activity.getString(R.string.start_url), shadowOf(web).getLastLoadedUrl());
    assertEquals(View.VISIBLE, splash.getVisibility());
    // Started by hand so the later assertion proves onPageFinished stops the spinner.
    activity.swipeRefresh.setRefreshing(true);
    client.onPageFinished(web, "https://example.com/");
    assertEquals(View.GONE, splash.getVisibility());
    assertEquals(View.VISIBLE, web.getVisibility());
    assertFalse(activity.swipeRefresh.isRefreshing() || activity.swipeRefreshSecondary.isRefreshing());
    assertTrue(MainActivity.pageLoaded);
  }

  @Test
  public void pageStartSpinsOnlyWithANetwork() {
    // A page is finished first, so the later page starts follow a completed load.
    client.onPageFinished(web, "https://example.com/");
    client.onPageStarted(web, "https://example.com/a", null);
    assertTrue(activity.swipeRefreshSecondary.isRefreshing());
    // A null active network makes isNetworkAvailable report false for the next start.
    shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    client.onPageStarted(web, "https://example.com/b", null);
    assertFalse(activity.swipeRefreshSecondary.isRefreshing());
    client.onLoadResource(web, "https://example.com/b.css");
    // Reconfiguring after the offline callbacks shows the client recorded the offline state,
    // switching the cache mode.
    activity.configureWebView(web);
    assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, web.getSettings().getCacheMode());
  }

  @Test
  public void mainWebViewLinks() {
    // False lets the WebView load an ordinary http address itself.
    assertFalse(client.shouldOverrideUrlLoading(web, "http://example.com/"));
    assertTrue(client.shouldOverrideUrlLoading(web, "mailto:a@example.com"));
    assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());
    assertTrue(client.shouldOverrideUrlLoading(web, "tel:123"));
    assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
    // The intent carries only a fallback address, which the client loads into the main view.
    client.shouldOverrideUrlLoading(web, "intent:#Intent;S.browser_fallback_url=https://example.com/f;end");
    assertEquals("https://example.com/f", shadowOf(web).getLastLoadedUrl());
    assertTrue(client.shouldOverrideUrlLoading(web, "ftp://example.com/"));
    // The ftp link is consumed without starting any activity.
    assertNull(shadowOf(activity).getNextStartedActivity());
    // From here, starting an activity nobody resolves throws, so the last check expects the client
    // to absorb that failure and still return true.
    shadowOf(activity.getApplication()).checkActivities(true);
    assertTrue(client.shouldOverrideUrlLoading(web, "mailto:a@example.com"));
  }

  @Test
  public void pullingEitherLayoutReloads() throws Exception {
    // Robolectric never ends the animation that calls these.
    Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
    // The listener field is private, so reflection is needed to call it.
    listener.setAccessible(true);
    ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.swipeRefresh)).onRefresh();
    ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.swipeRefreshSecondary)).onRefresh();
    // Both layouts reload the main view, one reload each.
    assertEquals(2, shadowOf(web).getReloadInvocations());
  }

  @Test
  public void popupWebViewTakesNewWindows() {
    // A Message with a main-looper target lets sendToTarget inside onCreateWindow succeed.
    Message window = Message.obtain(new Handler(Looper.getMainLooper()));
    window.obj = web.new WebViewTransport();
    assertTrue(shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, window));
    WebView popup = activity.popupWebView;
    assertEquals(popup, ((WebView.WebViewTransport) window.obj).getWebView());
    assertTrue(shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, "mailto:a@example.com"));
    assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());
    // Null shows the mailto link went to an activity and was not loaded into the popup.
    assertNull(shadowOf(popup).getLastLoadedUrl());
    shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, "intent:#Intent;S.browser_fallback_url=https://example.com/f;end");
    assertEquals("https://example.com/f", shadowOf(popup).getLastLoadedUrl());
    shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, "https://example.com/p");
    // Unlike the main view, the popup's client loads an ordinary address itself, so the shadow
    // records it.
    assertEquals("https://example.com/p", shadowOf(popup).getLastLoadedUrl());
    window.obj = popup.new WebViewTransport();
    shadowOf(popup).getWebChromeClient().onCreateWindow(popup, false, true, window);
    // The popup's own chrome client leaves the transport empty, so a window opened from the popup
    // gets no WebView.
    assertNull(((WebView.WebViewTransport) window.obj).getWebView());
    assertEquals(View.VISIBLE, popup.getVisibility());
    activity.onBackPressed();
    assertEquals(View.GONE, popup.getVisibility());
    // With the popup already hidden, this press falls through and finishes the activity.
    activity.onBackPressed();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void qrcodeLinkScansIntoTheMainWebView() {
    // The qrcode link starts the scanner for a result instead of loading anything.
    client.shouldOverrideUrlLoading(web, "qrcode://scan");
    Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
    assertEquals(Intents.Scan.ACTION, scan.getAction());
    assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET, scan.getFlags());
    // The format is expected as its string name in the intent.
    assertEquals("QR_CODE", scan.getStringExtra(Intents.Scan.FORMATS));
    // Building CaptureActivity from the intent checks that it can actually be launched.
    Robolectric.buildActivity(CaptureActivity.class, scan).setup();
    shadowOf(activity).receiveResult(scan, Activity.RESULT_CANCELED, null);
    // After a cancelled scan the main view still shows the start address.
    assertEquals(activity.getString(R.string.start_url), shadowOf(web).getLastLoadedUrl());
    shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "https://example.com/q"));
    assertEquals("https://example.com/q", shadowOf(web).getLastLoadedUrl());
  }
}
