package es.brinerex.froid.async;

/**
 * Used by {@link es.brinerex.froid.activity.PaginatedListActivity} to control the
 * behavior to notify to user that the pagination is loading
 *
 *
 */
public interface WaitPanelBehavior {

	/**
	 * Dismiss the wait component is showed to notify user when the list is loading.
	 */
	public void dismissWaitPanel();

	/**
	 * Shows the wait component is showed to notify user when the list is loading.
	 */
	public void startWaitPanel();

	/**
	 * Sets the message of the wait panel
	 */
	public void setWaitPanelMessage(String waitPanelMessage);
}
