package io.sentry.hints

import app.evrovia.Transformer
import app.mapping.Mapper

/**
 * The merged mapper handed to JobDependencies (cast to Mapper there: a task's schedule) and to the connectivity
 * assistant (a Transformer: its result to the broadcast JSON).
 */
open class LambdaMapper(private val mapping: (Any?) -> Any?) : Mapper, Transformer {
    override fun map(value: Any?): Any? = mapping(value)

    override fun transform(input: Any?): Any? = mapping(input)
}
