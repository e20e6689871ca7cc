/*
 * Adds nothing to BaseLogActivity; the main screen's log menu item opens this subclass.
 */
package com.belbeno.galaxychargingcurrent.view.activity;

public class LogActivity extends BaseLogActivity {
}
