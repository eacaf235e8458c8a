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
import android.view.MenuItem
import android.view.View
import app.speedtest.SpeedTestFragment
import host.FragmentInjector
import host.MainNavigationListener
import host.MenuActionListener
import meteor.test.and.grade.internet.connection.speed.Application
import meteor.test.and.grade.internet.connection.speed.R
import screens.ToolbarActivity
import state.ConnectionState
import ui.ActivityContextRef

/** The main screen, which hosts the speed-test and coverage-map tabs. */
open class MainActivity : ToolbarActivity(), FragmentHost, ActivityContextRef, FragmentInjector, MainNavigationListener,
    MenuActionListener {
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
    /** The side menu; this screen has none. */
    var drawerLayout: View? = null

    /** The side menu's icon and whether it is the white (enabled) one. */
    lateinit var menuIcon: MenuItem
    var isMenuIconWhite = true

    /** Whether the side menu opens by swiping (pref_swipe_menu); this screen has no side menu. */
    fun setSwipeEnabled(enabled: Boolean) {
    }

    override fun inject(fragment: SpeedTestFragment) {
        val component = Application.getSpeedTestComponent()
        component.initialize()
        fragment.performanceClassifier = component.performanceClassifier!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setToolbar(findViewById<Toolbar>(R.id.toolbar))
        dialogManager.host = this
        dialogManager.attach(findViewById(android.R.id.content))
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

    /** Puts the fragment of tab [position] into mainContainer; the speed-test tab's helper figure and dialog go with it. */
    fun showTab(position: Int) {
        if (position != 0) dialogManager.hideMonster()
        val name = TAB_FRAGMENTS[position]
        val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, name)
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
