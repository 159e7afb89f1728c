/*
 * Stand-in for the QR scanner's camera screen, which no registry serves: a camera is a device and
 * is not rebuilt, so this plain Activity only opens.
 */
package com.zbar.lib;

import android.app.Activity;

public class QrScanActivity extends Activity {
}
