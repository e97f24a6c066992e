package cn.udesk.saas.sdk.activity;

/**
 * The record gesture on the hold-to-talk view, as RecordTouchListener reports it.
 */
public interface ChatEventListener {
	// Moved up past the cancel line
	void readyToCancelRecord();

	// Released above the cancel line
	void doCancelRecord();

	// Moved back below the cancel line
	void readyToContinue();

	// Released below the cancel line
	void endRecord();
}
