// PLACEHOLDER (branch cm): drop at merge, remoteconfig/RemoteConfigRepository.kt is made to compile elsewhere.
package remoteconfig

class RemoteConfigRepository
