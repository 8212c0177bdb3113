/*
 * Decides how URLs opened in the app's two web views are handled and drives the main screen's
 * loading indicators. The mode picks the role: 0 serves the popup web view through an ActivityRef
 * host, and any other mode serves the main web view through the MainActivity. Both roles send
 * mail, phone and intent: links to other apps rather than loading them. The page lifecycle
 * callbacks add behaviour only for mode 1, so another non-zero mode gets main-view URL routing
 * with plain default lifecycle handling.
 */
package app.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.twunked.com.MainActivity;
import com.twunked.com.R;
import scanner.ScanIntentBuilder;

import java.net.URISyntaxException;
import java.util.Map;
import java.util.Set;

public final class UrlHandlingWebViewClient extends WebViewClient {

  // Mode 0: client of the popup web view, host is an ActivityRef.
  // Any other mode: client of the main web view, host is the MainActivity.
  public final Object host;
  public final int mode;

  /**
   * Nothing is checked here; a host whose type does not match the mode fails with
   * ClassCastException at the first callback.
   */
  public UrlHandlingWebViewClient(int mode, Object host) {
    this.mode = mode;
    this.host = host;
  }

  @Override
  public final boolean shouldOverrideUrlLoading(WebView view, String url) {
    switch (mode) {
      case 0: {
        ActivityRef host = (ActivityRef) this.host;
        if (url.startsWith("mailto:")) {
          try {
            // With no app to handle the link, the exception is dropped, and the final return true
            // still keeps the web view from loading it.
            host.activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
          } catch (ActivityNotFoundException ignore) {}
        } else if (url.startsWith("tel:")) {
          try {
            host.activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
          } catch (ActivityNotFoundException ignore) {}
        } else if (url.startsWith("intent:")) {
          Uri uri = Uri.parse(url);
          PackageManager packageManager = host.activity.getPackageManager();
          // First try: the raw intent: string as the data of a VIEW intent; if any activity
          // resolves it, that activity is launched.
          Intent i = new Intent(Intent.ACTION_VIEW).setData(uri);
          if (i.resolveActivity(packageManager) != null) {
            host.activity.startActivity(i);
            return true;
          }
          try {
            // Second try: parse the string as a full intent URI with its package, extras and
            // component.
            i = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            // Requiring BROWSABLE and clearing the component and selector let only activities that
            // accept browsable links receive it, never a component the page names.
            i.addCategory(Intent.CATEGORY_BROWSABLE);
            i.setComponent(null);
            i.setSelector(null);
            if (i.resolveActivity(host.activity.getPackageManager()) != null) {
              host.activity.startActivity(i);
              return true;
            }
            Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id="
                    + i.getPackage()));
            if (marketIntent.resolveActivity(packageManager) != null) {
              host.activity.startActivity(marketIntent);
              return true;
            }
            // Last resort: the page's fallback URL is loaded into the web view that raised the
            // callback. A malformed URI is dropped and still reports true.
            String fallbackUrl = i.getStringExtra("browser_fallback_url");
            if (fallbackUrl != null) {
              view.loadUrl(fallbackUrl);
            }
          } catch (URISyntaxException ignore) {}
        } else {
          // Every other URL, http included, is loaded into the popup web view after it is
          // configured, and returning true stops the calling view from loading it.
          host.activity.configureWebView(host.activity.popupWebView);
          host.activity.popupWebView.loadUrl(url);
        }
        return true;
      }
      default: {
        MainActivity host = (MainActivity) this.host;
        if (!url.startsWith("https") && !url.startsWith("http")) {
          if (url.startsWith("qrcode://")) {
            // Launch the barcode scanner with the builder's extras
            ScanIntentBuilder builder = new ScanIntentBuilder(host);
            // Fall back to the library's default capture screen when the builder names none.
            if (builder.captureActivity == null) {
              builder.captureActivity = CaptureActivity.class;
            }
            Intent scanIntent = new Intent(builder.activity, builder.captureActivity);
            scanIntent.setAction("com.google.zxing.client.android.SCAN");
            scanIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            scanIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            // Each extra is copied with the putExtra overload for its runtime type. Any other
            // type, such as String, is stored as its toString() text.
            for (Map.Entry entry : (Set<Map.Entry>) builder.extras.entrySet()) {
              String key = (String) entry.getKey();
              Object value = entry.getValue();
              if (value instanceof Integer) {
                scanIntent.putExtra(key, (Integer) value);
              } else if (value instanceof Long) {
                scanIntent.putExtra(key, (Long) value);
              } else if (value instanceof Boolean) {
                scanIntent.putExtra(key, (Boolean) value);
              } else if (value instanceof Double) {
                scanIntent.putExtra(key, (Double) value);
              } else if (value instanceof Float) {
                scanIntent.putExtra(key, (Float) value);
              } else if (value instanceof Bundle) {
                scanIntent.putExtra(key, (Bundle) value);
              } else {
                scanIntent.putExtra(key, value.toString());
              }
            }
            // The scan result comes back to builder.activity's onActivityResult under
            // builder.requestCode.
            builder.activity.startActivityForResult(scanIntent, builder.requestCode);
          } else if (url.startsWith("mailto:")) {
            try {
              host.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
            } catch (ActivityNotFoundException ignore) {}
          } else if (url.startsWith("tel:")) {
            try {
              host.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
            } catch (ActivityNotFoundException ignore) {}
          } else if (url.startsWith("intent:")) {
            // Same three-step intent handling as the popup branch, with the MainActivity as host
            // and any fallback loaded into the main view.
            Uri uri = Uri.parse(url);
            PackageManager packageManager = host.getPackageManager();
            Intent i = new Intent(Intent.ACTION_VIEW).setData(uri);
            if (i.resolveActivity(packageManager) != null) {
              host.startActivity(i);
              return true;
            }
            try {
              i = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
              i.addCategory(Intent.CATEGORY_BROWSABLE);
              i.setComponent(null);
              i.setSelector(null);
              if (i.resolveActivity(host.getPackageManager()) != null) {
                host.startActivity(i);
                return true;
              }
              Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id="
                      + i.getPackage()));
              if (marketIntent.resolveActivity(packageManager) != null) {
                host.startActivity(marketIntent);
                return true;
              }
              String fallbackUrl = i.getStringExtra("browser_fallback_url");
              if (fallbackUrl != null) {
                view.loadUrl(fallbackUrl);
              }
            } catch (URISyntaxException ignore) {}
          }
          return true;
        }
        return false;
      }
    }
  }

  @Override
  public final void onLoadResource(WebView view, String url) {
    switch (mode) {
      case 1: {
        MainActivity host = (MainActivity) this.host;
        // Runs for each resource the page loads. It only ever sets offline to true, never back to
        // false.
        if (!MainActivity.isNetworkAvailable(host)) {
          host.offline = true;
        }
        break;
      }
      default:
        super.onLoadResource(view, url);
    }
  }

  @Override
  public final void onPageStarted(WebView view, String url, Bitmap favicon) {
    switch (mode) {
      case 1: {
        super.onPageStarted(view, url, favicon);
        MainActivity host = (MainActivity) this.host;
        // pageLoaded is static and is set only in onPageFinished, so the pull-to-refresh spinner
        // appears only on later loads; the first load relies on the splash view. When offline, the
        // spinner is cleared again at once.
        if (MainActivity.pageLoaded) {
          host.swipeRefreshSecondary.setRefreshing(true);
        }
        if (!MainActivity.isNetworkAvailable(host)) {
          host.swipeRefreshSecondary.setRefreshing(false);
        }
        break;
      }
      default:
        super.onPageStarted(view, url, favicon);
    }
  }

  @Override
  public final void onPageFinished(WebView view, String url) {
    switch (mode) {
      case 1: {
        MainActivity host = (MainActivity) this.host;
        // The superclass receives the main web view, not the view passed in.
        super.onPageFinished(host.mainWebView, url);
        host.swipeRefreshSecondary.setRefreshing(false);
        host.swipeRefresh.setRefreshing(false);
        // Hide the splash and show the main web view on every finished load, then mark that a page
        // has loaded so later loads show the spinner.
        host.findViewById(R.id.activity_splash_webview).setVisibility(View.GONE);
        host.findViewById(R.id.activity_main_webview).setVisibility(View.VISIBLE);
        MainActivity.pageLoaded = true;
        break;
      }
      default:
        super.onPageFinished(view, url);
    }
  }

}
