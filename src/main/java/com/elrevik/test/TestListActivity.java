/*
 * An activity that shows listing_layout and, two seconds after creation, fills its list view with
 * 20 rows of sample text, each row larger than the one before. The Handler is created on the main
 * thread in onCreate, so the delayed run, which sets the adapter, also executes there.
 */
package com.elrevik.test;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;

public class TestListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listing_layout);
        Handler handler = new Handler();
        int waitingTimeInMs = 2000;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ListView lv = (ListView) findViewById(R.id.listview);
                lv.setAdapter(new BaseAdapter() {

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        if (convertView == null) {
                            // Only new rows are inflated. Recycled rows have every field reset
                            // below, so a reused row shows the size for its new position.
                            convertView = LayoutInflater.from(TestListActivity.this).inflate(R.layout.testing_list_item,
                                    null);
                        }
                        // The size grows by 2 sp per row: row 0 is 8 sp and row 19 is 46 sp.
                        int textSize = 8 + position * 2;
                        TextView indexTextView = (TextView) convertView.findViewById(R.id.index);
                        TextView textTextView = (TextView) convertView.findViewById(com.facebook.R.id.text);
                        indexTextView.setText("Size " + textSize + ":");

                        textTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                        textTextView.setText("TESTING");
                        return convertView;
                    }

                    @Override
                    public long getItemId(int position) {
                        // Rows carry no data objects or ids; getView derives everything from the
                        // position.
                        return 0;
                    }

                    @Override
                    public Object getItem(int position) {
                        return null;
                    }

                    @Override
                    public int getCount() {
                        // The row count is fixed at 20, so the sizes run from 8 to 46 sp.
                        return 20;
                    }
                });
            }
        }, waitingTimeInMs);
    }
}
