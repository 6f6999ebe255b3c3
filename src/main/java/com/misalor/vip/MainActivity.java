/*
 * Launches the app as a Capacitor bridge activity with no extra startup behavior.
 */
package com.misalor.vip;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Android requires this super call; omitting it throws at runtime.
    super.onCreate(savedInstanceState);
  }
}
