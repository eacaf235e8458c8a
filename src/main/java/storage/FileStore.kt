package storage

/** Marker of a file store (files are deleted, emptied and renamed by its implementer). */
interface FileStore
