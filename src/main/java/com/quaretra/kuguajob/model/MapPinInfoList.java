/*
 * The work-location accessors keep no state of their own: they forward to ComList's latitude and
 * longitude, so both names read and write the same values. Position, salary bounds and shift are
 * strings stored here.
 */
package com.quaretra.kuguajob.model;

/**
 * A map pin: a company with its coordinates (the work location is ComList's latitude and
 * longitude), or one of its positions.
 */
public class MapPinInfoList extends ComList {
	private String position, salary_min, salary_max, shift;

	public String getLatitude_worklocation() {
		return getLatitude();
	}

	/**
	 * e.g. setLatitude_worklocation("22.5") also makes getLatitude() return "22.5".
	 */
	public void setLatitude_worklocation(String latitude_worklocation) {
		setLatitude(latitude_worklocation);
	}

	public String getLongitude_worklocation() {
		return getLongitude();
	}

	public void setLongitude_worklocation(String longitude_worklocation) {
		setLongitude(longitude_worklocation);
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getSalary_min() {
		return salary_min;
	}

	public void setSalary_min(String salary_min) {
		this.salary_min = salary_min;
	}

	public String getSalary_max() {
		return salary_max;
	}

	public void setSalary_max(String salary_max) {
		this.salary_max = salary_max;
	}

	public String getShift() {
		return shift;
	}

	public void setShift(String shift) {
		this.shift = shift;
	}
}
