/*
 * Shows a list of time zone labels, lets the user filter it by a word, and returns the tapped
 * label to the caller as the "tz" extra with result code 1. The inner AsyncTask builds the labels
 * from Joda-Time zones once per process and keeps them in the static HelperStorage.timezonesString
 * list and its timezonesArray copy, so later openings skip the loading step. onCreate either
 * starts that task or fills the list at once, and both paths end in setUpTimezoneList. The search
 * bar binds a new adapter over the matching labels on each edit, and the item listener reads from
 * whichever adapter is set.
 */
package com.welvirel.capturecam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.welvirel.capturecam.ui.adapter.TimezoneAdapter;
import com.welvirel.capturecam.util.HelperStorage;
import com.welvirel.capturecam2.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.PatternSyntaxException;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class TimezoneActivity extends Activity implements View.OnClickListener {
    /**
     * Replaced whenever the search text changes, so an item position always refers to the adapter
     * shown now. It stays null until the list has been loaded.
     */
    TimezoneAdapter adapter;
    ListView lv;
    EditText search_tv;
    FrameLayout progresbar_list;
    Button search_cancel;
    LinearLayout search_lay;
    /**
     * Label of the zone selected before, read from the "curent" extra. It may be null, and it is
     * passed to each adapter and used to scroll the list.
     */
    String current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_zone_activity);
        search_lay = (LinearLayout) findViewById(R.id.search_lay);
        search_tv = (EditText) findViewById(R.id.search_tv);
        search_cancel = (Button) findViewById(R.id.search_cancel);

        progresbar_list = (FrameLayout) findViewById(R.id.refresh_frame);
        lv = (ListView) findViewById(R.id.list_timezone);

        search_cancel.setOnClickListener(this);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The item is the full label, a long zone name followed by ", GMT +hh:mm", and
                // that whole string is handed back.
                String parseTz = adapter.getItem(position).toString();
                Log.e("NEW", " activity" + parseTz);
                // Result code 1 is used here rather than RESULT_OK, so the caller must test for 1.
                setResult(1, new Intent().putExtra("tz", parseTz));
                finish();

            }
        });


        Bundle newBundle = getIntent().getExtras();
        if (newBundle != null) {
            current = newBundle.getString("curent");

        }

        // timezonesArray is set only in onPostExecute, so null means the labels have not been
        // built yet in this process.
        if (HelperStorage.timezonesArray == null) {
            // An AsyncTask is started on the UI thread, where onPreExecute touches the views.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    new timezoneAsync().execute();
                }
            });

        } else {
            setUpTimezoneList();
        }

    }

    /**
     * Needs HelperStorage.timezonesArray to be set. It hides the loading frame, binds the full
     * list and scrolls to current.
     */
    private void setUpTimezoneList() {
        progresbar_list.setVisibility(View.GONE);
        lv.setVisibility(View.VISIBLE);
        adapter = new TimezoneAdapter(getApplicationContext(), HelperStorage.timezonesArray,
                current);
        lv.setAdapter(adapter);
        if (current != null) {
            int position = 0;
            Log.e("NEW", "current value " + current);

            // A linear search for an exact match with the whole label. position counts rows in the
            // same order as the adapter's array, and with no match no scroll happens.
            for (String localTime : HelperStorage.timezonesArray) {
                if (localTime.equals(current)) {
                    lv.smoothScrollToPosition(position);
                    break;
                }
                position++;
            }

        } else {
            Log.e("NEW", "current   is null");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.event_list_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        openSearchScreen();

        return super.onOptionsItemSelected(item);
    }

    private void openSearchScreen() {
        // While the labels load the adapter is still null, so the menu only shows this toast until
        // the list is ready, or when the list is empty.
        if (adapter != null && adapter.getCount() != 0) {
            search_lay.setVisibility(1);
            search_tv.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Collects the matching labels. Each label is added at most once because the
                    // word loop breaks on the first hit.
                    ArrayList<String> camerasListClone = new ArrayList<String>();

                    if (search_tv.getText().toString().length() > 0) {
                        try {
                            int total = HelperStorage.timezonesString.size();
                            for (int i = 0; i < total; i++) {
                                // Commas are dropped and the label is split at spaces, so "Central
                                // European Time, GMT +01:00" gives the words Central, European,
                                // Time, GMT and +01:00.
                                String[] words = HelperStorage.timezonesString.get(i)
                                        .replaceAll(",", "").split(" ");

                                String where = search_tv.getText().toString();

                                for (String find : words) {
                                    // A case-insensitive substring test on each word, using the
                                    // default locale: the query "euro" matches European. A query
                                    // containing a space can match no single word, so it yields an
                                    // empty list.
                                    if (find
                                            .toLowerCase(Locale.getDefault())
                                            .indexOf(
                                                    where.toLowerCase(Locale
                                                            .getDefault())) >= 0) {
                                        Log.e("FIND", " find "
                                                + find.toLowerCase(Locale
                                                .getDefault())
                                                + " != "
                                                + where.toLowerCase(Locale
                                                .getDefault()));
                                        camerasListClone.add(HelperStorage.timezonesString
                                                .get(i));
                                        break;
                                    } else {
                                        Log.e("NOT", "not find "
                                                + find.toLowerCase(Locale
                                                .getDefault())
                                                + " != "
                                                + where.toLowerCase(Locale
                                                .getDefault()));
                                    }
                                }
                                Log.e("NEW",
                                        "info is -----"
                                                + camerasListClone.size());
                            }
                        } catch (PatternSyntaxException e) {
                            // Syntax error in the regular expression
                            e.printStackTrace();
                        }
                        // The filtered labels become a fresh adapter, and an empty result shows an
                        // empty list.
                        adapter = new TimezoneAdapter(getApplicationContext(),
                                camerasListClone.toArray(new String[camerasListClone
                                        .size()]), current);
                    } else {

                        // An empty query brings back every label.
                        adapter = new TimezoneAdapter(getApplicationContext(),
                                HelperStorage.timezonesString
                                        .toArray(new String[camerasListClone
                                                .size()]), current);
                    }
                    lv.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            });

        } else {
            Toast.makeText(getApplicationContext(), "List is empty",
                    Toast.LENGTH_LONG).show();
        }

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_cancel:
                // The keyboard is hidden only when some view holds focus.
                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getDecorView()
                            .getRootView().getWindowToken(), 0);

                }
                search_lay.setVisibility(LinearLayout.GONE);
                // If the search bar was opened, clearing the text fires afterTextChanged with an
                // empty query, which rebinds the full list.
                search_tv.setText("");
                adapter.notifyDataSetChanged();
                break;

            default:
                break;
        }
    }

    /**
     * Builds the label list off the UI thread. onPreExecute and onPostExecute run on the UI
     * thread, which is why they can touch the views.
     */
    private class timezoneAsync extends AsyncTask<String, Integer, Long> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progresbar_list.setVisibility(View.VISIBLE);
        }

        @Override
        protected Long doInBackground(String... params) {

            Log.e("NEW", "timezoneAsync start time: " + "");

            DateTimeZone zone = DateTimeZone.UTC;

            Set<String> ids = DateTimeZone.getAvailableIDs();
            ArrayList<DateTimeZone> timezonesSource = new ArrayList<DateTimeZone>();

            for (String s : ids) {
                timezonesSource.add(DateTimeZone.forID(s));
            }

            // Sorts by each zone's offset at this moment, from the most negative to the most
            // positive, so the labels run in offset order.
            Collections.sort(timezonesSource, new Comparator<DateTimeZone>() {
                public int compare(DateTimeZone lhs, DateTimeZone rhs) {

                    return lhs.getOffset(DateTime.now().getMillis())
                            - rhs.getOffset(DateTime.now().getMillis());

                }
            });

            HelperStorage.timezonesString = new ArrayList<String>();
            // Tracks names already used, so zones that share a display name produce one label. The
            // first zone in sorted order keeps it.
            HashSet<String> set = new HashSet<String>();
            for (DateTimeZone d : timezonesSource) {
                Long instant = DateTime.now().getMillis();
                // getName gives the zone's long name at the given instant, which can differ with
                // daylight saving.
                String name = d.getName(instant);

                // Names of six characters or fewer are skipped, as are names already in set.
                if (set.contains(name) == false && name.length() > 6) {
                    int offsetInMillis = d.getOffset(new DateTime()
                            .getMillis());

                    // Formats the offset as hours and minutes without a sign: 3600000 ms gives
                    // 01:00, and -18000000 ms gives 05:00, which becomes "-05:00" once the sign is
                    // added.
                    String offset = String.format("%02d:%02d",
                            Math.abs(offsetInMillis / 3600000),
                            Math.abs((offsetInMillis / 60000) % 60));
                    offset = (offsetInMillis >= 0 ? "+" : "-") + offset;

                    // Only whole-hour offsets are kept. For -12600000 ms, -210 minutes % 60 leaves
                    // 30, so that zone is dropped.
                    if (Math.abs((offsetInMillis / 60000) % 60) == 0) {

                        // A name that is just "GMT" plus the same offset, such as GMT+01:00, would
                        // repeat the suffix. It is skipped, and its name is not added to set.
                        if (!name.equals("GMT" + offset)) {

                            String val = name + ", GMT " + offset;

                            HelperStorage.timezonesString.add(val);
                            set.add(name);
                        }
                    }

                }
            }

            // onPostExecute ignores this value.
            return 0L;
        }

        @Override
        protected void onPostExecute(Long result) {
            // The array is published only once the list is complete, so the null test in onCreate
            // never sees a half-built array.
            HelperStorage.timezonesArray = HelperStorage.timezonesString
                    .toArray(new String[HelperStorage.timezonesString.size()]);
            setUpTimezoneList();
        }
    }
}
