/*
 * Stand-in for the ad consent service's form (see README). load() reports the form loaded at
 * once; show() opens a plain dialog with the options the builder enabled, and the choice is
 * handed to onConsentFormClosed.
 */
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ConsentForm {
    private final Context context;
    private final ConsentFormListener listener;
    private final List<String> labels = new ArrayList<>();
    private final List<ConsentStatus> statuses = new ArrayList<>();
    private AlertDialog dialog;

    private ConsentForm(Builder builder) {
        context = builder.context;
        listener = builder.listener;
        if (builder.personalized) {
            add("Personalized ads", ConsentStatus.PERSONALIZED);
        }
        if (builder.nonPersonalized) {
            add("Non-personalized ads", ConsentStatus.NON_PERSONALIZED);
        }
        if (builder.adFree) {
            add("Ad-free version", null);
        }
    }

    private void add(String label, ConsentStatus status) {
        labels.add(label);
        statuses.add(status);
    }

    /**
     * Calls onConsentFormLoaded at once on the caller's thread and never reports an error, unlike
     * the consent SDK, which loads its form asynchronously and may call onConsentFormError.
     */
    public void load() {
        listener.onConsentFormLoaded();
    }

    public void show() {
        dialog = new AlertDialog.Builder(context)
                .setTitle("Your ad choice")
                .setCancelable(false)
                .setItems(labels.toArray(new String[0]), (d, which) -> {
                    ConsentStatus status = statuses.get(which);
                    listener.onConsentFormClosed(status == null ? ConsentStatus.UNKNOWN : status, status == null);
                })
                .create();
        dialog.show();
        listener.onConsentFormOpened();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public static class Builder {
        private final Context context;
        private ConsentFormListener listener;
        private boolean personalized, nonPersonalized, adFree;

        /**
         * privacyUrl is dropped here, while the consent SDK's form links to it.
         */
        public Builder(Context context, URL privacyUrl) {
            this.context = context;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            personalized = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            nonPersonalized = true;
            return this;
        }

        public Builder withAdFreeOption() {
            adFree = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
