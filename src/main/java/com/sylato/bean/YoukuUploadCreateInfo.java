/*
 * Holds the string fields returned when an upload is created. The four URL getters do not return
 * stored values. Whenever upload_ip is non-empty, they rebuild the URL on each call as http plus
 * upload_ip plus a fixed path, and overwrite the field. With no IP they return whatever the field
 * last held, which is null until an IP was set.
 */
package com.sylato.bean;

import android.text.TextUtils;

/**
 * 创建上传的类
 *
 */
public class YoukuUploadCreateInfo {

	private String upload_token;
	private String instant_upload_ok; 
	private String upload_server_uri;
	private String upload_ip;
	private String upload_url;
	/**
	 * These URL fields have no setters, so their only source is the getters below.
	 */
	private String new_slice_url;
	private String upload_slice_url;
	private String check_url;
	/**
	 * Kept as text exactly as set; no parsing to a number happens here.
	 */
	private String file_size;
	
	public String getUpload_token() {
		return upload_token;
	}
	public void setUpload_token(String upload_token) {
		this.upload_token = upload_token;
	}
	public String getInstant_upload_ok() {
		return instant_upload_ok;
	}
	public void setInstant_upload_ok(String instant_upload_ok) {
		this.instant_upload_ok = instant_upload_ok;
	}
	public String getUpload_server_uri() {
		return upload_server_uri;
	}
	public void setUpload_server_uri(String upload_server_uri) {
		this.upload_server_uri = upload_server_uri;
	}
	public String getUpload_ip() {
		return upload_ip;
	}
	public void setUpload_ip(String upload_ip) {
		this.upload_ip = upload_ip;
	}
	/**
	 * If upload_ip is later set to an empty string, this returns the URL built from the previous
	 * IP rather than null.
	 */
	public String getUpload_url() {
		if(!TextUtils.isEmpty(upload_ip))
			upload_url = "http://" + upload_ip + "/gupload/create_file";
		return upload_url;
	}
	public String getNew_slice_url() {
		if(!TextUtils.isEmpty(upload_ip))
			new_slice_url = "http://" + upload_ip + "/gupload/new_slice";
		return new_slice_url;
	}
	public String getUpload_slice_url() {
		if(!TextUtils.isEmpty(upload_ip))
			upload_slice_url = "http://" + upload_ip + "/gupload/upload_slice";
		return upload_slice_url;
	}
	public String getCheck_url() {
		if(!TextUtils.isEmpty(upload_ip))
			check_url = "http://" + upload_ip + "/gupload/check";
		return check_url;
	}
	public String getFile_size() {
		return file_size;
	}
	public void setFile_size(String file_size) {
		this.file_size = file_size;
	}
}
