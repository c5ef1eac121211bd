/*
 * Receives a broadcast and only shows a short "Service restarted" message using the given context.
 */
package com.lannelor.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RestartService extends BroadcastReceiver
{
  @Override
  public void onReceive(Context context, Intent intent) {
    SketchwareUtil.showMessage(context, "Service restarted");
    
  }
}
