/*
 * Lets app.video.SourceDependencies be named from this package.
 */
package presenter

typealias SourceDependencies = app.video.SourceDependencies
