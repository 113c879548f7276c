/*
 * Shows one grammar entry. It loads the entry's description, structure text and example sentences
 * from a local database off the main thread, then renders them as HTML, with one tappable row per
 * example that hands the Korean text to playAudio. onCreate reads the "bundle_id" extra. initViews
 * hides the scroll view, shows loading and starts DetailLoader. DetailLoader fills its description
 * and structure fields in doInBackground and passes them with the example list to onDataLoaded,
 * which fills the views and reveals the content. Tapping an example first stops every other
 * animation and any audio, so only one row shows as playing.
 */
package com.syralio.free.activity;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.syralio.learnkorean.R;

import app.core.AppUtils;
import app.database.ContentDao;
import app.model.Exam;

import java.util.ArrayList;

public class GrammarDetail extends BaseActivity {
	private TextView descView, structureView, examView;
	private ScrollView scrollView;
	private LinearLayout examContainer;
	private String bundleId;

	/**
	 * Picks the Html.fromHtml overload by API level: from N up, the legacy mode flag gives the
	 * same parsing as the single-argument call used on older releases.
	 */
	@SuppressWarnings("deprecation")
	private Spanned toSpanned(String text) {
		Spanned result;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			result = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
		} else {
			result = Html.fromHtml(text);
		}
		return result;
	}

	/**
	 * Passed to playAudio as its completion callback; stopping the animation and selecting frame 0
	 * puts the speaker icon back on its idle frame.
	 */
	private static void stopAnimation(final AnimationDrawable animation, MediaPlayer mediaPlayer) {
		animation.stop();
		animation.selectDrawable(0);
	}

	/**
	 * Nothing plays without a network, only a toast is shown. Otherwise, stopping all animations
	 * and audio before starting this row's animation keeps a previous example from still looking
	 * or sounding active.
	 */
	private void onExampleClick(final AnimationDrawable animation, Exam example, View view) {
		if (AppUtils.isNetworkAvailable(this)) {
			stopAllAnimations();
			stopAudio();
			animation.start();

			playAudio(example.getKorean(), mediaPlayer -> stopAnimation(animation, mediaPlayer), false);
		} else {
			Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Assumes every child of examContainer is a TextView whose left compound drawable is an
	 * AnimationDrawable, as built in onDataLoaded; a child that breaks this throws, and the catch
	 * leaves the later children running.
	 */
	private void stopAllAnimations() {
		try {
			for (int i = 0; i < examContainer.getChildCount(); ++i) {
				TextView child = (TextView) examContainer.getChildAt(i);
				AnimationDrawable anim = (AnimationDrawable) child.getCompoundDrawables()[0];
				anim.stop();
				anim.selectDrawable(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must run after setContentView and after bundleId is set, because the loader reads bundleId
	 * on its background thread.
	 */
	public void initViews() {
	    initToolbar();
		descView = findViewById(R.id.desc);
		structureView = findViewById(R.id.struc);
		examView = findViewById(R.id.tvExam);
		scrollView = findViewById(R.id.scrollView);
		scrollView.setVisibility(View.GONE);
		examContainer = findViewById(R.id.llExam);
		showLoading();
		new DetailLoader().execute();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.grammar_detail_screen);
			Bundle bundle = getIntent().getExtras();
			// Without extras the method returns before initViews, so no views are bound and
			// nothing is loaded.
			if (bundle == null)
				return;
			bundleId = bundle.getString("bundle_id");

			initViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void onDataLoaded(ArrayList<Exam> exams, String... texts) {
		// texts must hold at least two HTML strings: texts[0] is the description, texts[1] the
		// structure.
		String description = texts[0].replace("không", "no");

		descView.setText(toSpanned(description));

		// The structure text is still set below, but the view stays hidden whenever it contains
		// this marker.
		if (texts[1].contains("Ví dụ")) {
			structureView.setVisibility(View.GONE);
		}
		structureView.setText(toSpanned(texts[1]));

		// A null list, which the loader returns when the database throws, or an empty list hides
		// the examples heading instead.
		if (exams != null && exams.size() > 0) {
			try {
				// An exception stops adding the rest, but examples already added stay.
				for (Exam example : exams) {
					TextView exampleView = new TextView(this);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					params.setMargins(5, 5, 5, 5);
					exampleView.setLayoutParams(params);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						exampleView.setTextAppearance(android.R.style.TextAppearance_Medium);
					} else {
						exampleView.setTextAppearance(this, android.R.style.TextAppearance_Medium);
					}
					String message = String.format("<font color=#2092be><big>%s</big></font><br>" + "<font color=#000000>%s</font><br>",
							example.getKorean(), example.getEnglish());
					exampleView.setText(toSpanned(message));
					// Placing the drawable on the left makes it index 0 of getCompoundDrawables;
					// that same instance is captured by the click listener and found again by
					// stopAllAnimations.
					exampleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bg_audio_anim, 0, 0, 0);
					AnimationDrawable animation = (AnimationDrawable) exampleView.getCompoundDrawables()[0];

					exampleView.setOnClickListener(view -> onExampleClick(animation, example, view));

					examContainer.addView(exampleView);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			examView.setVisibility(View.GONE);
		}
		// Reached in both branches, so the content replaces the loading view even when there are
		// no examples.
		scrollView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
	}

	private class DetailLoader extends AsyncTask<String, Void, ArrayList<Exam>> {
		/**
		 * Written on the background thread and read in onPostExecute on the main thread; they
		 * start as empty strings, so if the database throws before assigning them, onDataLoaded
		 * gets "" for both.
		 */
		private String description = "", structure = "";

		@Override
		protected ArrayList<Exam> doInBackground(String... params) {
			ContentDao dao = new ContentDao(GrammarDetail.this);
			ArrayList<Exam> exams = null;
			try {
				dao.createDatabase();
				dao.open();
				description = dao.getDescription(bundleId);
				structure = dao.getStructureName(bundleId);
				exams = dao.getExamsByKeyword(bundleId);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The dao is closed whether or not the queries succeed.
				dao.close();
			}
			return exams;
		}

		@Override
		protected void onPostExecute(ArrayList<Exam> result) {
			super.onPostExecute(result);
			onDataLoaded(result, description, structure);
		}
	}
}
