package de.allavan.uptrade.android.fahrinfo.mobileshop;

import android.content.Context;

import de.rendavia.mticket.TickeosActivity;

import app.timetable.DoubleBackGuard;

/**
 * Back-press listener for the Mobile Shop that delegates to a back-press handler.
 */
public final class BackPressListener implements TickeosActivity.OnBackPressedListener {
  private final DoubleBackGuard backPressHandler;

  /**
   * One guard per listener, so its state carries over between successive back presses.
   */
  public BackPressListener(Context ctx) {
    backPressHandler = new DoubleBackGuard(ctx, (byte) 0);
  }

  @Override
  public final boolean onBackPressed() {
    // The guard's result is returned unchanged.
    return backPressHandler.handleBackPress();
  }
}
