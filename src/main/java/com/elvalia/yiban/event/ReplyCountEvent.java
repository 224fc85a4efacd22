/*
 * Pairs a comment id with its reply count, both fixed in the constructor and only read afterwards.
 */
package com.elvalia.yiban.event;

/**
 * 评论的回复数
 */
public class ReplyCountEvent {

	private String commentId;
	private int count;

	public ReplyCountEvent(String commentId, int count) {
		this.commentId = commentId;
		this.count = count;
	}

	public String getCommentId() {
		return commentId;
	}

	public int getCount() {
		return count;
	}
}
