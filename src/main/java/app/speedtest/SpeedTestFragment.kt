/*
 * Runs the speed-test screen: it inflates and binds the views, gives each button its own
 * ButtonClickListener index, and, in onCreate, binds to the task service through the view model. A
 * run begins in onStartTestClicked. That method may stop at a data-usage dialog; otherwise it
 * disables navigation, keeps the screen on, slides in the card or slides out the last result, and
 * posts SpeedtestTask(this, 3) after 800 ms. The stage updaters read speedTestResult and recolour
 * circles, labels, meteors and the progress bar by performance level. showTestResults gathers the
 * circles under the result header, while showTestFailed returns to the intro. State shared across
 * these steps includes speedTestResult, isFirstRun, screenWidth and screenHeight, and mainHandler,
 * on which pingUpdater is posted and from which it is removed.
 */
package app.speedtest

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.PorterDuff
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.RemoteException
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import adapters.SpeedResultsAdapter
import animation.CardAnimatorListener
import binding.BinderMessageHandler
import binding.TaskServiceBinder
import bundles.BundleUtils
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.raltatia.sdk.common.measurements.base.NetworkTypeReader
import app.config.ConfigHelper
import app.store.ConfigStore
import connection.ConnectionStateProvider
import connection.ConnectionInfo
import connection.ConnectionType

import app.receivers.OverflowMenuController

import app.alert.DialogHelper
import dialogs.DialogManager
import dialogviews.DialogViewHolder
import host.FragmentInjector
import host.MainNavigationListener
import host.MenuActionListener

import io.sentry.android.sqlite.LazyDiLookup
import io.sentry.DiContainer
import io.sentry.ViewAnimationHelper

import java.util.Arrays
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.LazyThreadSafetyMode

import app.database.statement.LayoutChangeListener
import app.permission.LocationPermissionChecker

import meteor.test.and.grade.internet.connection.speed.Application
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity
import meteor.test.and.grade.internet.connection.speed.customviews.Circle
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView
import meteor.test.and.grade.internet.connection.speed.customviews.Meteor
import meteor.test.and.grade.internet.connection.speed.customviews.SmoothProgressBar
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase

import app.speedtest.util.SpeedTestUtils
import app.connectivity.NetworkStateMonitor
import permissionrequests.PermissionUtils
import permissions.PermissionResultListener
import app.rating.PerformanceClassifier
import app.rating.PerformanceLevel
import app.rating.ResultRatings
import app.rating.TestType
import app.result.SpeedTestResult
import runnables.DelayedStarter
import app.device.DeviceSdk
import locator.SdkServiceLocator
import tasks.AppsLoaderTask
import state.TestStage
import testservice.SpeedTestViewModel
import app.analytics.AnalyticsTracker
import app.util.AppUtils
import app.ui.ColorPalette
import utils.TimeSpan

/**
 * As a PermissionResultListener it receives onPermissionsGranted and onPermissionsDenied from
 * PermissionUtils.handleResult, which onRequestPermissionsResult calls with this fragment as the
 * listener.
 */
class SpeedTestFragment : Fragment(), PermissionResultListener {
    lateinit var startButton: Button
    lateinit var startAgainButton: Button
    lateinit var shareResultButton: FloatingActionButton

    lateinit var cardSpeedTest: RelativeLayout
    lateinit var layoutResultHeader: View
    lateinit var includeRocketLayout: View
    lateinit var circlePing: Circle
    lateinit var circleDownload: Circle
    lateinit var circleUpload: Circle
    lateinit var labelPing: CircularTextView
    lateinit var labelDownload: CircularTextView
    lateinit var labelUpload: CircularTextView
    lateinit var introCirclePing: Circle
    lateinit var introCircleDownload: Circle
    lateinit var introCircleUpload: Circle
    lateinit var pingMeteor: Meteor
    lateinit var downloadMeteor: Meteor
    lateinit var uploadMeteor: Meteor
    lateinit var speedProgressBar: SmoothProgressBar
    lateinit var closeCardButtonLayout: RelativeLayout
    lateinit var resultsAdapter: SpeedResultsAdapter
    lateinit var recyclerView: RecyclerView
    lateinit var connectionTypeText: TextView
    lateinit var connectedToText: TextView
    lateinit var addMoreButton: Button

    lateinit var headerLayout: RelativeLayout
    lateinit var refreshLayout: FrameLayout
    lateinit var centerGuideline: View
    lateinit var appsDivider: View

    lateinit var loadingTestButton: ProgressBar
    /**
     * Nullable because it may never be set; showTestResults ends it only if it is still running.
     */
    var speedAnimator: ObjectAnimator? = null
    lateinit var displayMetrics: DisplayMetrics

    /**
     * Start at 0 and are only read here. Every centring formula uses them, for example with a
     * width of 1080 a 200 px view is centred at x = 540 - 100 = 440.
     */
    var screenWidth = 0
    var screenHeight = 0
    var buttonRightMargin = 0f
    var defaultMargin = 0f
    /**
     * currentColor is the base colour for circles, meteors and the progress bar when they are
     * reset. performanceColor holds the colour from the latest stage update and is overwritten by
     * each updater.
     */
    var currentColor = 0
    var performanceColor = 0
    var lastScreenWidth = 0
    var lastScreenHeight = 0
    /**
     * Passed as the float maximum to AppUtils.applyCircleValue for the download and upload
     * circles.
     */
    var downloadMaxValue = 0
    var uploadMaxValue = 0
    var testStartTime = -1L
    /**
     * True means the next start takes the first-run path, which hides Start and slides the card
     * in. showTestFailed sets it back to true.
     */
    var isFirstRun = true
    var testState = TestStage.NOT_STARTED
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment. It
     * carries pingUpdater and the delayed SpeedtestTask posts.
     */
    val mainHandler = Handler()
    var isRtl = false
    /**
     * The lookup runs on first access only, under a lock; getViewModel reads the value and casts
     * it.
     */
    val viewModelLazy: Lazy<Any?> = lazy(
            LazyThreadSafetyMode.SYNCHRONIZED,
            LazyDiLookup(SpeedTestViewModel::class.java, null, null, 1)
    )
    /**
     * Resolved the first time onCreate reads it, then cast to TelephonyManager there.
     */
    val telephonyManagerLazy: Lazy<Any?> = lazy(
            LazyThreadSafetyMode.SYNCHRONIZED,
            LazyDiLookup(TelephonyManager::class.java, null, null, 1)
    )
    /**
     * Registered on networkStateMonitor in onCreateView for the lifetime of the view.
     */
    val connectionObserver = ConnectionObserver(this)
    /**
     * Kept as one instance so that the removeCallbacks calls in showTestFailed, showTestResults
     * and onDestroy match the post in startPingTest.
     */
    val pingUpdater = SpeedtestTask(this, 5)
    val delayedRunnable = DelayedStarter(this, 0)
    /**
     * Limits the data-usage dialog to one showing per fragment instance, even if the stored flag
     * is still unset.
     */
    var dataUsageDialogShown = false
    val isLoaded = AtomicBoolean(false)
    /**
     * Set in onResume and cleared in onPause.
     */
    val isFragmentResumed = AtomicBoolean(false)
    /**
     * Read by shouldRequestLocationPermission.
     */
    val permissionRequested = AtomicBoolean(false)
    lateinit var connectionStateProvider: ConnectionStateProvider
    /**
     * Null while no result is held. onResume reloads the app choices only when it is non-null, and
     * the updaters read it with !!, so a null value there raises a NullPointerException inside
     * their try blocks.
     */
    var speedTestResult: SpeedTestResult? = null
    lateinit var networkStateMonitor: NetworkStateMonitor
    lateinit var performanceClassifier: PerformanceClassifier
    lateinit var deviceInfoProvider: DeviceSdk
    var dialogManager: DialogManager? = null
    var mainNavigationListener: MainNavigationListener? = null
    var menuActionListener: MenuActionListener? = null
    lateinit var permissionHelper: LocationPermissionChecker
    lateinit var animationHelper: ViewAnimationHelper

    var accelerateInterpolator: AccelerateDecelerateInterpolator? = null
    var decelerateInterpolator: DecelerateInterpolator? = null
    var connectionInfo: ConnectionInfo? = null
    var dialogHelper: DialogHelper? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_speedtest, container, false)
        (context as FragmentInjector).inject(this)
        // Must be filled before setupResultsList further down, which sizes the adapter from
        // widthPixels.
        displayMetrics = DisplayMetrics().apply {
            requireActivity().windowManager.defaultDisplay.getMetrics(this)
        }

        // Decides the sign of the button offset in resetViewsForIntro.
        isRtl = requireContext().resources.getBoolean(R.bool.is_rtl_layout)
        buttonRightMargin = resources.getDimension(R.dimen.button_right_margin)
        defaultMargin = resources.getDimension(R.dimen.default_margin)
        // Each clickable view gets its own ButtonClickListener, with indexes 0 to 5 in the order
        // bound here.
        startButton = view.findViewById<Button>(R.id.btStartTest).apply {
            setOnClickListener(ButtonClickListener(this@SpeedTestFragment,0))
        }
        centerGuideline = view.findViewById(R.id.centerGuideline)
        loadingTestButton = view.findViewById(R.id.loadingTestButton)
        // Stays transparent, disabled and unclickable until showTestResults enables it.
        startAgainButton = view.findViewById<Button>(R.id.btStartTestAgain).apply {
            alpha = 0f
            isEnabled = false
            isClickable = false
            setOnClickListener(ButtonClickListener(this@SpeedTestFragment,1))
        }

        shareResultButton = view.findViewById<FloatingActionButton>(R.id.shareResultButton).apply {
            alpha = 0f
            isEnabled = false
            isClickable = false
            setOnClickListener(ButtonClickListener(this@SpeedTestFragment,2))
        }

        recyclerView = view.findViewById(R.id.recyclerView)
        connectionTypeText = view.findViewById(R.id.connectionTypeTextView)
        // Both connection texts start transparent; updateConnectionInfo makes them opaque.
        connectedToText = view.findViewById<TextView>(R.id.connectedToTextView).apply {
            alpha = 0f
        }
        connectionTypeText.alpha = 0f

        addMoreButton = view.findViewById<Button>(R.id.btAddMore).apply {
            setOnClickListener(ButtonClickListener(this@SpeedTestFragment,3))
        }
        // Hidden until showTestResults finds a rocket result.
        includeRocketLayout = view.findViewById<View>(R.id.include_layout_rocket).apply {
            visibility = View.GONE
        }
        circlePing = view.findViewById(R.id.circlePing)
        circleDownload = view.findViewById(R.id.circleDownload)
        circleUpload = view.findViewById(R.id.circleUpload)
        labelPing = view.findViewById(R.id.labelPing)
        labelDownload = view.findViewById(R.id.labelDownload)
        labelUpload = view.findViewById(R.id.labelUpload)
        introCirclePing = view.findViewById(R.id.introCirclePing)
        introCircleDownload = view.findViewById(R.id.introCircleDownload)
        introCircleUpload = view.findViewById(R.id.introCircleUpload)

        cardSpeedTest = view.findViewById(R.id.cardSpeedTest)
        // Starts disabled.
        closeCardButtonLayout = view.findViewById<RelativeLayout>(R.id.rlButtonCloseCard).apply {
            isEnabled = false
            setOnClickListener(ButtonClickListener(this@SpeedTestFragment,4))
        }

        layoutResultHeader = view.findViewById(R.id.layoutResultHeader)
        headerLayout = view.findViewById(R.id.layoutHeader)
        appsDivider = view.findViewById(R.id.appsDivider)
        refreshLayout = view.findViewById(R.id.layoutRefreshTest)

        view.findViewById<View>(R.id.btnRefreshTest).apply {
            setOnClickListener(ButtonClickListener(this@SpeedTestFragment, 5))
        }

        pingMeteor = view.findViewById<Meteor>(R.id.pingMeteor)
        downloadMeteor = view.findViewById<Meteor>(R.id.downloadMeteor)
        uploadMeteor = view.findViewById<Meteor>(R.id.uploadMeteor)
        speedProgressBar = view.findViewById<SmoothProgressBar>(R.id.pbSpeedTest)

        // A horizontal list positioned at its first item.
        recyclerView.layoutManager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.HORIZONTAL
            scrollToPosition(0)
        }
        // Tells the RecyclerView that adapter changes do not change its own size, so it can skip a
        // full relayout.
        recyclerView.setHasFixedSize(true)
        // The listener runs on every global layout pass of the card, not only the first one.
        cardSpeedTest.viewTreeObserver.addOnGlobalLayoutListener(LayoutChangeListener(this, 6))
        // Requires displayMetrics and recyclerView to be assigned above.
        setupResultsList()
        recyclerView.itemAnimator = DefaultItemAnimator()

        // Both host interfaces are optional and stay null when the context does not implement
        // them.
        if (context is MainNavigationListener) mainNavigationListener = context as MainNavigationListener

        if (context is MenuActionListener) menuActionListener = context as MenuActionListener

        currentColor = ColorPalette.colorPoor
        // AsyncTask.execute runs the task on AsyncTask's shared serial background executor.
        AsyncTask.execute(SpeedtestTask(this, 0))

        // networkStateMonitor was created in onCreate, which runs before onCreateView. Observing with
        // viewLifecycleOwner stops delivery when the view is destroyed.
        networkStateMonitor.observe(viewLifecycleOwner, connectionObserver)
        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        deviceInfoProvider = DeviceSdk(0)
        permissionHelper = LocationPermissionChecker(
                requireContext(),
                deviceInfoProvider
        )

        // The !! throws if the fragment is not attached; onCreate runs after attach.
        val context = context!!
        // Reading value triggers the lazy lookup.
        val telephony = telephonyManagerLazy.value as TelephonyManager
        // The safe casts yield null instead of throwing when a service is missing or has another
        // type.
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val deviceSdk = DeviceSdk(0)
        // Starts from a ConnectionInfo with -1 values, ConnectionType.NONE and empty strings.
        // ConfigHelper is passed only on Android R and above, and null otherwise.
        networkStateMonitor = NetworkStateMonitor(
                context,
                telephony,
                connectivityManager,
                wifiManager,
                NetworkTypeReader(deviceSdk),
                deviceSdk,
                ConnectionInfo(-1, ConnectionType.NONE, -1, "", ""),
                LocationPermissionChecker(context, DeviceSdk(0)),
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) ConfigHelper() else null
        )

        // Shared by the moveWithListener calls in onStartTestClicked.
        animationHelper = ViewAnimationHelper(getContext(), 6)
        accelerateInterpolator = AccelerateDecelerateInterpolator()
        decelerateInterpolator = DecelerateInterpolator()
        connectionStateProvider = DiContainer.get(ConnectionStateProvider::class.java, null, null) as ConnectionStateProvider
        // Cleared again in onDestroy before the service is unbound.
        getViewModel().resultListener = DialogOkListener(this)

        // Wire the task client to its binder and bind to the task SDK service
        val speedTestViewModel = getViewModel()
        val taskClient = speedTestViewModel.taskClient
        val serviceBinder = taskClient.binder
        // Both callbacks and the message handler are set before bindService below, because the
        // connection can report back at any time after that call.
        serviceBinder.disconnectCallback = taskClient
        val taskServiceBinder = serviceBinder as TaskServiceBinder
        taskServiceBinder.messageHandler = BinderMessageHandler(taskServiceBinder)
        serviceBinder.connectCallback = taskClient
        taskClient.listener = speedTestViewModel.sdkListener
        val binder = taskClient.binder as TaskServiceBinder
        val binderContext = binder.context
        val binderType = binder.binderType
        SdkServiceLocator.instance(binderContext)
        val serviceBundle = Bundle()
        // The binder type goes into the bundle under BINDER_TYPE and from there into the service
        // intent.
        BundleUtils.putEnum(serviceBundle, "BINDER_TYPE", binderType)
        val serviceIntent = androidx.fragment.app.PlatformUtils.taskServiceIntent(binderContext, serviceBundle)
        // BIND_AUTO_CREATE creates the service if it is not running. onDestroy unbinds it through
        // getViewModel().unbind.
        binderContext.bindService(serviceIntent, binder.serviceConnection, Context.BIND_AUTO_CREATE)
    }

    override fun onResume() {
        super.onResume()
        isFragmentResumed.set(true)
        val currentTime = System.currentTimeMillis()
        // Written on the first start only (while the first-launch flag below is unset), so the
        // stored time stays that of the first start.
        if (ConfigStore.getInstance().isFirstRun()) {
            ConfigStore.getInstance().getPreferences().edit()
                    .putLong(
                            "pref_first_start_time",
                            currentTime
                    ).apply()
        }
        // Cleared on every resume; after the first launch this writes the same value again.
        ConfigStore.getInstance().getPreferences().edit()
                .putBoolean(
                        "pref_is_first_time_launch",
                        false
                ).apply()
        // Throws ClassCastException unless the host is MainActivity. Reassigned on each resume.
        dialogManager = (activity as MainActivity).dialogManager
        if (speedTestResult != null) {
            // Queries the database on the calling thread, then rebinds every item because
            // notifyDataSetChanged reports no specific range.
            resultsAdapter.appChoices = SpeedTestDatabase.getInstance(requireContext()).appChoiceDao().getAll()
            resultsAdapter.notifyDataSetChanged()
        }
    }

    fun resetViewsForIntro() {
        // Does nothing unless AppUtils.isActive(this) holds. The same guard opens each animation
        // and update method below.
        if (!AppUtils.isActive(this)) return
        setActionBarTitle(getString(R.string.app_name))
        resetCircleAndLabel(circlePing, labelPing)
        resetCircleAndLabel(circleDownload, labelDownload)
        resetCircleAndLabel(circleUpload, labelUpload)
        pingMeteor.resetMeteor()
        // The ping meteor sits at the right edge a third of the way down, the download meteor 300
        // px above the top, and the upload meteor against the bottom edge.
        pingMeteor.x = screenWidth.toFloat()
        pingMeteor.y = (screenHeight / 3).toFloat()
        downloadMeteor.resetMeteor()
        downloadMeteor.y = -300f
        uploadMeteor.resetMeteor()
        uploadMeteor.y = (screenHeight - uploadMeteor.height).toFloat()
        currentColor = ColorPalette.colorPoor
        performanceColor = ColorPalette.colorPoor
        speedProgressBar.progress = 0
        speedProgressBar.alpha = 0f
        speedProgressBar.visibility = View.VISIBLE
        speedProgressBar.setColor(currentColor)
        speedProgressBar.indeterminateDrawable.setColorFilter(
                currentColor,
                PorterDuff.Mode.SRC_ATOP
        )
        layoutResultHeader.alpha = 0f
        // Negative margin in left-to-right layouts and positive in right-to-left, for example -16
        // px versus +16 px for a 16 px margin.
        var buttonTranslation = -buttonRightMargin
        if (isRtl) buttonTranslation = buttonRightMargin
        startAgainButton.translationX = buttonTranslation
        loadingTestButton.translationX = buttonTranslation
        startAgainButton.alpha = 1f
        startAgainButton.isEnabled = false
        startAgainButton.isClickable = false
        shareResultButton.translationX = buttonTranslation
        shareResultButton.alpha = 1f
        shareResultButton.isEnabled = false
        shareResultButton.isClickable = false
        headerLayout.alpha = 0f
        // Header, list and divider are parked transparent at x = screenWidth, off the right edge;
        // showTestResults brings them back with translationX(0).
        headerLayout.x = screenWidth.toFloat()
        recyclerView.alpha = 0f
        recyclerView.x = screenWidth.toFloat()
        appsDivider.alpha = 0f
        appsDivider.x = screenWidth.toFloat()
        // Hidden, with its offset cleared, so an earlier slide does not carry over.
        refreshLayout.visibility = View.GONE
        refreshLayout.translationX = 0f
    }

    fun setActionBarTitle(title: String) {
        (activity as AppCompatActivity).supportActionBar?.title = title
    }

    fun prepareIntroAnimation() {
        if (!AppUtils.isActive(this)) return
        // Uses the system display width rather than screenWidth to place the circles off screen.
        val widthPixels = Resources.getSystem().displayMetrics.widthPixels
        fun initIntroStartCircle(circle: Circle, xOffset: Int, yOffset: Int) {
            circle.alpha = 1f
            circle.translationX = xOffset.toFloat()
            circle.translationY = yOffset.toFloat()
        }

        val outsideScreen = widthPixels.toFloat()
        val outsideScreenInverse = (-widthPixels).toFloat()

        // With a width of 1080 the ping circle starts at (+1080, -1080), up and to the right;
        // download at (+1080, +1080), down and to the right; upload at (-1080, +1080), down and to
        // the left.
        initIntroStartCircle(introCirclePing, outsideScreen.toInt(), outsideScreenInverse.toInt())
        initIntroStartCircle(introCircleDownload, outsideScreen.toInt(), outsideScreen.toInt())
        initIntroStartCircle(introCircleUpload, outsideScreenInverse.toInt(), outsideScreen.toInt())
        // Start is centred using screenWidth and screenHeight and its own measured size.
        startButton.run {
            x = (screenWidth / 2 - width / 2).toFloat()
            y = (screenHeight / 2 - height / 2).toFloat()
        }
        animateCircleIntro(introCirclePing, 1000)
        animateCircleIntro(introCircleDownload, 1000)
        // The upload circle gets 1200 here, against 1000 for the other two.
        animateCircleIntro(introCircleUpload, 1200)
    }

    fun setupResultsList() {
        // A new adapter is built on each call, with an item width taken from the display width, so
        // onActivityResult also gets fresh listeners.
        resultsAdapter = SpeedResultsAdapter(context, displayMetrics.widthPixels)
        recyclerView.adapter = resultsAdapter
        resultsAdapter.apply {
            onAppsSelectedListener = AppsSelectedListener(this@SpeedTestFragment)
            onDialogOkListener = DialogOkListener(this@SpeedTestFragment)
        }
        // Runs again each time the list is rebuilt.
        AppsLoaderTask(this).execute()
    }

    override fun onPause() {
        // The flag is cleared before super.onPause.
        isFragmentResumed.set(false)
        super.onPause()
    }

    fun setNavigationEnabled(enabled: Boolean) {
        val activity = activity
        if (activity is MainActivity) {
            val tabLayout = activity.tabLayout
            if (tabLayout != null) {
                // Takes the tab layout's first child to be the tab strip; a null child skips the
                // whole tab block.
                val strip = tabLayout.getChildAt(0) as LinearLayout?
                if (strip != null) {
                    strip.isEnabled = enabled
                    // Each tab's clickability follows enabled. The text colours are reset once per
                    // tab, with the unselected colour grey when enabled and the disabled colour
                    // otherwise.
                    for (i in 0 until strip.childCount) {
                        val tabView = strip.getChildAt(i)
                        if (tabView != null) {
                            tabView.isClickable = enabled
                            if (enabled) {
                                tabLayout.setTabTextColors(
                                        ContextCompat.getColor(
                                                activity,
                                                R.color.cool_grey
                                        ),
                                        ContextCompat.getColor(activity, R.color.white)
                                )
                            } else {
                                tabLayout.setTabTextColors(
                                        ContextCompat.getColor(
                                                activity,
                                                R.color.disabled_component_during_speedtest
                                        ),
                                        ContextCompat.getColor(activity, R.color.white)
                                )
                            }
                        }
                    }
                }
            }
        }
        val mainActivity = this.activity
        if (mainActivity is MainActivity) {
            if (mainActivity.drawerLayout != null) {
                val isMenuIconWhite = mainActivity.isMenuIconWhite
                // True only when isMenuIconWhite differs from enabled. White and enable, or not
                // white and disable, changes nothing; white and disable shows the light-blue icon;
                // not white and enable shows the white icon.
                if (!(isMenuIconWhite && enabled) && (isMenuIconWhite || enabled)) {
                    mainActivity.isMenuIconWhite = enabled
                    mainActivity.menuIcon.setIcon(if (enabled) R.drawable.ic_menu_white_36dp else R.drawable.ic_menu_light_blue_36dp)
                }
            }
            // The swipe setting changes only when pref_swipe_menu is set; it defaults to false.
            if (ConfigStore.getInstance().getPreferences().getBoolean("pref_swipe_menu", false)) {
                mainActivity.setSwipeEnabled(enabled)
            }
        }
        addMoreButton.isEnabled = enabled
        addMoreButton.isClickable = enabled
    }

    fun animateCircleToResult(circleView: Circle, offset: Int) {
        val circleAnimator = ViewAnimationHelper(context, 6)
        val destY = layoutResultHeader.y + layoutResultHeader.height
        val guidelineY = centerGuideline.y
        // Targets the midpoint between the header's bottom and the guideline, raised by half the
        // circle height. With a header bottom of 400, a guideline at 1000 and a 200 px circle, y =
        // 1000 - 300 - 100 = 600. x stays the same.
        val y = guidelineY - (guidelineY - destY) / 2.00f - circleView.height / 2
        circleAnimator.moveTo(circleView.x, y, offset.toLong(), 600.toLong(), circleView)
    }

    fun animateCircleIntro(circleView: Circle, offset: Int) {
        val circleAnimator = ViewAnimationHelper(context, 6)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // decelerate_cubic is loaded on Lollipop and later; older versions use a plain
            // DecelerateInterpolator.
            circleAnimator.held = AnimationUtils.loadInterpolator(context, android.R.interpolator.decelerate_cubic)
        } else {
            circleAnimator.held = DecelerateInterpolator()
        }
        // The target is the screen centre, for example (440, 860) for a 200 px circle on a 1080 x
        // 1920 screen.
        circleAnimator.moveTo(
            (screenWidth / 2 - circleView.width / 2).toFloat(),
            (screenHeight / 2 - circleView.height / 2).toFloat(),
            500.toLong(),
            offset.toLong(),
            circleView
        )
    }

    fun animateCirclesToLeft() {
        // Centres the download circle and its label at one fifth of the width, for example 1080 /
        // 5 = 216 minus half the view width.
        circleDownload.animate().x(screenWidth / 5f - circleDownload.width / 2f).setDuration(500)
            .start()
        labelDownload.animate().x(screenWidth / 5f - labelDownload.width / 2f).setDuration(500)
            .start()
    }

    /** The ping circle and its label make way for the next stage: centred at four fifths of the width. */
    fun animatePingToRight() {
        // Same shape as animateCirclesToLeft but at four fifths, for example 864 minus half the
        // width when the screen is 1080 wide.
        circlePing.animate().x(screenWidth * 4 / 5f - circlePing.width / 2f).setDuration(500).start()
        labelPing.animate().x(screenWidth * 4 / 5f - labelPing.width / 2f).setDuration(500).start()
    }

    /** A stage's circle and label show; the circle flies from below to the middle of the screen. */
    fun showStageCircle(circleView: Circle, labelView: CircularTextView) {
        circleView.alpha = 1f
        labelView.alpha = 1f
        animateCircleIntro(circleView, 500)
    }

    /**
     * A failed test shows no result: the screen goes back to where a test starts from (Start, the
     * intro and its dialogs), as on the tab's first layout.
     */
    fun showTestFailed() {
        // Stops the repeating ping task and drops the result, so onResume no longer reloads app
        // choices.
        mainHandler.removeCallbacks(pingUpdater)
        speedTestResult = null
        isFirstRun = true
        startButton.visibility = View.VISIBLE
        cardSpeedTest.visibility = View.INVISIBLE
        // The connection texts are refreshed only when connection info is known.
        connectionInfo?.let { updateConnectionInfo(this, requireContext(), false, it) }
        setNavigationEnabled(true)
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        resetViewsForIntro()
        prepareIntroAnimation()
        // Calling this again brings back the intro's dialog checks.
        checkPrerequisitesAndStart()
    }

    fun onStartTestClicked() {
        // Counts stored tests from the last hour; 5 or more turns this flag on. With 4 recent
        // tests no data-usage dialog can appear. The query runs on the calling thread.
        val isAppChooserElementsEnabled =
                SpeedTestDatabase.getInstance(requireContext()).speedTestDao()
                        .getNewerThan(System.currentTimeMillis() - TimeSpan.HOUR.lengthMillis).size >= 5
        // Three conditions must hold: the dialog has not been shown in this instance, it is not
        // marked shown in ConfigStore, and there are enough recent tests.
        if (!dataUsageDialogShown && !ConfigStore.getInstance().hasShown("pref_monster_dialog_data_usage") && isAppChooserElementsEnabled) {
            // The data usage warning is only shown while on mobile data
            val connectivityManager =
                context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            if (connectivityManager != null) {
                val networkInfo: NetworkInfo? = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
                if (networkInfo != null && networkInfo.isConnected) {
                    // Set before the dialog opens, so a second click in this instance skips
                    // straight to starting.
                    dataUsageDialogShown = true
                    // The dialog body comes from DialogViewHolder(5); its checkbox goes to both
                    // buttons' DataUsageClickListener instances.
                    val dataUsageView = DialogViewHolder(5).view as View?
                    val dontShowAgainCheckBox =
                        dataUsageView!!.findViewById<CheckBox>(R.id.cbDontShowAgain)
                    // Created once on demand and reused for later dialogs.
                    if (dialogHelper == null)
                        dialogHelper = DialogHelper(dialogManager)
                    dialogHelper!!.setPositiveButton(
                        resources.getString(R.string.got_it),
                        DataUsageClickListener(this, dontShowAgainCheckBox, 0)
                    )
                    dialogHelper!!.setNegativeButton(
                        getString(R.string.data_usage_button_secondary),
                        DataUsageClickListener(this, dontShowAgainCheckBox, 1)
                    )
                    dialogHelper!!.show(
                        getString(R.string.data_usage_title), getString(
                            R.string.data_usage_explanation
                        ), dataUsageView
                    )
                    // Returns without starting the test; what happens next is left to the dialog's
                    // listeners.
                    return
                }
            }
        }
        // Posted after 300 ms, and only when a dialog manager is present.
        dialogManager?.let {
            mainHandler.postDelayed(
                SpeedtestTask(this, 2),
                300
            )
        }
        // The keep-screen-on flag set here is cleared again in showTestResults and showTestFailed.
        setNavigationEnabled(false)
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        startAgainButton.isEnabled = false
        startAgainButton.isClickable = false
        shareResultButton.isEnabled = false
        shareResultButton.isClickable = false
        // The first run hides Start and the intro circles, fades out the connection texts, and
        // slides the card to translationY 0 over 800 ms.
        if (isFirstRun) {
            isFirstRun = false
            startButton.visibility = View.GONE
            fadeView(0f, 360, 20, connectionTypeText)
            fadeView(0f, 360, 20, connectedToText)
            introCirclePing.alpha = 0f
            introCircleDownload.alpha = 0f
            introCircleUpload.alpha = 0f
            cardSpeedTest.visibility = View.VISIBLE
            cardSpeedTest.animate().translationY(0f).setDuration(800)
                .setListener(CardAnimatorListener(this, 14)).start()
        } else {
            // Later runs push the previous result off to the right, using screenWidth as the
            // distance with staggered numbers. The ping circle goes to x = screenWidth and the
            // download circle to screenWidth - 10, while upload, list and refresh layout shift
            // right by screenWidth.
            screenWidth.let {
                animationHelper
                    .moveWithListener(
                        circlePing,
                        it.toFloat(), circlePing.y, 20,
                        100, null, accelerateInterpolator
                    )
                animationHelper.moveWithListener(
                    circleUpload, circleUpload.x + it, circleUpload.y, 120,
                    200, null, accelerateInterpolator
                )
                animationHelper.moveWithListener(
                    circleDownload,
                    (it - 10).toFloat(), circleDownload.y, 220, 300, null, decelerateInterpolator
                )
                animationHelper.moveWithListener(
                    recyclerView,
                    recyclerView.x + it, recyclerView.y, 20, 500, null, accelerateInterpolator
                )
                animationHelper.moveWithListener(
                    refreshLayout,
                    refreshLayout.x + it, refreshLayout.y, 20, 500, null, accelerateInterpolator
                )
                // Both buttons end centred on the right edge, at screenWidth minus half their
                // width.
                animationHelper.moveWithListener(
                    startAgainButton,
                    it - startAgainButton.width / 2.00f, startAgainButton.y, 20, 360, null,
                    decelerateInterpolator
                )
                animationHelper.moveWithListener(
                    shareResultButton,
                    it - shareResultButton.width / 2.00f, shareResultButton.y, 20, 360, null,
                    decelerateInterpolator
                )
                fadeView(0f, 360, 20, headerLayout)
                fadeView(0f, 360, 20, appsDivider)
                fadeView(0f, 360, 20, layoutResultHeader)
                // The list fades only to 0.2, not to 0.
                fadeView(0.20f, 500, 20, recyclerView)
                fadeView(0f, 500, 20, includeRocketLayout)
            }
        }

        // Runs after 800 ms, the same as the card slide's duration.
        mainHandler.postDelayed(
                SpeedtestTask(this, 3),
                800
        )
    }

    fun handleDialogs() {
        // Branches on the screen state: Start visible means intro; a fully opaque results list
        // means results; anything else falls through.
        if (startButton.visibility == View.VISIBLE) {
            // The location permission prompt takes priority. The flag is stored before the monster
            // message with OverflowMenuController is shown.
            if (shouldRequestLocationPermission()) {
                if (AppUtils.isActive(this)) {
                    val manager = dialogManager!!
                    ConfigStore.getInstance().setShouldRequestLocationPermission(true)
                    manager.showMonster()
                    dialogManager!!.showMonsterMessage(OverflowMenuController(this, false))
                }
            } else if (!ConfigStore.getInstance().hasShown("pref_monster_dialog_run_speedtest")) {
                if (ConfigStore.getInstance().canShowDialogs()) {
                    if (AppUtils.isActive(this))
                        dialogManager?.showMonsterMessage(DialogOkListener(this))
                } else dialogManager?.hideMonster()
            }
        } else if (::recyclerView.isInitialized && recyclerView.alpha == 1.0f) {
            if (!ConfigStore.getInstance().hasShown("pref_monster_dialog_apps")) {
                if (ConfigStore.getInstance().canShowDialogs()) {
                    if (AppUtils.isActive(this))
                        dialogManager!!.showMonsterMessage(AppsSelectedListener(this))
                } else dialogManager?.hideMonster()
            }
        } else {
            // This only sets a positive button with no listener; nothing is shown here.
            if (dialogHelper == null)
                dialogHelper = DialogHelper(dialogManager)
            dialogHelper!!.setPositiveButton(getString(R.string.got_it), null)
        }
    }

    fun updatePingResult() {
        if (!AppUtils.isActive(this)) return
        try {
            var latency = speedTestResult!!.latency
            // Negative latencies are clamped to 0 before they are drawn or classified.
            if (latency < 0) latency = 0
            circlePing.setPing(latency)
            circlePing.setColorChangeAnimationTime(30)
            // The classified level picks the colour and also sets the label. The circle, meteor
            // and progress bar all change colour over 30 ms.
            performanceColor =
                ColorPalette.getColorForPerformance(
                    performanceClassifier.classify(
                        latency,
                        TestType.LATENCY
                    )
                )
            circlePing.updateColor(performanceColor)
            labelPing.setPerformance(performanceClassifier.classify(latency, TestType.LATENCY))
            pingMeteor.setColorAnimationTime(30)
            pingMeteor.updateColor(performanceColor)
            speedProgressBar.setColorChangeAnimationDuration(30)
            speedProgressBar.indeterminateDrawable.setColorFilter(
                    performanceColor,
                    PorterDuff.Mode.SRC_ATOP
            )
        } catch (exception: Resources.NotFoundException) {
            DiContainer.reportError(exception, "SpeedtestFragment")
        } catch (exception: NullPointerException) {
            DiContainer.reportError(exception, "SpeedtestFragment")
        } catch (exception: IllegalArgumentException) {
            DiContainer.reportError(exception, "SpeedtestFragment")
        }
    }

    fun updateDownloadResult() {
        if (!AppUtils.isActive(this)) return
        try {
            var download = speedTestResult!!.download
            // Negative speeds are clamped to 0, and the circle is scaled against downloadMaxValue.
            if (download < 0) {
                download = 0
            }
            AppUtils.applyCircleValue(
                Application.instance.applicationContext,
                circleDownload,
                downloadMaxValue.toFloat(),
                download
            )
            performanceColor =
                ColorPalette.getColorForPerformance(
                    performanceClassifier.classify(
                        download,
                        TestType.DOWNLOAD
                    )
                )
            circleDownload.animateColor(
                performanceColor,
                100
            )
            labelDownload.setPerformance(
                performanceClassifier.classify(
                    download,
                    TestType.DOWNLOAD
                )
            )
            downloadMeteor.updateColor(performanceColor)
            // The bar's colour change uses 900 ms, against 30 ms in updatePingResult.
            speedProgressBar.setColorChangeAnimationDuration(900)
            speedProgressBar.updateColor(performanceColor)
        } catch (exception: Exception) {
            DiContainer.reportError(exception, "SpeedtestFragment")
        }
    }

    fun updateUploadResult() {
        if (!AppUtils.isActive(this)) return
        try {
            var upload = speedTestResult!!.upload
            // Mirrors updateDownloadResult, scaled against uploadMaxValue, but catches only the
            // three listed exception types.
            if (upload < 0) upload = 0
            AppUtils.applyCircleValue(
                Application.instance.applicationContext,
                circleUpload,
                uploadMaxValue.toFloat(),
                upload
            )
            performanceColor =
                ColorPalette.getColorForPerformance(
                    performanceClassifier.classify(
                        upload,
                        TestType.UPLOAD
                    )
                )
            circleUpload.animateColor(
                performanceColor,
                    100
            )
            labelUpload.setPerformance(
                performanceClassifier.classify(
                    upload,
                    TestType.UPLOAD
                )
            )
            uploadMeteor.updateColor(performanceColor)
            speedProgressBar.setColorChangeAnimationDuration(900)
            speedProgressBar.updateColor(performanceColor)
        } catch (exception: Resources.NotFoundException) {
            DiContainer.reportError(exception, "SpeedtestFragment")
        } catch (exception: NullPointerException) {
            DiContainer.reportError(exception, "SpeedtestFragment")
        } catch (exception: IllegalArgumentException) {
            DiContainer.reportError(exception, "SpeedtestFragment")
        }
    }

    fun showTestResults() {
        if (!AppUtils.isActive(this)) return
        setActionBarTitle(getString(R.string.speed_test_results))
        fadeOutMeteor(uploadMeteor)
        speedProgressBar.alpha = 0f
        startAgainButton.isEnabled = true
        startAgainButton.isClickable = true
        shareResultButton.isEnabled = true
        shareResultButton.isClickable = true
        // Stops the ping updates and ends a running speedAnimator, which jumps it to its final
        // value.
        mainHandler.removeCallbacks(pingUpdater)
        speedAnimator?.let { if (it.isRunning) it.end() }
        pingMeteor.stopAnimation()
        downloadMeteor.stopAnimation()
        uploadMeteor.stopAnimation()
        speedProgressBar.visibility = View.GONE
        // The circles gather under the header with delays of 0, 200 and 400.
        animateCircleToResult(circlePing, 0)
        animateCircleToResult(circleUpload, 200)
        animateCircleToResult(circleDownload, 400)
        layoutResultHeader.animate().alpha(1f).setDuration(600).setStartDelay(300).start()
        headerLayout.animate().alpha(1f).translationX(0f).setDuration(600).setStartDelay(300)
            .start()
        // The divider snaps to x = 0 and then fades in; the list slides and fades in after a 700
        // ms delay.
        appsDivider.x = 0f
        appsDivider.animate().alpha(1f).setDuration(600).setStartDelay(300).start()
        recyclerView.animate().alpha(1f).setInterpolator(DecelerateInterpolator()).translationX(0f)
            .setDuration(750).setStartDelay(700).start()
        // The stage labels vanish within 50 ms.
        fadeView(0f, 50, 0, labelPing)
        fadeView(0f, 50, 0, labelDownload)
        fadeView(0f, 50, 0, labelUpload)
        setNavigationEnabled(true)
        dialogManager?.let {
            // The full monster shows on a first run, the idle one otherwise.
            if (ConfigStore.getInstance().isFirstRun()) {
                it.showMonster()
            } else {
                it.showIdleMonster()
            }
        }
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // On a rocket result every circle and label takes the rocket colour, and the rocket layout
        // is shown.
        if (ResultRatings.isRocket(speedTestResult)) {
            AnalyticsTracker.trackEvent("receive_generalresult_rocketspeed")
            val result = speedTestResult!!
            val mainColor =
                ColorPalette.colorRocketText
            performanceColor = mainColor
            circleDownload.animateColor(mainColor, 100)
            labelDownload.setPerformance(PerformanceLevel.ROCKET)
            circleUpload.animateColor(performanceColor, 100)
            labelUpload.setPerformance(PerformanceLevel.ROCKET)
            circlePing.animateColor(performanceColor, 100)
            labelPing.setPerformance(PerformanceLevel.ROCKET)
            includeRocketLayout.visibility = View.VISIBLE
            includeRocketLayout.alpha = 1f
            // findViewById on the included layout searches only its own children, so these are the
            // rocket circles, not the main ones with the same ids. Their maximum of 1f makes the
            // drawn value relative to 1.
            includeRocketLayout.findViewById<Circle>(R.id.circleDownload).run {
                updateColor(performanceColor)
                setMaxValue(1f)
                setLabel(this@SpeedTestFragment.resources.getString(R.string.download))
                setTextColor(performanceColor)
                AppUtils.applyCircleValue(
                    Application.instance.applicationContext,
                    this,
                    1f,
                    result.download
                )
            }
            includeRocketLayout.findViewById<Circle>(R.id.circleUpload).run {
                updateColor(performanceColor)
                setMaxValue(1f)
                setLabel(this@SpeedTestFragment.resources.getString(R.string.upload))
                setTextColor(performanceColor)
                AppUtils.applyCircleValue(
                    Application.instance.applicationContext,
                    this,
                    1f,
                    result.upload
                )
            }
            includeRocketLayout.findViewById<Circle>(R.id.circlePing).run {
                updateColor(performanceColor)
                setMaxValue(1f)
                setLabel(this@SpeedTestFragment.resources.getString(R.string.ping))
                setTextColor(performanceColor)
                setPing(result.latency)
            }
        }
    }

    fun startPingTest() {
        if (!AppUtils.isActive(this)) return
        setActionBarTitle(getString(R.string.testing_ping))
        // Posts the shared pingUpdater, which the result and failure paths remove.
        mainHandler.post(pingUpdater)
        circlePing.alpha = 1f
        labelPing.alpha = 1f
        pingMeteor.startAnimation()
        fadeView(1f, 300, 0, pingMeteor)
        // The meteor settles at a translationX of 30 dp converted to pixels.
        pingMeteor.animate()
                .translationX(AppUtils.dpToPx(context, 30).toFloat())
                .setDuration(900)
                .setInterpolator(DecelerateInterpolator())
                .start()
    }

    fun checkPrerequisitesAndStart() {
        // While inactive, it retries via SpeedtestTask(this, 4) one second later, on a new Handler
        // for the current thread's looper.
        if (!AppUtils.isActive(this)) {
            Handler().postDelayed(
                    SpeedtestTask(this, 4),
                    1000
            )
        } else handleDialogs()
    }

    override fun onPermissionsGranted(requestCode: Int, perms: ArrayList<String>) {
        perms.toString()
        // Only request code 1 is tracked. Each permission is stripped of the android.permission.
        // prefix and lowercased, so android.permission.ACCESS_FINE_LOCATION becomes
        // access_fine_location.
        if (requestCode == 1) for (i in perms.indices) AnalyticsTracker.trackEvent(
                "speedtest_fragment",
                perms[i].replace("android.permission.", "").lowercase(Locale.getDefault()),
                "allow_permission"
        )
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        perms.toString()
        if (requestCode == 1) for (i in perms.indices) AnalyticsTracker.trackEvent(
                "speedtest_fragment",
                perms[i].replace("android.permission.", "").lowercase(Locale.getDefault()),
                "deny_permission"
        )
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        Arrays.toString(permissions)
        Arrays.toString(grantResults)
        // The raw result goes to PermissionUtils, which reports back through the two listener
        // methods above.
        PermissionUtils.handleResult(
                requestCode,
                permissions,
                grantResults,
                this
        )
    }

    fun shouldRequestLocationPermission(): Boolean {
        // Reads the flag from the private preferences file, defaulting to false.
        val shouldRequest = requireContext().applicationContext
                .getSharedPreferences("preferences", Context.MODE_PRIVATE)
                .getBoolean("pref_should_request_location_permission", false)
        // True when location permission is missing and either the stored flag is off or no request
        // has been made yet. With the permission missing, the flag on and permissionRequested
        // true, it returns false.
        return !permissionHelper.hasLocationPermission()
                && (!shouldRequest || !permissionRequested.get())
    }

    fun getViewModel(): SpeedTestViewModel {
        // Forces the lazy lookup on first use.
        return viewModelLazy.value as SpeedTestViewModel
    }

    override fun onDestroy() {
        // Removes the ping updates first, then clears the result listener before unbinding. A
        // RemoteException from the unbind is reported rather than thrown.
        mainHandler.removeCallbacks(pingUpdater)
        if (getViewModel() != null) {
            try {
                getViewModel().resultListener = null
                getViewModel().unbind(context)
            } catch (e: RemoteException) {
                DiContainer.reportError(e, "SpeedtestFragment")
            }
        }
        super.onDestroy()
    }

    override fun onActivityResult(
            requestCode: Int,
            resultCode: Int,
            data: Intent?
    ) {
        // Rebuilds the adapter and reloads apps after every returning activity.
        setupResultsList()
        // Result code 2 starts a test at once. Otherwise the refresh control shows when the
        // adapter holds other than exactly one item and either the code is 1 or refresh is already
        // visible; for example 3 items with code 1 shows it. In every other case it stays hidden
        // in the adapter.
        when {
            resultCode == 2 -> {
                onStartTestClicked()
            }
            resultsAdapter.itemCount != 1 && (
                    resultCode == 1 || refreshLayout.visibility == View.VISIBLE) -> {
                refreshLayout.visibility = View.VISIBLE
                resultsAdapter.isRefreshHidden = false
                resultsAdapter.notifyDataSetChanged()
            }
            else -> resultsAdapter.isRefreshHidden = true
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        const val INITIAL_STATE = 0

        @JvmStatic
        fun fadeOutMeteor(meteor: Meteor) {
             // Fades a meteor out over 100 ms with no delay.
             fadeView(0f, 100, 0, meteor)
        }

        @JvmStatic
        fun fadeView(alpha:Float, duration: Int, delay: Int,  view: View?) {
            // The view must be non-null; the !! throws otherwise.
            view!!.animate()
                    .alpha(alpha)
                    .setDuration(duration.toLong())
                    .setStartDelay(delay.toLong())
                    .start()
        }

        @JvmStatic
        fun updateConnectionInfo(
            speedTestFragment: SpeedTestFragment,
            context: Context,
            isResults: Boolean,
            connectionInfo: ConnectionInfo
        ) {
            // The network type name comes from SpeedTestUtils. Both texts become opaque, and
            // isResults picks the results wording over the connected-to wording.
            val networkTypeName = SpeedTestUtils.getNetworkTypeName(context, connectionInfo)
            speedTestFragment.connectedToText.alpha = 1.0f
            speedTestFragment.connectionTypeText.alpha = 1.0f
            speedTestFragment.connectionTypeText.text = networkTypeName
            if (isResults) speedTestFragment.connectedToText.setText(R.string.results_text) else speedTestFragment.connectedToText.setText(
                R.string.connected_to_text
            )
        }
    }

    fun resetCircleAndLabel(circleView: Circle, labelView: CircularTextView) {
        circleView.setValue(0f)
        circleView.alpha = 0f
        circleView.x = (screenWidth / 2 - circleView.width / 2).toFloat()
        // Places the circle just above its label near the bottom. With 1920, 200, 60 and a 16 px
        // margin, y = 1920 - 200 - 60 - 24 = 1636.
        circleView.y =
                (screenHeight - circleView.height - labelView.height - defaultMargin * 1.5f)
        circleView.setColor(currentColor)
        circleView.contentDescription = ""
        labelView.alpha = 0f
        labelView.x = (screenWidth / 2 - labelView.width / 2).toFloat()
        // The label returns to the POOR level.
        labelView.setPerformance(PerformanceLevel.POOR)
    }

    /**
     * Declared inside the fragment so it can read currentColor. The animation is stopped and then
     * started again, so it runs from a fresh start.
     */
    fun Meteor.resetMeteor() {
        alpha = 0f
        setColor(currentColor)
        setGradientColor(currentColor)
        setValue(1)
        stopAnimation()
        startAnimation()
    }
}
