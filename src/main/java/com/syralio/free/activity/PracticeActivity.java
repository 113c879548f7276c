/*
 * Shows a hub of four practice tiles with star ratings and opens the quiz screen for the tapped
 * skill. Statistics are requested through AppUtils.loadData with type 4 in onResume and come back
 * through onDataLoaded, which replaces currentItem and fills the rating bars. A tap maps the tile
 * to a quiz type (1 listening, 2 speaking, 3 reading, 4 writing) and to that skill's stored point.
 * It then launches PracticeDetail with the point, the mistake value and the category extras. The
 * toolbar action view shows today's learned count from preferences.
 */
package com.syralio.free.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.syralio.learnkorean.R;

import base.BaseActivity;

import model.BaseModel;
import model.StatisticCount;

import java.util.ArrayList;

import util.AppUtils;
import util.ResultListener;

public class PracticeActivity extends BaseActivity implements ResultListener {

    /**
     * Each bar shows a different skill, as onDataLoaded sets them: ratingBar listening, ratingBar2
     * reading, ratingBar3 writing, ratingBar4 speaking.
     */
    private RatingBar ratingBar, ratingBar2, ratingBar3, ratingBar4;

    /**
     * Set only in onCreateOptionsMenu, so it stays null until the menu is built; onResume checks
     * for that.
     */
    private TextView targetText;
    // Statistics are not loaded for favourites, nor before loading ends; the tiles then send 0 points.
    private StatisticCount currentItem = new StatisticCount();
    /**
     * A non-null value marks favourites mode: onResume skips the statistics load and startDetail
     * forwards the id.
     */
    private String favId;
    /**
     * Bundle.getInt returns 0 when the extra is absent, so only an explicit -1 keeps bundle_id out
     * of the detail intent.
     */
    private int bundleId;

    /**
     * Packs everything PracticeDetail.readIntentExtras reads ("index", "point", "mistake",
     * "cateName", optional "bundle_id") and starts it.
     */
    private void startDetail(int index, int point) {
        Intent myIntent = new Intent(PracticeActivity.this, PracticeDetail.class);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myIntent.putExtra("index", index);
        myIntent.putExtra("point", point);
        // currentItem is replaced only when onDataLoaded gets a non-empty list.
        myIntent.putExtra("mistake", currentItem.mistake);
        if (favId != null) {
            myIntent.putExtra("favId", favId);
        }
        if (bundleId != -1) {
            myIntent.putExtra("bundle_id", bundleId);
        }
        myIntent.putExtra("cateName", categoryName);
        startActivity(myIntent);
    }

    /**
     * The title is built from categoryName, so onCreate must set it before this runs.
     */
    public void initViews() {
        setToolbarTitle(categoryName + " practice");
        setupToolbar();

        ConstraintLayout cl1 = (ConstraintLayout) findViewById(R.id.constraintLayout);
        ConstraintLayout cl2 = (ConstraintLayout) findViewById(R.id.constraintLayout2);
        ConstraintLayout cl4 = (ConstraintLayout) findViewById(R.id.constraintLayout4);
        ConstraintLayout cl3 = (ConstraintLayout) findViewById(R.id.constraintLayout3);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        ratingBar2 = (RatingBar) findViewById(R.id.ratingBar2);
        ratingBar3 = (RatingBar) findViewById(R.id.ratingBar3);
        ratingBar4 = (RatingBar) findViewById(R.id.ratingBar4);
        // All four tiles share this activity as click listener; onClick tells them apart by view
        // id.
        cl1.setOnClickListener(this);
        cl2.setOnClickListener(this);
        cl3.setOnClickListener(this);
        cl4.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int index;
        int point;
        int id = v.getId();
        // The third tile (constraintLayout3) opens type 4 and the fourth opens type 3, while
        // PracticeDetail reads 3 as reading and 4 as writing.
        if (id == R.id.constraintLayout) {
            index = 1;
            point = currentItem.listeningPoint;
        }
        else if (id == R.id.constraintLayout2) {
            index = 2;
            point = currentItem.speakingPoint;
        }
        else if (id == R.id.constraintLayout3) {
            index = 4;
            point = currentItem.writingPoint;
        }
        else {
            index = 3;
            point = currentItem.readingPoint;
        }
        startDetail(index, point);
    }

    @Override
    public void onDataLoaded(ArrayList<? extends BaseModel> response, String... args) {
        // A null or empty response leaves the previous currentItem and ratings untouched.
        if (response != null && response.size() > 0) {
            // Assumes the type-4 loader returns StatisticCount items; only the first is used.
            currentItem = (StatisticCount) response.get(0);
            ratingBar.setRating(currentItem.listeningPoint);
            ratingBar2.setRating(currentItem.readingPoint);
            ratingBar3.setRating(currentItem.writingPoint);
            ratingBar4.setRating(currentItem.speakingPoint);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before setContentView and initViews because the toolbar title depends on
        // categoryName.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String cateName = extras.getString("bundle_title");
            categoryName = cateName;
            bundleId = extras.getInt("bundle_id");
            favId = extras.getString("bundle_fav_id");
        }
        setContentView(R.layout.practice);
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.practice, menu);
        MenuItem itemTarget = menu.findItem(R.id.action_target);
        View v = itemTarget.getActionView();
        targetText = (TextView) v.findViewById(R.id.tvTitle);
        targetText.setText(String.valueOf(preferences.getCount(AppUtils.getDayKey())));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the ratings refresh after a practice session has
        // saved new points.
        if (favId == null) {
            AppUtils.loadData(this, 4, bundleId);
        }
        // The options menu can be created after the first onResume, so the count is only refreshed
        // once targetText exists.
        if (targetText != null) {
            targetText.setText(String.valueOf(preferences.getCount(AppUtils.getDayKey())));
        }
    }
}
