package app.core2

open class LocationRepository
