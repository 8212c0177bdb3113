/*
 * Collects the activity and extras for a QR-only barcode scan request.
 */
package scanner;

import android.app.Activity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.Intents;

import java.util.HashMap;
import java.util.Map;

public final class ScanIntentBuilder {
  /**
   * MainActivity.onActivityResult matches this code to recognise the scan's result.
   */
  public static final int REQUEST_CODE = 0x0000c0de;

  public final Activity activity;
  public Class captureActivity;
  public final Map extras = new HashMap();
  public final int requestCode = REQUEST_CODE;

  public ScanIntentBuilder(Activity activity) {
    this.activity = activity;
    extras.put(Intents.Scan.FORMATS, BarcodeFormat.QR_CODE);
  }
}
