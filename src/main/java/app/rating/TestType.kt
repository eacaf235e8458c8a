package app.rating

/** The measured figure a value belongs to. */
enum class TestType { LATENCY, DOWNLOAD, UPLOAD }
