/*
 * Declares remote configuration calls: network, DNS, SMTP and email-control settings, web access
 * control, system info, server language, reading and clearing the user log, a delayed reboot and
 * test message sends.
 */
package com.welvibex.utcs.webservice;

public
interface
ConfigurationService
{
   /**
    * The charset encoding of the user log data.
    */
   String
   USERLOG_ENCODING
   =
   "UTF-8"
   ;

   WSNetworkSettings getNetworkSettings();

   boolean setNetworkSettings(
         WSNetworkSettings oNetSettings);

   void delayedReboot(
      int  nDelayInMilliSeconds);

   /**
    * The maximum line count is passed as a String, not an int.
    */
   WSFile getUserLog(
      String  strMaximumNbrLines,
      int     nLogGroup,
      String  strLogCriterion);

   void clearUserLog();

   void setSMTPSettings(
      WSSMTPSettings oSMTPSettings);

   WSSMTPSettings getSMTPSettings();

   WSSystemInfo getSystemInfo();

   WSAccessControl getWebAccessControl();

   void setWebAccessControl(
      WSAccessControl  oAccessControl);

   /**
    * Only the two DNS calls declare InvokeException.
    */
   WSInetAddress[] getDNSServers()
                      throws InvokeException;

   void setDNSServers(
      WSInetAddress  PrimaryDNS,
      WSInetAddress  SecondaryDNS)
         throws InvokeException;


   void setEmailControlEnabled(
      boolean  bIsEnabled);

   boolean getEmailControlEnabled();

   WSEmailControlConnectionStatus testSettingsNow(
      WSEmailControlSettings  oSettings);


   WSEmailControlSettings getEmailControlSettings();


   boolean setEmailControlSettings(
      WSEmailControlSettings  oSettings);

   WSNotificationMessageSendResult testSendMessage(
      WSNotificationMessage  Message,
      String                 strEmailStoreHost,
      int                    nPort,
      String                 EmailStoreLogin,
      String                 EmailStorePassword);

   /**
    * The same as the overload above, but without the port argument.
    */
   WSNotificationMessageSendResult testSendMessage(
      WSNotificationMessage  Message,
      String                 strEmailStoreHost,
      String                 EmailStoreLogin,
      String                 EmailStorePassword);

   void setServerLanguage(
      String  strLCID);

}
