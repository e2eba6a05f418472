/*
 * Groups a schedule id, user id, interview date and time, and an active flag as package-private
 * fields without accessors.
 */
package com.quaretra.kuguajob.model;

public class ComScheduleList {

	String schedule_id, user_id, interview_date, interview_time;
	Boolean is_active;

}
