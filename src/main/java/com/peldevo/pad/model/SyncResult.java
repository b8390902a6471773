/*
 * Pairs a section list with the version string it came with. The getters and setters do no checks,
 * so either field stays null until it is set.
 */
package com.peldevo.pad.model;

import java.util.ArrayList;

public class SyncResult {
	private String sectionListVersion;
	private ArrayList sectionList;

	public String getSectionListVersion() {
		return this.sectionListVersion;
	}

	public ArrayList getSectionList() {
		return this.sectionList;
	}

	public void setSectionListVersion(String sectionListVersion) {
		this.sectionListVersion = sectionListVersion;
	}

	public void setSectionList(ArrayList sectionList) {
		this.sectionList = sectionList;
	}
}
