package com.quaretra.kuguajob.model;

/**
 * One of the user's interview bookings; the name is the company's display name.
 */
public class UserScheduleList extends InterviewHistory {

	public String getName() {
		return getDisplayName();
	}

	public void setName(String name) {
		setDisplayName(name);
	}

	public void setPostion(String position) {
		setPosition(position);
	}
}
