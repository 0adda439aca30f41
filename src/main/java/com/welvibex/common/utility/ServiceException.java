package com.welvibex.common.utility;

/**
 * A failure of a service, named by a message key; the arguments of that message are not kept.
 */
public class ServiceException extends Exception
{
    public ServiceException(String message)
    {
        super(message);
    }

    public ServiceException(String messageKey, Throwable cause)
    {
        super(messageKey, cause);
    }

    /**
     * The arguments are dropped here, so getMessage() returns only the message key.
     */
    public ServiceException(String messageKey, String[] arguments)
    {
        super(messageKey);
    }

    /**
     * As above, the arguments are dropped; the message key and the cause are kept.
     */
    public ServiceException(String messageKey, String[] arguments, Throwable cause)
    {
        super(messageKey, cause);
    }
}
