/*
 * Holds the chosen position, set once at construction and never changed.
 */
package com.elvalia.yiban.event;

/**
 * 选中的话题分类
 */
public class TopicSelectEvent {

	private int position;

	public TopicSelectEvent(int position) {
		this.position = position;
	}
}
