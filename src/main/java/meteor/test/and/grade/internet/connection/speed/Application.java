/*
 * Prepares the application process. At attach time it installs multidex support unless the VM
 * already has it. In onCreate it starts the dependency container, loads five module sets,
 * registers the loader, stores the singleton, starts crash reporting and loads configuration.
 * Analytics setup and a remote config fetch depend on finding this process's pid among the running
 * processes under the app's package name. getSpeedTestComponent resolves AppContainer from that
 * same container.
 */
package meteor.test.and.grade.internet.connection.speed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import app.analytics.AnalyticsTracker;

import component.AppContainer;

import io.sentry.DiContainer;
import io.sentry.CrashReportingInit;
import io.sentry.StartupConfigCallback;

import java.io.File;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import mainmodule.ModuleProvider;

import app.di2.ModuleLoader;

import app.logging.AppLogger;
import multidex.MultiDexInstaller;

import app.provider.ConfigProvider;

import registry.ModuleRegistry;

import remoteconfig.RemoteConfigRepository;
import remoteconfig.RemoteConfigSource;

import ui.UiSetup;

public class Application extends android.app.Application {
    /**
     * Assigned in onCreate after module registration; null until then.
     */
    public static Application instance;

    public static AppContainer getSpeedTestComponent() {
        return (AppContainer) DiContainer.get(AppContainer.class);
    }

    public final void installMultiDex(Context context) {
        // The base context is attached before the capability check, so the early return still
        // leaves the context in place.
        super.attachBaseContext(context);
        if (MultiDexInstaller.vmMultidexCapable) {
            return;
        }
        try {
            ApplicationInfo applicationInfo = null;
            try {
                applicationInfo = getApplicationInfo();
            } catch (RuntimeException e) {
                AppLogger.warn("MultiDex",
                        "Failure while trying to obtain ApplicationInfo from Context. Must be running in test mode. Skip patching.",
                        e);
            }
            if (applicationInfo == null) {
                return;
            }
            MultiDexInstaller.install(this, new File(applicationInfo.sourceDir), new File(applicationInfo.dataDir));
        } catch (Exception e) {
            AppLogger.error("MultiDex", "MultiDex installation failure", e);
            // Any other failure in the block, including one from install, is logged and rethrown
            // unchecked, escaping attachBaseContext and stopping startup.
            throw new RuntimeException("MultiDex installation failed (" + e.getMessage() + ").");
        }
    }

    @Override // android.content.ContextWrapper
    public final void attachBaseContext(Context context) {
        installMultiDex(context);
    }

    @Override // android.app.Application
    public final void onCreate() {
        super.onCreate();
        UiSetup.init();
        ModuleLoader moduleLoader = DiContainer.start(this);
        // Modules are loaded before the registry, crash reporting and the container lookups that
        // follow.
        moduleLoader.loadModules(ModuleProvider.provide(), datamodule.ModuleProvider.provide(),
                domainmodule.ModuleProvider.provide(), featuremodule.ModuleProvider.provide(),
                viewmodule.ModuleProvider.provide());
        ModuleRegistry.instance.register(moduleLoader);
        instance = this;
        CrashReportingInit.init(this);
        ((ConfigProvider) DiContainer.get(ConfigProvider.class)).load();
        int myPid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager or a null list both become an empty list, so the loop finds
        // nothing and analytics is skipped.
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager == null ? Collections.emptyList() : activityManager.getRunningAppProcesses();
        if (processes == null) {
            processes = Collections.emptyList();
        }
        Iterator<ActivityManager.RunningAppProcessInfo> it = processes.iterator();
        // Only the main process initialises analytics and remote config
        while (it.hasNext()) {
            ActivityManager.RunningAppProcessInfo process = it.next();
            // The loop ends at the first pid match, whether or not the process name matches.
            if (process.pid == myPid) {
                String processName = process.processName;
                if (processName != null && processName.equals("meteor.test.and.grade.internet.connection.speed")) {
                    AnalyticsTracker.INSTANCE.init(this);
                    ((RemoteConfigSource) DiContainer.get(RemoteConfigRepository.class)).fetchConfig(new StartupConfigCallback(this));
                }
                break;
            }
        }
    }
}
