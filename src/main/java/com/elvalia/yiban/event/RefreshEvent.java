package com.elvalia.yiban.event;

/**
 * 刷新页面
 */
public class RefreshEvent {
}
