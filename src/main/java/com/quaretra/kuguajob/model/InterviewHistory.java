/*
 * Holds one interview booking record: schedule ids, position, company display name, user and
 * company ids, interview date, time and creation time, plus integer status flags. Setters store
 * values as given and getters return them unchanged. getInterviewStatus reduces the flags to one
 * display label.
 */
package com.quaretra.kuguajob.model;

public class InterviewHistory {

	private String schedule_id, interview_schedule_id, position, displayName, user_id, com_id;
	private String interview_date, interview_time, interview_createtime;
	/**
	 * The flags are ints, not booleans. getInterviewStatus treats only the value 1 as set, so 0, 2
	 * or any other number counts as unset.
	 */
	private int canceled_byuser;
	private int canceled_bycom, com_hire;
	private int deleteUser_bycom;
    private int done_interview_bycom; // 完成面试

	public String getSchedule_id() {
		return schedule_id;
	}

	public void setSchedule_id(String schedule_id) {
		this.schedule_id = schedule_id;
	}

	public String getInterview_schedule_id() {
		return interview_schedule_id;
	}

	public void setInterview_schedule_id(String interview_schedule_id) {
		this.interview_schedule_id = interview_schedule_id;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}
	
	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getCom_id() {
		return com_id;
	}

	public void setCom_id(String com_id) {
		this.com_id = com_id;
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

	public String getInterview_Createtime() {
		return interview_createtime;
	}

	public void setInterview_Createtime(String interview_createtime) {
		this.interview_createtime = interview_createtime;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

    public int getDeleteUser_bycom() {
        return deleteUser_bycom;
    }

    public void setDeleteUser_bycom(int deleteUser_bycom) {
        this.deleteUser_bycom = deleteUser_bycom;
    }

    public int getCanceled_byuser() {
		return canceled_byuser;
	}

	public void setCanceled_byuser(int canceled_byuser) {
		this.canceled_byuser = canceled_byuser;
	}

	public int getCanceled_bycom() {
		return canceled_bycom;
	}

	public void setCanceled_bycom(int canceled_bycom) {
		this.canceled_bycom = canceled_bycom;
	}

	public int getCom_hire() {
		return com_hire;
	}

	public void setCom_hire(int com_hire) {
		this.com_hire = com_hire;
	}

    public int getDone_interview_bycom() {
        return done_interview_bycom;
    }

    public void setDone_interview_bycom(int done_interview_bycom) {
        this.done_interview_bycom = done_interview_bycom;
    }

    /*
		deleteUser_bycom: 1 = 面试已取消,
		canceled_byuser: 1 = 您取消面试,
		canceled_bycom:1 = 岗位已取消,
	 */
    public String getInterviewStatus() {
		// The flags are checked in a fixed priority: com_hire, then done_interview_bycom,
		// canceled_byuser, canceled_bycom and deleteUser_bycom, and the first one equal to 1 picks
		// the label. For example, com_hire = 1 together with canceled_byuser = 1 yields the hire
		// label, and a record with every flag 0 returns "NoData". Reordering these branches
		// changes the label for records that have several flags set.
		String result = "NoData";

		if (com_hire == 1) {
			result = "企业录取";
		} else if (done_interview_bycom == 1) {
			result = "完成面试";
		} else if (canceled_byuser == 1) {
			result = "您取消面试";
		} else if (canceled_bycom == 1) {
			result = "岗位已取消";
		} else if (deleteUser_bycom == 1) {
			result = "面试已取消";
		}
		return result;
	}

}
