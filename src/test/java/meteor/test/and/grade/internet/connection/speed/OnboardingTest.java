/*
 * Covers the onboarding screens. The Let's Go button on WelcomeActivity leads to the agreement,
 * and the branding group shows only for the "Meteor" build brand. The agreement text turns one
 * phrase into a link to the data-collection settings, and agreeing stores consent before
 * MainActivity opens. In the settings screen the switch starts from an intent extra, and only a
 * click on the switch itself writes consent to ConfigStore.
 */
package meteor.test.and.grade.internet.connection.speed;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.analytics.AnalyticsTracker;
import app.store.ConfigStore;
import meteor.test.and.grade.internet.connection.speed.activities.AgreementActivity;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.activities.SettingsDataCollectionActivity;
import meteor.test.and.grade.internet.connection.speed.activities.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    @Test
    public void letsGoLeadsToTheAgreementAndBrandingShowsOnlyOnBrandedDevices() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // With the default build brand the branding group stays gone.
        assertEquals(View.GONE, welcome.findViewById(R.id.brandingGroup).getVisibility());
        welcome.findViewById(R.id.btLetsGo).performClick();
        assertEquals(AgreementActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

        // The brand is read when the activity is built, so a new activity is needed to see the
        // change.
        ShadowBuild.setBrand("Meteor");
        WelcomeActivity branded = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(View.VISIBLE, branded.findViewById(R.id.brandingGroup).getVisibility());
    }

    @Test
    public void settingsPhraseBecomesAnInternalLinkAndAgreeStoresConsent() throws Exception {
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        assertTrue(AnalyticsTracker.INSTANCE.getEvents().contains("agreement_shown"));
        TextView description = agreement.findViewById(R.id.descriptionAgreement);
        Spanned text = (Spanned) description.getText();
        // Exactly one clickable span is expected, covering the phrase checked on the next line.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals("data collection settings", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        // The span's onClick is called directly; it must start the settings activity with the flag
        // that says it came from the agreement.
        links[0].onClick(description);
        Intent settings = shadowOf(agreement).getNextStartedActivity();
        assertEquals(SettingsDataCollectionActivity.class.getName(), settings.getComponent().getClassName());
        assertTrue(settings.getBooleanExtra("EXTRAS_FROM_GDPR_AGREEMENT", false));

        // Agreeing finishes asynchronously. The loop polls up to 100 times at 20 ms and idles the
        // main looper each time until an activity start is queued. peek leaves that start in place
        // for the check below.
        agreement.findViewById(R.id.buttonAgree).performClick();
        for (int i = 0; i < 100 && shadowOf(agreement).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(ConfigStore.getInstance().isDataCollectionEnabled());
        assertEquals(MainActivity.class.getName(), shadowOf(agreement).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsSwitchIsSeededAndStoresConsent() {
        // The extra seeds the switch, but, as checked next, it does not write consent to the
        // store.
        Intent intent = new Intent().putExtra("EXTRAS_GDPR_STATE", true);
        SettingsDataCollectionActivity settings = Robolectric.buildActivity(SettingsDataCollectionActivity.class, intent).setup().get();
        SwitchCompat toggle = settings.findViewById(R.id.swDataCollection);
        assertTrue(toggle.isChecked());
        assertFalse(ConfigStore.getInstance().isDataCollectionEnabled());
        // Clicking the title flips the switch off without storing anything; the store stays false.
        settings.findViewById(R.id.tvDataContributionTitle).performClick();
        assertFalse(toggle.isChecked());
        // Clicking the switch itself turns it on and stores consent as enabled.
        toggle.performClick();
        assertTrue(ConfigStore.getInstance().isDataCollectionEnabled());
    }
}
