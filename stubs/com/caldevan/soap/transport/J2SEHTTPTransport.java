// REPLACEMENT of the toolkit's J2SEHTTPTransport: own code, written from its callers.
package com.caldevan.soap.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** SOAP over HTTP POST; with a session, the cookies the server sets go back with every later call. */
public class J2SEHTTPTransport implements Transport
{
	private boolean displayPayload;
	private String endpoint;
	private String soapAction = "";
	private boolean session;
	private String cookieName;
	private final Map<String, String> cookies = new LinkedHashMap<>();

	public void setDisplayPayload(boolean displayPayload) { this.displayPayload = displayPayload; }
	public void setEndpoint(String endpoint) { this.endpoint = endpoint; }
	public void setSOAPAction(String soapAction) { this.soapAction = soapAction; }

	/** cookieName null keeps every cookie the server sets. */
	public void useSession(boolean session, String cookieName)
	{
		this.session = session;
		this.cookieName = cookieName;
	}

	public byte[] send(byte[] request) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(endpoint).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
		synchronized (cookies)
		{
			if (session && !cookies.isEmpty())
			{
				StringBuilder header = new StringBuilder();
				cookies.forEach((name, value) -> header.append(header.length() > 0 ? "; " : "").append(name).append('=').append(value));
				connection.setRequestProperty("Cookie", header.toString());
			}
		}
		if (displayPayload)
		{
			System.out.println(new String(request, StandardCharsets.UTF_8));
		}
		try (OutputStream out = connection.getOutputStream())
		{
			out.write(request);
		}
		int code = connection.getResponseCode();
		for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet())
		{
			if (session && "Set-Cookie".equalsIgnoreCase(header.getKey()))
			{
				for (String cookie : header.getValue())
				{
					String pair = cookie.split(";", 2)[0];
					String name = pair.substring(0, Math.max(pair.indexOf('='), 0)).trim();
					if (name.length() > 0 && (cookieName == null || cookieName.equals(name)))
					{
						synchronized (cookies)
						{
							cookies.put(name, pair.substring(pair.indexOf('=') + 1).trim());
						}
					}
				}
			}
		}
		InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
		if ((code != 200 && code != 500) || in == null)
		{
			throw new IOException("HTTP " + code + " " + connection.getResponseMessage() + " from " + endpoint);
		}
		try (in)
		{
			byte[] answer = in.readAllBytes();
			if (displayPayload)
			{
				System.out.println(new String(answer, StandardCharsets.UTF_8));
			}
			return answer;
		}
	}
}
