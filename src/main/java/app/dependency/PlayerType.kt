/*
 * Re-exports dependencies.PlayerType under the app.dependency package name.
 */
package app.dependency

typealias PlayerType = dependencies.PlayerType
