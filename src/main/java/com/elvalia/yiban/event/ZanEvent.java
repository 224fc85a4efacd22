/*
 * Carries only the id of the liked comment, fixed at construction.
 */
package com.elvalia.yiban.event;

/**
 * 评论被点赞
 */
public class ZanEvent {

	private String commentId;

	public ZanEvent(String commentId) {
		this.commentId = commentId;
	}

	public String getCommentId() {
		return commentId;
	}
}
