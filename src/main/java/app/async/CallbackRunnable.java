/*
 * Defers handing one Payload to a ResultCallback so that the call can be queued and run later as a
 * Runnable. Every mode value, 0 or any other, ends in the same onResult call with the stored
 * argument.
 */
package app.async;

import app.callback.ResultCallback;

import app.data.Payload;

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
    int mode = this.mode;
    Payload argument = this.argument;
    ResultCallback callback = this.callback;
    switch (mode) {
      case 0:
        callback.onResult(argument);
        break;
      default:
        callback.onResult(argument);
        break;
    }
  }
}
