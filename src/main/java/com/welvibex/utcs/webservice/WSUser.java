/*
 * Serializable user record with public profile fields, plus two checks: a password comparison and
 * a single-group membership test.
 */
package com.welvibex.utcs.webservice;

public class WSUser implements java.io.Serializable
{
	public WSDate createdDate;
	public WSUserGroup group;
	public WSDate loginDate;
	public String username;
	public String password;
	public String lastname;
	public String firstname;
	public String phone;
	public String email;
	public String project;

	/**
	 * A null or blank supplied password is valid only if the stored one is also null or blank. For
	 * example, " " against "" gives true, and " " against "x" gives false. Otherwise the match is
	 * exact and case-sensitive with no trimming, so "abc" against null is false.
	 */
	public boolean isPasswordValid(String suppliedPassword)
	{
		boolean valid = true;

		if ((suppliedPassword == null) || suppliedPassword.trim().length() == 0)
		{
			if ((password != null) && (password.trim().length() != 0))	// Stored password is *NOT* empty
				valid = false;
		}
		else
		{
			if (!suppliedPassword.equals(password))	// passwords do not match
				valid = false;
		}

		return (valid);
	}

	/**
	 * Returns false for a null request group; otherwise the result comes from the requested
	 * group's own equals against the user's group.
	 */
	public boolean isMemberOfGroup(WSUserGroup reqGroup)
	{
		boolean isMember = false;

		if ((reqGroup != null) && reqGroup.equals(group))
			isMember = true;

		return isMember;
	}
}
