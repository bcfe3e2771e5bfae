package com.callevex.cust;

import android.app.Activity;

/** Activity the dianle offer SDK is handed by class name to run as its own. */
public class DianPActivity extends Activity {
}
