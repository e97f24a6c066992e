package cn.udesk.saas.sdk.model;

/**
 * The commodity card shown at the top of a conversation, made from UdeskConversationArgs'
 * commodity bundle.
 */
public class CommodityItem extends ChatMessage {
	/**
	 * Because it is a ChatMessage, the card can sit in a ChatMessage list.
	 */
	public String title;
	public String subtitle;
	public String thumbnailUrl;
	public String url;
}
