/*
 * Builds display state for one speed-test result at construction: a relative time string, a
 * PerformanceLevel and color for each of download, upload and latency, and an overall rating.
 * Ratings come from the PerformanceClassifier held by the application's AppContainer, which is
 * initialized before each read. Colors come from ColorPalette. The constructor stops early and
 * leaves the defaults when the classifier or the result is null.
 */
package app.result;

import android.content.Context;
import android.os.Handler;
import android.text.format.DateUtils;

import androidx.activity.RefreshRunnable;

import app.rating.PerformanceClassifier;
import app.rating.PerformanceLevel;
import app.rating.ResultRatings;
import app.rating.TestType;
import app.record.ResultRecord;
import app.ui.ColorPalette;
import component.AppContainer;

import meteor.test.and.grade.internet.connection.speed.Application;

public final class SpeedResultPresenter {
	/**
	 * Stays empty if the constructor returned early.
	 */
	public String relativeTime = "";
	public SpeedTestResult result;
	public String networkLabel = "";
	public PerformanceLevel downloadRating;
	public PerformanceLevel uploadRating;
	public PerformanceLevel latencyRating;
	public PerformanceLevel overallRating;
	public int downloadColor = 0;
	public int uploadColor = 0;
	public int latencyColor = 0;
	public final PerformanceClassifier ratingCalculator;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the presenter, so that
	 * thread must have a looper.
	 */
	public final Handler handler = new Handler();
	public ResultRecord record;
	public boolean refreshing = false;
	public final RefreshRunnable refreshTask = new RefreshRunnable(
					this,
					27
	);

	public SpeedResultPresenter(SpeedTestResult result, boolean animateDateRefresh) {
		this.result = result;
		AppContainer container = Application.getSpeedTestComponent();
		container.initialize();
		this.ratingCalculator = container.performanceClassifier;
		// Returning here leaves every rating null and every color 0, so callers must handle a
		// partly filled presenter.
		if (this.ratingCalculator == null) return;
		if (this.result == null) return;
		final long timeMillis = this.result.timeMillis;
		final Context context = Application.instance.getApplicationContext();
		// Shows an abbreviated span of at least one minute, such as a few minutes ago. A result
		// more than a week old is shown as a date and time instead.
		this.relativeTime = DateUtils.getRelativeDateTimeString(context, timeMillis, DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
		// Posted at once, before any rating is computed, and only when the caller asks for the
		// animated refresh.
		if (animateDateRefresh) this.handler.post(this.refreshTask);
		AppContainer container2 = Application.getSpeedTestComponent();
		container2.initialize();
		// The overall rating uses the classifier from a second container lookup, not
		// ratingCalculator, and takes the whole result rather than one metric.
		this.overallRating = ResultRatings.rate(container2.performanceClassifier, this.result);
		this.downloadRating = this.ratingCalculator.classify(
						this.result.downloadSpeedTrimmed,
						TestType.DOWNLOAD
		);
		this.downloadColor = ColorPalette.INSTANCE.getColorForPerformance(this.downloadRating);

		this.uploadRating = this.ratingCalculator.classify(
						this.result.uploadSpeedTrimmed,
						TestType.UPLOAD
		);
		this.uploadColor = ColorPalette.INSTANCE.getColorForPerformance(this.uploadRating);

		// Latency is rated from the minimum median latency, with TestType.LATENCY passed so the
		// classifier treats the value as latency.
		this.latencyRating = this.ratingCalculator.classify(
						this.result.minMedianLatency,
						TestType.LATENCY
		);
		this.latencyColor = ColorPalette.INSTANCE.getColorForPerformance(this.latencyRating);

		// For a rocket result, the three metric ratings and their colors are replaced with the
		// rocket values. overallRating is already ROCKET from ResultRatings.rate.
		if (ResultRatings.isRocket(this.result)) {
			this.downloadRating = PerformanceLevel.ROCKET;
			this.uploadRating = PerformanceLevel.ROCKET;
			this.latencyRating = PerformanceLevel.ROCKET;
			this.downloadColor = ColorPalette.INSTANCE.getColorRocket();
			this.uploadColor = ColorPalette.INSTANCE.getColorRocket();
			this.latencyColor = ColorPalette.INSTANCE.getColorRocket();
		}
	}
}
