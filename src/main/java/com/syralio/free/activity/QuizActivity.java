/*
 * Runs a timed vocabulary quiz. A background task loads a word list, either favourites or one
 * category picked by intent extras. Each question shows one word's Korean text and spreads up to
 * four English options, the correct one plus others drawn at random, across four text buttons.
 * Taps go through onClick to checkAnswer. A correct answer adds a point, draws a new question and
 * restarts the 10-second QuizTimer. A wrong answer or a timeout ends the round through onFinish,
 * which shows the result panel and saves a per-title high score.
 */
package com.syralio.free.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import app.core.AppUtils;
import app.core.Prefs;
import app.database.WordDao;
import app.model.Word;

import com.syralio.learnkorean.R;

import java.util.ArrayList;
import java.util.Random;

public class QuizActivity extends BaseActivity implements OnClickListener {
	/**
	 * Indices of words already taken for the current question, so the correct word and each
	 * distractor come from distinct list entries; cleared at the start of every question.
	 */
	private ArrayList<Integer> usedIndices;
	/**
	 * Counts correct answers in the current round; it is reset only by the Retry button.
	 */
	private int score = 0;

	private TextView pointText,timeText,wordText,answer1Button,answer2Button,answer3Button,answer4Button,scoreText,highScoreText;
	private RelativeLayout scoreLayout;
	private String correctAnswer;
	/**
	 * Category id from the intent extras, read only when favId is null; stays -1 if the intent
	 * carries no extras.
	 */
	private int bundleId = -1;
	/**
	 * Any non-null value, whatever its content, makes the loader fetch favourites instead of a
	 * category.
	 */
	private String favId;
	private QuizTimer timer;
	/**
	 * Scratch list of the current question's option texts, emptied as they are dealt onto the
	 * buttons.
	 */
	private ArrayList<String> answerOptions;

	private ScrollView scrollView;

	/**
	 * Answers are matched by the button's displayed text. Both outcomes wait 500 ms before acting;
	 * the countdown pauses meanwhile, and a later tap replaces an earlier one still waiting.
	 */
	private void checkAnswer(String value) {
		try {
			// Stopping the countdown first keeps onFinish from ending the round during the 500 ms
			// delay.
			timer.cancel();
			handler.removeCallbacksAndMessages(null);
			if (correctAnswer.equals(value)) {
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						score++;
						nextQuestion();
						if(timer != null) {
							// start() restarts a full 10-second countdown, so each question gets
							// its own 10 seconds.
							timer.start();
						}
						
					}
				}, 500);
			} else {
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// A wrong answer ends the round exactly like a timeout, including the
						// "Time's up" text and the high-score update.
						timer.onFinish();
					}
				},500);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sizes scale with screen width; for a 720 px wide screen the corner margins are 9 px, the
	 * word and answer margins 18 px and the answer padding 14 px (0.02 × 720 = 14.4, truncated).
	 */
	private void setupLayout() {
		int width = AppUtils.getScreenWidth(this);
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		int margin = (int) (0.0125 * width);
		layoutParams.rightMargin = margin;
		layoutParams.topMargin = margin;
		timeText.setLayoutParams(layoutParams);

		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.leftMargin = margin;
		layoutParams.topMargin = margin;
		pointText.setLayoutParams(layoutParams);

		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.BELOW, R.id.point);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		margin = (int) (0.025 * width);
		layoutParams.topMargin = margin;
		wordText.setLayoutParams(layoutParams);

		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.BELOW, R.id.word);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		margin = (int) (0.025 * width);
		int padding = (int) (0.02 * width);
		layoutParams.setMargins(margin, margin, margin, 0);
		answer1Button.setPadding(padding, padding, padding, padding);
		answer1Button.setGravity(Gravity.CENTER_HORIZONTAL);
		answer1Button.setLayoutParams(layoutParams);

		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.BELOW, R.id.btnAns1);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.setMargins(margin, margin, margin, 0);
		answer2Button.setPadding(padding, padding, padding, padding);
		answer2Button.setGravity(Gravity.CENTER_HORIZONTAL);
		answer2Button.setLayoutParams(layoutParams);

		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.BELOW, R.id.btnAns2);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.setMargins(margin, margin, margin, 0);
		answer3Button.setPadding(padding, padding, padding, padding);
		answer3Button.setGravity(Gravity.CENTER_HORIZONTAL);
		answer3Button.setLayoutParams(layoutParams);

		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.BELOW, R.id.btnAns3);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.setMargins(margin, margin, margin, 0);
		answer4Button.setPadding(padding, padding, padding, padding);
		answer4Button.setGravity(Gravity.CENTER_HORIZONTAL);
		answer4Button.setLayoutParams(layoutParams);

		// Only screens 800 px wide or more have the ads row pinned to the bottom; narrower screens
		// keep the layout file's own placement.
		if(AppUtils.getScreenWidth(this) >= 800) {
			layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			adsLayout.setLayoutParams(layoutParams);
		}
		

	}

	/**
	 * Needs a non-empty words list, because nextInt(0) throws and the catch below would only print
	 * it; callers reach here only after the loader has returned at least one word.
	 */
	private void nextQuestion() {
		try {
			pointText.setText("Score: " + score);
			clearAnswers();
			if (usedIndices == null) {
				usedIndices = new ArrayList<Integer>();
			} else {
				usedIndices.clear();
			}
			if (answerOptions == null) {
				answerOptions = new ArrayList<String>();
			} else {
				answerOptions.clear();
			}
			Random randomizer = new Random();
			int index = randomizer.nextInt(words.size());
			usedIndices.add(index);
			Word item = words.get(index);

			
			if (!AppUtils.isEmpty(item.korean)) {
				// With the romanisation preference on, korean1 is shown on a second line under the
				// Korean text.
				wordText.setText(prefs.getRoman() ? item.korean + "\n"
						+ item.korean1 : item.korean + "\n");
				correctAnswer = item.english;
				answerOptions.add(correctAnswer);
				// Fill up with wrong answers taken from other, unused words, while any are left
				while (answerOptions.size() < 4 && usedIndices.size() < words.size()) {
					index = randomizer.nextInt(words.size());
					if (!usedIndices.contains(index)) {
						usedIndices.add(index);
						Word option = words.get(index);
						// A word with the same Korean text is skipped, but its index stays in
						// usedIndices, so the loop still makes progress. With two words in the
						// list, only two options are made and buttons three and four stay blank.
						if (!option.korean.equals(item.korean)) {
							answerOptions.add(option.english);
						}
					}
				}
				int answerIndex;
				// Put the options on the buttons in random order
				while (answerOptions.size() > 0) {
					answerIndex = randomizer.nextInt(answerOptions.size());
					// Each pass fills the first button that is still blank, which relies on
					// clearAnswers having emptied all four above.
					if (AppUtils.isEmpty(answer1Button.getText().toString())) {
						answer1Button.setText(answerOptions.get(answerIndex));
					} else if (AppUtils
							.isEmpty(answer2Button.getText().toString())) {
						answer2Button.setText(answerOptions.get(answerIndex));
					} else if (AppUtils
							.isEmpty(answer3Button.getText().toString())) {
						answer3Button.setText(answerOptions.get(answerIndex));
					} else if (AppUtils
							.isEmpty(answer4Button.getText().toString())) {
						answer4Button.setText(answerOptions.get(answerIndex));
					}
					// Removing the dealt option makes the loop run exactly once per option and
					// keeps any option from being used twice.
					answerOptions.remove(answerIndex);
				}
				
			} else {
				// Words with no korean text are skipped by drawing again; that call plays its own
				// word's sound.
				nextQuestion();
				return;
			}
			
			if (prefs.getVolumes()) {
				// Any sound still playing is stopped before the new word's sound starts.
				if (player != null && player.isPlaying()) {
					stopPlayer();
				}
				// The word's audio field is looked up as a raw resource name; a result of 0 means
				// no such resource, and nothing is played.
				int resId = getResources().getIdentifier(item.audio, "raw",
						getPackageName());
				if (resId != 0) {
					playRawResource(resId, this);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void clearAnswers() {
		answer1Button.setText("");
		answer2Button.setText("");
		answer3Button.setText("");
		answer4Button.setText("");
	}

	private void showResult() {
		scoreLayout.setVisibility(View.VISIBLE);
		scoreText.setText("Score: " + score);
		// The label shows the best score stored before this round, and the stored value is raised
		// afterwards only when this round beat it.
		highScoreText.setText("High Score " + prefs.getHighScore(title));
		if(prefs.getHighScore(title) < score) {
			prefs.setHighScore(title, score);
		}
	}

	/**
	 * Counts down one question's time. onFinish runs both when the countdown ends and when
	 * checkAnswer calls it directly after a wrong answer.
	 */
	public class QuizTimer extends CountDownTimer {
		private int[] timeParts;

		public QuizTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			timeText.setText("Time's up");
			showResult();
			// cancel() matters for the direct call from checkAnswer, where the timer might still
			// be ticking.
			cancel();			
		}

		@Override
		public void onTick(long millisUntilFinished) {
			try {
				// The first two parts from splitTime are each padded to two digits, so parts 0 and
				// 7 display as 00:07.
				timeParts = AppUtils.splitTime(millisUntilFinished / 1000);
				timeText.setText((timeParts[0] >= 10 ? timeParts[0]
						: ("0"+timeParts[0]))
						+ ":"
						+ (timeParts[1] >= 10 ? timeParts[1]
								: ("0"+timeParts[1])));
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	@Override
	public void onClick(View v) {
		// rlScore also routes clicks here but has no case, so a tap on the result panel itself
		// does nothing.
		switch (v.getId()) {
		case R.id.btnAns1:
			checkAnswer(answer1Button.getText().toString());
			break;
		case R.id.btnAns2:
			checkAnswer(answer2Button.getText().toString());
			break;
		case R.id.btnAns3:
			checkAnswer(answer3Button.getText().toString());
			break;
		case R.id.btnAns4:
			checkAnswer(answer4Button.getText().toString());
			break;
		case R.id.rlBack:
		case R.id.img_back:
			finish();
			overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
			break;
		case R.id.btnHome:
			onBackPressed();
			break;
		// Retry hides the result panel, zeroes the score, deals a new question and restarts the
		// countdown.
		case R.id.btnRetry:
			scoreLayout.setVisibility(View.GONE);
			score = 0;
			nextQuestion();
			if(timer != null) {
				timer.start();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any failure during setup is only printed, so the activity can stay open with a partly
		// built screen.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.quiz_detail_screen);
			initViews();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_search, menu);
		MenuItem volumeMenu = menu.findItem(R.id.action_volume);
		// The icon mirrors the stored volume preference each time the menu is built.
		volumeMenu.setIcon(prefs.getVolumes() ? getResources().getDrawable(
				R.drawable.ic_action_volume_up) : getResources().getDrawable(
				R.drawable.ic_action_volume_off));
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops ticks and onFinish from touching views after the activity is gone.
		if(timer != null) {
			timer.cancel();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_volume) {
			// The toggle affects only the next question's sound; a sound already playing keeps
			// going.
			if (prefs.getVolumes()) {
				prefs.setVolumes(false);
				item.setIcon(getResources().getDrawable(
						R.drawable.ic_action_volume_off));
			} else {
				prefs.setVolumes(true);
				item.setIcon(getResources().getDrawable(
						R.drawable.ic_action_volume_up));
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * The order matters here: prefs must exist before any question runs, the views must be found
	 * before setupLayout uses them, and the timer must exist before the loader's onPostExecute
	 * starts it.
	 */
	public void initViews() {
		if (prefs == null) {
			prefs = new Prefs(this);
		}
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// When extras exist but lack this key, getInt returns 0 rather than -1.
			bundleId = bundle.getInt("bundle_id");
			favId = bundle.getString("bundle_fav_id");
		}
		loadTitle();
		setTitle(title);
		scrollView = (ScrollView) findViewById(R.id.slMain);
		pointText = (TextView) findViewById(R.id.point);
		timeText = (TextView) findViewById(R.id.tvTime);
		wordText = (TextView) findViewById(R.id.word);
		answer1Button = (TextView) findViewById(R.id.btnAns1);
		answer2Button = (TextView) findViewById(R.id.btnAns2);
		answer3Button = (TextView) findViewById(R.id.btnAns3);
		answer4Button = (TextView) findViewById(R.id.btnAns4);
		scoreLayout = (RelativeLayout) findViewById(R.id.rlScore);
		scoreText = (TextView) findViewById(R.id.tvScore);
		highScoreText = (TextView) findViewById(R.id.tvHighScore);
		TextView btnHome = (TextView) findViewById(R.id.btnHome);
		TextView btnRetry = (TextView) findViewById(R.id.btnRetry);
		scoreLayout.setOnClickListener(this);
		btnRetry.setOnClickListener(this);
		btnHome.setOnClickListener(this);
		answer1Button.setOnClickListener(this);
		answer2Button.setOnClickListener(this);
		answer3Button.setOnClickListener(this);
		answer4Button.setOnClickListener(this);
		adsLayout = (LinearLayout) findViewById(R.id.llAds);
		setupLayout();
		// 10 000 ms in total, ticking every 1 000 ms.
		timer = new QuizTimer(10000, 1000);
		new LoadWordsTask().execute();
	}

	/**
	 * Loads the quiz words off the main thread and starts the first question once they arrive.
	 */
	private class LoadWordsTask extends AsyncTask<String, Void, ArrayList<Word>> {

		@Override
		protected ArrayList<Word> doInBackground(String... params) {
			WordDao dbDao = new WordDao(QuizActivity.this);
			try {
				dbDao.createDatabase();
				dbDao.open();
				// The shared words field is assigned on the background thread. If the query
				// throws, the field keeps its earlier value and that value is returned.
				words = favId != null ? dbDao.getFavoriteWords() : dbDao
						.getWordsByCategory(bundleId);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closing in finally releases the database even when loading fails.
				dbDao.close();
			}
			return words;
		}

		@Override
		protected void onPostExecute(ArrayList<Word> result) {
			super.onPostExecute(result);
			// With a null or empty result, the loading view stays up and the quiz never starts.
			if (result != null && result.size() > 0) {				
				nextQuestion();
				timer.start();
				loadingView.setVisibility(View.GONE);
				scrollView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The quiz area stays hidden behind the loading view until words are ready.
			loadingView.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.GONE);
		}
	}
}
