// PLACEHOLDER (branch cm): drop at merge, the real app.store.ConfigStore is written elsewhere.
package app.store

class ConfigStore
