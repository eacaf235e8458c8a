/*
 * Android's Filter runs performFiltering on a worker thread and publishResults on the UI thread.
 * The city list is copied under adapter.lock, so the background sort works on a stable snapshot.
 * The matches then replace adapter.cities under the same lock.
 */
package app.search

import android.location.Location
import android.widget.Filter
import app.coveragemap2.CityListAdapter
import app.mapdata.CityItem

/**
 * Fills the adapter's rows with the loaded cities whose name starts with the typed text (case
 * ignored), nearest to the adapter's search centre first.
 */
class CityFilter(val adapter: CityListAdapter) : Filter() {
    override fun performFiltering(constraint: CharSequence?): FilterResults {
        val prefix = constraint?.toString()?.trim().orEmpty()
        val all = synchronized(adapter.lock) { ArrayList(adapter.cityListFilter.items) }
        val centre = adapter.defaultLocation
        // An empty or blank query gives no rows, not all cities. Matches are sorted by
        // straight-line distance in metres from defaultLocation.
        val matches = if (prefix.isEmpty()) emptyList() else all.filter { it.name.startsWith(prefix, ignoreCase = true) }
            .sortedBy { distance(centre.latitude, centre.longitude, it) }
        return FilterResults().apply { values = matches; count = matches.size }
    }

    @Suppress("UNCHECKED_CAST")
    override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
        synchronized(adapter.lock) {
            adapter.cities.clear()
            adapter.cities.addAll(results?.values as? List<CityItem> ?: emptyList())
        }
        // An empty result invalidates the list instead of only reporting a change.
        if (adapter.cities.isEmpty()) adapter.notifyDataSetInvalidated() else adapter.notifyDataSetChanged()
    }

    /**
     * A picked suggestion is therefore shown as the city's name.
     */
    override fun convertResultToString(resultValue: Any?): CharSequence =
        (resultValue as? CityItem)?.name ?: super.convertResultToString(resultValue)

    private fun distance(lat: Double, lng: Double, city: CityItem): Float {
        val out = FloatArray(1)
        Location.distanceBetween(lat, lng, city.latitude, city.longitude, out)
        return out[0]
    }
}
