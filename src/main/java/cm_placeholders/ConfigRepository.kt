// PLACEHOLDER (branch cm): drop at merge, the real app.core2.ConfigRepository is written elsewhere.
package app.core2

class ConfigRepository
