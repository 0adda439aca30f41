// REPLACEMENT of the toolkit's ProxyMap: own code, written from its callers.
package com.caldevan.registry;

import com.caldevan.soap.encoding.TypeMappingRegistry;
import com.caldevan.soap.transport.J2SEHTTPTransport;

/**
 * What Registry.bind needs to build a ClientProxy: the WSDL, the endpoint, the service interface and
 * its type mappings.
 */
public class ProxyMap
{
	private boolean displayPayload;
	private TypeMappingRegistry typeMappingRegistry;
	private boolean useSession;
	private String wsdlLocation;
	private String endpoint;
	private Class interfaceClass;
	private Class transport = J2SEHTTPTransport.class;

	public boolean isDisplayPayload() { return displayPayload; }
	public void setDisplayPayload(boolean displayPayload) { this.displayPayload = displayPayload; }
	public TypeMappingRegistry getTypeMappingRegistry() { return typeMappingRegistry; }
	public void setTypeMappingRegistry(TypeMappingRegistry registry) { this.typeMappingRegistry = registry; }
	public boolean getUseSession() { return useSession; }
	public void setUseSession(boolean useSession) { this.useSession = useSession; }
	public String getWSDLLocation() { return wsdlLocation; }
	public void setWSDLLocation(String wsdlLocation) { this.wsdlLocation = wsdlLocation; }
	public String getEndpoint() { return endpoint; }
	public void setEndpoint(String endpoint) { this.endpoint = endpoint; }
	public Class getInterfaceClass() { return interfaceClass; }
	public void setInterfaceClass(Class interfaceClass) { this.interfaceClass = interfaceClass; }
	public Class getTransport() { return transport; }
}
