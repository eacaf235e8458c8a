/*
 * Pairs a server endpoint with a name for TestConfig lists.
 */
package app.config

data class TestServer(
    val endpoint: String,
    val name: String
)
