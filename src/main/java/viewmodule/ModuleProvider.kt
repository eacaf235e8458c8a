package viewmodule

import android.content.Context
import android.telephony.TelephonyManager
import connection.ConnectionStateProvider
import module.Module
import testservice.SpeedTestViewModel

/** The speed-test screen: its view model, the telephony service and the connection state. */
object ModuleProvider {
    @JvmStatic
    fun provide() = Module().apply {
        factory { SpeedTestViewModel(context) }
        single { context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager }
        single { ConnectionStateProvider(context) }
    }
}
