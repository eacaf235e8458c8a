package app.core2

class LocationRepository
