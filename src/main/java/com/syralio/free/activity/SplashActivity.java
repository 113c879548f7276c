/*
 * Gates app start: it decides on ad consent, sets up ads, fetches a remote config and may show an
 * interstitial before opening MainActivity. Control runs from onCreate to requestConsentInfo, then
 * through the consent form when one is needed, then to setConsentAndProceed and ConfigLoadTask.
 * Offline, failure and exception paths call openMainActivity directly, and the launched flag makes
 * it start MainActivity at most once. The handler carries the interstitial polling and is cleared
 * in onDestroy.
 */
package com.syralio.free.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import app.core.AdManager;
import app.core.AppUtils;
import app.core.Prefs;
import app.model.Structure;
import app.remote.ConfigLoader;

import com.syralio.learnkorean.R;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.net.MalformedURLException;
import java.net.URL;

public class SplashActivity extends Activity {

	private Prefs prefs = null;

	/**
	 * Counts 500 ms polls for a loaded interstitial; on reaching 10, roughly five seconds, the
	 * wait is abandoned.
	 */
	private int adRetryCount = 0;
	private Handler handler;
	private ConsentForm consentForm;
	private boolean launched;

	/**
	 * Many paths can reach this method, so the launched flag turns every call after the first into
	 * a no-op; finish removes the splash from the back stack.
	 */
	private void openMainActivity() {
		if (!launched) {
			launched = true;
			Intent intent = new Intent(SplashActivity.this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		}
	}

	private void setConsentAndProceed(boolean consents) {
		prefs.setConsents(consents);

		// The consent flag is saved first; ads are initialised and the config fetched only when
		// online, otherwise MainActivity opens at once.
		if (AppUtils.isNetworkAvailable(this)) {
			AdManager.getInstance().init(this);
			new ConfigLoadTask().execute();
		} else {
			openMainActivity();
		}

	}

	private void requestConsentInfo() {
		String[] publisherIds = { "pub-0000000000000000" };
		ConsentInformation consentInformation = ConsentInformation
				.getInstance(SplashActivity.this);
		// The status callback picks the flag to store, and a failed lookup skips ads and config
		// and opens MainActivity.
		consentInformation.requestConsentInfoUpdate(publisherIds,
				new ConsentInfoUpdateListener() {
					@Override
					public void onConsentInfoUpdated(
							ConsentStatus consentStatus) {
						boolean inEea = ConsentInformation.getInstance(
								SplashActivity.this)
								.isRequestLocationInEeaOrUnknown();
						// Outside the EEA, or with PERSONALIZED, false is stored; NON_PERSONALIZED
						// stores true; any other status shows the form if the stored preference
						// allows, otherwise reuses the stored flag.
						if (inEea && consentStatus != ConsentStatus.PERSONALIZED) {
							if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
								setConsentAndProceed(true);
							} else {
								if (prefs.getShowConsents()) {
									showConsentForm();
								} else {
									setConsentAndProceed(prefs.getConsents());
								}
							}
						} else {
							setConsentAndProceed(false);
						}
					}

					@Override
					public void onFailedToUpdateConsentInfo(String errorDescription) {
						openMainActivity();
					}
				});
	}

	private void showConsentForm() {
		URL privacyUrl = null;
		try {
			privacyUrl = new URL(
					"https://policy.example/privacy/");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		consentForm = new ConsentForm.Builder(SplashActivity.this, privacyUrl)
				.withListener(new ConsentFormListener() {
					@Override
					public void onConsentFormLoaded() {
						try {
							// Guards against showing the form twice or after the context or form
							// is gone.
							if (getApplicationContext() == null || consentForm == null
									|| consentForm.isShowing()) {
								return;
							} else {
								consentForm.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onConsentFormOpened() {
					}

					@Override
					public void onConsentFormClosed(
							ConsentStatus consentStatus,
							Boolean userPrefersAdFree) {
						// Choosing the ad-free option opens a store page and finishes the splash
						// without opening MainActivity.
						if (userPrefersAdFree) {
							AppUtils.openStorePage(SplashActivity.this,
									"com.syralio.learnkoreanpro");
							finish();
						} else {
							// Turning the show-form preference off sends later launches with an
							// unresolved status to the stored flag instead of the form.
							prefs.setShowConsents(false);
							if (consentStatus == ConsentStatus.PERSONALIZED) {
								setConsentAndProceed(false);
							} else if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
								setConsentAndProceed(true);
							} else {
								// Any other status, such as UNKNOWN, keeps the stored choice.
								setConsentAndProceed(prefs.getConsents());
							}
						}

					}

					@Override
					public void onConsentFormError(String errorDescription) {
						openMainActivity();
					}
				}).withPersonalizedAdsOption().withNonPersonalizedAdsOption()
				.withAdFreeOption().build();

		// Loading is asynchronous; the form appears from onConsentFormLoaded.
		consentForm.load();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.spash_screen);
			prefs = new Prefs(this);

			handler = new Handler();

			// Offline starts skip the consent lookup entirely.
			if (AppUtils.isNetworkAvailable(this)) {
				// Check consent for EEA users
				requestConsentInfo();

			} else {
				openMainActivity();
			}
		} catch (Exception e) {
			// A failure anywhere in setup still moves on to MainActivity.
			openMainActivity();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A pending interstitial retry must not open MainActivity after the user has left.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	private class ConfigLoadTask extends AsyncTask<String, Void, Structure> {

		@Override
		protected Structure doInBackground(String... params) {
			Structure structure = null;
			try {
				// A failed fetch yields null, which onPostExecute treats as no config.
				structure = ConfigLoader.loadConfig();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return structure;
		}

		@Override
		protected void onPostExecute(final Structure result) {
			super.onPostExecute(result);
			try {
				if (result != null) {
					// The three values are saved before any branching, so they persist even when
					// no interstitial is shown.
					prefs.setShowBanner(result.getName());
					prefs.setShowSplash(result.getId());
					prefs.setVersion(result.getIndex());
					
					final AdManager adManager = AdManager.getInstance();
					// An interstitial is considered only when the index is above 31 and the id is
					// "1"; an index of 31, or an id of "0", opens MainActivity directly.
					if (31 >= result.getIndex() || !"1".equals(result.getId())) {
						openMainActivity();
						return;
					}
					
					if (adManager.isInterstitialLoaded()) {
						adManager
								.showInterstitial(new AdManager.InterstitialListener() {
									@Override
									public void onAdClosed() {
										openMainActivity();
									}
								});
					} else {
						if (handler != null) {
							// With no interstitial ready, the check is retried every 500 ms on the
							// main thread.
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									// The counter is raised before the check, so the tenth run
									// gives up, resets the count and opens MainActivity.
									adRetryCount++;
									if (adRetryCount >= 10) {
										adRetryCount = 0;
										openMainActivity();
										return;
									}
									if (adManager.isInterstitialLoaded()) {
										adManager
										.showInterstitial(new AdManager.InterstitialListener() {
											@Override
											public void onAdClosed() {
												openMainActivity();
											}
										});
									} else if (!launched) {
										if (handler != null) {
											handler.postDelayed(this, 500);
										}
									}
								}
							}, 500);
						}
					}
				} else {
					openMainActivity();
				}
			} catch (Exception e) {
				openMainActivity();
			}
		}
	}
}
