package app.source

/** Where the SDK's stored data is read from. */
interface DataProvider
