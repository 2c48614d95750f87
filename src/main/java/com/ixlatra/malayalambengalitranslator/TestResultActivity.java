/*
 * Shows the quiz answers passed from TestActivity as a vertical RecyclerView list. onCreate copies
 * the LIST_TEST_RESULT extra into results, hands it to a TestResultAdapter and attaches a linear
 * layout manager; the toolbar's up arrow acts as back.
 */
package com.ixlatra.malayalambengalitranslator;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlatra.malayalambengalitranslator.model.TestItem;

import java.util.ArrayList;

import app.lessons.TestResultAdapter;

public class TestResultActivity extends TTMABaseActivity{
    public ArrayList<TestItem> results = new ArrayList<TestItem>();
    public TestResultAdapter adapter;
    public RecyclerView resultList;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test_result);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar above, so that
        // call must come first.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.test_result));

        resultList = (RecyclerView) findViewById(R.id.test_result_list);

        // The intent must carry LIST_TEST_RESULT, because a missing extra comes back null and
        // addAll then throws.
        results.addAll(getIntent().getParcelableArrayListExtra("LIST_TEST_RESULT"));

        adapter = new TestResultAdapter(this,results);

        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        resultList.setLayoutManager(manager);

        resultList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
