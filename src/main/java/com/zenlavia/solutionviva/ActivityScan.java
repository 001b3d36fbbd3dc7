/*
 * Empty Activity subclass with no behaviour of its own.
 */
package com.zenlavia.solutionviva;

import android.app.Activity;

public class ActivityScan extends Activity {
}
