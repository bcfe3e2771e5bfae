package com.callevex.cust;

import android.app.Activity;

/** Activity the dianjoy push SDK is handed by class name to run as its own. */
public class DianCustActivity extends Activity {
}
