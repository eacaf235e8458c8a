/*
 * Aliases the DI base definition and its single-instance form under the instance package.
 */
package instance

typealias InstanceFactory = app.di.BaseDefinition

typealias SingleInstanceFactory = app.di.SingleInstanceDefinition
