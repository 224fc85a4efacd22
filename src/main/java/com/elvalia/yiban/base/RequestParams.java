/*
 * The fields are fixed at construction and read only through getters, since no setter exists; the
 * params map is stored by reference, so later edits to that map show through.
 */
package com.elvalia.yiban.base;

import java.util.Map;

/**
 * 一个接口请求：路径（相对 Urls.HOST）、参数、请求码、data 类型（0 对象，1 数组）
 */
public class RequestParams {

	private String url;
	private Map<String, String> params;
	private int type;
	private int objectType;

	public RequestParams(String url, Map<String, String> params, int type, int objectType) {
		this.url = url;
		this.params = params;
		this.type = type;
		this.objectType = objectType;
	}

	public String getUrl() {
		return url;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public int getObjectType() {
		return objectType;
	}
}
