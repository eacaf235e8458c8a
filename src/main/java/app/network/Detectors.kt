/*
 * Exposes the two detector types of app.network.detector directly in package app.network.
 */
package app.network

typealias ContinuousNetworkDetector = app.network.detector.ContinuousNetworkDetector
typealias ServiceStateDetector = app.network.detector.ServiceStateDetector
