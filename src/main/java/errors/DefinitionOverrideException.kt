/*
 * A runtime exception that carries an integer code along with its message.
 */
package errors

class DefinitionOverrideException(message: String, val code: Int) : RuntimeException(message)
