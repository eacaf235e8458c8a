package app.config

/** Server-response (UDP latency) test settings. */
class ServerResponseTestConfig
