/*
 * Android service that, each time it is started, picks a random word from a random category of the
 * local word database and posts it as a notification that opens DetailScreen when tapped. On
 * Android O and later, onCreate first creates a minimal-importance channel and moves the service
 * to the foreground with a placeholder notification on it. onStartCommand then runs LoadTask,
 * which reads the database off the main thread, shows the word on the main thread and stops the
 * service. The word notification reuses that channel id, so the channel must exist before
 * showNotification runs.
 */
package com.syralio.free.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import app.core.Prefs;
import app.database.WordDao;
import app.model.Word;

import com.syralio.free.activity.DetailScreen;
import com.syralio.learnkorean.R;

import java.util.ArrayList;
import java.util.Random;

public class LoadService extends Service {
	private Prefs prefs;

	private int getNotificationIcon() {
		// Lollipop and later get the dedicated status-bar icon; older versions fall back to the
		// launcher icon.
		boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
		return useWhiteIcon ? R.drawable.ic_stat_ic : R.drawable.ic_launcher;
	}

	/** Called when the service is being created. */
	@Override
	public void onCreate() {
		super.onCreate();
		if (prefs == null) {
			prefs = new Prefs(this);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Create a NotificationChannel
			String CHANNEL_ID = createNotificationChannel("korean_old_channel_01", "Korean Old Channel");
			NotificationCompat.Builder builder = new NotificationCompat.Builder(LoadService.this, CHANNEL_ID);
			builder.setSmallIcon(getNotificationIcon());
			builder.setAutoCancel(true);
			builder.setPriority(NotificationCompat.PRIORITY_MIN);
			builder.setCategory(NotificationCompat.CATEGORY_SERVICE);
			Notification notification = builder.build();
			// Id 1 keeps this placeholder apart from the word notification (8080), so posting the
			// word does not replace it.
			startForeground(1, notification);
		}
	}

	/** The service is starting, due to a call to startService() */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every start command launches its own task, so overlapping starts each query the database
		// and each end by calling stopSelf.
		new LoadTask(this).execute();
		return super.onStartCommand(intent, flags, startId);
	}

	/** A client is binding to the service with bindService() */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** Called when The service is no longer used and is being destroyed */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private String createNotificationChannel(String channelId, String channelName) {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Creating a channel whose id already exists does not change its importance.
		NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_MIN);
		notificationChannel.enableLights(true);
		notificationChannel.setLightColor(Color.GREEN);
		notificationChannel.enableVibration(true);
		notificationManager.createNotificationChannel(notificationChannel);
		return channelId;
	}

	private void showNotification(Context context, Word word) {
		try {
			Intent intent = new Intent(context, DetailScreen.class);
			// A non-numeric cateId makes parseInt throw; the catch below then drops the
			// notification without posting anything.
			intent.putExtra("bundle_id", Integer.parseInt(word.cateId));
			intent.putExtra("bundle_path", word.id);
			// Adds the Intent that starts the Activity to the top of the stack
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
			stackBuilder.addParentStack(DetailScreen.class);
			stackBuilder.addNextIntent(intent);
			// Request code 0 with FLAG_UPDATE_CURRENT means each new word overwrites the extras of
			// the previous pending intent.
			PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
			String CHANNEL_ID = "korean_old_channel_01";
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
			builder.setSmallIcon(getNotificationIcon());
			builder.setContentTitle(word.english);
			builder.setContentText(word.korean);
			builder.setAutoCancel(true);
			builder.setColor(Color.parseColor("#3f445d"));
			builder.setLights(Color.GREEN, 1000, 1000);
			builder.setContentIntent(resultPendingIntent);
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// The fixed id makes each new word replace the last one instead of stacking.
			int NOTIFICATION_ID = 8080;
			manager.notify(NOTIFICATION_ID, builder.build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads one random category in the background, then posts one of its words and ends the
	 * service.
	 */
	private class LoadTask extends AsyncTask<String, Void, ArrayList<Word>> {
		private Context context;

		public LoadTask(Context context) {
			this.context = context;
		}

		@Override
		protected ArrayList<Word> doInBackground(String... params) {
			WordDao dao = new WordDao(LoadService.this);
			try {
				dao.createDatabase();
				dao.open();
				// The category is drawn from 0 to 59; a category with no rows yields an empty
				// list, which onPostExecute skips.
				return dao.getWordsByCategory(new Random().nextInt(60));
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				// Runs after both success and failure, so the database is always closed before the
				// result reaches onPostExecute.
				dao.close();
			}
		}

		@Override
		protected void onPostExecute(ArrayList<Word> result) {
			super.onPostExecute(result);
			try {
				if (result != null && result.size() > 0) {
					// With 5 words, nextInt(5) gives an index from 0 to 4.
					Word word = result.get(new Random().nextInt(result.size()));
					showNotification(context, word);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Called even when nothing was shown, so each start makes at most one notification
			// attempt and then ends the service.
			stopSelf();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
}
