/*
 * Before each test, an ApplicationServer starts on a free port, serving a copy of
 * stubs/standin/root from a temporary directory; it is stopped after the test. The tests call the
 * server through the generated binds, and through Registry with a hand-built ProxyMap. They check
 * how a fault and an unmapped call reach the caller, that arrays and abstract value types survive
 * a round trip, and that one proxy can serve two threads at once.
 */
package com.caldevan.registry;

import static org.junit.jupiter.api.Assertions.*;

import com.caldevan.QName;
import com.caldevan.soap.InvokeException;
import com.caldevan.soap.encoding.TypeMappingRegistry;
import com.welvibex.utcs.webservice.*;
import com.welvibex.utcs.webservice.values.WSFloatingPointValue;
import com.welvibex.utcs.webservice.values.WSIntegerValue;

import java.io.File;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ApplicationServer;

/** The toolkit's rules, through the binds and Registry against the device stand-in. */
class ClientProxyTest
{
	@TempDir
	Path root;
	ApplicationServer server;
	String url;

	@BeforeEach
	void start() throws Exception
	{
		for (File f : new File("stubs/standin/root").listFiles())
		{
			Files.copy(f.toPath(), root.resolve(f.getName()));
		}
		int port;
		// Binding port 0 makes the system choose a free port; the socket is closed at once so that
		// the server can bind that port.
		try (ServerSocket s = new ServerSocket(0))
		{
			port = s.getLocalPort();
		}
		server = new ApplicationServer(root.toFile(), port, "admin", "admin", () -> {});
		server.start();
		url = "http://127.0.0.1:" + port;
	}

	@AfterEach
	void stop()
	{
		server.stop();
	}

	interface Unknown
	{
		boolean noSuchOperation();
	}

	@Test
	void faultBecomesInvokeExceptionWithItsFaultString() throws Exception
	{
		// the relative WSDL fallback "../wsdl/usermanager.wsdl" is resolved against the endpoint
		UserManagerService users = UserManagerServiceBind.bind(url + "/ws/UserManagerService", null);
		// The fault reaches the caller wrapped in an UndeclaredThrowableException; getCause gives
		// the InvokeException, whose message is the fault string with its newline.
		Throwable e = assertThrows(UndeclaredThrowableException.class, () -> users.removeUser("nobody")).getCause();
		assertTrue(e instanceof InvokeException, e.toString());
		assertEquals("No such user: nobody\n", e.getMessage());
	}

	@Test
	void unknownOperationAndUnmappedPortTypeAreClientProxyExceptions() throws Exception
	{
		TypeMappingRegistry registry = new TypeMappingRegistry();
		ProxyMap map = new ProxyMap();
		map.setTypeMappingRegistry(registry);
		map.setWSDLLocation(url + "/wsdl/authentication.wsdl");
		map.setEndpoint(url + "/ws/AuthenticationService");
		map.setInterfaceClass(Unknown.class);
		// No port type is mapped for Unknown yet, so the call fails with code
		// ERROR_CLIENTPROXY_001.
		Unknown unmapped = (Unknown) Registry.bind(map);
		Throwable e = assertThrows(UndeclaredThrowableException.class, unmapped::noSuchOperation).getCause();
		assertTrue(e instanceof ClientProxyException && e.getMessage().startsWith("ERROR_CLIENTPROXY_001"), e.toString());

		// Once Unknown maps to the AuthenticationService port type, the same call fails later, on
		// the missing operation, with ERROR_CLIENTPROXY_003.
		registry.mapPortType(Unknown.class, new QName("utcs", "AuthenticationService"));
		Unknown unknown = (Unknown) Registry.bind(map);
		e = assertThrows(UndeclaredThrowableException.class, unknown::noSuchOperation).getCause();
		assertTrue(e instanceof ClientProxyException && e.getMessage().startsWith("ERROR_CLIENTPROXY_003"), e.toString());
	}

	@Test
	void arraysAndAbstractValuesRoundTrip() throws Exception
	{
		ResourceInteractionService service = ResourceInteractionServiceBind.bind(url);
		WSResourceValueEnvelope integer = new WSResourceValueEnvelope();
		integer.setResourceID(7);
		integer.setIsValueRuntime(true);
		integer.setValue(new WSIntegerValue(42, 0, 100));
		WSResourceValueEnvelope floating = new WSResourceValueEnvelope();
		floating.setResourceID(8);
		floating.setIsValueRuntime(true);
		floating.setValue(new WSFloatingPointValue(null, -1.5, 1.5));
		assertTrue(service.setResourceValues(new WSResourceValueEnvelope[] { integer, floating }));

		// The IDs are asked for as 8 then 7, and the result follows that order: values[0] is the
		// floating value and values[1] the integer.
		WSResourceValueEnvelope[] values = service.getRuntimeValues(new int[] { 8, 7 });
		assertEquals(2, values.length);
		WSFloatingPointValue f = (WSFloatingPointValue) values[0].getValue();
		// A null current value comes back as null, not as 0.0, while the bounds keep their
		// numbers.
		assertNull(f.getFloatingPointValue());
		assertEquals(-1.5, f.getMinimumValue());
		assertEquals(42, ((WSIntegerValue) values[1].getValue()).getInteger());
		assertEquals(7, values[1].getResourceID());
	}

	@Test
	void concurrentCallsOnOneProxyEachReachTheirOwnOperation() throws Exception
	{
		ConfigurationService config = ConfigurationServiceBind.bind(url);
		ExecutorService pool = Executors.newFixedThreadPool(2);
		try
		{
			// The two tasks call different operations 100 times each on the same proxy; a reply
			// handed to the wrong call fails the assertion inside its task.
			Future<?> info = pool.submit(() -> {
				for (int i = 0; i < 100; i++)
				{
					assertEquals("1.2.3", config.getSystemInfo().version);
				}
				return null;
			});
			Future<?> network = pool.submit(() -> {
				for (int i = 0; i < 100; i++)
				{
					assertNotNull(config.getNetworkSettings());
				}
				return null;
			});
			// get rethrows a failure inside a task as an ExecutionException, so that failure fails
			// the test.
			info.get();
			network.get();
		}
		finally
		{
			// Placed in finally so that the pool threads stop even when get throws.
			pool.shutdownNow();
		}
	}
}
