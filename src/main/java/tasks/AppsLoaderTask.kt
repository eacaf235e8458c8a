package tasks

import android.os.AsyncTask
import app.result.AppChoice
import app.speedtest.SpeedTestFragment
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase

/** Loads the saved app choices off the main thread and shows them in the fragment's results list. */
@Suppress("DEPRECATION")
class AppsLoaderTask(val fragment: SpeedTestFragment) : AsyncTask<Void, Void, List<AppChoice>>() {
    private val context = fragment.requireContext().applicationContext

    override fun doInBackground(vararg params: Void?): List<AppChoice> =
        SpeedTestDatabase.getInstance(context).appChoiceDao().getAll()

    override fun onPostExecute(result: List<AppChoice>) {
        if (!fragment.isAdded) return
        fragment.resultsAdapter.appChoices = result
        fragment.resultsAdapter.notifyDataSetChanged()
    }
}
