package meteor.test.and.grade.internet.connection.speed.activities

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import meteor.test.and.grade.internet.connection.speed.R
import screens.ToolbarActivity

/** The main screen, which hosts the speed-test and coverage-map tabs. */
open class MainActivity : ToolbarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setToolbar(findViewById<Toolbar>(R.id.toolbar))
    }
}
