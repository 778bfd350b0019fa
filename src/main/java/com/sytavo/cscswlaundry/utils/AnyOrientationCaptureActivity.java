package com.sytavo.cscswlaundry.utils;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * zxing's scanner screen; the manifest lets it follow the device orientation.
 */
public class AnyOrientationCaptureActivity extends CaptureActivity {
}
