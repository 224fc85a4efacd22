/*
 * Keeps a request's url, params, type and object_type exactly as the constructor received them,
 * with getters only; params is held by reference, not copied.
 */
package com.elvalia.yiban.base;

import java.util.Map;

/**
 * 一次请求：登录失效重新登录后据此重发
 */
public class Task {
	private String url;
	private Map<String, String> params;
	private int type;
	private int object_type;

	public Task(String url, Map<String, String> params, int type, int object_type) {
		this.url = url;
		this.params = params;
		this.type = type;
		this.object_type = object_type;
	}

	public String getUrl() {
		return url;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public int getType() {
		return type;
	}

	public int getObject_type() {
		return object_type;
	}
}
