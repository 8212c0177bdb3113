package scanner;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public final class ScanIntentBuilder {
  public final Activity activity;
  public Class captureActivity;
  public final Map extras = new HashMap();
  public int requestCode;

  public ScanIntentBuilder(Activity activity) {
    this.activity = activity;
  }
}
