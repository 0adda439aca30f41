package com.welvibex.utcs.webservice;

/**
 * The controller's open API as a SOAP port.
 */
public interface OpenAPIService
{
}
