package io.sentry.instrumentation.file

import java.io.File
import java.io.FileWriter

/** A file writer; mode 0 replaces the file, any other mode appends. */
class ModeFileWriter(file: File, mode: Int) : FileWriter(file, mode != 0)
