/*
 * Runs the wizard page that collects a camera's UID, name, location, password and timezone, then
 * stores them in the shared Bundle model and closes the wizard. onCreateView wires the widgets and
 * the Next and Cancel handlers. The timezone row opens TimezoneActivity, and onActivityResult
 * stores the chosen text in SharedPreferences keyed by the UID, shows it, and puts a whole-hour
 * offset into the model. On Next, the fields are checked in a fixed order, then updateModel
 * rejects UIDs already in the device table or shorter than 20 characters before it copies the
 * values into the model.
 */
package com.welvirel.capturecam.ui.fragment.wizard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welvirel.capturecam.TimezoneActivity;
import com.welvirel.capturecam.WizardActivity;
import com.welvirel.capturecam2.R;
import com.sylato.db.DatabaseManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class AddCameraWizardFragment extends WizardFragmentBase<Bundle> {

    /**
     * Holds saved timezone strings keyed by camera UID; it is assigned in onCreateView before
     * setUpTimezoneSpinner reads it, and the timezone click handler and onActivityResult use it
     * after that.
     */
    SharedPreferences preferences;
    protected EditText passwordTextView;
    protected CheckBox showPasswordCheckBox;
    protected EditText uidTextView;
    protected EditText nameTextView;
    protected EditText locationTextView;
    protected EditText confirmPasswordTextView;

    protected Spinner timezoneSpinner;
    ArrayAdapter<String> timezoneAdapter;
    static ArrayList<String> timezonesString = null;
    int selectedIndex = 0;
    /**
     * This text view also holds the chosen timezone text, and the Next handler refuses to continue
     * while its text is empty.
     */
    TextView retriving;
    LinearLayout timezone_lay;
    ArrayList<String> timezones;
    boolean proces;

    boolean tochedTimezoneSpinner;


    public AddCameraWizardFragment(WizardButtonListener wizardButtonListener, Bundle model) {
        super(wizardButtonListener,  model);

    }

    public AddCameraWizardFragment() {
        this(null, null);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout returned by getLayoutResourceId, so every
        // findViewById below looks up views in R.layout.wizard_add_camera.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        uidTextView = (EditText)view.findViewById(R.id.uid);
        nameTextView = (EditText)view.findViewById(R.id.name);
        locationTextView = (EditText)view.findViewById(R.id.location);
        passwordTextView = (EditText)view.findViewById(R.id.password);
        confirmPasswordTextView = (EditText)view.findViewById(R.id.confirm_password);
        timezoneSpinner = (Spinner) view.findViewById(R.id.timezone);
        retriving = (TextView) view.findViewById(R.id.retriving);

        timezone_lay = (LinearLayout) view.findViewById(R.id.timezone_lay);
        timezone_lay.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            // Reads the value saved under the UID typed at click time and passes it as "curent",
            // or null when nothing is saved for that UID.
            String tz = preferences.getString(uidTextView.getText().toString(),null);
            bundle.putString("curent", tz);
            bundle.putInt("setting_count",6);
            Intent intent = new Intent(getActivity(), TimezoneActivity.class);
            intent.putExtras(bundle);
            // Request code 6 is the only code that onActivityResult handles, so changing it here
            // means changing that switch too.
            startActivityForResult(intent, 6);

        }
    });


        setHasOptionsMenu(true);
        // This assignment must stay ahead of setUpTimezoneSpinner below, which reads preferences
        // right away when a UID is already present.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        showPasswordCheckBox = (CheckBox)view.findViewById(R.id.show_password);
        showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showPassword(isChecked);
            }
        });

        // Fills the timezone text from preferences using the UID field; at this point the field is
        // still empty, so the text is cleared.
        setUpTimezoneSpinner();
        if (getModel() != null) {
            // A UID passed in from an earlier wizard step is copied into the field here, after the
            // timezone lookup above has already run.
            uidTextView.setText(getModel().getString("uid"));
        }

        Button wizard_button_next = (Button) view.findViewById(R.id.wizard_button_next);
        wizard_button_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Checks run in order and only the first failure shows a toast: empty UID,
                // passwords that differ, empty password, empty name, empty location, then no
                // timezone chosen.
                if (uidTextView.getText().length()<=0){
                    Toast.makeText( getActivity(), "Uid cannot be empty", Toast.LENGTH_LONG).show();
                }else if (!passwordTextView.getText().toString().equals( confirmPasswordTextView.getText().toString() )) {
                  Toast.makeText(getActivity(), R.string.tips_new_passwords_do_not_match, Toast.LENGTH_SHORT).show();
                } else if (!validatePassword()) {
                    Toast.makeText(getActivity(), R.string.error_empty_password, Toast.LENGTH_SHORT).show();
                } else if (nameTextView.getText().length()<=0){
                    Toast.makeText( getActivity(), "Name cannot be empty", Toast.LENGTH_LONG).show();
                }else if (locationTextView.getText().length()<=0){
                   Toast.makeText( getActivity(), "Location cannot be empty", Toast.LENGTH_LONG).show();
                }else if (retriving.getText().toString().length()<=0){
                Toast.makeText( getActivity(), "Please select your timezone", Toast.LENGTH_LONG).show();
                }else {
                    // updateModel runs the duplicate-UID and minimum-length checks and writes the
                    // fields into the model; only then does the wizard finish with RESULT_OK.
                    if (updateModel())
                        ((WizardActivity) getActivity()).finishWizard(Activity.RESULT_OK, new Intent());
                }
            }
        });

        // A UID that came from the model locks the field, so the timezone saved under that UID key
        // stays matched to it.
        if(!uidTextView.getText().toString().isEmpty()) {
            uidTextView.setEnabled(false);
        }


        return view;
    }



    /**
     * Handles the Cancel confirmation: Yes finishes the wizard and No only closes the dialog.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    FinishingWizard();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    break;
            }
        }
    };
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Menu id 322 is the value that onOptionsItemSelected switches on.
        menu.add(0, 322, 0, "Cancel").setShowAsAction(
                MenuItem.SHOW_AS_ACTION_IF_ROOM);

        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {


            case 322:
                // When the launching intent has a "no_prew" extra and the model has no "new_setup"
                // key, cancel finishes at once; otherwise a dialog naming the UID asks the user to
                // confirm first.
                if (((WizardActivity) getActivity()).getIntent().getStringExtra("no_prew")!=null&&!getModel().containsKey("new_setup")){
                    FinishingWizard();
                }else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(getActivity().getResources().getString(R.string.cancel_wizard) + " " + getModel().getString("uid"))
                             .setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener).show();
                }
                break;

            default:
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Finishes with RESULT_OK and an empty Intent, the same result as the Next path, so a cancel
     * looks like a success to the caller.
     */
    private void FinishingWizard(){
        ((WizardActivity) getActivity()).finishWizard(Activity.RESULT_OK, new Intent());
    }


    private void setupTimezoneSpinner() {
        if (timezoneSpinner != null) {

            String[] ids = TimeZone.getAvailableIDs();


            ArrayList<TimeZone> res = new ArrayList<>();
            ArrayList<String> tz = new ArrayList<>();

            for (int i=0; i< ids.length; i++) {
                TimeZone t = TimeZone.getTimeZone(ids[i]);
            // include the summer time offset too
                int offset = t.getRawOffset();
                if (t.useDaylightTime() && t.inDaylightTime(new Date())) {
                                 offset += t.getDSTSavings();
                }
                t.setRawOffset(offset);
                res.add(t);
            }

            Collections.sort(res, new Comparator<TimeZone>() {

                @Override
                public int compare(TimeZone lhs, TimeZone rhs) {
                    return lhs.getRawOffset() - rhs.getRawOffset();
                }
            });

            int selectedIndex = 0;
            int currentOffset = Calendar.getInstance(Locale.getDefault()).getTimeZone().getRawOffset();
            int count = 0;
            for (TimeZone t : res) {
                int offset = t.getRawOffset() / 60000; // in minutes
                int hrs = offset / 60;
                int mins = offset % 60;
                String str = t.getDisplayName(false, TimeZone.LONG, Locale.getDefault());
                if (!str.contains("GMT")) {
                    str = String.format(Locale.getDefault(), "%s, GMT%s%02d:%02d", str, (hrs >= 0 ? "+" : ""), hrs,
                            mins);
                }

                if (!tz.contains(str)) {
                    if (mins == 0) {
                        tz.add(str);
                    }

                    if (currentOffset == t.getRawOffset()) {
                        selectedIndex = count;
                    }
                    count++;
                }
            }
            timezoneAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, tz.toArray(new String[tz.size()]));
            timezoneAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
            timezoneSpinner.setAdapter(timezoneAdapter);
            timezoneSpinner.setSelection(selectedIndex);
        }
    }

    /**
     * Despite its name, this method only sets the timezone text view: it shows the part before the
     * first comma of the value saved under the current UID, for example "Name, Zone/Id" shows
     * "Name", and it clears the text when there is no UID or no saved value.
     */
    private void setUpTimezoneSpinner(){
        proces = false;
            if (uidTextView.getText().toString().length()>0) {
                String shareTimezone = preferences.getString(uidTextView.getText().toString(), null);
                if (shareTimezone != null) {
                    String[] timezone = shareTimezone.split(",");
                    retriving.setText(timezone[0]);
                }else {
                    retriving.setText("");
                    Log.e("NEW","SHARED tx is null");
                }

        }else {
                retriving.setText("");
            }



    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("NEW",requestCode+" general "+resultCode);
        switch (requestCode) {
            case 6:

                if (data != null) {
                    String returnValue = data.getStringExtra("tz");
                    Log.e("NEW"," general " + returnValue );
                    if (returnValue != null) {
                        retriving.setText(returnValue);
                        SharedPreferences.Editor editor = preferences.edit();
                        // The full returned string is saved under the UID text as it appears now,
                        // so setUpTimezoneSpinner can show it again later for the same camera.
                        editor.putString(uidTextView.getText().toString(), returnValue);
                        Log.e("timezone","Savetz value "+ returnValue);
                        editor.commit();

                        // Only the last comma-separated piece is used as the zone ID, for example
                        // "Name, America/New_York" gives " America/New_York".
                        String[] timezoneParts = returnValue.split(",");
                        returnValue = timezoneParts[timezoneParts.length - 1];
                        returnValue.replaceAll("\\s+", "");
                        returnValue.replaceAll(" ", "");
                        // deleteWhitespace strips the leading space; TimeZone.getTimeZone returns
                        // GMT for an ID it does not recognise, which gives an offset of 0.
                        TimeZone tz = TimeZone.getTimeZone(StringUtils.deleteWhitespace(returnValue));
                        // toHours truncates toward zero, so a raw offset of +5:30 gives 5 and
                        // -3:30 gives -3, and half-hour parts are lost.
                        long hours = TimeUnit.MILLISECONDS.toHours(tz.getRawOffset());
                        String timezoneHours = "";
                        // The added "+" is removed again below, so Integer.valueOf gets "5" for +5
                        // hours and "-5" for -5 hours, and a zero offset stays "0".
                        if (hours > 0)
                            timezoneHours = "+" + hours;
                        else
                            timezoneHours = "" + hours;
                        boolean contains = timezoneHours.toLowerCase().contains("+".toLowerCase());
                        if (contains) {
                            timezoneHours = timezoneHours.substring(1);
                        }

                        // Stored as whole hours under "time_zone"; Next does not check this key,
                        // only the displayed timezone text.
                        getModel().putInt("time_zone", Integer.valueOf(timezoneHours));
                    }
                }

                break;
        }
    }


    private class timezoneAsync extends AsyncTask<String, Integer, Long> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            proces = true;
            retriving.setVisibility(View.VISIBLE);
            timezoneSpinner.setVisibility(View.INVISIBLE);

        }

        @Override
        protected Long doInBackground(String... urls) {
            Log.e("NEW","timezoneAsync start time: ");
            DateTimeZone d = DateTimeZone.UTC;
            Set<String> zoneIds = d.getAvailableIDs();

            List<DateTimeZone> timezones = new ArrayList<>();
            for (String id : zoneIds)
                timezones.add(DateTimeZone.forID(id));

            java.util.Collections.sort(timezones, new Comparator<DateTimeZone>() {
                @Override
                public int compare(DateTimeZone lhs, DateTimeZone rhs) {
                    return lhs.getOffset(DateTime.now().getMillis()) - rhs.getOffset(DateTime.now().getMillis());
                }
            });

            timezonesString = new ArrayList<>();
            Set<String> tempZoneName = new HashSet<>();
            for (DateTimeZone timezone : timezones) {
                Long now = DateTime.now().getMillis();

                String timeZoneName = timezone.getName(now);
                if (!tempZoneName.contains(timeZoneName) && timeZoneName.length() > 6) {
                    String title = "";
                    int offset = timezone.getOffset(new DateTime().getMillis());
                    title = String.format("%02d:%02d", Math.abs(offset / 3600000), Math.abs((offset / 60000) % 60));
                    title = (offset >= 0 ? "+" : "-") + title;

                    int minute_offset = Math.abs((offset / 60000) % 60);
                    String tempTimeZone = "";
                    if (minute_offset == 0 && !timeZoneName.equals("GMT" + title)) {
                        tempTimeZone = timeZoneName + ", GMT " + title;
                        timezonesString.add(tempTimeZone);
                        tempZoneName.add(timeZoneName);
                    }
                }
            }
            return 0L;
        }

        @Override
        protected void onPostExecute(Long result) {
            setUpTimezoneSpinner();
        }
    }


    @Override
    public boolean hasPreviousButton() {
        return false;
    }

    @Override
    public boolean hasNextButton() {
        return true;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.wizard_add_camera;
    }

    /**
     * Returns false and leaves the model unchanged when the UID is already stored, is shorter than
     * 20 characters after trimming, or when name or location is blank; otherwise it writes name,
     * uid, password, account and location into the model.
     */
    @Override
    public boolean updateModel() {
        DatabaseManager dbOpenHelper = new DatabaseManager( getActivity().getApplicationContext() );
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();// open the dbs
        Cursor cursor = null;
        try {
            // Reads at most 50 device rows ordered by _id; column 2 is dev_uid, and a query
            // exception is only logged, which leaves cursor null.
            cursor = db.query( "device", new String[]{ "_id", "dev_nickName", "dev_uid", "dev_name", "dev_pwd", "view_acc", "view_pwd", "event_notification", "camera_channel", "snapshot", "ask_format_sdcard", "camera_public", "dev_location" }, null, null, null, null, "_id LIMIT 50" );
        }catch(Exception e){
            Log.e("NEW", "exeption updateModel "+e);
        }

        if (cursor != null) {
        while (cursor.moveToNext()) {
            String uid = cursor.getString(2);
            // Compares the untrimmed field text with the stored UID, so a copy with extra spaces
            // does not match here.
            if (uidTextView.getText().toString().equals(uid)) {
                Toast.makeText(getActivity(), "This uid is contains", Toast.LENGTH_LONG).show();
                cursor.close();
                db.close();
                return false;
            }
        }
    }


            cursor.close();
            db.close();



            String uid = uidTextView.getText().toString().trim();
            // Sets the too-short error on the field, or clears it, before the length check
            // returns, so the user sees why Next did nothing.
            uidTextView.setError(uid.length() < 20 ? getString(R.string.error_too_short_uid) : null);

            if (uid.length() < 20) {
                return false;
            } else if (nameTextView.getText().toString().trim().isEmpty() ||
                    locationTextView.getText().toString().trim().isEmpty()) {
                Toast.makeText(getActivity(), R.string.error_enter_camera_details, Toast.LENGTH_LONG).show();
                return false;
            } else {
                getModel().putString("name", nameTextView.getText().toString().trim());
                getModel().putString("uid", uidTextView.getText().toString().trim());
                // The password is stored as typed, without trimming, while the other fields are
                // trimmed.
                getModel().putString("password", passwordTextView.getText().toString());
                // The account name is always "admin"; this page has no field for it.
                getModel().putString("account", "admin");
                getModel().putString("location", locationTextView.getText().toString().trim());
            }

            return true;

    }

    /**
     * Switches both password fields between visible and masked text at the same time, keeping the
     * text class so the fields stay plain text input.
     */
    protected void showPassword(boolean show) {
        passwordTextView.setInputType(InputType.TYPE_CLASS_TEXT | (show ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
        confirmPasswordTextView.setInputType(InputType.TYPE_CLASS_TEXT | (show ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
    }

    /**
     * The only password rule here is that it is not empty; matching against the confirmation is
     * checked separately in the Next handler.
     */
    private boolean validatePassword() {
        String password = passwordTextView.getText().toString();
        return password.length() > 0;
    }

    private void showPasswordErrorDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_password_incorrect_title)
                .setMessage(R.string.dialog_password_incorrect_messsage)
                .setPositiveButton(android.R.string.ok, null)
                .create().show();
    }



}
