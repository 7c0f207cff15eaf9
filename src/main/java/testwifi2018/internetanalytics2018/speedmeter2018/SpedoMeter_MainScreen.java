/*
 * Shows a full-screen start screen built in code, whose one button launches the Main activity for
 * a result, and then checks ad-consent status through the Google consent SDK. When the
 * asynchronous consent update reports an EEA-or-unknown location with UNKNOWN status,
 * showMyConsentDialog builds a dialog that cannot be cancelled; its buttons store PERSONALIZED or
 * NON_PERSONALIZED and set mShowNonPersonalizedAdRequests to match. A link in that dialog opens
 * euMoreInfoDialog, which lists the SDK's ad providers as clickable privacy links. The consent
 * widgets and mEuDialog are fields rebuilt on every dialog build, and the button listeners read
 * mEuDialog, so it must be assigned before any button is pressed.
 */
package testwifi2018.internetanalytics2018.speedmeter2018;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.consent.AdProvider;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.util.List;

public class SpedoMeter_MainScreen extends  Activity {
    Button beginButton;  //start testing speed
    Button consentYesButton;
    Button consentNoButton;
    Button removeAdsButton;
    private AlertDialog mEuDialog;
    TextView consentMessageView;
    TextView consentQuestionView;
    TextView consentDetailView;
    TextView learnMoreView;
    /**
     * Starts false and becomes true only for a stored or chosen NON_PERSONALIZED status; the Yes
     * button sets it back to false, so it stays false outside the EEA, when the update fails and
     * when PERSONALIZED comes back.
     */
    public boolean mShowNonPersonalizedAdRequests = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The outer layout fills the window and holds a wrap-content inner layout centred
        // horizontally, and the start button sits inside that inner layout.
        RelativeLayout relativeLayout= new RelativeLayout(this);
        RelativeLayout innerRelativeLayout= new RelativeLayout(this);
        RelativeLayout.LayoutParams rlp= new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        beginButton = new Button(this);
        beginButton.setBackgroundResource(R.drawable.googleg_standard_color_18);
        beginButton.setTextSize(20);
        beginButton.setTextColor(Color.parseColor("#000000"));
        beginButton.setText("Let's Begin");
        // setAllCaps exists only from API 14 on, so older devices keep the platform's default caps
        // styling.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            beginButton.setAllCaps(false);
        }
        beginButton.setId(1);
        beginButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(SpedoMeter_MainScreen.this, Main.class);
                // Request code 11 tags the result that Main sends back to this activity.
                startActivityForResult(intent, 11);
            }
        });
        Resources r = getResources();
        // dp measurement
        int buttonWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, r.getDisplayMetrics());
        int buttonBottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, r.getDisplayMetrics());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(buttonWidth,LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        RelativeLayout.LayoutParams innerLayoutParams= new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The bottom margin sits on the inner layout, not on the button, so the space below the
        // button scales with the 120 dp value.
        innerLayoutParams.setMargins(0, 0, 0, buttonBottomMargin);
        innerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        innerRelativeLayout.addView(beginButton, lp);
        relativeLayout.addView(innerRelativeLayout, innerLayoutParams);
        relativeLayout.setBackgroundResource(R.drawable.googleg_disabled_color_18);
        // The fullscreen flag is added before setContentView so the layout is measured without the
        // status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The consent check runs only after the content view is set, because a consent dialog may
        // open over this screen.
        setContentView(relativeLayout, rlp);
        //start ad consent check
        checkConsentStatus();
    }

    private void checkConsentStatus(){
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {"pub-0000000000000000"};
        // The request is asynchronous: onCreate returns at once, and one of the two callbacks runs
        // later on the main thread.
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                if (ConsentInformation.getInstance(SpedoMeter_MainScreen.this).isRequestLocationInEeaOrUnknown()) {
                    Toast.makeText(SpedoMeter_MainScreen.this, "User is from EU", Toast.LENGTH_SHORT).show();
                    // UNKNOWN opens the dialog with showCancel false, so the user must pick one of
                    // its buttons; PERSONALIZED needs no action because the flag already defaults
                    // to false.
                    if (consentStatus == ConsentStatus.UNKNOWN) {
                        showMyConsentDialog(false);
                    } else if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                        mShowNonPersonalizedAdRequests = true;
                    }
                } else {
                    // Outside the EEA the only effect is the toast, so no consent status is stored
                    // and the flag keeps its value.
                    Toast.makeText(SpedoMeter_MainScreen.this, "User is NOT from EU", Toast.LENGTH_SHORT).show();
                }
            }

            // On failure only a toast is shown, and the flag keeps its current value.
            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
                Toast.makeText(SpedoMeter_MainScreen.this, "User's consent status failed to update: " + errorDescription, Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Builds the consent dialog in code each time it is called, replacing the widget fields and
     * mEuDialog with new instances. With showCancel true a Close button is added; otherwise the
     * dialog can be left only through its own buttons.
     */
    public void showMyConsentDialog(boolean showCancel) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        float scale = this.getResources().getDisplayMetrics().density;
        // Rounds dp to pixels by adding 0.5 before truncating, e.g. density 1.5 gives 45.5 → 45
        // and density 2.625 gives 79.25 → 79.
        int dpAsPixels = (int) (30*scale + 0.5f);
        LinearLayout base = new LinearLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        base.setLayoutParams(lp);
        base.setOrientation(LinearLayout.VERTICAL);
        base.setPadding(dpAsPixels, dpAsPixels, dpAsPixels, dpAsPixels);
        base.setBackgroundColor(Color.WHITE);
        consentYesButton = new Button(this);
        consentNoButton = new Button(this);
        removeAdsButton=new Button(this);
        consentMessageView = new TextView(this);
        consentQuestionView = new TextView(this);
        consentDetailView = new TextView(this);
        learnMoreView = new TextView(this);
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // These margins are raw pixels, not dp, so the 20 px gap looks smaller on denser screens.
        textLayoutParams.setMargins(0, 0, 0, 20);
        consentMessageView.setTextColor(Color.parseColor("#000000"));
        consentMessageView.setText("Dear user!\n\nWe use Google Admob to show ads. Ads support our work, and enable further development of this app. In line with the new European Data Protection Regulation (GDPR), we need your consent to serve ads tailored for you.");
        consentMessageView.setId(6);
        consentMessageView.setTextSize(14);


        consentQuestionView.setTextColor(Color.parseColor("#000000"));


        consentQuestionView.setText("Can we continue to use your data to tailor ads for you?");
        consentQuestionView.setId(7);
        consentQuestionView.setTypeface(null, Typeface.BOLD);
        consentQuestionView.setTextSize(14);

        consentDetailView.setTextColor(Color.parseColor("#000000"));
        consentDetailView.setText("You can change your choice anytime in the app settings.Our partners will collect data and use a unique identifier on your device to show you ads.");
        consentDetailView.setId(8);
        consentDetailView.setTextSize(14);

        learnMoreView.setTextColor(Color.parseColor("#FF0133FC"));
        learnMoreView.setText("Learn how your data is used");
        learnMoreView.setId(9);
        learnMoreView.setTextSize(14);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Button margins are also in raw pixels; the last button uses a larger 20 px bottom margin
        // to separate it from the detail text.
        buttonLayoutParams.setMargins(30, 0, 30, 10);
        LinearLayout.LayoutParams lastButtonLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lastButtonLayoutParams.setMargins(30, 0, 30, 20);
        consentYesButton.setBackgroundResource(R.drawable.googleg_standard_color_18);
        consentYesButton.setTextColor(Color.parseColor("#FF1665C6"));
        consentYesButton.setText("Yes, continue to show relevant ads");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            consentYesButton.setAllCaps(false);
        }
        consentYesButton.setId(3);
        consentYesButton.setTextSize(14);

        consentNoButton.setBackgroundResource(R.drawable.googleg_standard_color_18);
        consentNoButton.setTextColor(Color.parseColor("#FF1665C6"));
        consentNoButton.setText("No, show ads that are irrelevant");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            consentNoButton.setAllCaps(false);
        }
        consentNoButton.setId(4);
        consentNoButton.setTextSize(14);


        removeAdsButton.setBackgroundResource(R.drawable.googleg_standard_color_18);
        removeAdsButton.setTextColor(Color.parseColor("#FF1665C6"));
        removeAdsButton.setText("Remove Ads");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            removeAdsButton.setAllCaps(false);
        }
        removeAdsButton.setId(5);
        removeAdsButton.setTextSize(14);


        // The add order sets the vertical order: message, question, the three buttons, detail
        // text, then the learn-more link.
        base.addView(consentMessageView, textLayoutParams);
        base.addView(consentQuestionView,textLayoutParams);
        base.addView(consentYesButton,  buttonLayoutParams);
        base.addView(consentNoButton,   buttonLayoutParams);
        base.addView(removeAdsButton,    lastButtonLayoutParams);
        base.addView(consentDetailView, textLayoutParams);
        base.addView(learnMoreView);


        // Not cancelable, so the back key and taps outside the dialog do not close it.
        alertDialog.setView(base).setCancelable(false);

        if (showCancel) {
            // A null listener still closes the dialog, because AlertDialog dismisses itself after
            // a button click.
            alertDialog.setPositiveButton("Close", null);
        }

        // The dialog is stored in the field before the listeners below run, because each listener
        // calls mEuDialog.cancel().
        mEuDialog =  alertDialog.create();
        mEuDialog.show();

        // Attaching listeners after show() works, because clicks can only arrive later on the same
        // main thread.
        consentYesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEuDialog.cancel();
                Toast.makeText(SpedoMeter_MainScreen.this,"Thank You",Toast.LENGTH_SHORT).show();
                // Saves the choice through the SDK and clears the flag, so later ad requests may
                // be personalized.
                ConsentInformation.getInstance(SpedoMeter_MainScreen.this).setConsentStatus(ConsentStatus.PERSONALIZED);
                mShowNonPersonalizedAdRequests = false;
            }
        });

        consentNoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEuDialog.cancel();
                Toast.makeText(SpedoMeter_MainScreen.this,"Thank You",Toast.LENGTH_SHORT).show();
                // Saves NON_PERSONALIZED and raises the flag so later ad requests are marked
                // non-personalized.
                ConsentInformation.getInstance(SpedoMeter_MainScreen.this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                mShowNonPersonalizedAdRequests = true;
            }
        });
        removeAdsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes the dialog: no consent status is stored and the flag is left
                // unchanged.
                mEuDialog.cancel();
            }
        });
        learnMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a second dialog on top; the consent dialog stays open beneath it.
                euMoreInfoDialog();
            }
        });


    }

    /**
     * Builds a scrollable Privacy dialog with one link to the app's policy, titled with the app
     * name, followed by one link per ad provider known to the consent SDK.
     */
    private void euMoreInfoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String link = null;
        ScrollView sv = new ScrollView(this);
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(40, 20, 40, 20);

        TextView tv_my_privacy_policy = new TextView(this);
        // Html.fromHtml turns the anchor into a URL span, with the app_name string resource as the
        // link text.
        link = "<a href=" + "https://privacy-policy.example/home" + ">" + getResources().getString(R.string.app_name) + "</a>";
        tv_my_privacy_policy.setText(Html.fromHtml(link));
        // LinkMovementMethod is what makes the span respond to taps; without it the link shows but
        // does nothing.
        tv_my_privacy_policy.setMovementMethod(LinkMovementMethod.getInstance());

        ll.addView(tv_my_privacy_policy, params);

        TextView tv_google_partners = new TextView(this);

        tv_google_partners.setText("Google and its partners:");
        tv_google_partners.setPadding(40, 40, 40, 20);
        ll.addView(tv_google_partners);

        // The provider list comes from the SDK's consent information, so it reflects the last
        // consent update the SDK received.
        List<AdProvider> adProviders = ConsentInformation.getInstance(this).getAdProviders();

        // An empty list leaves only the app link and the "Google and its partners:" heading in the
        // dialog.
        for (AdProvider adProvider : adProviders) {
            link = "<a href=" + adProvider.getPrivacyPolicyUrlString() + ">" + adProvider.getName() + "</a>";
            TextView tv_adprovider = new TextView(this);
            tv_adprovider.setText(Html.fromHtml(link));
            tv_adprovider.setMovementMethod(LinkMovementMethod.getInstance());
            ll.addView(tv_adprovider, params);
        }
        // The ScrollView wrapper lets a long provider list scroll inside the dialog instead of
        // being cut off.
        sv.addView(ll);
        builder.setTitle("Privacy")
                .setView(sv)
                .setPositiveButton("Close", null);

        AlertDialog createDialog = builder.create();
        createDialog.show();
    }

}
