/*
 * Fills a grid of camera cells from a shared list of DeviceInfo, always reporting four cells;
 * positions past the end of the list show an empty placeholder. A device cell shows the last
 * snapshot saved on external storage, the nickname, a status indicator and a menu button. The menu
 * button opens a dialog offering reconnect, share as a QR code, captured data, settings and
 * remove. Removal first posts MSG_REMOVED to the app handler, then stops the matching MyCamera,
 * deletes its snapshot files and database rows, drops its notification tag and removes it from
 * both lists. The devices list and CameraList are taken from the caller and are indexed by the
 * same position.
 */
package com.welvirel.capturecam.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvirel.capturecam.CapturedDataActivity;
import com.welvirel.capturecam.EditDeviceActivity;
import com.welvirel.capturecam.MyCamera;
import com.welvirel.capturecam.ui.fragment.MainCameraFragment;
import com.welvirel.capturecam.ui.view.MyOnClickListener;
import com.welvirel.capturecam.util.ImageUtils;
import com.welvirel.capturecam2.R;
import com.sylato.bean.DeviceInfo;
import com.sylato.db.DatabaseManager;
import com.sylato.manager.NotificationTagManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class DeviceListAdapter extends BaseAdapter{
	private Context context=null;
	private List<DeviceInfo> devices;
	private LayoutInflater mInflater;
	/**
	 * -1 means no selection; the selected cell gets the selection background and is the only cell
	 * that can show the connecting progress bar.
	 */
	private int selectedIndex=-1;
	private FragmentActivity activity;
	/**
	 * Must stay aligned with devices, because doDeleteMyDevice reads both lists at the same
	 * position.
	 */
	List<MyCamera> CameraList;
	MainCameraFragment fragm;
	/**
	 * Receives MSG_REMOVED with the removed position before the lists change.
	 */
	Handler appHendler;
	public DeviceListAdapter(Context context,List<DeviceInfo> devices,FragmentActivity activity,List<MyCamera> CameraList,MainCameraFragment fragm, Handler appHendler) {
		this.fragm=fragm;
		this.CameraList=CameraList;
		this.activity=activity;
		this.context=context;
		this.mInflater=LayoutInflater.from(context);
		this.devices=devices;
		this.appHendler =appHendler;
	}

	@Override
	public int getCount() {
		// The count is fixed; with two devices, positions 0–1 are device cells and 2–3 are empty
		// cells, and devices past the fourth are never shown.
		return 4;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 is a device cell and type 1 an empty cell; declaring two types keeps a recycled
		// view of one layout from being passed to the other.
		return (devices!=null&&position<devices.size())?0:1;
	}
	
	@Override
	public Object getItem(int position) {
		// getView calls this only for positions below devices.size(); a larger position would make
		// List.get throw.
		return devices!=null?devices.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    switch ( getItemViewType(position) )
	    {
        case 0:
            return getDeviceItemView(position, convertView, parent);
        
        case 1:
        default:
            return getEmptyView(convertView, parent);
	    }
	}
	
	private View getEmptyView(View convertView, ViewGroup parent)
	{
	    if ( convertView == null )
	        convertView = mInflater.inflate(R.layout.grid_item_empty, parent, false);

	    // When layout params are present, each cell is given half the parent's height.
	    AbsListView.LayoutParams lp = (AbsListView.LayoutParams)convertView.getLayoutParams();
        if (lp != null)
            lp.height = parent.getHeight() / 2;
        
        return convertView;
	}
	
	/**
	 * Stored in the cell's tag so recycled cells skip the findViewById lookups.
	 */
	final class ViewHolder	{
		public ImageView cameraListItemThumbnail;
		public ImageView menu_bt;
		public TextView cameraListItemPrimary;
		public ImageView myplayButton;
		public ProgressBar mProgressBar;
		public View thumbnailHolder;
	}
	private View getDeviceItemView(int position, View convertView, ViewGroup parent)	{

	    DeviceInfo dev = (DeviceInfo) getItem(position);
		ViewHolder holder = null;
		
		
		if(convertView==null)	{
		    convertView = mInflater.inflate(R.layout.grid_item_camera, parent, false);
		    
			holder = new ViewHolder();
			holder.cameraListItemPrimary=(TextView) convertView.findViewById(R.id.cameraListItemPrimary);
			holder.cameraListItemThumbnail=(ImageView) convertView.findViewById(R.id.cameraListItemThumbnail);
			holder.myplayButton=(ImageView) convertView.findViewById(R.id.myplayButton);
			holder.menu_bt=(ImageView) convertView.findViewById(R.id.menu_bt);
			holder.mProgressBar=(ProgressBar)convertView.findViewById(R.id.progress_bar);
			holder.thumbnailHolder = convertView.findViewById(R.id.thumbnail_holder);
			convertView.setTag(holder);
		} else {
			holder=(ViewHolder) convertView.getTag();
		}
		
		// When current item is selected we highlight background by selection color
		boolean isSelected = (position == selectedIndex);
		// Both branches set the background, so a recycled cell never keeps a stale highlight.
		holder.thumbnailHolder.setBackgroundColor(context.getResources().getColor(isSelected ? R.color.selection : android.R.color.transparent));
		
		// We set proper height for thumb image
	    AbsListView.LayoutParams lp = (AbsListView.LayoutParams)convertView.getLayoutParams();
	    if (lp != null)
	    	lp.height = parent.getHeight() / 2;

		if ( dev != null) 	{
			// The thumbnail path is <external storage>/LastSnapshot/<UID>/<UID>.jpg; when that
			// file is absent, the default camera drawable is used.
			File f=new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/LastSnapshot/"+dev.UID+"/"+dev.UID+".jpg");
			if(f.exists())
			{
				holder.cameraListItemThumbnail.setImageBitmap(getLoacalBitmap(f.getAbsolutePath()));
			}
			else
			{
				holder.cameraListItemThumbnail.setImageResource(R.drawable.camera_thumbnail);
			}	
			
			holder.cameraListItemPrimary.setText(dev.nickName);
			
			// Status is checked first and must not be null; "Wrong password" shows the error
			// indicator whatever the online flags say.
			if(dev.Status.equals("Wrong password"))
			{
				holder.mProgressBar.setVisibility(ImageView.GONE);
				holder.myplayButton.setVisibility(ImageView.VISIBLE);	
				
				holder.myplayButton.setImageResource(R.drawable.indicator_error);
			}
			else
			{
			// Priority is online, then offline, then lineing, and the lineing case shows the
			// spinner only on the selected cell.
			if(dev.online)
			{
				holder.mProgressBar.setVisibility(ImageView.GONE);
				holder.myplayButton.setVisibility(ImageView.VISIBLE);
				
				holder.myplayButton.setImageResource(R.drawable.indicator_on);
			}
			else if(dev.offline)
			{
				holder.mProgressBar.setVisibility(ImageView.GONE);
				holder.myplayButton.setVisibility(ImageView.VISIBLE);

				holder.myplayButton.setImageResource(R.drawable.indicator_off);
			}
			else if(dev.lineing&&selectedIndex==position)
			{
				holder.myplayButton.setImageResource(R.drawable.indicator_off);
				holder.mProgressBar.setVisibility(ImageView.VISIBLE);
			}
			}
			
			// A focusable child inside a list cell would take clicks away from the cell, so the
			// menu button is made non-focusable.
			holder.menu_bt.setFocusable(false);
			holder.menu_bt.setFocusableInTouchMode(false);
			// The listener looks the device up by this UID at click time, so the position passed
			// to AlertMenu reflects the list as it is then, not as it was when the cell was bound.
			holder.menu_bt.setTag(dev.UID);
			holder.menu_bt.setOnClickListener(new MyOnClickListener(selectedIndex) 
			{
					@Override
					public void onClick(View v) 
					{
						Log.e("TEM", "adapter onClick");
						int i=0;
						for(DeviceInfo device:devices)
						{
							if(device.UID.equals(v.getTag()))
							{
								AlertMenu(dev, i);
								break;
							}
							i++;
						}
						
						
					}
			});
			
		}

		return convertView;
	}
	
	public void setSelectedIndex(int index)
	{
		this.selectedIndex=index;
	}
	
	AlertDialog.Builder alertDialog;
	AlertDialog alert;
	/**
	 * Each menu entry is tagged with pos so the shared onclick listener knows which device it acts
	 * on, and alert is kept so that listener can dismiss it.
	 */
	public void AlertMenu(DeviceInfo inf,int pos)
	{
		alertDialog = new AlertDialog.Builder(activity);
		
		
		View dialogView = activity.getLayoutInflater().inflate(R.layout.menu_dialog, null);
		
		TextView reconnectText=(TextView) dialogView.findViewById(R.id.dialog_reconect);
		TextView shareText=(TextView) dialogView.findViewById(R.id.dialog_share);
		TextView captureText=(TextView) dialogView.findViewById(R.id.dialog_capture);
		TextView settingsText=(TextView) dialogView.findViewById(R.id.dialog_settings);
		TextView removeText=(TextView) dialogView.findViewById(R.id.dialog_remove);
		
		reconnectText.setTag(pos);
		shareText.setTag(pos);
		captureText.setTag(pos);
		settingsText.setTag(pos);
		removeText.setTag(pos);
		
		reconnectText.setOnClickListener(onclick);
		shareText.setOnClickListener(onclick);
		captureText.setOnClickListener(onclick);
		settingsText.setOnClickListener(onclick);
		removeText.setOnClickListener(onclick);
		
		alertDialog.setView(dialogView);
		alertDialog.setTitle(inf.nickName.toString());
		alert = alertDialog.show();
	}
	
	/**
	 * Reads the device position from the clicked entry's tag and dispatches on the entry id, then
	 * always dismisses the menu dialog.
	 */
	View.OnClickListener onclick = new View.OnClickListener() {
        public void onClick(View v)
        {
        	int selInd = (Integer) v.getTag();
        	AlertDialog.Builder builder;
            switch (v.getId()) 
            {
	            case R.id.dialog_reconect:
	            {
	            	Log.e("NEW", "dialog_reconect");
	            	fragm.reconnect(selInd);
	            	break;
	            }
	            case R.id.dialog_share:
	            	shareCameraAsQrCode(selInd);
	            	break;
	            case R.id.dialog_capture:
	            	showCapturedData(selInd);
	            	break;
	            case R.id.dialog_settings:
	            	showCameraSettings(selInd);
	            	break;
	            case R.id.dialog_remove:
	            	// Remove is confirmed in a second dialog: Yes deletes the device, and No only
	            	// closes the confirmation.
	            	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() 
	            	{
	            		@Override
	            		public void onClick(DialogInterface dialog, int which) 
	            		{
				            switch (which){
				            case DialogInterface.BUTTON_POSITIVE:
				                //Yes button clicked
				            	doDeleteMyDevice(selInd);
				                break;
				
				            case DialogInterface.BUTTON_NEGATIVE:
				                //No button clicked
				            	dialog.dismiss();
				                break;
				            }
	            		}
	            	};
	            	builder = new AlertDialog.Builder(activity);
	            	builder.setMessage("Are you sure you want to remove this camera?").setPositiveButton("Yes", dialogClickListener).   setNegativeButton("No", dialogClickListener).show();
	            	break;
	            
            }
            alert.dismiss();
        }
	};
	
	/**
	 * Dispatches like onclick but acts on the adapter's selectedIndex at click time instead of a
	 * tag, and its reconnect case only logs.
	 */
	MyOnClickListener menuItemClick = new MyOnClickListener(selectedIndex) {
			@Override
			public void onClick(View v) 
			{
	            switch (v.getId()) 
	            {
		            case R.id.dialog_reconect:
		            {
		            	Log.e("NEW", "dialog_reconect");
		            	break;
		            }
		            case R.id.dialog_share:
		            	shareCameraAsQrCode(selectedIndex);
		            	break;
		            case R.id.dialog_capture:
		            	showCapturedData(selectedIndex);
		            	break;
		            case R.id.dialog_settings:
		            	showCameraSettings(selectedIndex);
		            	break;
		            case R.id.dialog_remove:
		            	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		            		@Override
		            		public void onClick(DialogInterface dialog, int which) {
					            switch (which){
					            case DialogInterface.BUTTON_POSITIVE:
					                //Yes button clicked
					            	doDeleteMyDevice(selectedIndex);
					                break;
					
					            case DialogInterface.BUTTON_NEGATIVE:
					                //No button clicked
					            	dialog.dismiss();
					                break;
					            }
		            		}
		            	};
		
		            	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		            	builder.setMessage("Are you sure you want to remove this camera?").setPositiveButton("Yes", dialogClickListener).   setNegativeButton("No", dialogClickListener).show();
		            	break;
	            
	            }
	            alert.dismiss();
			}
	    };

	
	
	/**
	 * try-with-resources closes the stream; an IOException yields null, and decodeStream also
	 * returns null when the data is not an image.
	 */
	public static Bitmap getLoacalBitmap(String url) {
	     try (FileInputStream fis = new FileInputStream(url)) {
	          return BitmapFactory.decodeStream(fis);
	     } catch (IOException e) {
	          e.printStackTrace();
	          return null;
	     }
	}

	private void shareCameraAsQrCode(int selectedIndex) {

		// An out-of-range index does nothing, as does a null entry.
		if (selectedIndex >= 0 && selectedIndex < devices.size())
		{
			DeviceInfo dev = devices.get(selectedIndex);
			if ( dev == null )
				return;

			// The 100×100 QR image of the UID is written as PNG to qr.png in the external cache
			// directory, replacing any earlier file; PNG ignores the quality value of 100.
			Bitmap qrBitmap = ImageUtils.encodeToQrCode(dev.UID, 100, 100);
			File externalCacheDir = activity.getExternalCacheDir();
			if ( !externalCacheDir.exists() )
				externalCacheDir.mkdirs();
			File qrImgFile = new File(externalCacheDir, "qr.png");
			FileOutputStream qrFile;
			try {
				qrFile = new FileOutputStream(qrImgFile);
				qrBitmap.compress(Bitmap.CompressFormat.PNG, 100, qrFile);
				qrFile.close();
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		
			Intent shareIntent = new Intent(Intent.ACTION_SEND);        	
			shareIntent.setType("image/png");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT,  String.format(activity.getString(R.string.format_share_camera_title), dev.UID));
			shareIntent.putExtra(Intent.EXTRA_TEXT, String.format(activity.getString(R.string.format_share_camera_body), dev.UID));

			// The file is shared as a file Uri, and the subject and body are the UID formatted
			// into string resources.
			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(qrImgFile));

			activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.action_share_camera)));
	    } 		
	}

	/**
	 * Message MainCameraFragment.MSG_REMOVED with the position is sent to the app handler before
	 * the local lists change, so the handler sees the old indexes.
	 */
	private void doDeleteMyDevice(int position) {
		Message msg;
		Bundle bundle;

	    	try{
	    		msg = new Message();
	    		bundle = new Bundle();
				bundle.putInt("position",position );

				msg.what = MainCameraFragment.MSG_REMOVED;
				msg.setData(bundle);
				appHendler.sendMessage(msg);
				
				
				// Both lists are read at the same position; an out-of-range position is swallowed
				// here, but the handler message has already been sent.
				MyCamera camera = CameraList.get(position);
				DeviceInfo device=devices.get(position);	
				removeFromDatabase(camera,device);		
	    		}catch(IndexOutOfBoundsException ex) {
				
			}
	}
	
	private void removeFromDatabase(MyCamera myCamera, DeviceInfo inf)
	{
		// The camera is stopped, disconnected and unhooked from the fragment's listener before it
		// leaves CameraList.
		myCamera.stop(0);
		myCamera.disconnect();
		myCamera.unregisterIOTCListener(fragm);
		CameraList.remove(myCamera);
		DatabaseManager dbmgr = new DatabaseManager(activity);
		SQLiteDatabase db = dbmgr.getReadableDatabase();
		// The files of every snapshot row for the UID are deleted, then removeSnapshotByUID below
		// drops the rows.
		Cursor cur = db.query("snapshot", new String[]{"_id", "dev_uid", "file_path", "time"}, 
				"dev_uid = ?", 
				new String[]{String.valueOf(inf.UID)}, 
				null, 
				null, 
				"_id");
		String filePath;
		// Column 2 is file_path; files already gone are skipped.
		while(cur.moveToNext()) {
			filePath = cur.getString(2);
			File f = new File(filePath);
			if(f.exists()) {
				f.delete();
			}
		}
		cur.close();
		db.close();
		// Snapshot rows are removed only after their files have been deleted from the cursor, then
		// the device row and its notification tag.
		dbmgr.removeSnapshotByUID(inf.UID);
		dbmgr.removeDeviceByUID(inf.UID);
		NotificationTagManager.getInstance().removeTag(inf.UID);
		// devices.remove matches by equality; getCount stays 4, so the freed slot is redrawn as an
		// empty cell.
		devices.remove(inf);
		notifyDataSetChanged();
	}
	
	
	/**
	 * Starts CapturedDataActivity with the device's ids, nickname, view account and password, and
	 * channel as extras; an invalid index does nothing.
	 */
	private void showCapturedData(int selectedIndex) {
				
			if (selectedIndex >= 0 && selectedIndex < devices.size()) 
			{
			    DeviceInfo dev = devices.get(selectedIndex);
			    if ( dev == null )
			        return;

			    Bundle bundle = new Bundle();
	            
	            Intent intent = new Intent(activity, CapturedDataActivity.class);
	            
	            bundle.putString("dev_uuid", dev.UUID);
	            bundle.putString("dev_uid", dev.UID);
	            bundle.putString("dev_nickName", dev.nickName);

				bundle.putString("view_acc", dev.viewAccount);
				bundle.putString("view_pwd", dev.viewPassword);

	            bundle.putInt("camera_channel", dev.channelIndex);
	            intent.putExtras(bundle);
	            activity.startActivity(intent);
	        }
		
			
	}
	
	/**
	 * Sends the same extras as showCapturedData, but to EditDeviceActivity.
	 */
	private void showCameraSettings(int selectedIndex) {
		
		if (selectedIndex >= 0 && selectedIndex < devices.size()) 
		{
		    DeviceInfo dev = devices.get(selectedIndex);
		    if ( dev == null )
		        return;

		    Bundle bundle = new Bundle();
            
            bundle.putString("dev_uuid", dev.UUID);
            bundle.putString("dev_uid", dev.UID);
            bundle.putString("dev_nickName", dev.nickName);

            bundle.putString("view_acc", dev.viewAccount);
            bundle.putString("view_pwd", dev.viewPassword);

            bundle.putInt("camera_channel", dev.channelIndex);
            
            Intent intent = new Intent(activity, EditDeviceActivity.class);
            intent.putExtras(bundle);
            activity.startActivity(intent);

        
		}
	}

}
