/*
 * Builds a client proxy for the resource interaction web service. bind(url) derives the endpoint
 * and WSDL addresses from one base URL and delegates to bind(endpoint, wsdlLocation), which does
 * the work. That method fills a fresh type mapping registry with the port type, two
 * namespace-to-package mappings and one complex-type mapping per data class. It then attaches the
 * registry to a new proxy map along with session, WSDL and endpoint settings, and hands the map to
 * Registry.bind. The Class objects it needs are loaded by name once and kept in static fields
 * shared by every call, while the registry and proxy map are new on each call.
 */
package com.welvibex.utcs.webservice;

import com.caldevan.QName;
import com.caldevan.registry.ProxyMap;
import com.caldevan.registry.Registry;
import com.caldevan.soap.encoding.TypeMappingRegistry;

/**
 * Builds client proxies for ResourceInteractionService over the caldevan SOAP stack, mapping each
 * WS type under the "utcs" or "utcs.values" namespace before binding.
 */
public class ResourceInteractionServiceBind {
  /**
   * Each field starts null and holds a Class loaded by name; the first bind call fills it and
   * later calls reuse the cached value instead of looking the name up again.
   */
  static java.lang.Class resourceInteractionServiceClass;
  static java.lang.Class wsSceneResourceIdAndLocationURLsClass;
  static java.lang.Class wsResourceValueEnvelopeClass;
  static java.lang.Class wsDatalineResourceClass;
  static java.lang.Class wsResourceValueClass;
  static java.lang.Class wsEnumValueClass;
  static java.lang.Class wsEnumDefinitionClass;
  static java.lang.Class wsWeekdayValueClass;
  static java.lang.Class wsTimeValueClass;
  static java.lang.Class wsTimerValueClass;
  static java.lang.Class wsSceneShutterSimpleValueClass;
  static java.lang.Class wsSceneRelayValueClass;
  static java.lang.Class wsSceneDimmerValueClass;
  static java.lang.Class wsPhoneNumberValueClass;
  static java.lang.Class wsIntegerValueClass;
  static java.lang.Class wsFloatingPointValueClass;
  static java.lang.Class wsDateValueClass;
  static java.lang.Class wsBooleanValueClass;

  /**
   * Obtain a bound ResourceInteractionService for use as a client.
   * The endpoint and the wsdl location are both built from the url specified in the arguments.
   * 
   * @param url  The http url obtain configuration from.
   * @return  the bound proxy
   * 
   * @throws Exception
   */
  public static ResourceInteractionService bind(String url) throws Exception {
    // Plain string concatenation with no slash handling. A base of U gives endpoint
    // U/ws/ResourceInteractionService and WSDL U/wsdl/resourceinteraction.wsdl, so a base ending
    // in a slash yields a double slash, and a null base puts the literal text null in front.
    // Because the WSDL location passed on is never null here, the relative default in the
    // two-argument overload is not used on this path.
    return bind(url + "/ws/ResourceInteractionService",url + "/wsdl/resourceinteraction.wsdl");
    }

  /**
   * Obtain a bound ResourceInteractionService for use as a client.
   * endpoint     - explicit endpoint url, service location is not assumed to be same as wsdl location
   * wsdlLocation - the wsdl location; if null, a relative default location is used.
   * 
   * @param endpoint  The endpoint for the service.
   * @param wsdlLocation  The wsdl location
   * @return  the bound proxy
   * 
   * @throws Exception
   */
  public static ResourceInteractionService bind(String endpoint, String wsdlLocation) throws Exception {
    // Each call starts from a new proxy map and a new, empty type mapping registry; only the
    // cached Class fields carry over between calls.
    ProxyMap pm = new ProxyMap();
    pm.setDisplayPayload(false);
    TypeMappingRegistry tmr = new TypeMappingRegistry();    
    // A missing class is turned into NoClassDefFoundError, an Error rather than an Exception, so
    // it passes through callers that only catch Exception from bind. The same pattern guards every
    // cached field below.
    if (resourceInteractionServiceClass == null) {
      try { resourceInteractionServiceClass = Class.forName("com.welvibex.utcs.webservice.ResourceInteractionService"); }
      catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
    }
    // The interface becomes the port type ResourceInteractionService in namespace utcs, the same
    // namespace that the interface's own package is mapped to a few lines below.
    tmr.mapPortType(resourceInteractionServiceClass,new QName("utcs","ResourceInteractionService"));
    // Every type mapped under utcs.values below lives in this values package, while the types
    // mapped under utcs live in the interface's package.
    tmr.mapPackage("utcs.values","com.welvibex.utcs.webservice.values");
    if (resourceInteractionServiceClass == null) {
      try { resourceInteractionServiceClass = Class.forName("com.welvibex.utcs.webservice.ResourceInteractionService"); }
      catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
    }
    // The package name is read from the loaded interface class rather than written out, so it
    // follows wherever that class lives; here it resolves to com.welvibex.utcs.webservice.
    tmr.mapPackage("utcs",resourceInteractionServiceClass.getPackage().getName());
	// Three complex types follow in namespace utcs, each with the generic complex-type serializer
	// and deserializer pair. Those serializer classes are looked up by name again on every mapping
	// and are not cached like the data classes.
	if (wsSceneResourceIdAndLocationURLsClass == null) {
      try { wsSceneResourceIdAndLocationURLsClass = Class.forName("com.welvibex.utcs.webservice.WSSceneResourceIdAndLocationURLs"); }
      catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
    }
    // The serializer and deserializer classes are looked up by name here without the
    // ClassNotFoundException wrapping, so a missing caldevan class surfaces as a checked exception
    // from bind.
    tmr.mapTypes("utcs","WSSceneResourceIdAndLocationURLs",wsSceneResourceIdAndLocationURLsClass,Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));
	if (wsResourceValueEnvelopeClass == null) {
      try { wsResourceValueEnvelopeClass = Class.forName("com.welvibex.utcs.webservice.WSResourceValueEnvelope"); }
      catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
    }
    tmr.mapTypes("utcs","WSResourceValueEnvelope",wsResourceValueEnvelopeClass,Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));
	if (wsDatalineResourceClass == null) {
      try { wsDatalineResourceClass = Class.forName("com.welvibex.utcs.webservice.WSDatalineResource"); }
      catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
    }
    tmr.mapTypes("utcs","WSDatalineResource",wsDatalineResourceClass,Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));
	// From here on the types sit in namespace utcs.values. In every mapping the local name equals
	// the simple class name, for example WSResourceValue for values.WSResourceValue.
	if (wsResourceValueClass == null) {
      try { wsResourceValueClass = Class.forName("com.welvibex.utcs.webservice.values.WSResourceValue"); }
      catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
    }
    tmr.mapTypes("utcs.values","WSResourceValue",wsResourceValueClass,Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));
	if (wsEnumValueClass == null) {
      try { wsEnumValueClass = Class.forName("com.welvibex.utcs.webservice.values.WSEnumValue"); }
      catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
    }
    tmr.mapTypes("utcs.values","WSEnumValue",wsEnumValueClass,Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));
	if (wsEnumDefinitionClass == null) {
      try { wsEnumDefinitionClass = Class.forName("com.welvibex.utcs.webservice.values.WSEnumDefinition"); }
      catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
    }
    tmr.mapTypes("utcs.values","WSEnumDefinition",wsEnumDefinitionClass,Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));
	if (wsWeekdayValueClass == null) {
      try { wsWeekdayValueClass = Class.forName("com.welvibex.utcs.webservice.values.WSWeekdayValue"); }
      catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
    }
    tmr.mapTypes("utcs.values","WSWeekdayValue",wsWeekdayValueClass,Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));
	if (wsTimeValueClass == null) {
      try { wsTimeValueClass = Class.forName("com.welvibex.utcs.webservice.values.WSTimeValue"); }
      catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
    }
    tmr.mapTypes("utcs.values","WSTimeValue",wsTimeValueClass,Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));
	if (wsTimerValueClass == null) {
      try { wsTimerValueClass = Class.forName("com.welvibex.utcs.webservice.values.WSTimerValue"); }
      catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
    }
    tmr.mapTypes("utcs.values","WSTimerValue",wsTimerValueClass,Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));
	if (wsSceneShutterSimpleValueClass == null) {
      try { wsSceneShutterSimpleValueClass = Class.forName("com.welvibex.utcs.webservice.values.WSSceneShutterSimpleValue"); }
      catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
    }
    tmr.mapTypes("utcs.values","WSSceneShutterSimpleValue",wsSceneShutterSimpleValueClass,Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));
	if (wsSceneRelayValueClass == null) {
      try { wsSceneRelayValueClass = Class.forName("com.welvibex.utcs.webservice.values.WSSceneRelayValue"); }
      catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
    }
    tmr.mapTypes("utcs.values","WSSceneRelayValue",wsSceneRelayValueClass,Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));
	if (wsSceneDimmerValueClass == null) {
      try { wsSceneDimmerValueClass = Class.forName("com.welvibex.utcs.webservice.values.WSSceneDimmerValue"); }
      catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
    }
    tmr.mapTypes("utcs.values","WSSceneDimmerValue",wsSceneDimmerValueClass,Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));
	if (wsPhoneNumberValueClass == null) {
      try { wsPhoneNumberValueClass = Class.forName("com.welvibex.utcs.webservice.values.WSPhoneNumberValue"); }
      catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
    }
    tmr.mapTypes("utcs.values","WSPhoneNumberValue",wsPhoneNumberValueClass,Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));
	if (wsIntegerValueClass == null) {
      try { wsIntegerValueClass = Class.forName("com.welvibex.utcs.webservice.values.WSIntegerValue"); }
      catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
    }
    tmr.mapTypes("utcs.values","WSIntegerValue",wsIntegerValueClass,Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));
	if (wsFloatingPointValueClass == null) {
      try { wsFloatingPointValueClass = Class.forName("com.welvibex.utcs.webservice.values.WSFloatingPointValue"); }
      catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
    }
    tmr.mapTypes("utcs.values","WSFloatingPointValue",wsFloatingPointValueClass,Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));
	if (wsDateValueClass == null) {
      try { wsDateValueClass = Class.forName("com.welvibex.utcs.webservice.values.WSDateValue"); }
      catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
    }
    tmr.mapTypes("utcs.values","WSDateValue",wsDateValueClass,Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));
	if (wsBooleanValueClass == null) {
      try { wsBooleanValueClass = Class.forName("com.welvibex.utcs.webservice.values.WSBooleanValue"); }
      catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
    }
    // Last type mapping. Adding another value type means adding a cache field, a load block and a
    // mapTypes call in this same pattern.
    tmr.mapTypes("utcs.values","WSBooleanValue",wsBooleanValueClass,Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));
    // The registry is attached only after every mapping above has been added, and any class that
    // fails to load makes bind exit before a proxy is built.
    pm.setTypeMappingRegistry(tmr);
    pm.setUseSession(true);
    // A null wsdlLocation falls back to ../wsdl/resourceinteraction.wsdl, a relative path; any
    // non-null value is used unchanged.
    pm.setWSDLLocation((wsdlLocation == null) ? "../wsdl/resourceinteraction.wsdl" : wsdlLocation);
    // The endpoint is passed through as given, including null; only the WSDL location has a
    // default.
    pm.setEndpoint(endpoint);
    if (resourceInteractionServiceClass == null) {
      try { resourceInteractionServiceClass = Class.forName("com.welvibex.utcs.webservice.ResourceInteractionService"); }
      catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
    }
    // The cast on the next line assumes Registry.bind returns an object implementing this
    // interface, and throws ClassCastException otherwise.
    pm.setInterfaceClass(resourceInteractionServiceClass);
    return (ResourceInteractionService)Registry.bind(pm);
  }
}
