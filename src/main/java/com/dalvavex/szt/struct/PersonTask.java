/*
 * Serializable bean carrying a person's name and ID number; both fields are null until set.
 */
package com.dalvavex.szt.struct;

import java.io.Serializable;

/**
 * 登录时录入的人员信息（姓名、身份证号码）
 */
public class PersonTask implements Serializable {

	/**
	 * A fixed version keeps serialized forms readable as long as the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

	private String strPersonName;
	private String strPersonId;

	public String getStrPersonName() {
		return strPersonName;
	}

	public void setStrPersonName(String strPersonName) {
		this.strPersonName = strPersonName;
	}

	public String getStrPersonId() {
		return strPersonId;
	}

	public void setStrPersonId(String strPersonId) {
		this.strPersonId = strPersonId;
	}
}
