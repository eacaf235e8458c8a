package app.callback;

import app.data.Payload;

/** Receives a result payload (CallbackRunnable runs it). */
public interface ResultCallback {
    void onResult(Payload payload);
}
