/*
 * Declares remote calls for entering and leaving RF configuration and test modes, testing an
 * actuator by serial number, waiting for detected devices or test results, and listing detected
 * devices.
 */
package com.welvibex.utcs.webservice;

import com.welvibex.common.utility.ServiceException;

public
interface
AirlinkManagementService
{
   boolean enterRFConfiguration();

   boolean exitRFConfiguration();

   boolean enterRFTest();

   boolean exitRFTest();

   boolean testRFActuatorWithSerialNumber(long nSerialNumber);

   WSRFDevice waitForDeviceDetected(int nTimeoutMilliSeconds) throws ServiceException;

   WSRFDevice waitForDeviceTestResult(int nTimeoutMilliSeconds) throws ServiceException;

   WSRFDevice[] getDetectedDeviceList();

}
