/*
 * Detail response: getDetail binds a JSON object's topic key to a Topic and its vote key to a
 * Vote.
 */
package com.elvalia.yiban.model;

import com.alibaba.fastjson.JSON;

public class TopicDetail extends Base {

    private Topic topic;
    private Vote vote;

    public Topic getTopic() {
        return topic;
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
    }

    public Vote getVote() {
        return vote;
    }

    public void setVote(Vote vote) {
        this.vote = vote;
    }

    public static TopicDetail getDetail(String object) {
        // A response without vote leaves getVote returning null.
        TopicDetail model = JSON.parseObject(object,TopicDetail.class);
        return model;
    }
}
