/*
 * Builds a client proxy for the SMS modem web service in the same way as the other bind classes.
 * The one-argument bind derives endpoint and WSDL addresses from a base URL and delegates to the
 * two-argument bind. That method registers the port type, both namespace packages and six complex
 * types in a fresh type mapping registry, configures a new proxy map and passes it to
 * Registry.bind. The data and interface Class objects are loaded once and cached in static fields
 * shared across calls.
 */
package com.welvibex.utcs.webservice;

import com.caldevan.QName;
import com.caldevan.registry.ProxyMap;
import com.caldevan.registry.Registry;
import com.caldevan.soap.encoding.TypeMappingRegistry;

public class SMSModemServiceBind {
  /**
   * Each field is null until the first bind loads the class by name; later calls reuse it.
   */
  static java.lang.Class smsModemServiceClass;
  static java.lang.Class wsSmsModemSettingsClass;
  static java.lang.Class wsSmsModemStatusClass;
  static java.lang.Class wsSmsModemInfoClass;
  static java.lang.Class wsUserGroupClass;
  static java.lang.Class wsDateClass;
  static java.lang.Class wsUserClass;

  /**
   * Obtain a bound SMSModemService for use as a client.
   * The endpoint and the wsdl location are both built from the url specified in the arguments.
   * 
   * @param url  The http url obtain configuration from.
   * @return  the bound proxy
   * 
   * @throws Exception
   */
  public static SMSModemService bind(String url) throws Exception {
    // Base U gives endpoint U/ws/SMSModemService and WSDL U/wsdl/smsmodem.wsdl by plain
    // concatenation, so a trailing slash on U yields a double slash.
    return bind(url + "/ws/SMSModemService",url + "/wsdl/smsmodem.wsdl");
    }

  /**
   * Obtain a bound SMSModemService for use as a client.
   * endpoint     - explicit endpoint url, service location is not assumed to be same as wsdl location
   * wsdlLocation - the wsdl location; if null, a relative default location is used.
   * 
   * @param endpoint  The endpoint for the service.
   * @param wsdlLocation  The wsdl location
   * @return  the bound proxy
   * 
   * @throws Exception
   */
  public static SMSModemService bind(String endpoint, String wsdlLocation) throws Exception {
    ProxyMap pm = new ProxyMap();
    pm.setDisplayPayload(false);
    TypeMappingRegistry tmr = new TypeMappingRegistry();    
    // A missing interface class surfaces as NoClassDefFoundError, which callers catching only
    // Exception do not catch.
    if (smsModemServiceClass == null) {
      try { smsModemServiceClass = Class.forName("com.welvibex.utcs.webservice.SMSModemService"); }
      catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
    }
    tmr.mapPortType(smsModemServiceClass,new QName("utcs","SMSModemService"));
    // utcs.values is mapped to the values package here, but every type mapped below uses namespace
    // utcs.
    tmr.mapPackage("utcs.values","com.welvibex.utcs.webservice.values");
    if (smsModemServiceClass == null) {
      try { smsModemServiceClass = Class.forName("com.welvibex.utcs.webservice.SMSModemService"); }
      catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
    }
    // Namespace utcs takes the interface's package name, here com.welvibex.utcs.webservice, where
    // all six mapped types live.
    tmr.mapPackage("utcs",smsModemServiceClass.getPackage().getName());
	if (wsSmsModemSettingsClass == null) {
      try { wsSmsModemSettingsClass = Class.forName("com.welvibex.utcs.webservice.WSSMSModemSettings"); }
      catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
    }
    tmr.mapTypes("utcs","WSSMSModemSettings",wsSmsModemSettingsClass,Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));
	if (wsSmsModemStatusClass == null) {
      try { wsSmsModemStatusClass = Class.forName("com.welvibex.utcs.webservice.WSSMSModemStatus"); }
      catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
    }
    tmr.mapTypes("utcs","WSSMSModemStatus",wsSmsModemStatusClass,Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));
	if (wsSmsModemInfoClass == null) {
      try { wsSmsModemInfoClass = Class.forName("com.welvibex.utcs.webservice.WSSMSModemInfo"); }
      catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
    }
    tmr.mapTypes("utcs","WSSMSModemInfo",wsSmsModemInfoClass,Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));
	// WSUserGroup, WSDate and WSUser are mapped as well, although no SMSModemService method takes
	// or returns them directly.
	if (wsUserGroupClass == null) {
      try { wsUserGroupClass = Class.forName("com.welvibex.utcs.webservice.WSUserGroup"); }
      catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
    }
    tmr.mapTypes("utcs","WSUserGroup",wsUserGroupClass,Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));
	if (wsDateClass == null) {
      try { wsDateClass = Class.forName("com.welvibex.utcs.webservice.WSDate"); }
      catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
    }
    tmr.mapTypes("utcs","WSDate",wsDateClass,Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));
	if (wsUserClass == null) {
      try { wsUserClass = Class.forName("com.welvibex.utcs.webservice.WSUser"); }
      catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
    }
    tmr.mapTypes("utcs","WSUser",wsUserClass,Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));
    // All mappings are in place before the registry is attached; a class that fails to load ends
    // bind before any proxy exists.
    pm.setTypeMappingRegistry(tmr);
    pm.setUseSession(true);
    // A null wsdlLocation falls back to the relative path ../wsdl/smsmodem.wsdl; the endpoint gets
    // no default.
    pm.setWSDLLocation((wsdlLocation == null) ? "../wsdl/smsmodem.wsdl" : wsdlLocation);
    pm.setEndpoint(endpoint);
    if (smsModemServiceClass == null) {
      try { smsModemServiceClass = Class.forName("com.welvibex.utcs.webservice.SMSModemService"); }
      catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
    }
    pm.setInterfaceClass(smsModemServiceClass);
    // The cast assumes the returned proxy implements SMSModemService, and throws
    // ClassCastException otherwise.
    return (SMSModemService)Registry.bind(pm);
  }
}
