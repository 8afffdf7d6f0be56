/*
 * Another list screen with no behavior beyond what ListActivity supplies.
 */
package com.calririx.slooshaj;

import android.app.ListActivity;

public class Datoteke extends ListActivity {
}
