package com.brirovio.android.beauty.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.adapter.BelleClockAdapter;
import com.brirovio.android.beauty.lib.model.BelleClock;
import com.brirovio.android.beauty.lib.ui.BaseSlideClosableActivity;
import com.brirovio.android.beauty.lib.util.CacheUtils;

/**
 * The user's clocks, kept in the object cache under "belle_clock"; each row switches its alarm on
 * or off. The add button opens BelleClockAddActivity.
 */
public class BelleClockListActivity extends BaseSlideClosableActivity implements View.OnClickListener {

    private BelleClockAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.belle_clock_list);
        ListView listView = (ListView) findViewById(R.id.clock_list);
        listView.setEmptyView(findViewById(R.id.clock_empty));
        mAdapter = new BelleClockAdapter(this);
        listView.setAdapter(mAdapter);
        findViewById(R.id.add_clock).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAdapter.setClock((BelleClock) CacheUtils.getObjectCache().get("belle_clock"));
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_clock) {
            startActivity(new Intent(this, BelleClockAddActivity.class));
        }
    }
}
