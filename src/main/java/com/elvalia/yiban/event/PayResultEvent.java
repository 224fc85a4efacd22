/*
 * Wraps a single result code, fixed at construction and read back unchanged.
 */
package com.elvalia.yiban.event;

/**
 * 支付结果，code 为微信的 errCode（0 成功）
 */
public class PayResultEvent {

	private int code;

	public PayResultEvent(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
