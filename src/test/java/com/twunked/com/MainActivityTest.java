package com.twunked.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
    MainActivity.sessionFlag = false;
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    web = activity.mainWebView;
    client = shadowOf(web).getWebViewClient();
  }

  @Test
  public void startShowsTheStartAddressOnceItLoads() {
    View splash = activity.findViewById(R.id.activity_splash_webview);
    assertEquals(activity.getString(R.string.start_url), shadowOf(web).getLastLoadedUrl());
    assertEquals(View.VISIBLE, splash.getVisibility());
    activity.swipeRefresh.setRefreshing(true);
    client.onPageFinished(web, "https://example.com/");
    assertEquals(View.GONE, splash.getVisibility());
    assertEquals(View.VISIBLE, web.getVisibility());
    assertFalse(activity.swipeRefresh.isRefreshing() || activity.swipeRefreshSecondary.isRefreshing());
    assertTrue(MainActivity.sessionFlag);
  }

  @Test
  public void pageStartSpinsOnlyWithANetwork() {
    client.onPageFinished(web, "https://example.com/");
    client.onPageStarted(web, "https://example.com/a", null);
    assertTrue(activity.swipeRefreshSecondary.isRefreshing());
    shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    client.onPageStarted(web, "https://example.com/b", null);
    assertFalse(activity.swipeRefreshSecondary.isRefreshing());
    client.onLoadResource(web, "https://example.com/b.css");
    activity.configureWebView(web);
    assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, web.getSettings().getCacheMode());
  }

  @Test
  public void mainWebViewLinks() {
    assertFalse(client.shouldOverrideUrlLoading(web, "http://example.com/"));
    assertTrue(client.shouldOverrideUrlLoading(web, "mailto:a@example.com"));
    assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());
    assertTrue(client.shouldOverrideUrlLoading(web, "tel:123"));
    assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
    client.shouldOverrideUrlLoading(web, "intent://x#Intent;scheme=none;S.browser_fallback_url=https://example.com/f;end");
    assertEquals("https://example.com/f", shadowOf(web).getLastLoadedUrl());
    assertTrue(client.shouldOverrideUrlLoading(web, "ftp://example.com/"));
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void pullingEitherLayoutReloads() throws Exception {
    // Robolectric does not end the gesture's view animation, which calls this listener.
    Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
    listener.setAccessible(true);
    ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.swipeRefresh)).onRefresh();
    ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.swipeRefreshSecondary)).onRefresh();
    assertEquals(2, shadowOf(web).getReloadInvocations());
  }
}
