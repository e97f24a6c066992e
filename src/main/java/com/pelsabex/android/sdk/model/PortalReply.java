/*
 * A plain holder for a portal reply's type codes, response code, login and logoff URLs and
 * message, with a one-line text dump.
 */
package com.pelsabex.android.sdk.model;

public final class PortalReply
{

    public int replyType;
    public int messageType;
    public int responseCode;
    public String loginUrl;
    public String logoffUrl;
    public String replyMessage;

    public PortalReply()
    {
        replyType = 0;
    }

    public String toString()
    {
        StringBuilder stringbuilder = new StringBuilder("replyType=");
        // Builds semicolon-terminated pairs. A fresh instance gives
        // replyType=0;LoginURL=null;MessageType=0;ResponseCode=0;LogoffURL=null;ReplyMessage=null;
        String s = (new StringBuilder(String.valueOf(stringbuilder.append(replyType).append(";").toString()))).append("LoginURL=").append(loginUrl).append(";").toString();
        String s1 = (new StringBuilder(String.valueOf(s))).append("MessageType=").append(messageType).append(";").toString();
        String s2 = (new StringBuilder(String.valueOf(s1))).append("ResponseCode=").append(responseCode).append(";").toString();
        String s3 = (new StringBuilder(String.valueOf(s2))).append("LogoffURL=").append(logoffUrl).append(";").toString();
        return (new StringBuilder(String.valueOf(s3))).append("ReplyMessage=").append(replyMessage).append(";").toString();
    }
}
