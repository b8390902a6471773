/*
 * Keeps every added Box in one list and counts the boxes in four score bands: below 6, 6 to 11, 12
 * to 17, and 18 and up.
 */
package com.peldevo.pad.model;

import java.util.ArrayList;
import java.util.Collections;

public class XGLayout {

	private ArrayList mBoxList = new ArrayList();
	
	private int[] scoreInfo = new int[4];

	public ArrayList getBoxList() {
		return mBoxList;
	}

	public int getBoxCount() {
		return mBoxList != null ? mBoxList.size() : 0;
	}

	public void addBox(Box box) {
		mBoxList.add(box);
		
		int score = box.getScore();
		// A score of 12 fails the first two tests and counts in band 2.
		if (score < 6) {
			scoreInfo[0]++;
		} else if (score < 12) {
			scoreInfo[1]++;
		} else if (score < 18) {
			scoreInfo[2]++;
		} else if (score >= 18) {
			scoreInfo[3]++;
		}
	}

	public ArrayList getSortedBoxList() {
		// Sorts the stored list in place, using Box's natural ordering, and returns that same list
		// rather than a copy.
		Collections.sort(mBoxList);
		return mBoxList;
	}

	public int[] getScoreInfo() {
		return scoreInfo;
	}
}
