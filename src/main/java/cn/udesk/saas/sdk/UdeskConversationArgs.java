/*
 * Holds the chat screen's options: three feature flags, an optional commodity bundle and optional
 * agent and user avatars, packed as a Parcelable so they can travel in an Intent or Bundle. The
 * setters check their input before storing it. The Parcel constructor and writeToParcel must use
 * the same field order: three ints, then the bundle, the agent avatar and the user avatar.
 */
package cn.udesk.saas.sdk;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class UdeskConversationArgs implements Parcelable {
	/**
	 * Android uses this creator to rebuild instances from a Parcel; createFromParcel delegates to
	 * the package-private Parcel constructor.
	 */
	public static final Parcelable.Creator<UdeskConversationArgs> CREATOR = new Parcelable.Creator<UdeskConversationArgs>() {
		public UdeskConversationArgs createFromParcel(Parcel in) {
			return new UdeskConversationArgs(in);
		}

		public UdeskConversationArgs[] newArray(int size) {
			return new UdeskConversationArgs[size];
		}
	};
	/**
	 * Stays null until setCommodity receives a bundle with all four required keys.
	 */
	private Bundle commodity = null;
	private boolean showPictureFunction = true;
	private boolean showFormWhenOffline = false;
	private boolean showEmotion = false;
	private Parcelable userAvatar;
	private Parcelable agentAvatar;

	public UdeskConversationArgs() {
	}

	UdeskConversationArgs(Parcel in) {
		// Each flag travels as an int, where 1 means true and any other value reads back as false.
		this.showPictureFunction = in.readInt() == 1;
		this.showFormWhenOffline = in.readInt() == 1;
		this.showEmotion = in.readInt() == 1;
		// This class's own loader is passed so the bundle and avatar types can be resolved when
		// unparcelling.
		this.commodity = in.readBundle(UdeskConversationArgs.class.getClassLoader());
		// The agent avatar is read before the user avatar because writeToParcel writes them in
		// that order.
		this.agentAvatar = in.readParcelable(UdeskConversationArgs.class.getClassLoader());
		this.userAvatar = in.readParcelable(UdeskConversationArgs.class.getClassLoader());
	}

	public int describeContents() {
		return 0;
	}

	public Parcelable getAgentAvatar() {
		return this.agentAvatar;
	}

	public Bundle getCommodityBundle() {
		return this.commodity;
	}

	public Parcelable getUserAvatar() {
		return this.userAvatar;
	}

	public boolean isShowEmotionFunction() {
		return this.showEmotion;
	}

	public boolean isShowFormWhenOffline() {
		return this.showFormWhenOffline;
	}

	public boolean isShowPictureFunction() {
		return this.showPictureFunction;
	}

	public void setAgentAvatar(Parcelable avatar) {
		// Null passes the check and clears the avatar; any type other than Bitmap or Uri throws.
		if ((avatar != null) && (!(avatar instanceof Bitmap)) && (!(avatar instanceof Uri))) {
			throw new RuntimeException(" we only accept  bitmap or uri ");
		}
		this.agentAvatar = avatar;
	}

	public void setCommodity(Bundle commodity) {
		// A null argument is ignored, so an earlier commodity bundle is kept rather than cleared.
		if (commodity != null) {
			// Only the presence of the four keys is checked, not their values, so a key mapped to
			// null still passes.
			if ((!commodity.containsKey("commodity_title")) || (!commodity.containsKey("commodity_subtitle")) || (!commodity.containsKey("commodity_thumbnail_url")) || (!commodity.containsKey("commodity_url"))) {
				throw new RuntimeException("  about commodity , you should supply no less than 4  commodity attribute  , and they are follow: commodity_title;commodity_subtitle;commodity_thumbnail_url;commodity_url;");
			}
			this.commodity = commodity;
		}
	}

	public void setShowEmotionFunction(boolean showEmotion) {
		this.showEmotion = showEmotion;
	}

	public void setShowFormWhenOffline(boolean showFormWhenOffline) {
		this.showFormWhenOffline = showFormWhenOffline;
	}

	public void setShowPictureFunction(boolean showPictureFunction) {
		this.showPictureFunction = showPictureFunction;
	}

	public void setUserAvatar(Parcelable avatar) {
		if ((avatar != null) && (!(avatar instanceof Bitmap)) && (!(avatar instanceof Uri))) {
			throw new RuntimeException(" we only accept  bitmap or uri ");
		}
		this.userAvatar = avatar;
	}

	/**
	 * The write order here must mirror the reads in the Parcel constructor, or the fields would be
	 * read into the wrong slots.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.showPictureFunction ? 1 : 0);
		dest.writeInt(this.showFormWhenOffline ? 1 : 0);
		dest.writeInt(this.showEmotion ? 1 : 0);
		dest.writeBundle(this.commodity);
		dest.writeParcelable(this.agentAvatar, flags);
		dest.writeParcelable(this.userAvatar, flags);
	}
}
