package es.brinerex.froid.async;

/**
 * Callback listener for asynctask
 *
 * @param <C> Class of the entity that async task manages
 *
 */
public interface CallbackListener<C> {

	/**
	 * Perform the responses that must be made in the user interface of the
	 * activity when the asynctask ends.
	 * 
	 * @param domainEntity
	 *            Entity to handle in handle callback
	 */
	public void performCallback(C domainEntity);

	/**
	 * Manage exception thrown in the asynctask like you need.
	 */
	public void performExceptionHandling();
}
