/*
 * Orders Place objects by plain string comparison of getLetter; equal letters compare as 0.
 */
package com.elvalia.yiban.utils;

import com.elvalia.yiban.model.Place;

import java.util.Comparator;

/**
 * 按拼音首字母排序城市，同一字母的排在一起
 */
public class PinyinComparator implements Comparator<Place> {

	@Override
	public int compare(Place o1, Place o2) {
		return o1.getLetter().compareTo(o2.getLetter());
	}
}
