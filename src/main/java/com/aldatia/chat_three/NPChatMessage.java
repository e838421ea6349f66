package com.aldatia.chat_three;

import java.util.Date;

/**
 * One chat message as it is stored in Firebase under the keys messageText, messageUser and
 * messageTime. The no-argument constructor and the setters let Firebase build it back from the
 * database.
 */
public class NPChatMessage {

    private String messageText;
    private String messageUser;
    private long messageTime;

    /**
     * Stamps the message with the client's current time in epoch milliseconds.
     */
    public NPChatMessage(String messageText, String messageUser) {
        this.messageText = messageText;
        this.messageUser = messageUser;
        // The time comes from the sending device's clock, so messages from devices whose clocks
        // differ may order differently from when they were sent.
        messageTime = new Date().getTime();
    }

    public NPChatMessage() {

    }

    /**
     * The getter and setter names decide the stored keys, so renaming one changes where the value
     * is stored and read.
     */
    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public String getMessageUser() {
        return messageUser;
    }

    public void setMessageUser(String messageUser) {
        this.messageUser = messageUser;
    }

    public long getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(long messageTime) {
        this.messageTime = messageTime;
    }
}
