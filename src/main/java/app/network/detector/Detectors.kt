package app.network.detector

/**
 * Handed to each measurement job (also imported from app.detectors and app.network); a detector
 * that notices the network change during a job sets the job's connectionChanged.
 */
open class ContinuousNetworkDetector

open class ServiceStateDetector
