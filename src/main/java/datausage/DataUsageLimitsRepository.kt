package datausage

/** Where the data-usage limits are kept (JsonTreeBuilder kind 0 wraps it); nothing reads it. */
class DataUsageLimitsRepository
