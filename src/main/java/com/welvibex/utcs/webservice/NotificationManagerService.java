package com.welvibex.utcs.webservice;

/**
 * WebService for handling notification messages.
 */
public interface NotificationManagerService {
	
	/**
	 * Empties message queue.
	 * @throws InvokeException Thrown if operation fails for some reason.
	 */
	public void clearMessages() throws InvokeException;
	
	/**
	 * Gets the notification message list.
	 * @return List of notification messages.
	 * @throws InvokeException Thrown if operation fails for some reason.
	 */
	public WSNotificationMessage[] getMessages() throws InvokeException;
}
