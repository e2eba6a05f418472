/*
 * Holds one company listing for display: position, location text and coordinates, company size,
 * salary range with its display string, interviewer count, and schedule and display-name fields.
 * Values come in through setters and the matching getters return them unchanged. The thumbnail URL
 * is the one exception, because setThumbnailUrl builds it from a company id. The class declares
 * Parcelable, and describeContents reports no special contents.
 */
package com.quaretra.kuguajob.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.quaretra.kuguajob.app.AppConfig;

public class ComList implements Parcelable {
	/**
	 * Latitude and longitude are kept as strings, so any numeric parsing is left to whoever reads
	 * them.
	 */
	private String positionNumber, workPosition, latitude, longitude;
	private String com_id, thumbnailUrl, location_short, worklocation, com_size;
	/**
	 * The salary bounds are plain ints and salaryToShow is set on its own. Nothing here derives
	 * one from the other or checks min against max.
	 */
	private int minSalary, maxSalary;
	private int no_of_interviewer;
	private String salaryToShow;

	private String schedule_id, displayname;

	public ComList() {
	}

	public String getSchedule_id() {
		return schedule_id;
	}

	public void setSchedule_id(String schedule_id) {
		this.schedule_id = schedule_id;
	}

	public String getDisplayname() {
		return displayname;
	}

	public void setDisplayname(String displayname) {
		this.displayname = displayname;
	}

	public String getWorkPosition() {
		return workPosition;
	}

	public void setWorkPosition(String workPosition) {
		this.workPosition = workPosition;
	}

	public String getCom_id() {
		return com_id;
	}

	public void setCom_id(String com_id) {
		this.com_id = com_id;
	}

	public String getWorklocation() {
		return worklocation;
	}

	public void setWorklocation(String worklocation) {
		this.worklocation = worklocation;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	/**
	 * The argument is a company id, not a URL. Integer.valueOf throws NumberFormatException for
	 * non-numeric text, and converting through int drops leading zeros: "0042" gives
	 * AppConfig.ServerImagePath + "42/thumbnail.jpg". The com_id field is left unchanged.
	 */
	public void setThumbnailUrl(String com_id) {
		int tmpIntCom_id = Integer.valueOf(com_id);
		this.thumbnailUrl = AppConfig.ServerImagePath + tmpIntCom_id + "/thumbnail.jpg";
	}

	public int getMinSalary() {
		return minSalary;
	}

	public void setMinSalary(int minSalary) {
		this.minSalary = minSalary;
	}

	public int getMaxSalary() {
		return maxSalary;
	}

	public void setMaxSalary(int maxSalary) {
		this.maxSalary = maxSalary;
	}

	public String getSalaryToShow() {
		return salaryToShow;
	}

	public void setSalaryToShow(String salaryToShow) {
		this.salaryToShow = salaryToShow;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLocation_short() {
		return location_short;
	}

	public void setLocation_short(String location_short) {
		this.location_short = location_short;
	}

	public String getPositionNumber() {
		return positionNumber;
	}

	public void setPositionNumber(String positionNumber) {
		this.positionNumber = positionNumber;
	}

	/**
	 * getComSize/setComSize and getCom_size/setCom_size read and write the same com_size field, so
	 * each pair sees the value set through the other.
	 */
	public String getComSize() {
		return com_size;
	}

	public void setComSize(String com_size) {
		this.com_size = com_size;
	}

	public String getCom_size() {
		return com_size;
	}

	public void setCom_size(String com_size) {
		this.com_size = com_size;
	}

	public int getNo_of_interviewer() {
		return no_of_interviewer;
	}

	public void setNo_of_interviewer(int no_of_interviewer) {
		this.no_of_interviewer = no_of_interviewer;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
