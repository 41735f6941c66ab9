package com.brivelio.powy.util;

import android.content.Context;
import android.content.Intent;

import com.brivelio.powy.service.IPCService;
import com.brivelio.powy.service.PowyService;

/**
 * In order to provide a easy way to access Powy services, this class will provide a static way
 * to get {@link Intent} pointing to those services and also provide convenience methods
 * to start them.
 */
public final class ServiceIntents {

  /**
   * Explicit intent for PowyService, with no action set.
   */
  public static Intent powyServiceIntent(Context context) {
    return new Intent(context, PowyService.class);
  }

  /**
   * Return an {@link Intent} that will either start of stop Powy service depending on the
   * value of {@code start} boolean
   */
  public static Intent powyServiceAction(Context context, boolean start) {
    // Start and stop differ only in the action string; both intents target PowyService.
    Intent intent = new Intent(context, PowyService.class);
    if (start) {
      intent.setAction("com.brivelio.powy.action.start");
    } else {
      intent.setAction("com.brivelio.powy.action.stop");
    }
    return intent;
  }

  /**
   * Start an IPC Service to dispatch the action to the app.
   */
  public static void sendIpcAction(Context context, String action) {
    // The caller's action is passed on unchanged, and the service is started here rather than the
    // intent being returned.
    Intent ipcAction = new Intent(context, IPCService.class);
    ipcAction.setAction(action);
    context.startService(ipcAction);
  }
}
