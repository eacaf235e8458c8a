/*
 * Packs several unrelated roles into one class: each constructor fills the seven untyped slots
 * differently, and each method reads only the slots of one constructor. The descriptor constructor
 * sorts a component's declared dependencies into key sets, and the resolver overrides check each
 * request against those sets before forwarding it to the registry held in seventh. The token
 * constructor, registrationStatus and authToken rebuild an AuthTokenResult with required-field
 * checks. The four-argument constructor backs isInitAllowed, which uses isSdkInApp and the
 * preference repository in third to decide whether this app may start the SDK. The seven-argument
 * constructor backs uploadMlvisFile, which zips a file and posts it as multipart form data.
 */
package app.sdk

import ads.AdvertisingIds
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.graphics.Rect
import android.os.Process
import android.telephony.TelephonyManager
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.UndeclaredDependencyException
import androidx.fragment.app.PlatformUtils
import app.core2.ConfigRepository
import app.measure.MeasurementHelper
import app.telemetry.DispatchHelper
import components.ComponentDescriptor
import components.ComponentRegistry
import components.DependencyKey
import components.DependencyRequirement
import components.DependencyResolver
import components.RestrictedRegistrarMarker
import app.crash.CrashReporter
import crypto.ApiKeyDecryptor
import device.AppIdentity
import device.DeviceInstallationFactory
import app.device.DeviceSdk
import dispatch.EventDispatchTask
import dispatch.EventDispatcher
import dispatch.EventQueue
import dispatch.SubscriptionSet
import inject.ComponentProvider
import inject.DeferredProvider
import installations.AuthTokenResult
import installations.RegistrationStatus
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.net.ProtocolException
import java.net.URL
import java.util.Collections
import java.util.Locale
import java.util.concurrent.atomic.AtomicMarkableReference
import java.util.concurrent.atomic.AtomicReference
import javax.net.ssl.HttpsURLConnection
import kotlin.math.pow
import meteor.test.and.grade.internet.connection.speed.R
import naming.ComponentNameProvider
import permissions.PermissionChecker
import prefs.SdkPreferencesRepository
import registrar.RegistrarMarker
import storage.PreferenceUtils
import a2.SharedHelpers
import subscribers.EventSubscriber
import app.util.AndroidUtils
import worker.BackgroundWorker

class SdkInitializer : DependencyResolver {
    // General purpose slots; what each one holds depends on the constructor that was used.
    @JvmField
    var first: Any? = null
    @JvmField
    var second: Any? = null
    @JvmField
    var third: Any? = null
    @JvmField
    var fourth: Any? = null
    @JvmField
    var fifth: Any? = null
    @JvmField
    var sixth: Any? = null
    @JvmField
    var seventh: Any? = null

    /**
     * Leaves every slot null; the public fields can then be filled directly, for example before
     * building a token through authToken.
     */
    constructor()

    /**
     * Slots for the init decision: first is the context, second the activity manager read by
     * isMainProcess, third the preference repository and fourth the decryptor. Fifth, sixth and
     * seventh start null and are later filled lazily with decrypted package names.
     */
    constructor(
        context: Application,
        activityManager: ActivityManager,
        sdkInSdkPreferencesRepository: SdkPreferencesRepository,
        cryptor: ApiKeyDecryptor
    ) {
        first = context
        second = activityManager
        third = sdkInSdkPreferencesRepository
        fourth = cryptor
    }

    /**
     * Copies every field of an existing token result, so single values can be replaced before
     * authToken builds a new one.
     */
    constructor(entry: AuthTokenResult) {
        first = entry.id
        second = entry.registrationStatus
        third = entry.authToken
        fourth = entry.refreshToken
        fifth = entry.expiresInSecs
        sixth = entry.tokenCreationEpochInSecs
        seventh = entry.errorMessage
    }

    /**
     * Slots for uploadMlvisFile: second supplies the export URL and report name, third the
     * installation ids and hash salt, fourth the thread traffic tagging, fifth the zipping and
     * first the package name.
     */
    constructor(
        context: Application,
        configRepository: ConfigRepository,
        deviceInstallationFactory: DeviceInstallationFactory,
        trafficStatTagger: MeasurementHelper,
        mlvisFileCompressor: DispatchHelper,
        crashReporter: CrashReporter,
        mlvisUtils: PlatformUtils
    ) {
        first = context
        second = configRepository
        third = deviceInstallationFactory
        fourth = trafficStatTagger
        fifth = mlvisFileCompressor
        sixth = crashReporter
        seventh = mlvisUtils
    }

    /**
     * Sorts each requirement by injection type and kind. Type 0 is a direct request, type 2 a
     * deferred one and any other type a provider, and kind 2 marks a set request except for
     * deferred ones. For example, injectionType 1 with kind 2 lands in providerSetSet.
     */
    constructor(descriptor: ComponentDescriptor, container: ComponentRegistry?) {
        val directSet = HashSet<DependencyKey?>()
        val providerSet = HashSet<DependencyKey?>()
        val deferredSet = HashSet<DependencyKey?>()
        val directSetSet = HashSet<DependencyKey?>()
        val providerSetSet = HashSet<DependencyKey?>()
        for (requirement in descriptor.dependencies as Set<DependencyRequirement>) {
            val injectionType = requirement.injectionType
            val kind = requirement.kind
            val key = requirement.key
            if (injectionType == 0) {
                if (kind == 2) {
                    directSetSet.add(key)
                    continue
                }
                directSet.add(key)
                continue
            }
            if (injectionType == 2) {
                deferredSet.add(key)
                continue
            }
            if (kind == 2) {
                providerSetSet.add(key)
                continue
            }
            providerSet.add(key)
        }
        val publishedEvents = descriptor.publishedEvents
        // A component that publishes events may also request the registrar marker directly;
        // getComponent then hands it a restricted marker.
        if (!publishedEvents.isEmpty()) {
            directSet.add(DependencyKey.of(RegistrarMarker::class.java))
        }
        // Wrapped read-only so the allowed keys can't change after construction. The checks below
        // read first for direct, second for provider, third for deferred and fourth for set
        // requests.
        first = Collections.unmodifiableSet(directSet)
        second = Collections.unmodifiableSet(providerSet)
        third = Collections.unmodifiableSet(deferredSet)
        fourth = Collections.unmodifiableSet(directSetSet)
        fifth = Collections.unmodifiableSet(providerSetSet)
        sixth = publishedEvents
        seventh = container
    }

    /**
     * Builds a floating text label. The inflated view goes in second and its message TextView in
     * third, window parameters in fourth, and a scratch Rect and two two-element int arrays fill
     * the remaining slots.
     */
    constructor(context: Context) {
        fourth = WindowManager.LayoutParams()
        fifth = Rect()
        sixth = IntArray(2)
        seventh = IntArray(2)
        first = context
        val view = LayoutInflater.from(context).inflate(R.layout.abc_tooltip, null)
        second = view
        third = view.findViewById<android.view.View>(R.id.message) as TextView
        val layoutParams = fourth as WindowManager.LayoutParams
        layoutParams.setTitle(SdkInitializer::class.java.simpleName)
        layoutParams.packageName = (first as Context).packageName
        // Sub-panel window, wrap content, translucent, neither focusable nor touchable
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.format = PixelFormat.TRANSLUCENT
        layoutParams.windowAnimations = R.style.Animation_AppCompat_Tooltip
        // With both flags set, key and touch input go to the windows underneath rather than to
        // this one.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
    }

    /**
     * Second stays null here; the other slots hold the given helpers in parameter order, any of
     * which may be null.
     */
    constructor(
        context: Application?,
        telephonyManager: TelephonyManager?,
        permissionChecker: PermissionChecker?,
        deviceSdk: DeviceSdk?,
        advertisingIds: AdvertisingIds?,
        appIdentity: AppIdentity?
    ) {
        first = context
        third = telephonyManager
        fourth = permissionChecker
        fifth = deviceSdk
        sixth = advertisingIds
        seventh = appIdentity
    }

    /**
     * Sets up event dispatch state: two subscribers that point back at this instance, an empty
     * queue, an unmarked reference and, in second, the worker that updateKeys submits tasks to.
     */
    constructor(name: String?, provider: ComponentNameProvider?, worker: BackgroundWorker?) {
        fourth = EventSubscriber(this, false)
        fifth = EventSubscriber(this, true)
        sixth = EventQueue(0)
        seventh = AtomicMarkableReference<Any?>(null, false)
        third = name
        first = SubscriptionSet(provider)
        second = worker
    }

    /**
     * Rejects classes outside the direct set, then resolves the class through the wrapped
     * registry. A request for the registrar marker gets a new RestrictedRegistrarMarker in place
     * of the resolved one.
     */
    override fun getComponent(componentClass: Class<*>?): Any? {
        if (!(first as Set<*>).contains(DependencyKey.of(componentClass))) {
            throw UndeclaredDependencyException(String.format("Attempting to request an undeclared dependency %s.", componentClass))
        }
        val component: Any? = (seventh as DependencyResolver).getComponent(componentClass)
        if (componentClass != RegistrarMarker::class.java) {
            return component
        }
        // The cast only checks the resolved value's type; that value is then dropped.
        component as RegistrarMarker?
        return RestrictedRegistrarMarker()
    }

    /**
     * Checked against the deferred set in third, so a key declared only for direct injection can't
     * be fetched as deferred.
     */
    override fun getDeferredProvider(key: DependencyKey?): DeferredProvider {
        if (!(third as Set<*>).contains(key)) {
            throw UndeclaredDependencyException(String.format("Attempting to request an undeclared dependency Deferred<%s>.", key))
        }
        return (seventh as DependencyResolver).getDeferredProvider(key)
    }

    /**
     * Key-based form of getComponent, checked against the same direct set but without the
     * registrar marker substitution.
     */
    override fun getComponentInstance(key: DependencyKey?): Any? {
        if (!(first as Set<*>).contains(key)) {
            throw UndeclaredDependencyException(String.format("Attempting to request an undeclared dependency %s.", key))
        }
        return (seventh as DependencyResolver).getComponentInstance(key)
    }

    /**
     * Goes through getProviderForKey so the provider-set check still applies to class lookups.
     */
    override fun getProvider(componentClass: Class<*>?): ComponentProvider {
        return this.getProviderForKey(DependencyKey.of(componentClass))
    }

    /**
     * Only keys declared with injection type 0 and kind 2 pass; provider-style set requests in
     * fifth are not accepted here.
     */
    override fun getComponentSet(key: DependencyKey?): Set<Any?>? {
        if (!(fourth as Set<*>).contains(key)) {
            throw UndeclaredDependencyException(String.format("Attempting to request an undeclared dependency Set<%s>.", key))
        }
        return (seventh as DependencyResolver).getComponentSet(key)
    }

    /**
     * Provider requests are checked against second, which holds only requirements whose injection
     * type is neither 0 nor 2 and whose kind is not 2.
     */
    override fun getProviderForKey(key: DependencyKey?): ComponentProvider {
        if (!(second as Set<*>).contains(key)) {
            throw UndeclaredDependencyException(String.format("Attempting to request an undeclared dependency Provider<%s>.", key))
        }
        return (seventh as DependencyResolver).getProviderForKey(key)
    }

    /**
     * Class-based wrapper that turns the class into a key so the deferred-set check applies.
     */
    fun getDeferredProviderForClass(componentClass: Class<*>?): DeferredProvider {
        return getDeferredProvider(DependencyKey.of(componentClass))
    }

    /**
     * Class-based wrapper that turns the class into a key so the set check in fourth applies.
     */
    fun getComponentSetForClass(componentClass: Class<*>?): Set<Any?>? {
        return getComponentSet(DependencyKey.of(componentClass))
    }

    /**
     * Gathers all missing required fields into one message. For example, with registrationStatus
     * and expiresInSecs null it throws "Missing required properties: registrationStatus
     * expiresInSecs". The id, both tokens and errorMessage may stay null.
     */
    val authToken: AuthTokenResult
        get() {
            var missing = if ((second as RegistrationStatus?) == null) " registrationStatus" else ""
            if ((fifth as Long?) == null) {
                missing = missing + " expiresInSecs"
            }
            if ((sixth as Long?) == null) {
                missing = SharedHelpers.concat(missing, " tokenCreationEpochInSecs")
            }
            if (missing.isNotEmpty()) {
                throw IllegalStateException("Missing required properties:" + missing)
            }
            return AuthTokenResult(
                first as String?,
                second as RegistrationStatus?,
                third as String?,
                fourth as String?,
                fifth as Long?,
                sixth as Long?,
                seventh as String?
            )
        }

    /**
     * Rejects null at once, so authToken reports registrationStatus as missing only when it was
     * never set.
     */
    fun registrationStatus(registrationStatus: RegistrationStatus?) {
        if (registrationStatus == null) {
            throw NullPointerException("Null registrationStatus")
        }
        second = registrationStatus
    }

    /**
     * Looks for the running process whose pid matches this one and compares its name with the
     * application's process name. If the list is null or lacks this pid, the name stays null and
     * the comparison fails against any set process name.
     */
    val isMainProcess: Boolean
        get() {
            var mainProcessName: String? = null
            val pid = Process.myPid()
            val processes = (second as ActivityManager).runningAppProcesses
            if (processes != null) {
                for (processInfo in processes) {
                    if (processInfo.pid == pid) {
                        mainProcessName = processInfo.processName
                        break
                    }
                }
            }
            return mainProcessName == (first as Context).getApplicationContext().getApplicationInfo().processName
        }

    /**
     * Decides from the packages that answer the data collector broadcast whether this application
     * is the one that should run the SDK.
     */
    private val isSdkInApp: Boolean
        get() {
            // Each getter decrypts its name once and caches it; a failed decrypt comes back as an
            // empty string.
            val rsdkPackage = getSdkPackageName()
            val filterPackage = getPackageNameFilter()
            val priorityPreInstallPackage = getSdkPriorityPackage()
            val context = first as Context
            val packageName: String = context.getApplicationContext().getPackageName()

            // One empty name is enough to stop the SDK in every app.
            if (rsdkPackage.isBlank() || filterPackage.isBlank() || priorityPreInstallPackage.isBlank()) return false
            // The app whose package equals the SDK package name runs the SDK without looking at
            // other apps.
            if (packageName == rsdkPackage) return true

            // Check if there is any other package installed on the device which has a higher priority than
            // this package.
            val priorityPackageNames: MutableSet<String> =
                HashSet(listOf("com.runningsdk.action.IS_DATA_COLLECTOR"))
            // LinkedHashSet keeps the order the package manager returned and drops a package that
            // declares more than one matching receiver.
            val installedPackageNames: MutableSet<String> = LinkedHashSet()
            val packageManager = context.getPackageManager()
            for (priorityPackageName in priorityPackageNames) {
                val receiverIntent = Intent(priorityPackageName)
                // Only apps that declare a receiver for this action are seen; other installed apps
                // never count.
                val resolveInfos = packageManager.queryBroadcastReceivers(receiverIntent, 0)
                for (resolveInfo in resolveInfos) {
                    resolveInfo?.let {
                        val packageName = it.activityInfo.packageName
                        installedPackageNames.add(packageName)
                    }
                }
            }
            val packageNames: List<String> = installedPackageNames.toList()
            var otherPackageNames: MutableList<String> = mutableListOf()
            var rsdkInstalled = false
            var filterPackageInstalled = false
            var priorityPackageInstalled = false
            // Each answering package falls into exactly one bucket, tested in this order. For
            // example, a package equal to the filter name is never also counted as a priority
            // match, even if it contains the priority fragment.
            for (installedPackageName in packageNames) {
                if (installedPackageName == rsdkPackage) {
                    // the SDK package is on the device
                    rsdkInstalled = true
                } else if (installedPackageName == filterPackage) {
                    // the filter package is on the device
                    filterPackageInstalled = true
                } else if (installedPackageName.contains(priorityPreInstallPackage)) {
                    // a matching priority pre installed package found
                    priorityPackageInstalled = true
                } else {
                    // any other application installed on the device
                    otherPackageNames.add(installedPackageName)
                }
            }
            // Once the SDK package answers, every other app stops here, since the SDK package
            // itself already returned true above.
            if (rsdkInstalled) return false
            // The filter package comes next in precedence.
            if (packageName == filterPackage) return true

            // Disable SDK initialization if another application of the filter pool is available.
            if (filterPackageInstalled) return false
            // Among answering apps whose names contain the priority fragment, the last one in
            // package manager order wins. For example, with answers [x.p.a, x.p.b] in that order,
            // only x.p.b gets true.
            if (packageName.contains(priorityPreInstallPackage)) {
                return packageNames.filter {
                    it.contains(priorityPreInstallPackage)
                }.reversed().first() == packageName
            }
            // Any priority app on the device outranks every plain app.
            if (priorityPackageInstalled) return false
            // Among the plain apps, the alphabetically first package wins; an empty list lets this
            // app run.
            otherPackageNames.sort()
            return otherPackageNames.firstOrNull()?.let {
                packageName == it
            } ?: true
        }

    /**
     * Decrypts once and caches the result in sixth. A failed decrypt leaves sixth null, so the
     * next call tries again, and the caller gets an empty string.
     */
    fun getPackageNameFilter(): String {
        if ((sixth as String?) == null) {
            sixth = decryptString("pf0jhNQg6y2b2FSGxKknMwOxhO5W0THJngWA2wV6Jbvd7BBCzAR4zEpOXtjL9zMh9DZtpF0qPDDke9p0MFcCHA]==")
        }
        return (sixth as String?) ?: ""
    }

    /**
     * Same lazy decrypt as the filter getter, cached in fifth.
     */
    fun getSdkPackageName(): String {
        if ((fifth as String?) == null) {
            fifth = decryptString("GBq68DV9BcS+xs28Zn6R2mJTbY9UBU2Rg9O+ilI4e8K69mxk/QUQyFzfz6vJiFlL")
        }
        return (fifth as String?) ?: ""
    }

    /**
     * Same lazy decrypt as the filter getter, cached in seventh.
     */
    fun getSdkPriorityPackage(): String {
        if ((seventh as String?) == null) {
            seventh = decryptString("MN5KUmS4mUG67wnwz82A94I3q6pWY3Ay8aiObEdgmHiEvJNeHJTEzLXT9mQOKkiY")
        }
        return (seventh as String?) ?: ""
    }

    /**
     * A null input and any exception from the decryptor both give null, which the getters above
     * turn into an empty string.
     */
    fun decryptString(encryptedString: String?): String? {
        return try {
            (fourth as ApiKeyDecryptor).decryptApiKey(encryptedString ?: return null)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Runs only once isSdkInApp agrees. It then settles which id may run, writing the running id
     * and its start time to preferences.
     */
    val isInitAllowed: Boolean
        get() {
            if (!isSdkInApp) return false

            // Check initialization is allowed (skip similar SDK initialization)
            val sdkInfoRepository = third as SdkPreferencesRepository
            // The priority list is a comma-separated string. Without it, or with an empty stored
            // id list, control falls to the default path below.
            val contents = sdkInfoRepository.preferences().getString("sdkPriorityList", null)
            val priorityList = contents?.split(",")?.toList()
            contents?.let {
                if (!priorityList.isNullOrEmpty()) {
                    val sdkInAppList = sdkInfoRepository.sdkIdList()
                    if (!sdkInAppList.isNullOrEmpty()) {
                        // Adds "16" to the stored id list before reading it again, so the priority
                        // lookup sees that id.
                        ensureSdkInTheAppList()
                        val sdkIdInAppList = sdkInfoRepository.sdkIdList()
                        // first SDK from the priority list that is in the app
                        val sdkToRemove =
                            if (sdkIdInAppList != null && sdkIdInAppList.isEmpty()) {
                                priorityList.first()
                            } else {
                                // Picks the earliest id in priority order that the stored list
                                // holds. For example, priority "7,16" with list [7,16] picks "7",
                                // and with [16] picks "16".
                                priorityList.firstOrNull { sdkIdInAppList?.contains(it) == true }
                            }

                        // When "16" is picked, it becomes the running id, stamped with the current
                        // time, and init is allowed.
                        if (sdkToRemove == "16") {
                            PreferenceUtils.putString(sdkInfoRepository.preferences(), "runningSdkId", "16")
                            sdkInfoRepository.preferences()
                                .edit()
                                .putLong(
                                    "highPrioritySdkLastInitTime",
                                    System.currentTimeMillis()
                                )?.commit()
                            return true
                        }

                        // priority SDK_ID check
                        if (sdkInfoRepository.runningSdkId() == "16") {
                            resetHighPriorityState()
                            return false
                        } else if (isHighPriorityExpired()) {
                            resetHighPriorityState()
                            PreferenceUtils.putString(sdkInfoRepository.preferences(), "sdkInTheAppList", null)
                            return true
                        } else {
                            return false
                        }
                    }
                }
            }
            // Default path: with no running id, or "16" already running, it claims or refreshes
            // the slot with the current time. Any other running id blocks init until it expires.
            ensureSdkInTheAppList()
            val runningSdkId = sdkInfoRepository.runningSdkId()
            if (runningSdkId == null || runningSdkId == "16") {
                PreferenceUtils.putString(sdkInfoRepository.preferences(), "runningSdkId", "16")
                sdkInfoRepository.preferences()
                    .edit()
                    .putLong(
                        "highPrioritySdkLastInitTime",
                        System.currentTimeMillis()
                    )?.commit()
            } else if (isHighPriorityExpired()) {
                resetHighPriorityState()
                PreferenceUtils.putString(sdkInfoRepository.preferences(), "sdkInTheAppList", null)
            } else {
                return false
            }
            return true
        }

    /**
     * Checks if the high-priority SDK has been initialized for more than 24 hours.
     */
    fun isHighPriorityExpired(): Boolean {
        val sdkInfoRepository = third as SdkPreferencesRepository
        val runningSdkId = sdkInfoRepository.runningSdkId()
        if (!runningSdkId.isNullOrEmpty() && sdkInfoRepository.runningSdkId() != "16") {
            val lastHighPrioritySdkInitTime = sdkInfoRepository.preferences().getLong(
                "highPrioritySdkLastInitTime", 0L
            )
            return System.currentTimeMillis() > lastHighPrioritySdkInitTime + 86400000
        }
        return false
    }

    /**
     * Resets the high-priority SDK state.
     */
    fun resetHighPriorityState() {
        val sdkInfoRepository = third as SdkPreferencesRepository
        PreferenceUtils.putString(
            sdkInfoRepository.preferences(),
            "runningSdkId",
            null
        )
        sdkInfoRepository.preferences()
            .edit()
            .putLong("highPrioritySdkLastInitTime", 0L)
            ?.commit()
    }

    /**
     * Updates the dispatcher under the subscriber's lock and then sets the reference's mark; if
     * update reports no change, it returns without scheduling anything.
     */
    fun updateKeys(value: String?) {
        val keys = fifth as EventSubscriber
        synchronized(keys) {
            val current = keys.keysReference as AtomicMarkableReference<EventDispatcher>
            if (!current.reference.update(value)) {
                return
            }
            // Re-sets the same reference with the mark true; only the mark changes.
            current.set(current.reference, true)
        }
        // Only one pending task is scheduled at a time
        val task = EventDispatchTask(keys, 0)
        val pendingTask = keys.pendingTask as AtomicReference<Any?>
        // compareAndSet lets only one task occupy pendingTask. If a task is already pending, the
        // loop condition is false and this new task is dropped without being submitted.
        do {
            // The worker is read from the owner's second slot, so the owner must be built with the
            // name, provider and worker constructor.
            if (pendingTask.compareAndSet(null, task)) {
                ((keys.owner as SdkInitializer).second as BackgroundWorker).submit(task)
                break
            }
        } while (pendingTask.get() == null)
    }

    /**
     * Ensure that the SDK is in the app list.
     */
    fun ensureSdkInTheAppList() {
        // A null stored list starts empty; a non-null one is cast to a mutable list and appended
        // to in place.
        val sdkInfoRepository = third as SdkPreferencesRepository
        val storedList = sdkInfoRepository.sdkIdList()
        storedList?.joinToString { it }
        val sdkIdList: MutableList<String> =
            if (storedList == null) ArrayList() else storedList as MutableList<String>
        // Writes only when "16" is absent, so repeated calls store it once. For example, a stored
        // [7] becomes "7,16".
        if (!sdkIdList.contains("16")) {
            sdkIdList.add("16")
            val encodedString = sdkIdList.joinToString(",")
            PreferenceUtils.putString(sdkInfoRepository.preferences(), "sdkInTheAppList", encodedString)
        }
    }

    /**
     * Uploads the compressed zip file to the destination server. Any exception raised during the execution is reported
     * to the crash reporter.
     *
     * @param mlvisFile File whose data is compressed and uploaded.
     */
    fun uploadMlvisFile(mlvisFile: File) {
        var inputStream: FileInputStream? = null
        var connection: HttpsURLConnection? = null
        // Steps run in order: tag thread traffic, build installation data, zip the file, hash it
        // with the salt and resettable id, then open a connection to the configured export URL.
        try {
            (fourth as MeasurementHelper).tagThreadStats(Thread.currentThread())
            val installationData = (third as DeviceInstallationFactory).create()
            val resettableId = installationData.resettableId
            val logFile = (fifth as DispatchHelper).zipLogFile(mlvisFile)
            val logHash =
                PlatformUtils.logFileHash(logFile, installationData.hashSalt, resettableId)
            val uploadInfo =
                (second as ConfigRepository).currentConfig.uploadConfig
            // A missing upload config gives a null URL string, which makes the constructor throw;
            // the catch below records it.
            val url = URL(uploadInfo?.exportUrl)
            connection = url.openConnection() as HttpsURLConnection

            // setup connection
            configureUploadConnection(connection)
            val output: DataOutputStream = DataOutputStream(connection.getOutputStream())
            inputStream = AndroidUtils.openFileStream(FileInputStream(logFile), logFile)

            // add the file to be uploaded
            writeFilePart(output, inputStream, logFile.absolutePath, logFile)

            // add the form fields
            writeFormField(output, "resettableid", resettableId)
            writeFormField(output, "packagename", (first as Context).packageName)
            writeFormField(output, "report", uploadInfo?.reportName)
            writeFormField(output, "hash", logHash)
            // The boundary with two trailing dashes ends the body. Closing the output finishes the
            // request body before the response code is read.
            output.writeBytes("--*****--\r\n")
            output.close()

            // read server response
            val responseCode = connection.responseCode

            // delete log file, only if upload was successful
            if (responseCode == 200) {
                // Any other status leaves the zipped file on disk.
                logFile.delete()
            }
        } catch (e: Exception) {
            // Every failure ends here, including a non-HTTPS URL that fails the cast, and is
            // recorded rather than rethrown.
            CrashReporter.recordException(e, "Failed to upload mlvis zip file")
        } finally {
            AndroidUtils.closeQuietly(inputStream)
            // Lets go of the connection and its response, whatever the upload's end.
            connection?.disconnect()
            (fourth as MeasurementHelper).untagThreadStats(Thread.currentThread())
        }
    }

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun writeFormField(outputStream: DataOutputStream, key: String?, value: String?) {
            outputStream.writeBytes("--*****\r\n")
            // assuming that the encoding used is a single byte encoding (As with UTF-8/ISO-8859-*/etc) so length of string matches number of characters
            val field = String.format(
                Locale.ENGLISH,
                "Content-Disposition: form-data; name=\"%s\"%s",
                key,
                "\r\n"
            )
            outputStream.writeBytes(field)
            outputStream.writeBytes("\r\n")
            outputStream.writeBytes(value)
            outputStream.writeBytes("\r\n")
        }

        @JvmStatic
        @Throws(IOException::class)
        fun writeFilePart(
            outputStream: DataOutputStream,
            inputStream: FileInputStream,
            fileName: String?,
            logFile: File
        ) {

            // setup file headers
            outputStream.writeBytes("--*****\r\n")
            // assuming that the encoding used is a single byte encoding (As with UTF-8/ISO-8859-*/etc) so length of string matches number of characters
            val header = String.format(
                Locale.ENGLISH,
                "Content-Disposition: form-data; name=\"%s\";filename=\"%s\"%s",
                "uploadedfilelocation",
                fileName,
                "\r\n"
            )
            outputStream.writeBytes(header)
            outputStream.writeBytes("\r\n")

            // send the file contents as a series of chunks
            val bytesPerMb = 2.0.pow(20.0).toInt()
            // The buffer is sized to the whole file, capped at Int.MAX_VALUE, and the first read
            // tries to fill it in one go. Later reads take what available reports, up to one
            // megabyte, and the loop stops when a read returns 0 or -1.
            val fileLength = if (logFile.length() <= Int.MAX_VALUE) logFile.length()
                .toInt() else Int.MAX_VALUE
            val contents = ByteArray(fileLength)
            var n = inputStream.read(contents, 0, fileLength)
            while (n > 0) {
                outputStream.write(contents, 0, n)
                n = inputStream.read(contents, 0, inputStream.available().coerceAtMost(bytesPerMb))
            }

            // end of this section
            outputStream.writeBytes("\r\n")
        }

        /**
         * Sets up a connection to the destination server for uploading the log data.
         *
         * @param connection https connection to the destination.
         * @throws ProtocolException
         */
        @JvmStatic
        @Throws(ProtocolException::class)
        fun configureUploadConnection(connection: HttpsURLConnection) {
            // Input and output are both enabled because the body is written first and the response
            // code read afterwards.
            connection.setDoInput(true)
            connection.setDoOutput(true)
            connection.setUseCaches(false)
            connection.setRequestMethod("POST")
            connection.setRequestProperty("Connection", "Keep-Alive")
            connection.setRequestProperty(
                "Authorization",
                "YOUR_UPLOAD_AUTH_TOKEN"
            )
            connection.setRequestProperty("ENCTYPE", "multipart/form-data")
            // This boundary must match the "--*****" lines that writeFilePart, writeFormField and
            // the closing write emit.
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=*****")
        }
    }
}
