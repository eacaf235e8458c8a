package mapping

/** Maps remote-config values to the app's config models. */
class FirebaseConfigMapper
