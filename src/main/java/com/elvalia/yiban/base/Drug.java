/*
 * Plain mutable holder for one drug entry; every field stays null until assigned, so a
 * hand-entered drug keeps a null code.
 */
package com.elvalia.yiban.base;

/**
 * 报销单里的一种药：扫码添加的有条码，手动添加的只有名称
 */
public class Drug {

	private String name;
	private String code;
	private String type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getType() {
		return type;
	}
}
