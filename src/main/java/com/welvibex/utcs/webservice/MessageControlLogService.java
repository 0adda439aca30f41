package com.welvibex.utcs.webservice;

import java.lang.reflect.UndeclaredThrowableException;

/**
 * Methods declare UndeclaredThrowableException, which is unchecked, so callers are not forced to
 * handle it. Proxy invocation failures may appear as that type.
 */
public interface MessageControlLogService {
	
	/**
	 * Gets all events in message control log.
	 * @return All events as an array of WSMessageControlLogEntry objects.
	 */
	public WSMessageControlLogEntry[] getEvents() throws UndeclaredThrowableException;
	
	/**
	 * Empties the message control log.
	 */
	public void emptyLog() throws UndeclaredThrowableException;
}
