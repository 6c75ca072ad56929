/*
 * Plain serializable holder for one string and six int values, each read and written only through
 * its own getter and setter.
 */
package com.sylato.bean;

import java.io.Serializable;

public class EventLogBean implements Serializable {

	/**
	 * The setters do no checks, so any int, including negatives, is kept, and an object built
	 * without setters keeps jname null and every int 0 until each setter runs.
	 */
	private String jname;
	private int sensorid1;
	private int sensorid2;
	private int sensorid3;
	private int sensortype;
	private int sensoeroption;
	private int infosaveindex;

	public String getJname() {
		return jname;
	}

	public void setJname(String jname) {
		this.jname = jname;
	}

	public int getSensorid1() {
		return sensorid1;
	}

	public void setSensorid1(int sensorid1) {
		this.sensorid1 = sensorid1;
	}

	public int getSensorid2() {
		return sensorid2;
	}

	public void setSensorid2(int sensorid2) {
		this.sensorid2 = sensorid2;
	}

	public int getSensorid3() {
		return sensorid3;
	}

	public void setSensorid3(int sensorid3) {
		this.sensorid3 = sensorid3;
	}

	public int getSensortype() {
		return sensortype;
	}

	public void setSensortype(int sensortype) {
		this.sensortype = sensortype;
	}

	public int getSensoeroption() {
		return sensoeroption;
	}

	public void setSensoeroption(int sensoeroption) {
		this.sensoeroption = sensoeroption;
	}

	public int getInfosaveindex() {
		return infosaveindex;
	}

	public void setInfosaveindex(int infosaveindex) {
		this.infosaveindex = infosaveindex;
	}

}
