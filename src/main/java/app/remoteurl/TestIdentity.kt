package app.remoteurl

import app.platform.Platform

/** What a remote URL request asks for: the platform, the quality and the video's URL or id. */
data class TestIdentity(val platform: Platform, val quality: String, val url: String)
