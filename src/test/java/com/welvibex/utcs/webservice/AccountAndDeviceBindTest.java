package com.welvibex.utcs.webservice;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Login, users and the device's other settings: Authentication, UserManager, SMSModem, TimeManager,
 *  AirlinkManagement and OpenAPI services. */
class AccountAndDeviceBindTest extends StandInTestBase
{
    @Test
    void authenticateAcceptsOnlyTheDeviceAccount() throws Exception
    {
        // url is set by StandInTestBase before each test.
        AuthenticationService auth = AuthenticationServiceBind.bind(url);
        WSLoginResult login = auth.authenticate(new WSAuthenticationData("admin", "secret", "test"));
        assertTrue(login.loginWasSuccessful);
        // The device account logs in as a member of the administrators group.
        assertTrue(login.loggedInUser.isMemberOfGroup(WSUserGroupHelper.ADMINISTRATORS));
        // A wrong password for a known user must set loginFailedDueToAccountInvalid.
        assertTrue(auth.authenticate(new WSAuthenticationData("admin", "wrong", "test")).loginFailedDueToAccountInvalid);
    }

    @Test
    void addedUserIsListedWithItsGroup() throws Exception
    {
        UserManagerService users = UserManagerServiceBind.bind(url);
        WSUser user = new WSUser();
        user.username = "anna";
        user.group = WSUserGroupHelper.USERS;
        user.createdDate = new WSDate();
        users.addUser(user);
        WSUser[] listed = users.getUsers();
        assertEquals("anna", listed[0].username);
        assertEquals(WSUserGroupHelper.USERS, listed[0].group);
    }

    @Test
    void smsModemSettingsAreReadBack() throws Exception
    {
        SMSModemService modem = SMSModemServiceBind.bind(url);
        WSSMSModemSettings settings = new WSSMSModemSettings();
        settings.m_powerdownNumber = "+4512345678";
        settings.m_relaySMS = true;
        modem.setSMSModemSettings(settings);
        // Each getSMSModemSettings call is a separate request, so both checks read the stored
        // settings back.
        assertEquals("+4512345678", modem.getSMSModemSettings().m_powerdownNumber);
        assertTrue(modem.getSMSModemSettings().m_relaySMS);
    }

    @Test
    void timeManagerSettingsAreReadBack() throws Exception
    {
        TimeManagerService time = TimeManagerServiceBind.bind(url);
        WSTimeManagerSettings settings = new WSTimeManagerSettings();
        settings.serverName = "time.local";
        settings.timeAndDateInUTC = new WSDate();
        settings.timeAndDateInUTC.setYear(2026);
        assertTrue(time.setSettings(settings));
        assertEquals("time.local", time.getSettings().serverName);
        // assertEquals uses WSDate.equals, so the date read back must be equal to the one sent.
        assertEquals(settings.timeAndDateInUTC, time.getSettings().timeAndDateInUTC);
    }

    @Test
    void airlinkManagementEntersRFConfigurationWithNoDevicesDetected() throws Exception
    {
        AirlinkManagementService airlink = AirlinkManagementServiceBind.bind(url);
        assertTrue(airlink.enterRFConfiguration());
        assertEquals(0, airlink.getDetectedDeviceList().length);
    }

    @Test
    void openAPIServiceBinds() throws Exception
    {
        // Only checks that binding yields a proxy; no operation is called.
        assertNotNull(OpenAPIServiceBind.bind(url));
    }
}
