// Stand-in for Google's User Messaging Platform (UMP): privacy options are required, the consent form completes at once without error, and ads may be requested once it has.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
    private static final String PREFS = "ump_stand_in";
    private static final String CONSENTED = "consented";

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new Information(context.getApplicationContext());
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        completeForm(activity, listener);
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        completeForm(activity, listener);
    }

    /**
     * No form is shown: consent is stored and the listener gets no error on the next main-loop
     * turn, while UMP shows a form when one is required.
     */
    private static void completeForm(Context context, ConsentForm.OnConsentFormDismissedListener listener) {
        SharedPreferences prefs = prefs(context);
        new Handler(Looper.getMainLooper()).post(() -> {
            prefs.edit().putBoolean(CONSENTED, true).commit();
            listener.onConsentFormDismissed(null);
        });
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static final class Information implements ConsentInformation {
        private final Context context;

        Information(Context context) {
            this.context = context;
        }

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
            new Handler(Looper.getMainLooper()).post(onSuccess::onConsentInfoUpdateSuccess);
        }

        @Override
        public boolean canRequestAds() {
            return prefs(context).getBoolean(CONSENTED, false);
        }

        @Override
        public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
            // Fixed here; UMP derives this from the consent status it fetched.
            return PrivacyOptionsRequirementStatus.REQUIRED;
        }
    }
}
