package app.async;

import app.callback.ResultCallback;

import app.data.Payload;

/**
 * Passes the payload to the callback on the thread that runs it. Every mode value leads to the
 * same call.
 */
public final class CallbackRunnable implements Runnable {
  public final int mode;
  public final ResultCallback callback;
  public final Payload argument;

  public CallbackRunnable(ResultCallback callback, Payload argument, int mode) {
    this.mode = mode;
    this.callback = callback;
    this.argument = argument;
  }

  @Override
  public final void run() {
    int row = this.mode;
    Payload columnFamilyHandle2 = this.argument;
    ResultCallback columnFamilyHandle3 = this.callback;
    switch (row) {
      case 0:
        columnFamilyHandle3.onResult(columnFamilyHandle2);
        break;
      default:
        columnFamilyHandle3.onResult(columnFamilyHandle2);
        break;
    }
  }
}
