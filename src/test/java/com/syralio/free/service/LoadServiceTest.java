/*
 * Runs LoadService once under Robolectric and follows its notification end to end. The word it
 * names must exist in the bundled database, and its title and text must match that word's English
 * and Korean. Opening its tap intent must land DetailScreen on that lesson, with the word's row
 * highlighted.
 */
package com.syralio.free.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

import app.core.CategoryList;
import app.database.WordDao;
import app.model.Word;

import com.syralio.free.TestSupport;
import com.syralio.free.activity.DetailScreen;
import com.syralio.learnkorean.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadServiceTest {

    // The service posts a word from the database; its tap opens DetailScreen at that word.
    @Test
    public void wordNotificationOpensLessonAtWord() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Flags 0 and start id 1 stand for a first plain start; the notification may be posted
        // later, so the next step polls for id 8080.
        Robolectric.buildService(LoadService.class).create().startCommand(0, 1);
        TestSupport.waitFor(() -> shadowOf(nm).getNotification(8080) != null);
        Notification notification = shadowOf(nm).getNotification(8080);
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        // The last saved intent is the one the tap delivers; any earlier ones only form the back
        // stack beneath it.
        Intent intent = intents[intents.length - 1];
        assertEquals(DetailScreen.class.getName(), intent.getComponent().getClassName());
        int lesson = intent.getIntExtra("bundle_id", -1);
        // The defaults of -1 and 0 make a missing extra fail the database lookup below instead of
        // passing silently.
        int id = intent.getIntExtra("bundle_path", 0);

        WordDao dao = new WordDao(context).createDatabase().open();
        Word word = null;
        for (Word w : dao.getWordsByCategory(lesson)) {
            // Keeps the last word with a matching id; if none matches, word stays null and
            // assertNotNull fails.
            word = w.id == id ? w : word;
        }
        dao.close();
        assertNotNull(word);
        assertEquals(word.english, notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(word.korean, notification.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(word.korean);

        DetailScreen screen = Robolectric.buildActivity(DetailScreen.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.listView);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        int position = 0;
        // There is no bound check, so the scan relies on the word's row being in the adapter.
        while (((Word) list.getAdapter().getItem(position)).id != id) {
            position++;
        }
        // The background must be a ColorDrawable, or the cast throws, and its colour must be
        // exactly 0xffd6ecff, alpha included.
        assertEquals(0xffd6ecff, ((ColorDrawable) list.getAdapter().getView(position, null, list).getBackground()).getColor());
        // The lesson extra doubles as an index into the built category list, whose text becomes
        // the screen title.
        assertEquals(new CategoryList().buildCategories().get(lesson).text, screen.getTitle().toString());
    }
}
