/*
 * Declares the remote login, disconnect and ping calls.
 */
package com.welvibex.utcs.webservice;

public
interface
AuthenticationService
{
   WSLoginResult authenticate(WSAuthenticationData oAuthData);

   boolean disconnect();

   boolean ping();

}
