package app.mapdata

/** A city of the search list, with its position. */
data class CityItem(val name: String, val countryName: String, val latitude: Double, val longitude: Double)
