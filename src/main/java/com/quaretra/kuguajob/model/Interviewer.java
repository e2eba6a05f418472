/*
 * Getter and setter bean for one applicant's details. Every field, height and birthday included,
 * is a string kept as given, with no parsing or checks.
 */
package com.quaretra.kuguajob.model;

/**
 * One applicant of an interview slot.
 */
public class Interviewer {
	/**
	 * All fields are null until set.
	 */
	private String name, gender, birthday, birthplace, mobile, height;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getBirthplace() {
		return birthplace;
	}

	public void setBirthplace(String birthplace) {
		this.birthplace = birthplace;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}
}
