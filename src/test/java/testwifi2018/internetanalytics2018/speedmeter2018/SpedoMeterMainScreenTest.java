/*
 * Checks the launch screen under Robolectric: it is full screen, its Let's Begin button starts
 * Main for a result, and it runs the consent flow of the stubbed ConsentInformation. In that flow,
 * the locale's country decides whether the user counts as in the EEA. Consent answers are checked
 * both on the screen that received them and on a second launch, which reads the status back from
 * stored preferences.
 */
package testwifi2018.internetanalytics2018.speedmeter2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.ads.consent.AdProvider;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpedoMeterMainScreenTest {
    private static SpedoMeter_MainScreen launch() {
        // Clears the last recorded dialog so shownDialog cannot report one left over from an
        // earlier launch in the same test.
        ShadowAlertDialog.reset();
        return Robolectric.buildActivity(SpedoMeter_MainScreen.class).setup().get();
    }

    private static AlertDialog shownDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog that was created but then dismissed counts as none.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void letsBeginStartsMainForResult() {
        SpedoMeter_MainScreen screen = launch();
        // Tests only the FLAG_FULLSCREEN bit of the window flags.
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals("Let's Begin", screen.beginButton.getText().toString());
        screen.beginButton.performClick();
        IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(11, started.requestCode);
        assertEquals(Main.class.getName(), started.intent.getComponent().getClassName());
    }

    @Test
    public void outsideTheEeaNoDialogIsShown() {
        // Robolectric's default locale has the country US, which the stub's EEA list lacks.
        launch();
        assertEquals("User is NOT from EU", ShadowToast.getTextOfLatestToast());
        assertNull(shownDialog());
    }

    /**
     * de-rDE gives the country DE, which the stub counts as in the EEA. No status is stored yet,
     * so the dialog must appear.
     */
    @Test
    @Config(qualifiers = "de-rDE")
    public void inTheEeaWithNoChoiceTheConsentDialogShows() {
        launch();
        assertEquals("User is from EU", ShadowToast.getTextOfLatestToast());
        assertTrue(shownDialog() != null);
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void storedNonPersonalizedSetsTheFlagWithoutDialog() {
        // Stored before launch, so the screen reads NON_PERSONALIZED at startup.
        ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        assertTrue(launch().mShowNonPersonalizedAdRequests);
        assertNull(shownDialog());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void yesStoresPersonalizedAndTheNextLaunchShowsNoDialog() {
        SpedoMeter_MainScreen screen = launch();
        // Set to true first so the assertion below shows that Yes turns it off.
        screen.mShowNonPersonalizedAdRequests = true;
        screen.consentYesButton.performClick();
        assertNull(shownDialog());
        assertEquals("Thank You", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.mShowNonPersonalizedAdRequests);
        // The second launch reads the stored PERSONALIZED status, so no dialog appears.
        SpedoMeter_MainScreen next = launch();
        assertNull(shownDialog());
        assertFalse(next.mShowNonPersonalizedAdRequests);
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void noStoresNonPersonalizedAndTheNextLaunchKeepsIt() {
        SpedoMeter_MainScreen screen = launch();
        screen.consentNoButton.performClick();
        assertNull(shownDialog());
        assertEquals("Thank You", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.mShowNonPersonalizedAdRequests);
        assertTrue(launch().mShowNonPersonalizedAdRequests);
        assertNull(shownDialog());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void removeAdsClosesAndStoresNothing() {
        launch().removeAdsButton.performClick();
        assertNull(shownDialog());
        // Relaunching shows the dialog again, which shows that no status was stored.
        launch();
        assertTrue(shownDialog() != null);
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void learnMoreListsThePolicyThenEachAdProvider() {
        SpedoMeter_MainScreen screen = launch();
        screen.learnMoreView.performClick();
        AlertDialog privacy = shownDialog();
        LinearLayout links = (LinearLayout) ((ScrollView) shadowOf(privacy).getView()).getChildAt(0);
        List<AdProvider> providers = ConsentInformation.getInstance(screen).getAdProviders();
        // The dialog holds one policy link, one heading, then one link per provider: four children
        // with the stub's two providers.
        assertEquals(2 + providers.size(), links.getChildCount());
        assertLink(links.getChildAt(0), "Speed Meter", "https://privacy-policy.example/home");
        assertEquals("Google and its partners:", ((TextView) links.getChildAt(1)).getText().toString());
        for (int i = 0; i < providers.size(); i++)
            assertLink(links.getChildAt(2 + i), providers.get(i).getName(), providers.get(i).getPrivacyPolicyUrlString());
    }

    /**
     * Only the first URLSpan is checked. Text with no span makes the array access throw, which
     * fails the test.
     */
    private static void assertLink(View view, String text, String url) {
        CharSequence shown = ((TextView) view).getText();
        assertEquals(text, shown.toString());
        assertEquals(url, ((Spanned) shown).getSpans(0, shown.length(), URLSpan.class)[0].getURL());
    }
}
