/*
 * Lets clear tasks fetch, replace and reset the shared CallbackHolder they dispatch through.
 */
package app.location.request;

import app.common.callback.CallbackHolder;

public interface ClientProvider {
    CallbackHolder getClient();

    void reset();

    void setClient(CallbackHolder client);
}
