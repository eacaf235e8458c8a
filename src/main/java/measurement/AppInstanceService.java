/*
 * Declares the remote calls that read the app-instance id and send default event parameters, each
 * scoped to an AppContext.
 */
package measurement;

import android.os.Bundle;
import android.os.RemoteException;

/** The remote measurement service. */
public interface AppInstanceService {
    String getAppInstanceId(AppContext context) throws RemoteException;

    void sendDefaultParams(Bundle params, AppContext context) throws RemoteException;
}
