/*
 * Backs the city search result list: each row shows a city's name and country, and filtering goes
 * through a CityFilter built on this adapter. Count, items and rows all come from the cities list,
 * not from the list handed to the ArrayAdapter constructor, so whatever fills cities decides what
 * is shown.
 */
package app.coveragemap2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.TextView

import com.google.android.gms.maps.model.LatLng

import app.mapdata.CityItem

import app.location.request.CityListFilter

import app.search.CityFilter

import meteor.test.and.grade.internet.connection.speed.R

class CityListAdapter(context: Context, val cityListFilter: CityListFilter) :
    ArrayAdapter<CityItem>(context, R.layout.search_view_result_row, cityListFilter.items) {

    val lock = Any()
    /**
     * Source for getCount, getItem and getView. It starts empty.
     */
    val cities = ArrayList<CityItem>()
    var defaultLocation: LatLng = LatLng(0.0, 0.0)

    override fun getCount(): Int = cities.size

    /**
     * A new CityFilter is built on each call.
     */
    override fun getFilter(): Filter = CityFilter(this)

    override fun getItem(position: Int): CityItem = cities[position]

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        // A recycled row is reused, and a new row is inflated only when convertView is null.
        if (convertView == null) {
            view = LayoutInflater.from(parent.context).inflate(R.layout.search_view_result_row, parent, false)
        }

        val nameTextView: TextView = view!!.findViewById(R.id.cityNameTextView)
        val countryNameTextView: TextView = view.findViewById(R.id.countryNameTextView)

        // position must be below cities.size, or the list access throws.
        val cityItem = cities[position]

        nameTextView.text = cityItem.name
        countryNameTextView.text = cityItem.countryName

        // The last row has no divider below it; a recycled row gets its divider back
        val divider: View = view.findViewById(R.id.divider)
        // With three cities, only position 2 hides its divider.
        divider.visibility = if (position == cities.size - 1) View.GONE else View.VISIBLE

        return view
    }
}
