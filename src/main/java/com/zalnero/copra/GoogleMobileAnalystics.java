/*
 * Wraps one analytics Tracker, created in the constructor, and sends each kind of hit through it:
 * session starts, exceptions, timings, events and screen views. The constructor also installs an
 * ExceptionReporter as the process-wide default uncaught exception handler, chained to the handler
 * that was there before, so crashes are reported through the same tracker. Every send method
 * relies on the tracker set in the constructor. The stored activity supplies the context for
 * building exception descriptions.
 */
package com.zalnero.copra;

import android.app.Activity;

import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

public class GoogleMobileAnalystics {

    private static final String PROPERTY_ID = "UA-XXXXXXXX-X";
    private Tracker tracker = null;

    private Activity activity = null;

    /**
     * The tracker must exist before the ExceptionReporter is built, because the reporter is handed
     * the tracker. Each new instance wraps whatever default handler the previous one installed, so
     * the reporters form a chain.
     */
    public GoogleMobileAnalystics(Activity activity)
    {
        this.activity = activity;

        // [START shared_tracker]
        // Obtain the shared Tracker instance.
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(activity);
        tracker = analytics.newTracker(PROPERTY_ID);
        tracker.enableAdvertisingIdCollection(true);
        tracker.setAppId("ep");

        // [START EDC]
        Thread.UncaughtExceptionHandler myHandler =
                new ExceptionReporter(
                        tracker, // Currently used Tracker.
                        Thread.getDefaultUncaughtExceptionHandler(), // Current default uncaught exception handler.
                        activity); // Context of the application.

// Make myHandler the new default uncaught exception handler.
        Thread.setDefaultUncaughtExceptionHandler(myHandler);
        // [END EDC]

        analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        // [END shared_tracker]
    }

    public void setUid(String uid)
    {
        // The "&uid" parameter is stored on the tracker, so it rides along on every later hit, not
        // only the next one.
        tracker.set("&uid", uid);
    }

    public void newSession()
    {
        // An app-view hit flagged with setNewSession, so analytics starts a new session from this
        // hit.
        tracker.send(new HitBuilders.AppViewBuilder()
                .setNewSession()
                .build());
    }

    public void sendException(Throwable e, boolean isFatal)
    {
        StandardExceptionParser exceptionParser = new StandardExceptionParser(activity, null);

        // The description is built from the current thread's name and the throwable by
        // StandardExceptionParser, which was created with a null package list.
        String exceptionDescription = exceptionParser.getDescription(Thread.currentThread().getName(), e);

        HitBuilders.ExceptionBuilder builder =  new HitBuilders.ExceptionBuilder()
                .setDescription(exceptionDescription)
                .setFatal(isFatal);

        tracker.send(builder.build());
    }

    // timer
    public void sendTimer(String catalog, long timeMS, String name, String label)
    {
        // timeMS goes out as the timing value and name as the timing variable.
        tracker.send(new HitBuilders.TimingBuilder()
                .setCategory(catalog)
                .setValue(timeMS)
                .setVariable(name)
                .setLabel(label)
                .build());
    }

    public void sendEvent(String catalog, String action, String label)
    {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(catalog)
                .setAction(action)
                .setLabel(label)
                .build());
    }

    public void enterSceen(String screenName)
    {
        // The screen name stays set on the tracker, so later hits also carry it until another
        // screen is entered.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }
}
