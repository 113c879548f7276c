/*
 * Shows a list of goals with their progress. loadData starts a fetch, and its first result, a
 * StatisticCount, arrives in onDataLoaded. There the four practice counts are summed into a total
 * for the menu's action view, and fillStatistics sets each item's progress and puts reached goals
 * first before the list goes to a RecyclerView adapter. The menu and the data may arrive in either
 * order, because both onCreateOptionsMenu and onDataLoaded write totalCount into the view once it
 * exists.
 */
package com.syralio.free.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.StatisticAdapter;

import com.syralio.learnkorean.R;

import base.BaseActivity;

import model.QuizData;
import model.StatisticCount;
import model.StatisticItem;

import java.util.ArrayList;
import java.util.List;

import util.AppUtils;
import util.ResultListener;
import util.StatisticRepository;

public class StatisticActivity extends BaseActivity implements ResultListener {

    private RecyclerView recyclerView;
    private TextView totalText;
    /**
     * Sum of the listening, speaking, reading and writing counts; the test count is left out.
     */
    private int totalCount;
    private List<StatisticItem> statistics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.statistic);
            initViews();
            // initViews must run first, because onDataLoaded uses the RecyclerView and loading bar
            // bound there.
            loadData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Fills each item's progress from the counts; reached items go to the top
    private void fillStatistics(StatisticCount progressDb) {
        StatisticRepository repository = new StatisticRepository();
        List<StatisticItem> items = repository.getItems();
        int topCount = 0;
        // The ids are saved to preferences, and their number is the progress for items of any type
        // other than 1 to 5: "4,9,12" gives 3, and null leaves 0.
        String curLevel = AppUtils.getGoalIds(this, true);
        System.out.println("goal " + curLevel);
        int curAmount = 0;
        if (curLevel != null) {
            preferences.setGoalIds(curLevel);
            String[] ids = curLevel.split(",");
            curAmount = ids.length;
        }
        System.out.println("curAmount " + curAmount);
        for (int i = 0; i < items.size(); i++) {
            StatisticItem item = items.get(i);
            if (item.type == 1) {
                item.progress = progressDb.listeningCount;
            } else if (item.type == 2) {
                item.progress = progressDb.speakingCount;
            } else if (item.type == 3){
                item.progress = progressDb.readingCount;
            } else if (item.type == 4){
                item.progress = progressDb.writingCount;
            } else if (item.type == 5){
                item.progress = progressDb.testCount;
            } else {
                item.progress = curAmount;
            }

            // Reached items are inserted at topCount, so they keep their relative order: A
            // reached, B not, C reached gives A, C, B.
            if (item.progress >= item.target) {
                item.completed = true;
                statistics.add(topCount, item);
                topCount++;
            } else {
                statistics.add(item);
            }
        }
    }

    public void initViews() {
        setToolbarTitle(getString(R.string.statistic));
        setupToolbar();
        loadingBar = (ProgressBar) findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    public void loadData() {
        StatisticRepository repository = new StatisticRepository();
        // onDataLoaded replaces this list before filling it.
        statistics = repository.getItems();
        // The result comes back through onDataLoaded.
        AppUtils.fetchData(this, 4, -2);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.statistic, menu);
        // Shows 0 until the data arrives, unless onDataLoaded has already run.
        totalText = (TextView) menu.findItem(R.id.action_stat).getActionView().findViewById(R.id.tvTitle);
        totalText.setText(String.valueOf(totalCount));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDataLoaded(ArrayList<? extends QuizData> data, String... params) {
        if (data != null && data.size() > 0) {
            // Only the first element is read, as a StatisticCount.
            StatisticCount mCount = (StatisticCount) data.get(0);
            totalCount = mCount.listeningCount + mCount.speakingCount + mCount.readingCount + mCount.writingCount;
            if (totalText != null)
                totalText.setText(String.valueOf(totalCount));
            statistics = new ArrayList<>();
            fillStatistics(mCount);
            StatisticAdapter mAdapter = new StatisticAdapter(statistics);
            recyclerView.setAdapter(mAdapter);

        }
        // The loading bar is hidden even when no data came back, which leaves the list empty.
        loadingBar.setVisibility(View.GONE);
    }
}
