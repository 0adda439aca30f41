/*
 * Serializes an info object and a file object under one DOM parent and checks the text written for
 * a date field and a byte field. It then deserializes each child back and compares it with what
 * went in, including fields that were never set.
 */
package com.caldevan.soap.encoding;

import static org.junit.jupiter.api.Assertions.*;

import com.welvibex.utcs.webservice.WSFile;
import com.welvibex.utcs.webservice.WSSystemInfo;

import java.util.Date;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class ComplexTypeSerializerTest
{
	@Test
	void datesBinaryAndNullsRoundTrip() throws Exception
	{
		TypeMappingRegistry registry = new TypeMappingRegistry();
		// An empty DOM document is needed only as the owner of the elements that the serializer
		// creates.
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element parent = (Element) doc.appendChild(doc.createElement("parent"));
		WSSystemInfo info = new WSSystemInfo();
		info.realtimeclock = new Date(1765549236123L);
		// 5000000000 is above Integer.MAX_VALUE (2147483647), so the round trip fails if uptime
		// passes through an int anywhere.
		info.uptime = 5000000000L;
		ComplexTypeSerializer.serialize(parent, "info", info, WSSystemInfo.class, registry);
		ComplexTypeSerializer.serialize(parent, "file", new WSFile(new byte[] { 0, -1, 65 }, "a.bin"), WSFile.class, registry);

		// Children come back in the order serialize was called: index 0 is info and index 1 is the
		// file.
		List<Element> written = ComplexTypeDeserializer.getChildElements(parent);
		assertEquals("2025-12-12T14:20:36.123Z", written.get(0).getElementsByTagName("realtimeclock").item(0).getTextContent());
		// AP9B is the Base64 form of the bytes 0, -1 (0xFF) and 65: their 24 bits make four
		// six-bit characters, with no padding.
		assertEquals("AP9B", written.get(1).getElementsByTagName("data").item(0).getTextContent());
		WSSystemInfo read = (WSSystemInfo) ComplexTypeDeserializer.deserialize(written.get(0), WSSystemInfo.class, registry);
		assertEquals(info.realtimeclock, read.realtimeclock);
		assertEquals(5000000000L, read.uptime);
		// productionDate and serialNumber were never set, so null has to survive the round trip
		// rather than turn into an empty value.
		assertNull(read.productionDate);
		assertNull(read.serialNumber);
		WSFile file = (WSFile) ComplexTypeDeserializer.deserialize(written.get(1), WSFile.class, registry);
		assertArrayEquals(new byte[] { 0, -1, 65 }, file.getData().getBytes());
		assertEquals("a.bin", file.getFilename());
	}
}
