/*
 * Describes the app standby bucket data source to the trigger checker. It reports the app bucket
 * category and five bucket trigger types, and exposes systemStatus so AppStandbyBucketTrigger can
 * read the current bucket.
 */
package app.trigger

import app.system.SystemStatus

class AppBucketDataSource(val systemStatus: SystemStatus) : TriggerDataSource() {

    private val category = ConnectionTriggerType.APP_BUCKET_TRIGGER
    private val triggerTypes = listOf(
        TriggerType.APP_BUCKET_ACTIVE,
        TriggerType.APP_BUCKET_FREQUENT,
        TriggerType.APP_BUCKET_RARE,
        TriggerType.APP_BUCKET_RESTRICTED,
        TriggerType.APP_BUCKET_WORKING_SET
    )

    override fun getCategory(): ConnectionTriggerType {
        return category
    }

    override fun getTriggerTypes(): List<TriggerType> {
        return triggerTypes
    }
}
