/*
 * Lets code name reports.InstanceRegistry as ResolutionContext; both names are the same type.
 */
package app.resolution

typealias ResolutionContext = reports.InstanceRegistry
