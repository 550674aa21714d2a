package com.jalnodor.app.model;

import com.orm.SugarRecord;

/**
 * A file of an issue that can be shared by mail from the file share screen.
 */
public class ShareContent extends SugarRecord<ShareContent> {

	private String title;
	private String link;
	private String issueId;
	private boolean checked;

	public ShareContent() {
	}

	public ShareContent(String title, String link) {
		this.title = title;
		this.link = link;
	}

	public String getTitle() {
		return this.title;
	}

	public String getLink() {
		return this.link;
	}

	public void setIssueId(String issueId) {
		this.issueId = issueId;
	}

	public boolean isChecked() {
		return this.checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
