// PLACEHOLDER (branch cm): drop at merge, the real app.provider.ConfigProvider is written elsewhere.
package app.provider

class ConfigProvider
