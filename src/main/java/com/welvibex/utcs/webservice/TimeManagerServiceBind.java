package com.welvibex.utcs.webservice;

import com.caldevan.QName;
import com.caldevan.registry.ProxyMap;
import com.caldevan.registry.Registry;
import com.caldevan.soap.encoding.TypeMappingRegistry;

/**
 * Builds client proxies for TimeManagerService, mapping each complex type its operations send or
 * return.
 */
public class TimeManagerServiceBind {
  static java.lang.Class timeManagerServiceClass;
  static java.lang.Class wsTimeServerConnectionResultClass;
  static java.lang.Class wsDateClass;
  static java.lang.Class wsTimeManagerSettingsClass;

  /**
   * Obtain a bound TimeManagerService for use as a client.
   * The endpoint and the wsdl location are both built from the url specified in the arguments.
   * 
   * @param url  The http url obtain configuration from.
   * @return  the bound proxy
   * 
   * @throws Exception
   */
  public static TimeManagerService bind(String url) throws Exception {
    return bind(url + "/ws/TimeManagerService",url + "/wsdl/timemanager.wsdl");
    }

  /**
   * Obtain a bound TimeManagerService for use as a client.
   * endpoint     - explicit endpoint url, service location is not assumed to be same as wsdl location
   * wsdlLocation - the wsdl location; if null, a relative default location is used.
   * 
   * @param endpoint  The endpoint for the service.
   * @param wsdlLocation  The wsdl location
   * @return  the bound proxy
   * 
   * @throws Exception
   */
  public static TimeManagerService bind(String endpoint, String wsdlLocation) throws Exception {
    ProxyMap pm = new ProxyMap();
    pm.setDisplayPayload(false);
    TypeMappingRegistry tmr = new TypeMappingRegistry();    
    if (timeManagerServiceClass == null) {
      try { timeManagerServiceClass = Class.forName("com.welvibex.utcs.webservice.TimeManagerService"); }
      catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
    }
    // The port type is registered before the package mappings, following the same order in every
    // bind class.
    tmr.mapPortType(timeManagerServiceClass,new QName("utcs","TimeManagerService"));
    tmr.mapPackage("utcs.values","com.welvibex.utcs.webservice.values");
    if (timeManagerServiceClass == null) {
      try { timeManagerServiceClass = Class.forName("com.welvibex.utcs.webservice.TimeManagerService"); }
      catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
    }
    tmr.mapPackage("utcs",timeManagerServiceClass.getPackage().getName());
	if (wsTimeServerConnectionResultClass == null) {
      try { wsTimeServerConnectionResultClass = Class.forName("com.welvibex.utcs.webservice.WSTimeServerConnectionResult"); }
      catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
    }
    // Omitting any of these three mappings leaves the matching operation unable to encode or
    // decode that type.
    tmr.mapTypes("utcs","WSTimeServerConnectionResult",wsTimeServerConnectionResultClass,Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));
	if (wsDateClass == null) {
      try { wsDateClass = Class.forName("com.welvibex.utcs.webservice.WSDate"); }
      catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
    }
    tmr.mapTypes("utcs","WSDate",wsDateClass,Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));
	if (wsTimeManagerSettingsClass == null) {
      try { wsTimeManagerSettingsClass = Class.forName("com.welvibex.utcs.webservice.WSTimeManagerSettings"); }
      catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
    }
    tmr.mapTypes("utcs","WSTimeManagerSettings",wsTimeManagerSettingsClass,Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));
    pm.setTypeMappingRegistry(tmr);
    // Session use lets repeated calls on one proxy reach the same server session.
    pm.setUseSession(true);
    // A null wsdlLocation falls back to a path relative to the endpoint.
    pm.setWSDLLocation((wsdlLocation == null) ? "../wsdl/timemanager.wsdl" : wsdlLocation);
    pm.setEndpoint(endpoint);
    if (timeManagerServiceClass == null) {
      try { timeManagerServiceClass = Class.forName("com.welvibex.utcs.webservice.TimeManagerService"); }
      catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
    }
    pm.setInterfaceClass(timeManagerServiceClass);
    return (TimeManagerService)Registry.bind(pm);
  }
}
