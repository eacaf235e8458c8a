package androidx.fragment.app

/** The app's merged helper (log hashing, handler and SQLite open-helper factories). */
class c1_2
