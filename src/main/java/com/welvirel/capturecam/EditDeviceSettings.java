/*
 * Shows a camera's model, vendor, firmware version and SD card sizes, and lets the user format the
 * card and install newer firmware. onCreate finds the camera and its DeviceInfo by UUID and UID,
 * registers for the camera's replies and sends a device-info request. receiveIOCtrlData forwards
 * each reply from that camera to handler, keyed by message type. A device-info reply fills the
 * screen, records the installed version in verCurrent and starts startUrlCheck. Its background
 * thread asks a web service for the latest firmware, builds UpdateReq and posts message 34, so the
 * handler can set fwLastVer. The format and update buttons react only after those steps have set
 * their click listeners; onClick then sends the format or update request, and the handler tracks
 * the replies.
 */
package com.welvirel.capturecam;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.welvirel.capturecam.ui.fragment.MainCameraFragment;
import com.welvirel.capturecam2.R;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.sylato.base.BaseActionBarActivity;
import com.sylato.base.MyProgressBar;
import com.sylato.bean.DeviceInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Activity that is both the camera's IOTC listener and the click listener for the format and
 * update buttons; the fields below are shared by the UI thread, the handler and the worker threads
 * started here.
 */
public class EditDeviceSettings extends BaseActionBarActivity implements
        IRegisterIOTCListener, View.OnClickListener {

    /**
     * Camera from MainCameraFragment.cameraList whose UUID and UID match the intent extras; stays
     * null if none matches, and only its replies are processed.
     */
    private MyCamera mCamera;
    /**
     * Matching entry of MainCameraFragment.DeviceList; its UID is what startUrlCheck sends to the
     * firmware service.
     */
    private DeviceInfo mDevice;
    private TextView txtDeviceModel, txtDeviceVersion, txtVenderName,
            txtStorageTotalSize, txtStorageFreeSize, update_fw_label;
    Button update_fw;
    /**
     * -1 means no device-info reply has given a size yet; a size of 0 from the device is shown as
     * no SD card.
     */
    private int mTotalSize = -1;
    private int mTotalFreeSize = -1;
    Button format_cd_bt;
    ProgressDialog pdia;
    /**
     * Reset when a format starts and only written to the log.
     */
    private int formatingCount = 0;
    /**
     * Version string for the update dialogs: the server's lastversion, or the installed version
     * when the lookup fails; null until a lookup finishes.
     */
    String ver;
    /**
     * Server's description text; null also marks a failed lookup, which makes the update button
     * report the firmware as current.
     */
    String file_desc;
    MyProgressBar mProgressBar;
    /**
     * Latest version from the server, packed one byte per dotted part.
     */
    int verFactory;
    /**
     * Installed version from the device-info reply, packed the same way so the two compare as
     * ints.
     */
    int verCurrent;
    /**
     * True when the server version is not newer than the installed one; false until message 34 is
     * handled.
     */
    boolean fwLastVer;
    /**
     * Ends ThreadCheck's loop when true; starts true, the ThreadCheck constructor clears it, and
     * onStop and the Wi-Fi status replies set it again.
     */
    boolean stopCheck = true;
    /**
     * Time of ThreadCheck's last 60-second mark; while it is 0, the first pass already exceeds
     * both of its time limits.
     */
    private long t1 = 0;
    /**
     * Set by the Wi-Fi status replies handled below; while it is false, ThreadCheck keeps asking
     * for the AP list.
     */
    private boolean changeStatus = false;
    /**
     * Firmware update request built from the server reply in startUrlCheck and sent as is when the
     * user confirms the update.
     */
    private AVIOCTRLDEFs.SMsgAVIoctrlFirmwareUpdateReq UpdateReq;
    /**
     * Spinner shown while the device installs firmware; its message carries the percentage from
     * progress replies.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getActionBar().setHomeButtonEnabled(true);

        super.onCreate(savedInstanceState);
        setTitle(getText(R.string.dev_info));
        getActionBar().setTitle(getText(R.string.dev_info));

        // Keeps the display on while this screen is open, so long format and update steps are not
        // interrupted by the screen turning off.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.settings_device_inf);

        // Both extras must be present, since uuid and uid are dereferenced in the matching loops
        // below.
        Bundle bundle = getIntent().getExtras();
        String uuid = bundle.getString("dev_uuid");
        String uid = bundle.getString("dev_uid");

        // Matching ignores case on both UUID and UID; the first matching camera wins and is
        // registered, so its replies reach receiveIOCtrlData.
        Iterator<MyCamera> iterator = MainCameraFragment.cameraList.iterator();

        // Both progress widgets are created up front because the handler and onClick use them
        // without null checks.
        mProgressBar = new MyProgressBar(this, null);
        progressDialog = new ProgressDialog(this);
        while (iterator.hasNext()) {
            MyCamera c = iterator.next();
            if (uuid.equalsIgnoreCase(c.getUUID())
                    && uid.equalsIgnoreCase(c.getUID())) {
                mCamera = c;
                mCamera.registerIOTCListener(this);
                break;
            }
        }

        // The device entry is matched the same way; startUrlCheck later reads mDevice.UID without
        // a null check, so a match is expected.
        Iterator<DeviceInfo> iterator1 = MainCameraFragment.DeviceList.iterator();
        while (iterator1.hasNext()) {
            DeviceInfo d = iterator1.next();
            if (uuid.equalsIgnoreCase(d.UUID)
                    && uid.equalsIgnoreCase(d.UID)) {
                mDevice = d;
                break;
            }
        }

        // Views are bound before initDeviceInfo, which writes placeholders into them.
        txtDeviceModel = (TextView) findViewById(R.id.model_status);
        txtDeviceVersion = (TextView) findViewById(R.id.firm_ver_status);
        txtVenderName = (TextView) findViewById(R.id.vendor_status);
        txtStorageTotalSize = (TextView) findViewById(R.id.total_sp_status);
        update_fw_label = (TextView) findViewById(R.id.update_fw_label);
        txtStorageFreeSize = (TextView) findViewById(R.id.free_sp_status);
        format_cd_bt = (Button) findViewById(R.id.format_cd_bt);
        update_fw = (Button) findViewById(R.id.update_fw);

        initDeviceInfo();
    }

    /**
     * Puts the retrieving text in bold italic into every info field, then asks the camera for its
     * device info. The reply lands in handler's IOTYPE_USER_IPCAM_DEVINFO_RESP case, which writes
     * the real values and sets normal style. With no matching camera, no request goes out and the
     * placeholders stay.
     */
    private void initDeviceInfo() {
        txtDeviceModel.setText(getText(R.string.tips_wifi_retrieving));
        txtDeviceVersion.setText(getText(R.string.tips_wifi_retrieving));
        txtVenderName.setText(getText(R.string.tips_wifi_retrieving));
        txtStorageTotalSize.setText(getText(R.string.tips_wifi_retrieving));
        txtStorageFreeSize.setText(getText(R.string.tips_wifi_retrieving));
        txtDeviceModel.setTypeface(null, Typeface.BOLD_ITALIC);
        txtDeviceVersion.setTypeface(null, Typeface.BOLD_ITALIC);
        txtVenderName.setTypeface(null, Typeface.BOLD_ITALIC);

        txtStorageTotalSize.setTypeface(null, Typeface.BOLD_ITALIC);
        txtStorageFreeSize.setTypeface(null, Typeface.BOLD_ITALIC);
        if (mCamera != null) {
            Log.i("deviceinfo", "816..............");
            mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
        }
    }

    /**
     * Shows or hides the update button and its label together.
     */
    private void panelUpdateSetting(boolean panel) {
        update_fw.setVisibility(panel ? View.VISIBLE : View.GONE);
        update_fw_label.setVisibility(panel ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs the firmware lookup on a new thread so the network call stays off the UI thread.
     * verCurrent must already hold the installed version, because its top byte becomes the Kpid
     * parameter; the handler sets it just before calling this. On success the thread fills ver,
     * file_desc, verFactory and UpdateReq and posts message 34. On any exception it falls back to
     * the installed version. Either way it ends by making the update button clickable.
     */
    private void startUrlCheck(final String UID) {

        new Thread() {
            public void run() {
                DefaultHttpClient client = new DefaultHttpClient();
                StringBuilder builder = new StringBuilder();

                String uid = UID;
                // The UID is Base64 encoded, then '+', '/' and '=' become '-', '_' and ',' so the
                // value fits in the query string; Base64.DEFAULT ends its output with a line
                // break, which the substring drops.
                String MCode = new String(Base64.encode(uid.getBytes(), Base64.DEFAULT));
                MCode = MCode.replace('+', '-');
                MCode = MCode.replace('/', '_');
                MCode = MCode.replace('=', ',');
                String subject = MCode.substring(0, MCode.length() - 1);

                int pid = verCurrent;
                // Only the top byte of the installed version is sent: for verCurrent 0x02010005
                // this gives 2, so appid is "2", which is then encoded like the UID.
                int pid2 = (pid & 0xFF000000) >> 24;

                String appid = String.valueOf(pid2);
                byte[] byteArray = appid.getBytes();
                String MCode2 = new String(Base64.encode(byteArray, Base64.DEFAULT));
                MCode2 = MCode2.replace('+', '-');
                MCode2 = MCode2.replace('/', '_');
                MCode2 = MCode2.replace('=', ',');
                String appid2 = MCode2.substring(0, MCode2.length() - 1);

                // The query's other fields are fixed; only UID and Kpid change from call to call.
                HttpGet myget = new HttpGet("http://" + System.getProperty("capturecam.firmware.host", "camera.service.example") + "/interface.php?Function=19&Command=2&Hmac=0&Time=20150504T235516&Nonce=nN1uwy5Y&Seq=12345678&UID=" + subject + "&Kpid=" + appid2 + "&WebAccount=0&Token=0");
                try {
                    HttpResponse response = client.execute(myget);
                    HttpEntity entity = response.getEntity();
                    InputStream content = entity.getContent();
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(content));
                    // The whole body is joined into one string, without its line breaks, before
                    // JSON parsing.
                    String line = reader.readLine();
                    while (line != null) {
                        builder.append(line);
                        line = reader.readLine();
                    }
                    Log.v("lastversion", "builder.toString() =" + builder.toString());

                    JSONObject json_data = new JSONObject(builder.toString());
                    // Missing keys, non-numeric version parts or fewer than four dotted parts
                    // throw here, and the catch below turns that into the no-update case.
                    ver = json_data.getString("lastversion");
                    String url = json_data.getString("file_url");
                    file_desc = json_data.getString("desc");
                    Log.v("lastversion", "lastversion=" + ver);
                    String[] separated = ver.split("\\.");
                    // 8 bits per version part, so versions compare as plain integers
                    verFactory = Integer.parseInt(separated[0]) << 24;
                    verFactory = verFactory | Integer.parseInt(separated[1]) << 16;
                    verFactory = verFactory | Integer.parseInt(separated[2]) << 8;
                    verFactory = verFactory | Integer.parseInt(separated[3]) << 0;
                    Log.e("NEW", "versionz=" + verFactory);

                    Log.v("lastversion", "file_url=" + url);
                    // The bundle carries only the packed version; the handler's case 34 reads the
                    // verFactory field itself.
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putInt("lastversion", verFactory);

                    // The md5 and URL lengths set below are the character counts of those strings,
                    // cast to a byte.
                    UpdateReq = new AVIOCTRLDEFs.SMsgAVIoctrlFirmwareUpdateReq();
                    UpdateReq.setVersion(verFactory);
                    UpdateReq.setFile_type((byte) json_data.getInt("file_type"));

                    UpdateReq.setFile_size(json_data.getInt("file_size"));

                    UpdateReq.setFile_md5_len((byte) json_data.getString("md5sum").length());
                    UpdateReq.setMd5sum(json_data.getString("md5sum").getBytes());
                    UpdateReq.setFile_url(json_data.getString("file_url").getBytes());

                    UpdateReq.setFile_url_len((byte) json_data.getString("file_url").length());

                    // Message 34 is posted only after UpdateReq is complete, so the comparison
                    // runs against a finished request.
                    msg.what = 34;
                    msg.setData(b);
                    handler.sendMessage(msg);


                } catch (Exception e) {
                    // a reply that cannot be read offers no update, only the current version
                    ver = getVersion(verCurrent);
                    file_desc = null;
                }
                // Set on both paths, so the update button responds only once a lookup has
                // finished, whether or not it succeeded.
                update_fw.setOnClickListener(EditDeviceSettings.this);
            }

        }.start();

    }


    /**
     * Opens progressDialog at 0%; touching outside does not close it, and only a progress reply of
     * 100 or more dismisses it.
     */
    public void showDialog() {

        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Updating..." + "0%");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * Reads a fixed-size byte field as text up to its first zero byte, or the whole array if there
     * is none; each byte is cast straight to a char, with no charset decoding.
     */
    private static String getString(final byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            if (b[i] == 0)
                break;
            sb.append((char) (b[i]));
        }
        return sb.toString();
    }

    /**
     * Handles camera replies forwarded by receiveIOCtrlData, keyed by IO control type, plus
     * message 34 from startUrlCheck. It is built in a field initializer with the no-argument
     * constructor, so it is bound to the thread that constructs the activity; every case runs
     * there and may touch views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            // Only forwarded camera replies carry data; for message 34 this is null, and that case
            // does not read it.
            byte[] data = b.getByteArray("data");

            switch (msg.what) {
                case 34: {
                    // latest firmware version fetched from the server
                    Log.e("NEW", "version for update " + getVersion(verFactory));
                    Log.e("NEW", "current version installed on camera " + getVersion(verCurrent));
                    // Both values are packed one byte per part, so a plain int comparison orders
                    // them; an equal version counts as up to date.
                    if (verFactory > verCurrent) {
                        fwLastVer = false;
                        Log.e("NEW", "verFactory > verCurrent " + fwLastVer + " " + verFactory + " / " + verCurrent);// true if fw is last
                    } else {
                        fwLastVer = true;
                        Log.e("NEW", "verFactory < verCurrent " + fwLastVer + " " + verFactory + " / " + verCurrent);// true if fw is last
                    }
                }
                break;
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_RESP:
                    Log.i("deviceinfo", "817..............");
                    // Reply layout as read here: model in bytes 0-15, vendor in 16-31, then
                    // little-endian ints for version at 32, total size at 40 and free size at 44.
                    byte[] byModel = new byte[16];
                    byte[] byVendor = new byte[16];
                    System.arraycopy(data, 0, byModel, 0, 16);
                    System.arraycopy(data, 16, byVendor, 0, 16);


                    String deviceModel = getString(byModel);
                    String deviceVendor = getString(byVendor);
                    int deviceVersion = Packet.byteArrayToInt_Little(data, 32);


                    int deviceFree = Packet.byteArrayToInt_Little(data, 44);
                    mTotalFreeSize = Packet.byteArrayToInt_Little(data, 44);
                    mTotalSize = Packet.byteArrayToInt_Little(data, 40);

                    Log.e("deviceinfo", "817..........var26  " + mTotalFreeSize + " - " + mTotalSize);

                    txtDeviceModel.setText(deviceModel);
                    txtDeviceVersion.setText(getVersion(deviceVersion));
                    // verCurrent must be set before startUrlCheck below, which derives its Kpid
                    // parameter from it; the comparison in message 34 uses it too.
                    verCurrent = deviceVersion;
                    txtVenderName.setText(deviceVendor);

                    txtDeviceModel.setTypeface(null, Typeface.NORMAL);
                    txtDeviceVersion.setTypeface(null, Typeface.NORMAL);
                    txtVenderName.setTypeface(null, Typeface.NORMAL);
                    txtStorageTotalSize.setTypeface(null, Typeface.NORMAL);
                    txtStorageFreeSize.setTypeface(null, Typeface.NORMAL);
                    // The retrieving text set here for -1 is overwritten by the size checks that
                    // follow.
                    if (mTotalSize == -1) {
                        txtStorageTotalSize.setText(getResources().getText(
                                R.string.tips_wifi_retrieving));
                        txtStorageFreeSize.setText(getResources().getText(
                                R.string.tips_wifi_retrieving));
                    }

                    // A total size of zero means no card, and both fields say so.
                    if (mTotalSize == 0) {
                        txtStorageTotalSize.setText("SD card not found");
                    } else {
                        txtStorageTotalSize
                                .setText(String.valueOf(mTotalSize) + " MB");
                    }
                    if (txtStorageTotalSize.getText().equals("NOT FORMAT") || txtStorageTotalSize.getText().equals("-1 MB")) {
                        txtStorageTotalSize.setText("SD card not recognized");
                    }
                    if (mTotalSize == 0) {
                        txtStorageFreeSize.setText("SD card not found");
                    } else {
                        txtStorageFreeSize.setText(String.valueOf(deviceFree) + " MB");
                    }
                    if (txtStorageFreeSize.getText().equals("NOT FORMAT")) {
                        txtStorageFreeSize.setText("SD card not recognized");
                    }
                    // Formatting is offered only when a card is present and the camera reports
                    // format support; mCamera is non-null here because only its replies are
                    // forwarded.
                    if (mTotalSize != 0 && mCamera.getSDCardFormatSupported(0)) {
                        format_cd_bt.setOnClickListener(EditDeviceSettings.this);
                    }
                    // While the size is still -1 the request is sent again, so each such reply
                    // triggers another request until a real size arrives.
                    if (mTotalSize == -1 && mCamera != null) {
                        Log.i("deviceinfo", "816..............");
                        mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
                    }

                    // After a format, the card is treated as done once the total and free texts
                    // match; the polling thread in the format case stops on the same test.
                    if (pdia != null && pdia.isShowing())
                        if (txtStorageTotalSize.getText().toString().equals(txtStorageFreeSize.getText().toString())) {
                            pdia.dismiss();

                            Toast.makeText(
                                    EditDeviceSettings.this,
                                    getText(R.string.tips_format_sdcard_success)
                                            .toString(), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    // Every device-info reply starts a new firmware lookup, including the repeated
                    // replies while polling after a format.
                    startUrlCheck(mDevice.UID);
                    break;
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_RESP:
                    // The entry count is a little-endian int at offset 0; entries start at offset
                    // 4, each SWifiAp.getTotalSize() bytes long, with a 32-byte SSID followed by
                    // mode, encryption type, signal and status bytes.
                    int Number = Packet.byteArrayToInt_Little(data, 0);

                    int structure = AVIOCTRLDEFs.SWifiAp
                            .getTotalSize();
                    // Entries are read only when the count is positive and the reply has at least
                    // 40 bytes.
                    if (Number > 0 && data.length >= (8 + 32)) {
                        for (int i = 0; i < Number; i++) {
                            final byte[] ssid = new byte[32];

                            System.arraycopy(data, i * structure + 4, ssid,
                                    0, 32);


                            final byte mode = data[i * structure + 32 + 4];


                            final byte enctype = data[i * structure + 33 + 4];


                            final byte signal = data[i * structure + 34 + 4];


                            final byte status = data[i * structure + 35 + 4];
                            // Status values 1 to 4 all set both flags, which ends ThreadCheck; any
                            // other status leaves the flags unchanged.
                            if (status == (byte) 0x01) {//"Network disconnect!"
                                changeStatus = true;
                                stopCheck = true;
                            } else if (status == (byte) 0x02) {// Wrong Password!!
                                changeStatus = true;
                                stopCheck = true;
                            } else if (status == (byte) 0x03) {//Password Changed!
                                stopCheck = true;
                                changeStatus = true;
                            } else if (status == (byte) 0x04) {//Network connected!
                                stopCheck = true;
                                changeStatus = true;
                            }
                        }
                    }
                    break;
                case 837:
                    // The status byte is at offset 67: 0 sets only changeStatus, 1 to 4 set both
                    // changeStatus and stopCheck, and other values change nothing.
                    byte[] ssid = new byte[32];
                    AVIOCTRLDEFs.SWifiAp
                            .getTotalSize();
                    System.arraycopy(data, 0, ssid, 0, 32);

                    int index = data[67];

                    if (index == 0) {// authenticate success.
                        changeStatus = true;
                    } else if (index == 1) {// Network disconnect!
                        changeStatus = true;
                        stopCheck = true;
                    } else if (index == 2) {// Wrong Password
                        changeStatus = true;
                        stopCheck = true;
                    } else if (index == 3) {// Password Changed
                        changeStatus = true;
                        stopCheck = true;
                    } else if (index == 4) {// "Network connected!"
                        changeStatus = true;
                        stopCheck = true;
                    }


                    break;
                case 839:
                    byte[] ssid1 = new byte[32];
                    AVIOCTRLDEFs.SWifiAp
                            .getTotalSize();
                    System.arraycopy(data, 0, ssid1, 0, 32);

                    // Same handling as the previous case, with the status byte at offset 99.
                    int wifiStatus = data[99];

                    if (wifiStatus == 0) {// authenticate success.
                        changeStatus = true;
                    } else if (wifiStatus == 1) {// Network disconnect!
                        changeStatus = true;
                        stopCheck = true;
                    } else if (wifiStatus == 2) {// Wrong Password
                        changeStatus = true;
                        stopCheck = true;
                    } else if (wifiStatus == 3) {// Password Changed
                        changeStatus = true;
                        stopCheck = true;
                    } else if (wifiStatus == 4) {// "Network connected!"
                        changeStatus = true;
                        stopCheck = true;
                    }

                    break;
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP:
                    // The result code is the byte at offset 4; 0 means the device accepted the
                    // format.
                    int result = data[4];
                    if (result == 0) {
                        Log.e("deviceinfo", "897..........formatingCount  " + formatingCount);
                        // If the sizes already match, the format is confirmed at once; otherwise
                        // polling waits for fresh sizes.
                        if (pdia != null && pdia.isShowing()
                                && txtStorageTotalSize.getText().toString().equals(txtStorageFreeSize.getText().toString())) {
                            pdia.dismiss();

                            Toast.makeText(
                                    EditDeviceSettings.this,
                                    getText(R.string.tips_format_sdcard_success)
                                            .toString(), Toast.LENGTH_SHORT)
                                    .show();

                        } else {
                            // poll the device info until total and free size match after formatting, or the screen is gone
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Each pass waits 1000 ms and then resends the device-info
                                    // request, so the device-info case refreshes both texts; an
                                    // exception from the sleep or the send is printed and the loop
                                    // continues.
                                    while (!txtStorageTotalSize.getText().toString().equals(txtStorageFreeSize.getText().toString()) && !Thread.interrupted() && !isDestroyed()) {
                                        try {
                                            Thread.sleep(1000);
                                            mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
                                            Log.e("deviceinfo", "897..........sending data  " + formatingCount);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                            thread.start();
                        }
                    } else {
                        // A non-zero result reports failure and closes the processing dialog if it
                        // is open.
                        Toast.makeText(EditDeviceSettings.this,
                                getText(R.string.tips_format_sdcard_failed)
                                        .toString(), Toast.LENGTH_SHORT).show();
                        if (pdia != null && pdia.isShowing())
                            pdia.dismiss();
                    }
                    break;

                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_FIRMWARE_UPDATE_RESP: {
                    // mProgressBar was shown when the user confirmed the update, and this reply
                    // ends it; a reply shorter than 4 bytes counts as failure, otherwise the
                    // spinner dialog opens and waits for progress replies.
                    mProgressBar.dismiss();
                    if (data.length < 4) {
                        Toast.makeText(EditDeviceSettings.this, getText(R.string.failed_to_update_device).toString(), Toast.LENGTH_LONG).show();
                        break;
                    }
                    showDialog();
                    Toast.makeText(EditDeviceSettings.this, getText(R.string.updating_fw).toString(), Toast.LENGTH_LONG).show();
                    Log.v("lastversion", "AVIOCTRLDEFs IOTYPE_USER_IPCAM_FIRMWARE_UPDATE_RSP=   " + Packet.byteArrayToInt_Little(data, 0));
                    break;
                    }
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_FIRMWARE_UPDATE_PROGRESS: {
                    mProgressBar.dismiss();
                    if (data.length < 8) {
                        Toast.makeText(EditDeviceSettings.this, getText(R.string.failed_to_update_device).toString(), Toast.LENGTH_LONG).show();
                        break;
                    }

                    // The percentage is a little-endian int at offset 4, so the reply needs at
                    // least 8 bytes.
                    progressDialog.setMessage(getText(R.string.updating_fw).toString() + Packet.byteArrayToInt_Little(data, 4) + "%");
                    Log.v("lastversion", "AVIOCTRLDEFs Updating   " + Packet.byteArrayToInt_Little(data, 4));

                    // At 100 or more the spinner closes and a final notice appears; later replies
                    // find the dialog already closed, so the notice shows once.
                    if (Packet.byteArrayToInt_Little(data, 4) >= 100) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            new AlertDialog.Builder(EditDeviceSettings.this)
                                    .setMessage(getText(R.string.u_firmware_update_toast))
                                    .setPositiveButton(getText(android.R.string.ok),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }).show();
                        }
                    }
                    break;
                }
            }
        }
    };


    private String getVersion(int ver) {
        byte[] r = new byte[4];
        StringBuffer sb = new StringBuffer();

        r[3] = (byte) ver;
        r[2] = (byte) (ver >>> 8);
        r[1] = (byte) (ver >>> 16);
        r[0] = (byte) (ver >>> 24);
        sb.append(r[0] & 0xff).append('.');
        sb.append(r[1] & 0xff).append('.');
        sb.append(r[2] & 0xff).append('.');
        sb.append(r[3] & 0xff);
        return sb.toString();
    }

    /**
     * Accepts replies only from mCamera, compared by identity, and forwards the channel and
     * payload to handler in a message whose what is the IO control type, so all reply handling
     * runs on the handler's thread.
     */
    @Override
    public void receiveIOCtrlData(Camera camera, int sessionChannel,
                                  int avIOCtrlMsgType, byte[] data) {
        Log.i("deviceinfo", "receiveIOCtrlData.............." + avIOCtrlMsgType);
        if (mCamera == camera) {
            Bundle bundle = new Bundle();
            bundle.putInt("sessionChannel", sessionChannel);
            bundle.putByteArray("data", data);
            Message msg = new Message();
            msg.what = avIOCtrlMsgType;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onClick(View v) {
        // Asks for confirmation first; on OK the processing dialog opens before the format request
        // goes out, so the reply case can close it once the sizes match or the format fails.
        if (v.getId() == R.id.format_cd_bt) {
            new AlertDialog.Builder(EditDeviceSettings.this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getText(R.string.tips_warning))
                    .setMessage(getText(R.string.tips_format_sdcard_confirm))
                    .setPositiveButton(getText(android.R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                    pdia = ProgressDialog.show(
                                            EditDeviceSettings.this, "",
                                            "Processing...");
                                    pdia.setCanceledOnTouchOutside(false);
                                    mCamera.sendIOCtrl(
                                            0,
                                            AVIOCTRLDEFs.IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_REQ,
                                            AVIOCTRLDEFs.SMsgAVIoctrlFormatExtStorageReq
                                                    .parseContent(0));
                                    formatingCount = 0;
                                }
                            })
                    .setNegativeButton(getText(android.R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Do nothing
                                }
                            }).show();
        } else if (v.getId() == R.id.update_fw) {

            // Only a matched camera can be updated; without one, the click does nothing.
            if (mCamera != null) {
                if (fwLastVer) {
                    Log.e("NEW", "fwLastVer true " + fwLastVer + " / " + ver);
                } else {
                    Log.e("NEW", "fwLastVer false " + fwLastVer + " / " + ver);
                }
                // A failed lookup leaves file_desc null and no finished lookup leaves ver null;
                // both cases, like an up-to-date camera, get the up-to-date dialog showing
                // whatever ver holds.
                if (fwLastVer || ver == null || file_desc == null)
                {
                    new AlertDialog.Builder(EditDeviceSettings.this)
                            .setTitle(getText(R.string.text_firmware_update))
                            .setMessage(getText(R.string.u_firmware_uptodate) + "\nVersion: " + ver)
                            .setPositiveButton(getText(android.R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                } else {
                    if (ver == null) ver = "";
                    new AlertDialog.Builder(EditDeviceSettings.this)
                            .setMessage("Are you sure you want to update Firmware version?\nNew Version: " + ver)
                            .setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Sends the request built by the last successful
                                            // lookup; the handler's update-response case then
                                            // hides mProgressBar.
                                            mProgressBar.show();
                                            mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_FIRMWARE_UPDATE_REQ,
                                                    UpdateReq.getData());
                                        }
                                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                            .show();
                }
            }
        }
    }

    @Override
    protected void onStop() {
        // Ends ThreadCheck's loop when the screen leaves the foreground.
        stopCheck = true;
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back goes through Exit, so the caller receives a result bundle.
        Exit();
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops the camera from delivering replies to this finished activity.
        if (mCamera != null)
            mCamera.unregisterIOTCListener(this);
        super.onDestroy();
    }

    /**
     * Returns a fixed result: need_reconnect false, change_password false and new_password null.
     * Because reconn is false, the result code is always RESULT_CANCELED. It then finishes the
     * activity.
     */
    public void Exit() {

        Intent intent = new Intent();
        Bundle b = new Bundle();
        boolean reconn = false;
        boolean change = false;
        String str = null;

        b.putBoolean("need_reconnect", reconn);
        b.putBoolean("change_password", change);
        b.putString("new_password", str);
        intent.putExtras(b);
        int result = reconn ? RESULT_OK : RESULT_CANCELED;
        handler.removeCallbacks(null);
        setResult(result, intent);
        finish();

    }

    /**
     * Polling loop for Wi-Fi status; the constructor clears stopCheck so the loop runs once the
     * thread starts.
     */
    class ThreadCheck extends Thread {

        public ThreadCheck() {
            stopCheck = false;
        }

        public void run() {
            // The loop does not sleep; it rechecks the time on every pass until stopCheck is true.
            do {

                long t2 = System.currentTimeMillis();
                // Once 50 s have passed since t1 with no status change, an AP list request is
                // posted to the handler to go out 100 ms later; this repeats on each pass until
                // the 60 s mark.
                if (t2 - t1 > 50000 && !changeStatus) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mCamera.sendIOCtrl(
                                    0,
                                    AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_REQ,
                                    AVIOCTRLDEFs.SMsgAVIoctrlListWifiApReq
                                            .parseContent());
                        }
                    }, 100);
                }

                // At 60 s with still no status change, message 1 is sent and the loop is told to
                // stop; in either case t1 restarts the 60 s window.
                if (t2 - t1 > 60000) {
                    if (!changeStatus) {
                        Message msg = new Message();
                        msg.what = 1;
                        handler.sendMessage(msg);
                        changeStatus = false;


                        stopCheck = true;
                    }
                    t1 = System.currentTimeMillis();
                }
            }
            while (!stopCheck);
        }
    }
}
