package app.speedtest

import meteor.test.and.grade.internet.connection.speed.Application
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import state.TestStage

/**
 * The fragment's steps: 0 opens the database and the speed-test component in the background;
 * 2 hides the helper figure for the test; 3 starts the test (views reset, the ping circle flies
 * in); 4 checks the prerequisites again; 5 shows the latency while the ping stage runs (every 100 ms).
 */
class SpeedtestTask(val fragment: SpeedTestFragment, val step: Int) : Runnable {
    override fun run() {
        when (step) {
            0 -> {
                SpeedTestDatabase.getInstance(Application.instance.applicationContext)
                Application.getSpeedTestComponent().initialize()
                fragment.isLoaded.set(true)
            }
            2 -> fragment.dialogManager?.hideMonster()
            3 -> {
                fragment.testState = TestStage.PING_PREPARING
                // Circles, labels, header, list and buttons back where a test starts (a later test
                // slid the last result off the screen).
                fragment.resetViewsForIntro()
                fragment.startPingTest()
                fragment.animateCircleIntro(fragment.circlePing, 500)
                fragment.getViewModel().startTest()
            }
            4 -> fragment.checkPrerequisitesAndStart()
            5 -> {
                val state = fragment.testState
                if (state != TestStage.PING_PREPARING && state != TestStage.PING_RUNNING) return
                if (fragment.speedTestResult != null) fragment.updatePingResult()
                fragment.mainHandler.postDelayed(this, 100)
            }
        }
    }
}
