// Stand-in for ShareSDK's error for a missing Wechat client.
package cn.sharesdk.wechat.utils;

public class WechatClientNotExistException extends Throwable {
}
