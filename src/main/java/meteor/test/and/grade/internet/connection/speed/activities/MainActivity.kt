package meteor.test.and.grade.internet.connection.speed.activities

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import app.host.FragmentHost
import meteor.test.and.grade.internet.connection.speed.R
import screens.ToolbarActivity

/** The main screen, which hosts the speed-test and coverage-map tabs. */
open class MainActivity : ToolbarActivity(), FragmentHost {
    /** The fragment whose view is shown in mainContainer. */
    var attachedFragment: Fragment? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setToolbar(findViewById<Toolbar>(R.id.toolbar))
    }

    override fun attachFragment(fragment: Fragment) {
        attachedFragment = fragment
    }
}
