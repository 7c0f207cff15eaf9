// Stand-in for the AdMob consent SDK's ConsentInformation, which no registry here serves. It asks
// no server: the status is kept in SharedPreferences, and the region is the device locale's country.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

public class ConsentInformation {
    private static final List<String> EEA = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE",
            "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK",
            "SI", "ES", "SE", "IS", "LI", "NO");
    private final Context context;
    private final SharedPreferences preferences;

    private ConsentInformation(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("consent", Context.MODE_PRIVATE);
    }

    /**
     * The SDK's getInstance returns one shared object, while this builds a new one per call. State
     * still carries over through the shared "consent" preferences.
     */
    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context.getApplicationContext());
    }

    public void requestConsentInfoUpdate(final String[] publisherIds, final ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (publisherIds == null || publisherIds.length == 0)
                    listener.onFailedToUpdateConsentInfo("No publisher id given");
                else
                    listener.onConsentInfoUpdated(ConsentStatus.valueOf(
                            preferences.getString("status", ConsentStatus.UNKNOWN.name())));
            }
        });
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        String country = context.getResources().getConfiguration().locale.getCountry();
        return country.isEmpty() || EEA.contains(country);
    }

    public void setConsentStatus(ConsentStatus status) {
        preferences.edit().putString("status", status.name()).apply();
    }

    public List<AdProvider> getAdProviders() {
        return Arrays.asList(new AdProvider("Stand-in Ad Network", "https://ads.example/privacy"),
                new AdProvider("Stand-in Measurement", "https://measure.example/privacy"));
    }
}
