/*
 * Plain holder for the version data of a release, with a getter/setter pair over each private
 * field and no logic. Every value is a String, including the forced-update and new-version flags,
 * so callers compare text and treat null as unset.
 */
package com.weldevel.heiwado.vo;

public class VersionInfo {
	private String number;
	private String OS;
	private String ReleaseDate;
	private String Note;
	/**
	 * Unlike most fields, this one has no doc comment on its getter, and nothing in this class
	 * gives its format.
	 */
	private String versionNeedUpgrade;
	/**
	 * A string flag, not a boolean; the class puts no limit on what text it may hold.
	 */
	private String MustUpdate;
	private String URL;
	private String HasNewVersion;
	
	/**
	 * 版本号
	 * 
	 * @return
	 */
	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	/**
	 * 平台
	 * 
	 * @return
	 */
	public String getOS() {
		return OS;
	}

	public void setOS(String oS) {
		OS = oS;
	}

	/**
	 * 发布日期
	 * 
	 * @return
	 */
	public String getReleaseDate() {
		return ReleaseDate;
	}

	public void setReleaseDate(String releaseDate) {
		ReleaseDate = releaseDate;
	}

	/**
	 * 版本描述
	 * 
	 * @return
	 */
	public String getNote() {
		return Note;
	}

	public void setNote(String note) {
		Note = note;
	}

	public String getVersionNeedUpgrade() {
		return versionNeedUpgrade;
	}

	public void setVersionNeedUpgrade(String versionNeedUpgrade) {
		this.versionNeedUpgrade = versionNeedUpgrade;
	}

	/**
	 * mustUpate 是否为强制升级
	 * 
	 * @return
	 */
	public String getMustUpdate() {
		return MustUpdate;
	}

	public void setMustUpdate(String mustUpdate) {
		MustUpdate = mustUpdate;
	}
	
	/**
	 * 下载地址
	 * 
	 * @return
	 */
	public String getURL() {
		return URL;
	}

	public void setURL(String uRL) {
		URL = uRL;
	}
	/**
	 * 是否有新版本
	 * @return
	 */
	public String getHasNewVersion() {
		return HasNewVersion;
	}
	

	public void setHasNewVersion(String hasNewVersion) {
		HasNewVersion = hasNewVersion;
	}
}
