package meteor.test.and.grade.internet.connection.speed.activities

import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import app.host.FragmentHost
import app.receivers.AppBroadcastReceiver
import com.google.android.material.tabs.TabLayout
import dialogs.DialogManager
import logging.Logger
import meteor.test.and.grade.internet.connection.speed.R
import screens.ToolbarActivity
import state.ConnectionState
import ui.ActivityContextRef

/** The main screen, which hosts the speed-test and coverage-map tabs. */
open class MainActivity : ToolbarActivity(), FragmentHost, ActivityContextRef {
    /** The fragment whose view is shown in mainContainer. */
    var attachedFragment: Fragment? = null
        private set

    /** Connectivity as last seen by AppBroadcastReceiver. */
    var connectionState = ConnectionState.UNKNOWN

    /** The helper figure and its dialogs, shared by the tabs' fragments. */
    val dialogManager = DialogManager()

    var tabLayout: TabLayout? = null

    /** Keeps [connectionState] up to date while the screen exists. */
    private val connectivityReceiver = AppBroadcastReceiver(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setToolbar(findViewById<Toolbar>(R.id.toolbar))
        dialogManager.host = this
        val tabs = findViewById<TabLayout>(R.id.tabLayout)
        tabLayout = tabs
        tabs.addTab(tabs.newTab().setText(R.string.tab_speed_test), false)
        tabs.addTab(tabs.newTab().setText(R.string.tab_coverage_map), false)
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = showTab(tab.position)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) tabs.getTabAt(0)?.select()
        @Suppress("DEPRECATION")
        registerReceiver(connectivityReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    override fun onDestroy() {
        unregisterReceiver(connectivityReceiver)
        super.onDestroy()
    }

    /** Puts the fragment of tab [position] into mainContainer. */
    fun showTab(position: Int) {
        val name = TAB_FRAGMENTS[position]
        val fragment = try {
            supportFragmentManager.fragmentFactory.instantiate(classLoader, name)
        } catch (e: Fragment.InstantiationException) {
            // SpeedTestFragment is not built yet (build/excluded.txt): its tab stays empty.
            Logger.log("MainActivity", "no fragment for tab $position: $name")
            return
        }
        supportFragmentManager.beginTransaction().replace(R.id.mainContainer, fragment).commit()
    }

    override fun attachFragment(fragment: Fragment) {
        attachedFragment = fragment
    }

    companion object {
        /** The tabs' fragments, in tab order. */
        private val TAB_FRAGMENTS = arrayOf("app.speedtest.SpeedTestFragment", "app.coveragemap2.CoverageMapFragment")
    }
}
