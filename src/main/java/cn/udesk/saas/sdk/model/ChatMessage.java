package cn.udesk.saas.sdk.model;

/**
 * One row of the conversation, as shown by the chat list and stored by MessageDbManager.
 */
public class ChatMessage {
	/**
	 * Bit set: 1 sent by the customer, 2 text, 4 image, 8 time divider, 0x10 voice.
	 */
	public int msgState;
	/**
	 * The text, or the URL of an image or voice clip.
	 */
	public String content;
	/**
	 * -1 time divider, 0 sending, 1 sent, 2 retrying, 3 failed.
	 */
	public int sendState;
	/**
	 * Key of the message's row in the sending table. updateSendState finds the message by it.
	 */
	public String sendId;
	/**
	 * Local file: the thumbnail of an image, the clip of a voice message.
	 */
	public String filePath;
	/**
	 * Length of a voice clip in seconds.
	 */
	public int duration;
	public long createdAt;
	/**
	 * Time shown by a time divider.
	 */
	public long timestamp;
}
