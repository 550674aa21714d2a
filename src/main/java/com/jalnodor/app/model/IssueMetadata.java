/*
 * Metadata of an issue. Its two constructors fill different field sets: one sets only the
 * resources base path and orientation, and the other sets orientation and the descriptive fields.
 * Fields the chosen constructor does not set keep the Java defaults, null for strings and 0 for
 * numbers.
 */
package com.jalnodor.app.model;

public class IssueMetadata {

	private String orientation;
	private long created;
	private long modified;
	private String description;
	private int id;
	private String title;

	private String resourcesBasePath;



	/**
	 * created, modified and id stay 0, and description and title stay null.
	 */
	public IssueMetadata(String resourcesBasePath, String orientation) {
		this.resourcesBasePath = resourcesBasePath;
		this.orientation = orientation;
	}



	/**
	 * resourcesBasePath stays null, so getResourcesBasePath returns null for objects built this
	 * way.
	 */
	public IssueMetadata(String orientation, long created, long modified, String description, int id,
			String title) {
				this.orientation = orientation;
		this.created = created;
		this.modified = modified;
		this.description = description;
		this.id = id;
		this.title = title;
	}

	public String getOrientation() {
		return this.orientation;
	}

	public String getResourcesBasePath() {
		return this.resourcesBasePath;
	}

	public long getCreated() {
		return this.created;
	}

	public long getModified() {
		return this.modified;
	}

	public String getDescription() {
		return this.description;
	}

	public int getId() {
		return this.id;
	}

	public String getTitle() {
		return this.title;
	}

	@Override
	public String toString() {
		return "IssueMetadata{" +
				"orientation='" + orientation + '\'' +
				", created=" + created +
				", modified=" + modified +
				", description='" + description + '\'' +
				", id=" + id +
				", title='" + title + '\'' +
				", resourcesBasePath='" + resourcesBasePath + '\'' +
				'}';
	}
}
