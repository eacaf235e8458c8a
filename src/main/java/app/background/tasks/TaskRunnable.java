/*
 * Runs one job chosen by id, reading its inputs from the untyped slots first, second and third and
 * casting each to the type that job needs. The jobs hand work to collaborators: applying a
 * typeface, delivering a callable's result through a Handler, replaying lifecycle callbacks,
 * cleaning and storing or forwarding measurement events and default parameters, fetching an app
 * instance id, backing off, uploading a request, fetching video information, or filling a
 * performance grid. Jobs chain by building new instances: job 2 posts a job 1 to a Handler, and
 * job 18 may schedule a RetryTask that holds itself. Which slot holds which argument depends on
 * the constructor used, so a caller must pair the job id with the matching argument order.
 */
package app.background.tasks;

import android.app.job.JobParameters;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.emoji2.text.JobCallback;

import com.google.android.gms.common.api.internal.LifecycleCallback;
import com.google.android.gms.internal.measurement.EesEvent;
import com.google.android.gms.internal.measurement.NullableParcelables;
import com.google.android.gms.internal.measurement.InstallReferrerService;
import com.google.android.gms.internal.measurement.EesException;
import com.google.android.gms.internal.measurement.InstallReferrerServiceProxy;
import com.google.android.gms.internal.measurement.DefaultEventParamsBuilder;
import com.google.android.gms.internal.measurement.DefaultEventParams;
import com.google.android.gms.internal.measurement.EventParamBuilder;
import com.google.android.gms.internal.measurement.EventParam;
import com.google.android.gms.internal.measurement.ResultCallbackBinder;
import com.google.android.gms.internal.measurement.EesConfig;
import com.google.android.gms.internal.measurement.EesEngine;

import video.VideoInfoCallback;
import video.VideoInfoFetcher;
import video.VideoInfoResult;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import measurement.LogSink;
import measurement.AppMeasurementService;
import measurement.EventHandler;
import measurement.AppMeasurementImpl;
import measurement.ConsentType;
import measurement.EventConverter;
import measurement.EventConstants;
import measurement.ReferrerRequest;
import measurement.AppMeasurementHost;
import measurement.UserPropertyRecord;
import measurement.ReferrerContext;
import measurement.EventParams;
import measurement.ParamValidator;
import measurement.EesStore;
import measurement.AppContext;
import measurement.EventData;
import measurement.AppInstanceService;
import measurement.TriggerExecutor;
import measurement.JobHost;
import measurement.MeasurementBase;
import measurement.EventRecord;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView;

import lifecycle.LifecycleInfo;
import lifecycle.SavedStateInfo;

import app.fonts.TypefaceHolder;
import callbacks.ResultListener;
import binder.BaseProxy;
import checks.Preconditions;
import names.EventNames;
import shared.EventTriple;
import binding.ViewBinder;
import widgets.ViewAttacher;
import backoff.BackoffPolicy;
import requests.RequestEvent;
import results.ReportResult;
import upload.Uploader;
import network.Request;
import network.ProgressSink;
import network.RetryTask;
import network.VideoInfoTask;
import app.events.Event;
import ioutils.Streams;
import performance.PerformanceView;
import performance.PerformanceLayoutListener;
import appstats.ActivityEntry;
import app.rating.PerformanceLevel;
import utils.ResourceLookup;
import app.util.AppUtils;

/**
 * Runs one of several small jobs; {@link #id} picks the job and the three fields hold its arguments.
 */
public final class TaskRunnable implements Runnable {
    /**
     * Selects the job in run(). Each value from 0 to 19 has its own case, and every other value,
     * negative ones included, runs the default grid-filling job. It is not final because the
     * BackoffPolicy constructor sets it again after delegating.
     */
    public int id;
    /**
     * The meaning of this slot depends on id. For example, job 1 reads it as the ResultListener
     * and job 18 reads it as the Request to upload.
     */
    public final Object first;
    public final Object second;
    /**
     * Most jobs read their main collaborator from this slot, for example the EventHandler in jobs
     * 7 to 10 and the AppMeasurementHost in jobs 11 to 13.
     */
    public final Object third;

    /**
     * Keeps the arguments in the order given. Java picks this constructor over the Object one only
     * when the third argument's static type is Parcelable, because that makes this overload the
     * more specific match.
     */
    public TaskRunnable(Object first, Object second, Parcelable third, int id) {
        this.id = id;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * This constructor rotates its arguments: the first goes to third, the second to first and the
     * third to second, unlike the Parcelable constructor, which keeps them in order. Jobs that treat
     * third as their main object expect it as the first argument here.
     */
    public TaskRunnable(Object third, Object first, Object second, int id) {
        this.id = id;
        this.third = third;
        this.first = first;
        this.second = second;
    }

    /**
     * Builds job 17. The casts to Object select the rotating constructor, so the policy lands in
     * third, the event in first and the result in second, which is where job 17 reads them.
     */
    public TaskRunnable(BackoffPolicy backoffPolicy, RequestEvent requestEvent, ReportResult reportResult) {
        this((Object) backoffPolicy, (Object) requestEvent, (Object) reportResult, 17);
        this.id = 17;
    }

    @Override
    public final void run() {
        // Each case casts its slots directly, so a slot holding a value of the wrong type fails
        // with a ClassCastException at the cast.
        switch (id) {
            case 0: {
                // Job 0 applies the Typeface in second to the holder's target view, and does
                // nothing when the holder has no target.
                TypefaceHolder typefaceHolder = (TypefaceHolder) this.first;
                if (typefaceHolder.target != null) {
                    typefaceHolder.target.setTypeface((Typeface) this.second);
                }
                return;
            }
            case 1:
                ((ResultListener) this.first).onResult(this.second);
                return;
            case 2: {
                // Job 2 runs the Callable on the current thread. Any exception it throws is
                // swallowed and leaves result null, so the listener then receives null rather than
                // an error.
                Object result = null;
                try {
                    result = ((Callable) this.first).call();
                } catch (Exception unused) {
                }

                // The rotating constructor used below puts the listener in first and the result in
                // second, which is where job 1 looks for them.
                ResultListener resultListener = (ResultListener) this.second;

                // Hands the result to the listener on the handler's thread (job 1).
                ((Handler) this.third).post(new TaskRunnable(this, resultListener, result, 1));
                return;
            }
            case 3: {
                LifecycleInfo lifecycleInfo = (LifecycleInfo) this.third;
                Object callback = this.first;
                // Callbacks replay cumulatively by level. Level 1 calls onCreate with the bundle saved
                // under the key in second, level 2 adds onStart, 3 adds onResume and 4 adds onStop, always
                // in that order. With no saved state onCreate gets null, and level 0 or below calls nothing.
                if (lifecycleInfo.level > 0) {
                    Bundle savedState = lifecycleInfo.savedState;
                    ((LifecycleCallback) callback).onCreate(savedState != null ? savedState.getBundle((String) this.second) : null);
                }
                if (lifecycleInfo.level >= 2) {
                    ((LifecycleCallback) callback).onStart();
                }
                if (lifecycleInfo.level >= 3) {
                    ((LifecycleCallback) callback).onResume();
                }
                if (lifecycleInfo.level >= 4) {
                    ((LifecycleCallback) callback).onStop();
                }
                return;
            }
            case 4: {
                // Job 4 repeats job 3's cumulative replay, taking the level and the saved bundle
                // from a SavedStateInfo instead of a LifecycleInfo.
                SavedStateInfo savedStateInfo = (SavedStateInfo) this.third;
                Object callback = this.first;
                if (savedStateInfo.level > 0) {
                    Bundle savedState = savedStateInfo.savedState;
                    ((LifecycleCallback) callback).onCreate(savedState != null ? savedState.getBundle((String) this.second) : null);
                }
                if (savedStateInfo.level >= 2) {
                    ((LifecycleCallback) callback).onStart();
                }
                if (savedStateInfo.level >= 3) {
                    ((LifecycleCallback) callback).onResume();
                }
                if (savedStateInfo.level >= 4) {
                    ((LifecycleCallback) callback).onStop();
                }
                return;
            }
            case 5: {
                // Job 5 asks the Install Referrer service about the package named in the request,
                // and flushes the measurement trigger executor both before and after the call.
                ReferrerRequest referrerRequest = (ReferrerRequest) this.third;
                ReferrerContext referrerContext = referrerRequest.context;
                String packageName = referrerRequest.packageName;
                InstallReferrerService installReferrerService = (InstallReferrerService) this.first;
                AppMeasurementService appMeasurementService = referrerContext.service;
                TriggerExecutor triggers = appMeasurementService.triggers;
                AppMeasurementService.checkInitialized(triggers);
                triggers.flush();
                LogSink logs = appMeasurementService.logs;
                if (installReferrerService != null) {
                    // The request bundle carries only the package name, under "package_name".
                    // Transaction code 1 sends it, and the reply is read back as a nullable
                    // Bundle.
                    Bundle bundle = new Bundle();
                    bundle.putString("package_name", packageName);
                    try {
                        BaseProxy proxy = (InstallReferrerServiceProxy) installReferrerService;
                        Parcel obtainParcel = proxy.obtainParcel();
                        NullableParcelables.write(obtainParcel, bundle);
                        Parcel reply = proxy.transact(1, obtainParcel);
                        Bundle response = (Bundle) NullableParcelables.read(reply, Bundle.CREATOR);
                        reply.recycle();
                        // Only a null reply is logged, as an error.
                        if (response == null) {
                            AppMeasurementService.checkInitialized(logs);
                            logs.errorLog.log("Install Referrer Service returned a null response");
                        }
                    } catch (Exception e) {
                        AppMeasurementService.checkInitialized(logs);
                        logs.errorLog.logPair(e.getMessage(), "Exception occurred while retrieving the Install Referrer");
                    }
                } else {
                    AppMeasurementService.checkInitialized(logs);
                    logs.warnLog.log("Attempting to use Install Referrer Service while it is not initialized");
                }
                TriggerExecutor referrerTriggers = referrerContext.service.triggers;
                AppMeasurementService.checkInitialized(referrerTriggers);
                referrerTriggers.flush();
                // Every path through job 5, whether the call succeeded, failed or was skipped,
                // ends here by throwing IllegalStateException after the second flush.
                throw new IllegalStateException("Unexpected call on client side");
            }
            case 6: {
                // Job 6 cleans the default event parameters in third for the app id in second,
                // serializes them and stores the bytes in the default_event_params table keyed by
                // app_id.
                EventHandler eventHandler = (EventHandler) this.first;
                String appId = (String) this.second;
                Bundle defaultParams = (Bundle) this.third;
                MeasurementBase measurementBase = eventHandler.impl.base;
                AppMeasurementImpl.checkNotNull(measurementBase);
                measurementBase.assertMainThread();
                measurementBase.assertWorkerThread();
                AppMeasurementService appMeasurementService = (AppMeasurementService) measurementBase.service;
                Preconditions.checkNotEmpty(appId);
                Preconditions.checkNotEmpty("dep");
                TextUtils.isEmpty("");
                EventParams eventParams;
                if (defaultParams != null && !defaultParams.isEmpty()) {
                    // Works on a copy, so removals and rewritten values never reach the caller's
                    // bundle. A null or empty bundle skips the cleaning and still stores a row,
                    // serialized with no params.
                    Bundle bundle = new Bundle(defaultParams);
                    Iterator<String> iterator = bundle.keySet().iterator();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // Entries are dropped through the iterator, which removes them from the
                        // copy without breaking the loop. A null key is dropped with an error log,
                        // and a value that normalizes to null is dropped with a warning naming the
                        // param.
                        if (key == null) {
                            LogSink logs = appMeasurementService.logs;
                            AppMeasurementService.checkInitialized(logs);
                            logs.errorLog.log("Param name can't be null");
                            iterator.remove();
                            continue;
                        }
                        ParamValidator validator = appMeasurementService.validator;
                        AppMeasurementService.checkAvailable(validator);
                        Object value = validator.normalizeParam(bundle.get(key), key);
                        if (value == null) {
                            LogSink logs = appMeasurementService.logs;
                            AppMeasurementService.checkInitialized(logs);
                            String paramName = appMeasurementService.namer.paramName(key);
                            logs.warnLog.logPair(paramName, "Param value can't be null");
                            iterator.remove();
                            continue;
                        }
                        ParamValidator validator2 = appMeasurementService.validator;
                        AppMeasurementService.checkAvailable(validator2);
                        // A surviving value is written back in its normalized form under the same
                        // key, so the stored params hold normalized values only.
                        validator2.putParam(bundle, key, value);
                    }
                    eventParams = new EventParams(bundle);
                } else {
                    eventParams = new EventParams(new Bundle());
                }

                EventConverter eventConverter = measurementBase.eventConverter();
                // Builds the serialized message: the time is set to 0 and each remaining key
                // becomes one EventParam, whose value is converted by the EventConverter. For
                // example, a cleaned bundle with three params yields a message with three entries.
                DefaultEventParamsBuilder paramsBuilder = DefaultEventParams.newBuilder();
                paramsBuilder.ensureWritable();
                DefaultEventParams.setTime(0L, paramsBuilder.message);
                Bundle params = eventParams.bundle;
                for (String name : params.keySet()) {
                    EventParamBuilder paramEntryBuilder = EventParam.newBuilder();
                    paramEntryBuilder.setName(name);
                    Object paramValue = params.get(name);
                    Preconditions.checkNotNull(paramValue);
                    eventConverter.putValue(paramEntryBuilder, paramValue);
                    paramsBuilder.addParam(paramEntryBuilder);
                }
                byte[] toByteArray = ((DefaultEventParams) paramsBuilder.build()).toByteArray();
                LogSink logSink = measurementBase.logger();
                String appName = measurementBase.getNamer().name(appId);
                // The verbose log records the app name and the byte length of the serialized
                // message.
                logSink.verboseLog.logTriple(appName, Integer.valueOf(toByteArray.length), "Saving default event parameters, appId, data size");
                ContentValues contentValues = new ContentValues();
                contentValues.put("app_id", appId);
                contentValues.put("parameters", toByteArray);
                try {
                    // With CONFLICT_REPLACE a row that clashes on a unique key is replaced rather
                    // than kept. A result of -1 means the insert failed, and that is only logged.
                    if (measurementBase.database().insertWithOnConflict("default_event_params", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE) == -1L) {
                        measurementBase.logger().errorLog.logPair(LogSink.keyFor(appId), "Failed to insert default event parameters (got -1). appId");
                    }
                } catch (SQLiteException e) {
                    measurementBase.logger().errorLog.logTriple(LogSink.keyFor(appId), e, "Error storing default event parameters. appId");
                }
                return;
            }
            case 7: {
                // Job 7 makes sure the measurement implementation is initialized, then routes the
                // record in first by whether its source value is null. A null value goes to the
                // without-value handler and any other value to the normal handler, both with the
                // AppContext in second.
                EventHandler eventHandler = (EventHandler) this.third;
                eventHandler.impl.ensureInitialized();
                EventRecord eventRecord = (EventRecord) this.first;
                Object value = eventRecord.source.getValue();
                AppMeasurementImpl impl = eventHandler.impl;
                if (value == null) {
                    impl.handleEventWithoutValue(eventRecord, (AppContext) this.second);
                } else {
                    impl.handleEvent(eventRecord, (AppContext) this.second);
                }
                return;
            }
            case 8: {
                EventHandler eventHandler = (EventHandler) this.third;
                // Job 8 initializes the implementation and passes the event in first, with the
                // origin string in second, to processEvent.
                eventHandler.impl.ensureInitialized();
                EventData eventData = (EventData) this.first;
                String origin = (String) this.second;
                eventHandler.impl.processEvent(eventData, origin);
                return;
            }
            case 9: {
                EventHandler eventHandler = (EventHandler) this.third;
                // Job 9 filters campaign events and runs them through the EES engine before
                // dispatch. A "_cmp" event whose "_cis" param is "referrer broadcast" or "referrer
                // API" is renamed "_cmpx", keeping its params, origin and timestamp. An event with
                // no params, an empty bundle or any other "_cis" value keeps its name.
                EventData eventData = (EventData) this.first;
                if ("_cmp".equals(eventData.name)) {
                    EventParams eventParams = eventData.params;
                    if (eventParams != null) {
                        Bundle bundle = eventParams.bundle;
                        if (bundle.size() != 0) {
                            String string = bundle.getString("_cis");
                            if (("referrer broadcast".equals(string)) || ("referrer API".equals(string))) {
                                eventHandler.impl.logger().debugLog.logPair(eventData.toString(), "Event has been filtered ");
                                eventData = new EventData("_cmpx", eventData.params, eventData.origin, eventData.timestamp);
                            }
                        }
                    }
                }
                String name = eventData.name;
                AppContext context = (AppContext) this.second;
                AppMeasurementImpl appMeasurementImpl = eventHandler.impl;
                EesStore eesStore = appMeasurementImpl.eesStore;
                EventConverter eventConverter = appMeasurementImpl.converter;
                AppMeasurementImpl.checkNotNull(eesStore);
                String contextKey = context.key;
                // The EES path runs only when the context has a non-empty key and a config with at
                // least one rule is stored for that key. Otherwise the event is dispatched
                // unchanged at the end. On every path the original or the edited event is
                // dispatched exactly once.
                if (!TextUtils.isEmpty(contextKey)) {
                    EesEngine loader = null;
                    EesConfig eesConfig = eesStore.configs.getOrDefault(contextKey, null);
                    if (eesConfig != null && eesConfig.ruleCount() != 0) {
                        String key = context.key;
                        appMeasurementImpl.logger().verboseLog.logPair(key, "EES config found for");
                        EesStore eesStore2 = appMeasurementImpl.eesStore;
                        AppMeasurementImpl.checkNotNull(eesStore2);
                        if (!TextUtils.isEmpty(key)) {
                            loader = eesStore2.loaders.get(key);
                        }
                        // When a config exists but no engine is loaded for the key, the unchanged
                        // event is dispatched.
                        if (loader == null) {
                            appMeasurementImpl.logger().verboseLog.logPair(key, "EES not loaded for");
                            eventHandler.dispatchEvent(eventData, context);
                            return;
                        }
                        boolean applied = false;
                        try {
                            AppMeasurementImpl.checkNotNull(eventConverter);
                            // The params become a map, and the name is sanitized for EES, falling
                            // back to the raw name when sanitizing returns null. An EesException
                            // is logged and leaves applied false, which takes the same
                            // unchanged-dispatch path as an engine that declines the event.
                            HashMap map = EventConverter.toMap(eventData.params.getBundle(), true);
                            String sanitize = EventNames.sanitize(name, EventConstants.EVENT_TYPE, EventConstants.PARAM_TYPE);
                            String eventName = sanitize == null ? name : sanitize;
                            applied = loader.apply(new EesEvent(eventName, eventData.timestamp, map));
                        } catch (EesException e2) {
                            appMeasurementImpl.logger().errorLog.logTriple(context.appId, name, "EES error. appId, eventName");
                        }
                        if (!applied) {
                            appMeasurementImpl.logger().verboseLog.logPair(name, "EES was not applied to event");
                            eventHandler.dispatchEvent(eventData, context);
                            return;
                        }
                        // After a successful apply, the loader state holds the event before
                        // evaluation (first), the event after evaluation (second) and a list of
                        // created events (third). When before and after differ, the edited event
                        // is converted back and dispatched in place of the original.
                        EventTriple state = loader.state;
                        boolean edited = !((EesEvent) state.second).equals((EesEvent) state.first);
                        EventTriple state2 = loader.state;
                        if (edited) {
                            appMeasurementImpl.logger().verboseLog.logPair(name, "EES edited event");
                            AppMeasurementImpl.checkNotNull(eventConverter);
                            eventHandler.dispatchEvent(EventConverter.toEvent((EesEvent) state2.second), context);
                        } else {
                            eventHandler.dispatchEvent(eventData, context);
                        }
                        // Each event the engine created is converted and dispatched after the main
                        // event, in list order, with the same context.
                        if (!((List) loader.state.third).isEmpty()) {
                            for (EesEvent event : (List<EesEvent>) state2.third) {
                                appMeasurementImpl.logger().verboseLog.logPair(event.name, "EES logging created event");
                                AppMeasurementImpl.checkNotNull(eventConverter);
                                eventHandler.dispatchEvent(EventConverter.toEvent(event), context);
                            }
                        }
                        return;
                    }
                }
                eventHandler.dispatchEvent(eventData, context);
                return;
            }
            case 10: {
                EventHandler eventHandler = (EventHandler) this.third;
                eventHandler.impl.ensureInitialized();
                // Job 10 mirrors job 7 for user properties. A null value goes to the without-value
                // handler by property name; otherwise the whole record is handled.
                UserPropertyRecord userPropertyRecord = (UserPropertyRecord) this.first;
                Object value = userPropertyRecord.getValue();
                AppMeasurementImpl impl = eventHandler.impl;
                if (value == null) {
                    impl.handleUserPropertyWithoutValue(userPropertyRecord.name, (AppContext) this.second);
                } else {
                    impl.handleUserProperty(userPropertyRecord, (AppContext) this.second);
                }
                return;
            }
            case 11: {
                // Job 11 fetches the app instance id into the AtomicReference in first while
                // holding that reference's monitor. With analytics storage consent, a non-null id
                // from the service is saved to both the store and the prefs. Without consent, the
                // stored id and the reference are cleared. Because notify sits in the finally
                // block, it runs on every exit, including the early return when no service is
                // bound, and wakes one thread waiting on the reference's monitor.
                AtomicReference reference = (AtomicReference) this.first;
                synchronized (reference) {
                    AppMeasurementHost appMeasurementHost = (AppMeasurementHost) this.third;
                    try {
                        if (appMeasurementHost.getPrefs().getConsent().isGranted(ConsentType.ANALYTICS_STORAGE)) {
                            AppInstanceService appInstanceService = appMeasurementHost.appInstanceService;
                            if (appInstanceService == null) {
                                appMeasurementHost.logger().errorLog.log("Failed to get app instance id");
                                return;
                            }
                            Preconditions.checkNotNull((AppContext) this.second);
                            reference.set(appInstanceService.getAppInstanceId((AppContext) this.second));
                            String instanceId = (String) reference.get();
                            if (instanceId != null) {
                                appMeasurementHost.getStore().setAppInstanceId(instanceId);
                                appMeasurementHost.getPrefs().appInstanceId.set(instanceId);
                            }
                            appMeasurementHost.flush();
                            return;
                        }
                        appMeasurementHost.logger().infoLog.log("Analytics storage consent denied; will not get app instance id");
                        appMeasurementHost.getStore().setAppInstanceId(null);
                        appMeasurementHost.getPrefs().appInstanceId.set(null);
                        reference.set(null);
                    } catch (RemoteException e2) {
                        appMeasurementHost.logger().errorLog.logPair(e2, "Failed to get app instance id");
                    } finally {
                        reference.notify();
                    }
                }
                return;
            }
            case 12: {
                // Job 12 performs the same fetch as job 11, but reads the AppContext from first
                // and reports the outcome through the result reporter to the binder in second
                // instead of through a shared reference.
                AppMeasurementHost appMeasurementHost = (AppMeasurementHost) this.third;
                String instanceId = null;
                try {
                    if (appMeasurementHost.getPrefs().getConsent().isGranted(ConsentType.ANALYTICS_STORAGE)) {
                        AppInstanceService appInstanceService = appMeasurementHost.appInstanceService;
                        if (appInstanceService != null) {
                            Preconditions.checkNotNull((AppContext) this.first);
                            instanceId = appInstanceService.getAppInstanceId((AppContext) this.first);
                            if (instanceId != null) {
                                appMeasurementHost.getStore().setAppInstanceId(instanceId);
                                appMeasurementHost.getPrefs().appInstanceId.set(instanceId);
                            }

                            appMeasurementHost.flush();
                        } else {
                            appMeasurementHost.logger().errorLog.log("Failed to get app instance id");
                        }
                    } else {
                        appMeasurementHost.logger().infoLog.log("Analytics storage consent denied; will not get app instance id");
                        appMeasurementHost.getStore().setAppInstanceId(null);
                        appMeasurementHost.getPrefs().appInstanceId.set(null);
                    }
                } catch (RemoteException che) {
                    appMeasurementHost.logger().errorLog.logPair(che, "Failed to get app instance id");
                } finally {
                    // Reporting in finally means the binder always gets an answer: the fetched id,
                    // or null when consent is denied, no service is bound, the service returns
                    // null or the call throws.
                    appMeasurementHost.getResultReporter().report(instanceId, (ResultCallbackBinder) this.second);
                }
                return;
            }
            case 13: {
                // Job 13 forwards the default event parameters bundle in second, with the
                // AppContext in first, to the bound service. A missing service or a
                // RemoteException is only logged.
                AppMeasurementHost appMeasurementHost = (AppMeasurementHost) this.third;
                AppInstanceService appInstanceService = appMeasurementHost.appInstanceService;
                if (appInstanceService == null) {
                    appMeasurementHost.logger().errorLog.log("Failed to send default event parameters to service");
                } else {
                    try {
                        Preconditions.checkNotNull((AppContext) this.first);
                        appInstanceService.sendDefaultParams((Bundle) this.second, (AppContext) this.first);
                    } catch (RemoteException e) {
                        appMeasurementHost.logger().errorLog.logPair(e, "Failed to send default event parameters to service");
                    }
                }
                return;
            }
            case 14: {
                // Job 14 logs that the last upload request was processed, then tells the
                // callback's host to finish the job with the JobParameters in third.
                JobCallback jobCallback = (JobCallback) this.first;
                LogSink logSink = (LogSink) this.second;
                JobParameters jobParameters = (JobParameters) this.third;
                logSink.verboseLog.log("AppMeasurementJobService processed last upload request.");
                ((JobHost) jobCallback.host).finishJob(jobParameters);
                return;
            }
            case 15:
                if (((View) this.second) != null) {
                    ((ViewBinder) this.third).getClass();
                }
                return;
            case 16:
                ((ViewAttacher) this.third).attach((View) this.first, (FrameLayout) this.second);
                return;
            case 17: {
                // Job 17 records the request event and report result with the policy, resets the
                // policy's counter to 0 and then blocks this thread for a backoff delay. The delay
                // is 60000 divided by baseInterval, times the multiplier raised to the exponent,
                // capped at 3,600,000 ms (one hour). With baseInterval 1, multiplier 2 and
                // exponent 3, it is 60000 × 8 = 480000 ms, or eight minutes.
                BackoffPolicy backoffPolicy = (BackoffPolicy) this.third;
                backoffPolicy.record((RequestEvent) this.first, (ReportResult) this.second);
                ((AtomicInteger) backoffPolicy.state.counter).set(0);
                double deviation = 60000.0 / backoffPolicy.baseInterval;
                double exponent = backoffPolicy.getExponent();
                deviation = Math.min(3.6E6, Math.pow(backoffPolicy.multiplier, exponent) * deviation);
                String.format(Locale.US, "%.2f", new Object[]{Double.valueOf(deviation / 1000.0)});
                Log.isLoggable("FirebaseCrashlytics", Log.DEBUG);
                try {
                    // An interrupt during the sleep ends the job early with no further action.
                    Thread.sleep((long) deviation);
                    return;
                } catch (InterruptedException e) {
                    return;
                }
            }
            case 18: {
                // Job 18 uploads one Request through the Uploader, tagging its events with the
                // current thread's name.
                String threadName = Thread.currentThread().getName();
                Event[] eventArr = new Event[]{new Event(threadName, "THREAD_NAME")};
                Uploader uploader = (Uploader) this.third;
                Request request = (Request) this.first;
                HttpURLConnection httpURLConnection = null;
                DataOutputStream stream = null;
                try {
                    // The thread guard is taken before the barrier wait and released in finally,
                    // so it is released on every exit, failed ones included.
                    uploader.threadGuard.acquire(Thread.currentThread());
                    uploader.barrier.await();
                    Uploader.prepareEvents(uploader, eventArr);
                    httpURLConnection = request.openConnection();
                    // Chunks are 1 MiB (1048576 bytes) when the uploader uses a large buffer and 1
                    // KiB otherwise. The same size is set on the connection and passed to
                    // writeBody.
                    int chunkSize = uploader.useLargeBuffer() ? 1048576 : 1024;
                    uploader.setChunkSize(httpURLConnection, uploader.useLargeBuffer() ? 1048576 : 1024);
                    uploader.setHeaders(httpURLConnection);
                    uploader.setTimeouts(httpURLConnection);
                    Uploader.prepare(uploader);
                    stream = Uploader.openStream(httpURLConnection);
                    Uploader.writeHeaders(request, stream);
                    uploader.writeBody(stream, chunkSize, (ProgressSink) this.second);
                    // Cancellation is checked only after the whole body has been written. A
                    // cancelled upload is reported as cancelled instead of completed.
                    if (uploader.cancelled.get()) {
                        Uploader.notifyCancelled(uploader, eventArr);
                    } else {
                        Uploader.notifyCompleted(uploader, request, httpURLConnection);
                    }
                } catch (InterruptedException | InterruptedIOException e3) {
                    uploader.handleError(e3);
                } catch (BrokenBarrierException | IOException e4) {
                    uploader.handleError(e4);
                } catch (IllegalArgumentException e5) {
                    uploader.handleError(e5);
                } catch (Exception e6) {
                    if (uploader.errorSink != null) {
                        uploader.errorSink.report(e6);
                    }
                    uploader.handleError(e6);
                } finally {
                    uploader.threadGuard.release(Thread.currentThread());
                    // The stream is closed quietly, and the connection is disconnected only if it
                    // was opened.
                    Streams.closeQuietly(stream);
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                }

                // finishEvents runs after cleanup on both the success and the handled-failure
                // paths. A cancelled upload then schedules a RetryTask holding this runnable on a
                // new Timer with zero delay.
                Uploader.finishEvents(uploader, eventArr);
                if (uploader.cancelled.get()) {
                    (new Timer()).schedule(new RetryTask(this, 1), 0L);
                }
                return;
            }
            case 19: {
                // Job 19 fetches video information only when the fetcher has a non-empty video id
                // and its settings report availability.
                VideoInfoFetcher videoInfoFetcher = (VideoInfoFetcher) this.third;
                String videoId = videoInfoFetcher.videoId;
                boolean canFetch;
                if (TextUtils.isEmpty(videoId)) {
                    canFetch = false;
                } else {
                    canFetch = videoInfoFetcher.settings.isAvailable();
                }
                if (canFetch) {
                    videoInfoFetcher.setState("GETTING_INFORMATION", null);
                    // A positive timeout runs the fetch as a VideoInfoTask on a fresh
                    // single-thread executor and waits at most timeoutMillis. For example, with a
                    // 5000 ms limit and a fetch still running at 5 s, the task is cancelled with
                    // interruption and the state becomes TIMEOUT_GETTING_VIDEO_INFORMATION.
                    // Execution failures and interrupts are ignored, and shutdownNow always stops
                    // the executor.
                    if (videoInfoFetcher.timeoutMillis > 0L) {
                        ExecutorService newSingleThreadExecutor = Executors.newSingleThreadExecutor();
                        Future<?> submit = newSingleThreadExecutor.submit(new VideoInfoTask(1, videoInfoFetcher, videoId));
                        try {
                            submit.get(videoInfoFetcher.timeoutMillis, TimeUnit.MILLISECONDS);
                        } catch (TimeoutException e7) {
                            submit.cancel(true);
                            videoInfoFetcher.setState("TIMEOUT_GETTING_VIDEO_INFORMATION", null);
                        } catch (ExecutionException e) {
                        } catch (InterruptedException e) {
                        } finally {
                            newSingleThreadExecutor.shutdownNow();
                        }
                    } else {
                        // With a timeout of zero or less, the metadata and thumbnail are fetched
                        // inline on this thread, with no time limit.
                        videoInfoFetcher.fetchMetadata(videoInfoFetcher.videoId);
                        videoInfoFetcher.fetchThumbnail(videoInfoFetcher.videoId);
                    }
                }
                // The result is filled from the fetcher's fields whether or not a fetch ran or
                // finished. A skipped or timed-out fetch therefore delivers whatever values the
                // fetcher already holds.
                VideoInfoResult videoInfoResult = (VideoInfoResult) this.first;
                videoInfoResult.title = videoInfoFetcher.title;
                videoInfoResult.author = videoInfoFetcher.author;
                videoInfoResult.thumbnailUrl = videoInfoFetcher.thumbnailUrl;
                videoInfoResult.description = videoInfoFetcher.description;
                videoInfoResult.duration = videoInfoFetcher.duration;
                videoInfoResult.viewCount = videoInfoFetcher.viewCount;
                videoInfoResult.likeCount = videoInfoFetcher.likeCount;
                VideoInfoFetcher.deliver((VideoInfoCallback) this.second, videoInfoResult);
                return;
            }
            default: {
                // The default job fills the GridLayout in second with one cell per activity in the
                // map in first. Each cell shows the mapped performance level in a circular view,
                // plus a label.
                PerformanceView performanceView = (PerformanceView) this.third;
                LayoutInflater inflater = LayoutInflater.from(performanceView.getContext());

                Map map = (Map) this.first;
                for (ActivityEntry activityEntry : (Set<ActivityEntry>) map.keySet()) {
                    LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.app_performance_single_activity, null);

                    CircularTextView circularTextView = (CircularTextView) linearLayout.findViewById(R.id.ctvPerformance);
                    TextView textView = (TextView) linearLayout.findViewById(R.id.tvActivity_name);

                    circularTextView.setPerformance((PerformanceLevel) map.get(activityEntry));
                    circularTextView.setStyle(true);
                    // The label uses a string resource found by the lowercased activity name. A
                    // result below 1 means no resource was found, so the raw name is shown
                    // instead.
                    int findResource = ResourceLookup.findResource(activityEntry.name.toLowerCase(), performanceView.getContext(), String.class);
                    if (findResource < 1) {
                        textView.setText(activityEntry.name);
                    } else {
                        textView.setText(findResource);
                    }
                    GridLayout gridLayout = (GridLayout) this.second;
                    gridLayout.addView(linearLayout);
                    // For example, a 900 px wide grid with 3 columns gives each cell a width of
                    // 300 px.
                    GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams) linearLayout.getLayoutParams();
                    // Each cell gets an equal share of the grid width; before the grid is laid out
                    // getWidth returns 0, giving zero-width cells.
                    layoutParams.width = gridLayout.getWidth() / performanceView.columns;
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    // The top and bottom margins are each 8 dp, converted to pixels for the
                    // current screen density.
                    layoutParams.bottomMargin = AppUtils.dpToPx(performanceView.getContext(), 8);
                    layoutParams.topMargin = AppUtils.dpToPx(performanceView.getContext(), 8);
                    linearLayout.setLayoutParams(layoutParams);
                    linearLayout.invalidate();
                    // A layout listener is added only when the container already has a positive
                    // height, and it receives that height and this cell's params. With a height of
                    // 0, no listener is registered for the cell.
                    int height = performanceView.container.getHeight();
                    if (height > 0) {
                        performanceView.container.getViewTreeObserver()
                                .addOnGlobalLayoutListener(new PerformanceLayoutListener(this, linearLayout, height, layoutParams));
                    }
                }
                return;
            }
        }
    }
}
