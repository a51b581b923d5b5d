package com.evdelix.dynamicload;

import android.app.Activity;

/**
 * The manifest's host activity for the plugin; analytics also hands an instance of it to GDT's
 * resume/pause report.
 */
public class DLProxyActivity extends Activity {
}
