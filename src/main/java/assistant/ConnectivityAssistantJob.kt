/*
 * Runs a connectivity assistant job that checks the sub-job results stored for a task against
 * configured recipe rules and broadcasts what matched. performJob builds an AssistantJobResult
 * from extractAssistantResults, turns it into JSON through the injected transformer and sends it
 * as a permission-protected broadcast. It then marks the job finished and hands the result to the
 * reporter. extractAssistantResults reads the task's stored results under the store's lock. For
 * each recipe item, it first checks that every sub-job type named by the item's rules has a
 * result, then combines allOf rules with AND and anyOf rules with OR.
 */
package assistant

import android.app.Application
import android.content.Context
import android.content.Intent
import app.measure.MeasurementHelper
import app.telemetry.DispatchHelper
import io.sentry.hints.LambdaMapper
import job.BaseJob
import job.TaskResultInput
import jobid.JobIdFactory
import app.evrovia.Transformer
import measurement.MeasurementBatch
import measurement.MeasurementRecord
import presenter.SourceDependencies
import recipe.AssistantResult
import recipe.RecipeItem
import recipe.RecipeRule
import app.core2.ConfigRepository
import app.core2.SharedJobDataRepository
import resultmap.ResultMapper
import java.util.UUID
import org.json.JSONObject

class ConnectivityAssistantJob(
    private val assistant: SourceDependencies,
    private val dateTimeRepository: MeasurementHelper,
    context: Application,
    assistantJobToBroadcastMapper: LambdaMapper,
    jobIdFactory: JobIdFactory
) : BaseJob(jobIdFactory) {

    private val context: Context = context
    /**
     * The mapper is kept only as a Transformer, which is all performJob needs from it.
     */
    private val assistantJobToBroadcastMapper: Transformer = assistantJobToBroadcastMapper

    /**
     * Set on every performJob call; because it is lateinit, reading it before the first call
     * throws.
     */
    lateinit var connectivityCheckResult: AssistantJobResult
    override val jobType: String = "CONNECTIVITY_ASSISTANT"

    override fun performJob(
        taskId: Long, taskName: String, dataEndpoint: String,
        isZeroDelayTask: Boolean
    ) {
        super.performJob(taskId, taskName, dataEndpoint, isZeroDelayTask)
        val assistantResults = extractAssistantResults(taskId)

        // Each run gets its own random entityId, even when the same task runs again.
        connectivityCheckResult = AssistantJobResult(
            id = nextJobId(),
            taskId = taskId,
            taskName = taskName,
            jobType = jobType,
            dataEndpoint = dataEndpoint,
            timeOfResult = System.currentTimeMillis(),
            assistantResults = assistantResults,
            entityId = UUID.randomUUID().toString()
        )
        // The cast assumes the transformer returns a JSONObject for this result; any other type
        // throws ClassCastException.
        val json = assistantJobToBroadcastMapper.transform(connectivityCheckResult) as JSONObject
        val message = json.toString()
        val intent = Intent().apply {
            action = "sdk.assistant.action.new_result_received"
            putExtra("ASSISTANT_RESULT", message)
            putExtra("ASSISTANT_TASK_NAME", taskName)
        }
        // Only receivers holding the package-prefixed permission get the broadcast; if
        // applicationContext is null, nothing is sent, but the job still finishes and reports.
        context.applicationContext?.sendBroadcast(
            intent,
            context.packageName + ".assistant.RECEIVE_BROADCAST_PERMISSION"
        )
        super.onJobFinished(taskId, taskName)
        resultReporter?.report(jobType, connectivityCheckResult)
    }

    private fun extractAssistantResults(taskId: Long): List<AssistantResult> {
        val sharedJobDataRepository = assistant.jobResultRepo as SharedJobDataRepository
        // The store is read while its lock is held, and the entry for taskId is turned into a list
        // so the rest of the method works outside the lock; a missing or empty entry returns an
        // empty list at once.
        val results = synchronized(sharedJobDataRepository.newJobResultStore) {
            sharedJobDataRepository.newJobResultStore[taskId]
        }?.toList()
        if (results.isNullOrEmpty()) return emptyList()

        // Every recipe item is checked on its own, and each one whose rules match adds its result,
        // so the output can hold several results in recipe order.
        val items = (assistant.configRepo as ConfigRepository)
            .settings.recipes.group.items.toMutableList<RecipeItem>()
        val assistantResults = mutableListOf<AssistantResult>()
        for (element in items) {
            val dispatchHelper = assistant.dispatchHelper as DispatchHelper
            val allOf = element.allOf
            val anyOfElement = element.anyOf
            var matchedResult: AssistantResult? = null

            if (results.isNotEmpty()) {
                // An item with neither allOf nor anyOf rules is never matched.
                if (anyOfElement.isNotEmpty() || allOf.isNotEmpty()) {
                    // Keep only the first rule for each sub-job type
                    val allOfList: MutableList<RecipeRule> = ArrayList()
                    run {
                        val seenPaths = HashSet<String>()
                        for (item in allOf) {
                            val path = item.path.split(".")[0]
                            if (seenPaths.add(path)) allOfList.add(item)
                        }
                    }
                    val anyOfList: ArrayList<RecipeRule> = ArrayList()
                    run {
                        val seenPaths = HashSet<String>()
                        for (item in anyOfElement) {
                            val path = item.path.split(".")[0]
                            if (seenPaths.add(path)) anyOfList.add(item)
                        }
                    }
                    val allRules = mutableListOf<RecipeRule>()
                    allRules.addAll(allOfList)
                    allRules.addAll(anyOfList)
                    // referencedRules keeps one rule per distinct first path segment across both
                    // groups; for example, allOf "ping.latency" and "ping.jitter" with anyOf
                    // "download.speed" give two entries.
                    val referencedRules: ArrayList<RecipeRule> = ArrayList()
                    run {
                        val seenPaths = HashSet<String>()
                        for (item in allRules) {
                            val path = item.path.split(".")[0]
                            if (seenPaths.add(path)) referencedRules.add(item)
                        }
                    }
                    // If a rule type has no result of that type, matchingTypeCount stays below
                    // this count and the item is skipped.
                    val referencedTypeCount = referencedRules.size
                    val subJobTypesFromRules = referencedRules.map { item ->
                        item.path.split(".")[0].uppercase()
                    }
                    // This counts distinct types. For example, rules on "ping" and "download"
                    // give 2, and results of types PING, PING and DOWNLOAD also give 2.
                    val matchingTypeCount = results.filter { taskResult ->
                        subJobTypesFromRules.contains(taskResult.jobType)
                    }.distinctBy { it.jobType }.size
                    // Rules are only evaluated when every referenced sub-job type has a result
                    if (referencedTypeCount == matchingTypeCount) {
                        // Both flags stay null until a rule of their group meets a result of its
                        // type, so a group that was never evaluated does not count as false.
                        var atLeastOneMatch: Boolean? = null
                        var allMatches: Boolean? = null
                        for (subJob in results) {
                            var jobResult: TaskResultInput = subJob
                            // For a batch, the first record with an enabled subscription is used,
                            // otherwise the first record; an empty batch makes first() throw.
                            if (subJob is MeasurementBatch) {
                                var measurementRecord: MeasurementRecord? = null
                                val iterator = subJob.records.iterator()
                                while (iterator.hasNext()) {
                                    val it = iterator.next()
                                    if (it.subscriptionInfo?.enabled == true) {
                                        measurementRecord = it
                                        break
                                    }
                                }
                                jobResult = measurementRecord ?: subJob.records.first()
                            }
                            val resultMapper = dispatchHelper.target as ResultMapper
                            // From here to the end of the loop body, results names this value map
                            // and shadows the task's result list; each rule looks up the second
                            // segment of its path in it.
                            val results: MutableMap<String, Any?> = resultMapper.toValueMap(jobResult)
                            for (allOfRule in allOf) {
                                var rule: RecipeRule = allOfRule
                                // Paths must have the form type.field; a path without a dot makes
                                // split[1] throw.
                                val split = rule.path.split(".")
                                val subJobType = split[0]
                                val subJobThresholdType = split[1]
                                val upperSubJobType = subJobType.uppercase()
                                // The type segment is uppercased to compare with jobType, so
                                // "ping.latency" applies only to results of type PING.
                                if (subJob.jobType == upperSubJobType) {
                                    var subJobMeasuredValue = results[subJobThresholdType]
                                    // For CELLS_INFO and http_head_latency fields, the helper
                                    // returns a replacement rule and value, and the match uses
                                    // those instead of the raw ones.
                                    if (subJobThresholdType.contains("CELLS_INFO")) {
                                        val resolved = DispatchHelper.resolveRegisteredValue(
                                            split, subJobMeasuredValue, rule
                                        )
                                        rule = resolved.first
                                        subJobMeasuredValue = resolved.second
                                    }
                                    if (subJobThresholdType.contains("http_head_latency")) {
                                        val resolved = DispatchHelper.resolveEndpointValue(
                                            split, subJobMeasuredValue, rule
                                        )
                                        rule = resolved.first
                                        subJobMeasuredValue = resolved.second
                                    }
                                    val doesRuleMatch = DispatchHelper.matchesFilter(
                                        rule, subJobMeasuredValue
                                    )
                                    // The first evaluation just sets the flag; after that the
                                    // values are ANDed, so true followed by false leaves
                                    // allMatches false.
                                    allMatches = allMatches?.and(doesRuleMatch) ?: doesRuleMatch
                                }
                            }
                            for (anyOfEntry in anyOfElement) {
                                var anyOfRule: RecipeRule = anyOfEntry
                                val split = anyOfRule.path.split(".")
                                val subJobType: String = split[0]
                                var subJobThresholdType = split[1]
                                val upperSubJobType = subJobType.uppercase()
                                if (subJob.jobType == upperSubJobType) {
                                    var subJobMeasuredValue = results[subJobThresholdType]
                                    if (subJobThresholdType.contains("CELLS_INFO")) {
                                        val pair = DispatchHelper.resolveRegisteredValue(
                                            split, subJobMeasuredValue, anyOfRule
                                        )
                                        anyOfRule = pair.first
                                        subJobMeasuredValue = pair.second
                                    }
                                    if (subJobThresholdType.contains("http_head_latency")) {
                                        val resolved = DispatchHelper.resolveEndpointValue(
                                            split,
                                            subJobMeasuredValue,
                                            anyOfRule,
                                        );

                                        anyOfRule = resolved.first
                                        subJobMeasuredValue = resolved.second
                                    }
                                    val doesRuleMatch = DispatchHelper.matchesFilter(
                                        anyOfRule, subJobMeasuredValue
                                    )
                                    // Values are ORed here, so false followed by true leaves
                                    // atLeastOneMatch true.
                                    atLeastOneMatch = atLeastOneMatch?.or(doesRuleMatch) ?: doesRuleMatch
                                }
                            }
                        }
                        // When both rule groups were evaluated, both have to hold
                        val matches = if (atLeastOneMatch != null && allMatches != null) {
                            allMatches && atLeastOneMatch
                        } else {
                            // When only one group was evaluated, its flag decides; when neither
                            // was, the item does not match.
                            atLeastOneMatch ?: allMatches ?: false
                        }
                        if (matches) {
                            matchedResult = element.result
                        }
                    }
                }
            }
            if (matchedResult != null) {
                assistantResults.add(matchedResult)
            }
        }
        // Results whose position is -1 are left out of the returned list.
        val finalResults = assistantResults.filter { it.position != -1 }
        return if (finalResults.isNotEmpty()) {
            finalResults
        } else {
            emptyList()
        }
    }
}
