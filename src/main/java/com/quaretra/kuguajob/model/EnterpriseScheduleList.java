/*
 * Bean for a company position or interview slot with every value kept as a string. schedule_id,
 * interview_date and interview_time are fields from ComScheduleList, which these accessors read
 * and write directly. The salary bounds have setters only and are read together through
 * getTotal_salary.
 */
package com.quaretra.kuguajob.model;

/**
 * A company's position (schedule) or one of its interview slots.
 */
public class EnterpriseScheduleList extends ComScheduleList {
	/**
	 * These hold the server's text as given, with no parsing or checks.
	 */
	private String position, date_start, date_end, interview_schedule_id;
	private String number_of_interviewers, salary_min, salary_max, shift;

	public String getSchedule_id() {
		return schedule_id;
	}

	public void setSchedule_id(String schedule_id) {
		this.schedule_id = schedule_id;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getDate_start() {
		return date_start;
	}

	public void setDate_start(String date_start) {
		this.date_start = date_start;
	}

	public String getDate_end() {
		return date_end;
	}

	public void setDate_end(String date_end) {
		this.date_end = date_end;
	}

	public String getInterview_schedule_id() {
		return interview_schedule_id;
	}

	public void setInterview_schedule_id(String interview_schedule_id) {
		this.interview_schedule_id = interview_schedule_id;
	}

	public String getInterview_date() {
		return interview_date;
	}

	public void setInterview_date(String interview_date) {
		this.interview_date = interview_date;
	}

	public String getInterview_time() {
		return interview_time;
	}

	public void setInterview_time(String interview_time) {
		this.interview_time = interview_time;
	}

	public String getNumber_of_interviewers() {
		return number_of_interviewers;
	}

	public void setNumber_of_interviewers(String number_of_interviewers) {
		this.number_of_interviewers = number_of_interviewers;
	}

	public void setSalary_min(String salary_min) {
		this.salary_min = salary_min;
	}

	public void setSalary_max(String salary_max) {
		this.salary_max = salary_max;
	}

	// the salary range, as the map pin list shows it
	public String getTotal_salary() {
		// Joins both bounds as given: min "3000" and max "5000" give "3000 - 5000", and an unset
		// bound prints as "null", e.g. "3000 - null".
		return salary_min + " - " + salary_max;
	}

	public String getShift() {
		return shift;
	}

	public void setShift(String shift) {
		this.shift = shift;
	}
}
