/*
 * Holds two fixed NetworkTestProfile presets in a companion object, so they are read through the
 * class name even though the class itself is abstract.
 */
package app.config

abstract class NetworkTestConfigs {
    companion object {
        val ec2Config = NetworkTestProfile(
            iterations = 1,
            delay = 64672,
            payload = 200,
            protocol = 28,
            durationLimit = 150,
            testSessionId = 27373,
            fps = 24,
            testName = "ec2_0-whatsapp-opus-24kbps",
            url = "voice-test-1.example"
        )
        /**
         * Matches ec2Config in every numeric field; only testName and url differ.
         */
        val gceConfig = NetworkTestProfile(
            iterations = 1,
            delay = 64672,
            payload = 200,
            protocol = 28,
            durationLimit = 150,
            testSessionId = 27373,
            fps = 24,
            testName = "gce_0-whatsapp-opus-24kbps",
            url = "voice-test-2.example"
        )
    }
}
