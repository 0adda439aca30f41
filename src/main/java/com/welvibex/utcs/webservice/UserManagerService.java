/*
 * Declares operations to list, add, remove by name and update users; the three that change users
 * throw ServiceException.
 */
package com.welvibex.utcs.webservice;

import com.welvibex.common.utility.ServiceException;

public interface UserManagerService {

  public WSUser[] getUsers();
  public void addUser(WSUser user) throws ServiceException;
  public void removeUser(String name) throws ServiceException;
  public void updateUser(WSUser user) throws ServiceException;
}
