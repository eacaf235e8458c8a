/*
 * Short local names for the two network detectors in app.network.detector.
 */
package app.detectors

typealias ContinuousNetworkDetector = app.network.detector.ContinuousNetworkDetector
typealias ServiceStateDetector = app.network.detector.ServiceStateDetector
