package com.welvibex.utcs.webservice;

import java.io.Serializable;

/**
 * Result of a login attempt; the factories below set exactly one outcome flag.
 */
public class WSLoginResult implements Serializable {

	public WSUser loggedInUser;
	
	/** if loginWasSuccessful==true, then loggedInUser is a reference to the user that was logged in. */
	public boolean loginWasSuccessful = false;
	
	/** If this is true, then the login wasn't successful because of internal or external connection restrictions. */
	public boolean loginFailedDueToConnectionRestrictions = false;
	
	/** If this is true, then the login wasn't successful because the user didn't have sufficient user rights. */
	public boolean loginFailedDueToInsufficientUserRights = false;
	
	/** If this is true, then the login wasn't successful because the account was invalid and unable to be used to login. */
	public boolean loginFailedDueToAccountInvalid = false;
	
	public WSLoginResult() {	
	}
	
	/**
	 * Only the success factory fills loggedInUser; it stays null for every failure result.
	 */
	public static WSLoginResult factoriseLoginSuccessResult(final WSUser loggedInUser) {
		final WSLoginResult result = new WSLoginResult();
		result.loginWasSuccessful = true;
		result.loggedInUser = loggedInUser;
		return result;
	}
	
	public static WSLoginResult factoriseLoginFailedDueToInvalidAccount() {
		final WSLoginResult result = new WSLoginResult();
		result.loginFailedDueToAccountInvalid = true;
		return result;
	}
	
	public static WSLoginResult factoriseLoginFailedDueToConnectionRestrictions() {
		final WSLoginResult result = new WSLoginResult();
		result.loginFailedDueToConnectionRestrictions = true;
		return result;
	}
	
	public static WSLoginResult factoriseLoginFailedDueToInsufficientUserRights() {
		final WSLoginResult result = new WSLoginResult();
		result.loginFailedDueToInsufficientUserRights = true;
		return result;
	}
}
