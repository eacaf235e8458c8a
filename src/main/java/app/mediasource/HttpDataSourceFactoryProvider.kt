package app.mediasource

/** Hands the video player its HTTP data sources (the player's default ones; nothing is called on it). */
class HttpDataSourceFactoryProvider
