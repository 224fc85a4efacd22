package com.elvalia.yiban.event;

/**
 * 预约设置成功
 */
public class OrderSetSuccessEvent {
}
