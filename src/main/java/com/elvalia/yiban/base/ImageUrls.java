/*
 * Static wrappers that pass an id straight to Urls and return its result.
 */
package com.elvalia.yiban.base;

/**
 * 头像与图片地址
 */
public class ImageUrls {

	public static String getAvatarUrl(String uid) {
		return Urls.getHeadUrl(uid);
	}

	public static String getImageUrl(String id) {
		return Urls.getImgUrl(id);
	}
}
