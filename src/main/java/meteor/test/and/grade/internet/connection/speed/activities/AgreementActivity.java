/*
 * Shows the agreement screen. It builds a presenter over the config store, the config provider and
 * analytics, wires the agree and dismiss buttons, and logs that the agreement was shown. It then
 * renders two HTML texts whose links respond to taps. Before the description's HTML is parsed, its
 * settings phrase is rewritten into an internal link to a settings activity.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.Strings;

import actions.ActivityAction;

import agreement.AgreementView;

import app.analytics.AnalyticsTracker;
import common.AppUtils;

import events.AgreementPresenter;

import io.sentry.DiContainer;

import meteor.test.and.grade.internet.connection.speed.R;

import app.provider.ConfigProvider;

import screens.AgreementClickListener;
import screens.ToolbarActivity;

import app.store.ConfigStore;

public class AgreementActivity extends ToolbarActivity implements AgreementView {
    public Button agreeButton;
    public AgreementPresenter presenter;
    public ProgressBar progressBar;

    @Override // android.app.Activity
    public final void onCreate(Bundle bundle) {
        // Called before super.onCreate, so whatever it prepares is in place while the activity
        // initialises.
        AppUtils.prepare(this);
        super.onCreate(bundle);
        setContentView(R.layout.activity_agreement);
        // The presenter wraps an inner AgreementPresenter built on the config store and provider,
        // with work running on the shared AsyncTask thread pool.
        this.presenter = new AgreementPresenter(this, new AgreementPresenter(ConfigStore.getInstance(), (ConfigProvider) DiContainer.get(ConfigProvider.class), AsyncTask.THREAD_POOL_EXECUTOR), AnalyticsTracker.INSTANCE);
        this.progressBar = (ProgressBar) findViewById(R.id.loadingProgress);
        Button button = (Button) findViewById(R.id.buttonAgree);
        this.agreeButton = button;
        // The same listener class serves both buttons, told apart by its second argument: 0 here
        // and 1 for the dismiss button.
        button.setOnClickListener(new AgreementClickListener(this, 0));
        findViewById(R.id.dismissButton).setOnClickListener(new AgreementClickListener(this, 1));
        this.presenter.logEvent("agreement_shown");
        TextView descriptionText = (TextView) findViewById(R.id.descriptionAgreement);
        // LinkMovementMethod lets the link spans in this text react to taps.
        descriptionText.setMovementMethod(LinkMovementMethod.getInstance());
        ActivityAction activityAction = new ActivityAction(this, 6);
        String content = getResources().getString(R.string.gdpr_content);
        // Lower-cased here and in the check below, so the phrase is found regardless of case.
        String settingsPhrase = getResources().getString(R.string.on_first_start_message_settings_span).toLowerCase();
        // Turn the settings phrase into an internal link to the data collection settings screen
        if (content.toLowerCase().contains(settingsPhrase)) {
            // The (?i) flag matches the phrase in any case, but the link text is the lower-cased
            // phrase. So "Settings" in the content becomes a link that reads "settings".
            content = content.replaceAll(Strings.concat("(?i)", settingsPhrase), "<a href=\"internal:meteor.test.and.grade.internet.connection.speed.activities.SettingsDataCollectionActivity\">" + settingsPhrase + "</a>");
        }
        descriptionText.setText(AppUtils.linkify(AppUtils.parseHtml(content), activityAction));
        TextView privacyPolicyText = (TextView) findViewById(R.id.privacyPolicyText);
        privacyPolicyText.setMovementMethod(LinkMovementMethod.getInstance());
        privacyPolicyText.setText(AppUtils.linkify(AppUtils.parseHtml(getResources().getString(R.string.gdpr_privacy_policy_text)), activityAction));
    }
}
