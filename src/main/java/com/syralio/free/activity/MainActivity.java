/*
 * Home screen that shows a grid of categories and a navigation drawer, and sends user choices to
 * other screens, settings dialogs, store pages or the ad consent form. Drawer taps arrive from
 * MenuFragment through onMenuItemSelected and are mapped by index in handleMenuSelection, so that
 * index order must stay in step with the drawer's item list. Grid taps open DetailScreen with the
 * tapped item's id and text. The preferences field is created in setupGridView during onCreate and
 * is later written by the consent form's close callback. Back presses are diverted to an exit
 * dialog, whose callbacks end in the default back handling.
 */
package com.syralio.free.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import app.adapter.HomeGridAdapter;
import app.core.AppUtils;
import app.core.CategoryList;
import app.core.Prefs;
import app.model.Item;

import com.syralio.learnkorean.R;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentStatus;

import java.net.MalformedURLException;
import java.net.URL;

public class MainActivity extends AppCompatActivity
        implements MenuFragment.DrawerItemClickListener,
        ExitDialog.ExitDialogListener, AdapterView.OnItemClickListener {
    /**
     * Created in setupGridView; the consent form's close callback writes the user's ad choices
     * through it.
     */
    private Prefs preferences;
    /**
     * Kept as a field so the form's own listener can check and show it once loading finishes.
     */
    private ConsentForm consentForm;

    /**
     * Thin entry point used by handleMenuSelection; every drawer screen is started through
     * launchScreen.
     */
    private void startScreen(Class<?> aClass, String title) {
        launchScreen(aClass, title);
    }

    /**
     * Every screen receives its title under "bundle_title"; the quiz screen also gets "bundle_id"
     * set to -1, while grid taps in onItemClick pass a real item id under the same key.
     */
    private void launchScreen(Class<?> aClass, String title) {
        final Intent intent = new Intent(this, aClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("bundle_title", title);
        // Matches by exact title, so changing the "Quiz" string here or in handleMenuSelection
        // drops the extra.
        if (title.equals("Quiz")) {
            intent.putExtra("bundle_id", -1);
        }
        startActivity(intent);
    }

    /**
     * Maps a drawer position to an action; positions follow the order of
     * MenuFragment.buildMenuItems, e.g. 2 is Quiz and 11 is the GDPR entry, which the drawer lists
     * only when the show-consents preference is false. Positions 0 to 3 fall through to
     * startScreen, while every other position is handled in the switch and returns early, so
     * aClass and title are only read when assigned.
     */
    private void handleMenuSelection(final int position) {
        final String title;
        final Class<?> aClass;
        if ( position == 0 ) {
            aClass = FavoriteActivity.class;
            title = "Favorite";
        } else if ( position == 1 ) {
            aClass = SearchScreen.class;
            title = "Search";
        } else if ( position == 2 ) {
            aClass = QuizActivity.class;
            title = "Quiz";
        } else if ( position == 3 ) {
            aClass = GrammarListActivity.class;
            title = "Grammar";
        }
        else {
            switch (position) {
                case 4:
                    // Opens the store page for this app's own package.
                    AppUtils.openStorePage(this, getPackageName());
                    return;
                case 5:
                    AppUtils.shareApp(this, "");
                    return;
                case 6:
                    AppUtils.openMoreApps(this);
                    return;
                case 7:
                    final Prefs prefs = new Prefs(MainActivity.this);
                    // Index 0 is "Show", so a stored true preselects Show and false preselects
                    // Hide.
                    int checkedItem = prefs.getRoman() ? 0 : 1;
                    AlertDialog.Builder builderSingle = AppUtils.buildSingleChoiceDialog(this,
                            "Romanization", new CharSequence[]{"Show", "Hide"}, checkedItem,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only the tapped option is saved; the dialog closes at once,
                                    // with no confirm button.
                                    switch(which) {
                                        case 0:
                                            prefs.setRoman(true);
                                            break;
                                        case 1:
                                            prefs.setRoman(false);
                                            break;
                                    }
                                    dialog.dismiss();
                                }
                            });

                    builderSingle.create().show();
                    break;
                case 8:
                    final Prefs prefs2 = new Prefs(MainActivity.this);

                    // The stored value is the option index itself, so the dialog reopens with the
                    // last choice selected.
                    checkedItem = prefs2.getNotification();

                    builderSingle = AppUtils.buildSingleChoiceDialog(this,
                            "Notification", new CharSequence[]{"Disable", "1 hour", "2 hour", "3 hour", "4 hour", "5 hour"},
                            checkedItem, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Index 0 ("Disable") cancels; indexes 1 to 5 pass the index
                                    // straight to the scheduler, e.g. picking "3 hour" passes 3.
                                    switch(which) {
                                        case 0:
                                            AppUtils.cancelNotification(MainActivity.this);
                                            break;
                                        default:
                                            AppUtils.scheduleNotification(MainActivity.this, which);
                                            break;
                                    }
                                    // Saved after the schedule change so the next dialog
                                    // preselects the same index.
                                    prefs2.setNotification(which);
                                    dialog.dismiss();
                                }
                            });

                    builderSingle.create().show();
                    break;
                case 9:
                    Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(
                            "https://policy.example/privacy/"));
                    startActivity(browse);
                    break;
                case 10:
                    // Opens the store page of the separate pro package rather than this app's own.
                    AppUtils.openStorePage(MainActivity.this, "com.syralio.learnkoreanpro");
                    break;
                case 11:
                    showConsentForm();
                    break;
            }
            return;
        }
        startScreen(aClass, title);
    }

    /**
     * Wires grid taps to onItemClick and fills the grid with the categories built by CategoryList.
     * It also creates the preferences field, which the consent form's close callback relies on.
     */
    private void setupGridView() {

        GridView gridView = (GridView) findViewById(R.id.gridView);

        gridView.setOnItemClickListener(this);

        preferences = new Prefs(this);

        CategoryList categoryList = new CategoryList();

        HomeGridAdapter adapter = new HomeGridAdapter(
                this, categoryList.buildCategories());

        gridView.setAdapter(adapter);
    }

    /**
     * Builds the consent form with personalized, non-personalized and ad-free options and starts
     * loading it; the form is shown from the loaded callback, not here.
     */
    private void showConsentForm() {

        URL url = null;
        try {
            url = new URL("https://policy.example/privacy/");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        consentForm = new ConsentForm.Builder(MainActivity.this, url)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Guards against showing the same form twice.
                        if (!consentForm.isShowing()) {
                            consentForm.show();
                        }
                    }

                    @Override
                    public void onConsentFormOpened() {
                        System.out.println("onConsentFormOpened");
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Choosing ad-free sends the user to the pro version's store page and
                        // stores consent as false without clearing the show-consents flag.
                        if (userPrefersAdFree) {
                            AppUtils.openStorePage(MainActivity.this, "com.syralio.learnkoreanpro");
                            preferences.setConsents(false);
                        } else {
                            // Any other close clears the show-consents flag, which makes the
                            // drawer list its "GDPR Setting" entry the next time it builds its
                            // items; then NON_PERSONALIZED stores true, PERSONALIZED stores false
                            // and any other status leaves the stored consent unchanged.
                            preferences.setShowConsents(false);

                            if (consentStatus == ConsentStatus.PERSONALIZED) {
                                preferences.setConsents(false);
                            } else if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                                preferences.setConsents(true);
                            }
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        System.out.println("onConsentFormError " + errorDescription);
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .withAdFreeOption()
                .build();


        // Loading runs in the background; the listener shows the form once onConsentFormLoaded
        // fires.
        consentForm.load();
    }

    @Override
    public void onMenuItemSelected(View view, int position) {
        handleMenuSelection(position);
    }

    /**
     * The choice string is not inspected: every choice opens this app's store page and then
     * leaves.
     */
    @Override
    public void onExitChoice(String choice) {
            AppUtils.openStorePage(this, getPackageName());
            exitApp();
    }

    /**
     * Calls the superclass back handling directly, skipping the override below that would reopen
     * the exit dialog.
     */
    @Override
    public void exitApp() {
        super.onBackPressed();
    }

    /**
     * Back never leaves directly; the dialog's listener decides through onExitChoice or exitApp.
     */
    @Override
    public void onBackPressed() {
        ExitDialog exitDialog = new ExitDialog(this);
        exitDialog.setListener(this);
        exitDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The drawer fragment comes from the layout, so setContentView must run first; registering
        // this activity as its listener routes drawer taps to handleMenuSelection.
        MenuFragment drawerFragment = (MenuFragment)
                getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);

        drawerFragment.setupDrawer(
                R.id.fragment_navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout),
                toolbar);

        drawerFragment.setListener(this);

        setupGridView();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Items from this position on need a network connection
        if(position >= 48) {
            if (!AppUtils.isNetworkAvailable(this) ) {
                Toast.makeText(this, "No internet connection",
                        Toast.LENGTH_SHORT).show();
                // Returns before reading the item, so offline taps on those positions open
                // nothing.
                return;
            }
        }

        // get item based on position
        Item item = (Item) parent.getAdapter().getItem(position);

        // The item's id and text travel under the same keys launchScreen uses.
        Intent intent = new Intent(this, DetailScreen.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("bundle_id", item.id);
        intent.putExtra("bundle_title", item.text);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings action opens the store page rather than a settings screen.
        if (id == R.id.action_settings) {
            AppUtils.openStorePage(this, getPackageName());
            return true;
        }
        else if(id == R.id.action_search) {

            // Starts search with the same flag and title extra launchScreen would give it, without
            // the quiz id.
            final Intent intent = new Intent(this, SearchScreen.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("bundle_title", "Search");
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
