package app.connection

/** Marker of the downloaders (HttpDownloader); callers cast to the class before downloading. */
interface Downloader
