package com.quaretra.kuguajob.model;

/**
 * One of the user's interview bookings; the name is the company's display name.
 */
public class UserScheduleList extends InterviewHistory {

	private String interview_schedule_id;

	public String getInterview_schedule_id() {
		return interview_schedule_id;
	}

	public void setInterview_schedule_id(String interview_schedule_id) {
		this.interview_schedule_id = interview_schedule_id;
	}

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
