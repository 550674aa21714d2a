/*
 * Plain, non-persisted pairing of an issue's metadata with its list of sections, both kept exactly
 * as passed to the constructor.
 */
package com.jalnodor.app.model;

import java.util.List;

public class Issue {

	private IssueMetadata issueMetadata;
	private List<Section> sections;

	public Issue(IssueMetadata issueMetadata, List<Section> sections) {
		this.issueMetadata = issueMetadata;
		this.sections = sections;
	}

	public IssueMetadata getIssueMetadata() {
		return this.issueMetadata;
	}

	public List<Section> getSections() {
		return this.sections;
	}

	@Override
	public String toString() {
		return "Issue{" +
				"issueMetadata=" + issueMetadata +
				", sections=" + sections +
				'}';
	}
}
