package mapping

/** Marker type of SpeedTestUtils. */
interface Codec
