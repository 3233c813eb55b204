package com.entity;

// 最近充值的号码
public class RecentInfo {
	private String mPhoneNum = "";
	private String mName = "";
	private String mLocation = "";

	public String getPhoneNum() {
		return mPhoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		mPhoneNum = phoneNum;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getLocation() {
		return mLocation;
	}

	public void setLocation(String location) {
		mLocation = location;
	}
}
