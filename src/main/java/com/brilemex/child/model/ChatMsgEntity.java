/*
 * Holds one chat message. isComMeg marks a received message and defaults to true, so the no-arg
 * constructor yields an incoming message.
 */
package com.brilemex.child.model;

public class ChatMsgEntity {
    public boolean isComMeg = true;// 是否为收到的消息
    public String uid;
    public String author;
    public String date;
    public String message;
    public String avatarUrl;

    public ChatMsgEntity() {
    }

    public ChatMsgEntity(String uid,String name,String date, String text, boolean isComMsg,String avatarUrl) {
        super();
        this.uid = uid;
        this.author = name;
        this.date = date;
        this.message = text;
        this.isComMeg = isComMsg;
        this.avatarUrl = avatarUrl;
    }

}
