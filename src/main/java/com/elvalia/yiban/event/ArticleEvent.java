/*
 * Carries one article and an action code, both fixed at construction and returned unchanged by the
 * getters.
 */
package com.elvalia.yiban.event;

import com.elvalia.yiban.model.Article;

/**
 * 推文变化：action 0 替换，其他值删除
 */
public class ArticleEvent {

	private Article article;
	private int action;

	public ArticleEvent(Article article, int action) {
		this.article = article;
		this.action = action;
	}

	public Article getArticle() {
		return article;
	}

	public int getAction() {
		return action;
	}
}
