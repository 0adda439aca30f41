/*
 * Holds one notification as public fields: date, type, recipient, sender, subject, body and a
 * delivered flag. Every constructor first runs the no-argument one, which sets empty strings and a
 * zero WSDate; the others then overwrite fields. equals and hashCode both cover the date and the
 * five strings but leave out delivered. The hash is computed once and cached.
 */
package com.welvibex.utcs.webservice;

import com.welvibex.common.ResourceConstants;
import com.welvibex.utcsif.domain.notification.NotificationType;

import java.io.Serializable;

public final class WSNotificationMessage implements Serializable
{
	public WSDate date;
	public String notificationType;
	public String recipient;
	public String sender;
	public String subject;
	public String body;
	public boolean delivered;
	
	// Cached hash code, computed on first use
	private volatile int hashCode;
	
	public WSNotificationMessage()
	{
		// Zero marks the hash as not yet computed.
		hashCode = 0;
		date = new WSDate();
		notificationType = "";
		recipient = "";
		sender = "";
		subject = "";
		body = "";
		delivered = false;
	}
	public WSNotificationMessage(final NotificationType type)
	{
		this();
		if(type.equals(NotificationType.SMS_NOTIFICATION_TYPE))
		{
			// Default size for sms notifications
			final char[] buffer = new char[ResourceConstants.ALLOWED_SMS_PHONENUMBERS];
			// new char[n] is zero-filled, so the recipient becomes n NUL characters.
			recipient = new String(buffer);
		}
	}
	public WSNotificationMessage(final WSNotificationMessage message)
	{
		this();
		// WSDate's copy constructor turns a null date into a zeroed one; delivered is not copied
		// and stays false.
		this.date = new WSDate(message.date);
		if(message.notificationType != null) notificationType = message.notificationType;
		if(message.recipient != null) recipient = message.recipient;
		if(message.sender != null) sender = message.sender;
		if(message.subject != null) subject = message.subject;
		if(message.body != null) body = message.body;
	}
	public WSNotificationMessage(final String notificationType, final String subject, final String body, final String recipient, final String sender)
	{
		this();
		
		// These are stored as given, so a null argument replaces the empty default.
		this.notificationType	= notificationType;
		this.date				= new WSDate();
		this.recipient			= recipient;
		this.sender				= sender;
		this.subject			= subject;
		this.body				= body;
	}
	
	public int hashCode()
	{
		// A computed hash of 0 cannot be told apart from the unset marker and is recomputed on
		// each call.
		if(hashCode == 0)
		{
			int result = 17;
			result = 37*result + (date != null ? date.hashCode() : 0);
			result = 37*result + (notificationType != null ? notificationType.hashCode() : 0);
			result = 37*result + (recipient != null ? recipient.hashCode() : 0);
			result = 37*result + (sender != null ? sender.hashCode() : 0);
			result = 37*result + (subject != null ? subject.hashCode() : 0);
			result = 37*result + (body != null ? body.hashCode() : 0);
			this.hashCode = result;
		}
		return hashCode;
	}
	
	public boolean equals(final Object object)
	{
		// quick return
		if (object == this) return true;
		
		if( !(object instanceof WSNotificationMessage)) return false;
        final WSNotificationMessage e = (WSNotificationMessage) object;
		
		if(e.date.equals(date) &&
			e.body.equals(body) &&
			e.notificationType.equals(notificationType) &&
			e.recipient.equals(recipient) &&
			e.sender.equals(sender) &&
			e.subject.equals(subject)) return true;
		return false;
	}
}
