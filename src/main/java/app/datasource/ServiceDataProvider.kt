package app.datasource

import app.source.DataProvider

/** The SDK's data read from its local data source (in its own process). */
class ServiceDataProvider(val localDataSource: Any?) : DataProvider
