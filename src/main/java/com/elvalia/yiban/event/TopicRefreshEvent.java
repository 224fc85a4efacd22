package com.elvalia.yiban.event;

/**
 * 刷新话题列表
 */
public class TopicRefreshEvent {
}
