/*
 * Mutable holder for one shabi_resources row, with a field per column and no validation.
 * getAllResources fills id through checksum. The three date fields are not read back there, so
 * they stay 0 on loaded objects. Because insert and update trim the string fields, those fields
 * must be non-null before either call.
 */
package melvoza.shabi.sdk.model;

public class ShabiResourcesModel {
	/**
	 * Stays 0 until set, and updateResource uses it to pick the row.
	 */
	private long id;
	private String appCode;
	private String contentCode;
	private int contentLength;
	private String resourceKey;
	private String value;
	private String checksum;
	private long createDate;
	private long updateDate;
	private long lastViewedDate;

	public long getId() {
		return id;
	}

	public String getAppCode() {
		return appCode;
	}

	public String getContentCode() {
		return contentCode;
	}

	public int getContentLength() {
		return contentLength;
	}

	public String getResourceKey() {
		return resourceKey;
	}

	public String getValue() {
		return value;
	}

	public String getChecksum() {
		return checksum;
	}

	public long getCreateDate() {
		return createDate;
	}

	public long getUpdateDate() {
		return updateDate;
	}

	public long getLastViewedDate() {
		return lastViewedDate;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}

	public void setContentCode(String contentCode) {
		this.contentCode = contentCode;
	}

	public void setContentLength(int contentLength) {
		this.contentLength = contentLength;
	}

	public void setResourceKey(String resourceKey) {
		this.resourceKey = resourceKey;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}

	public void setUpdateDate(long updateDate) {
		this.updateDate = updateDate;
	}

	public void setLastViewedDate(long lastViewedDate) {
		this.lastViewedDate = lastViewedDate;
	}
}
