package com.welvibex.utcs.webservice;

import com.welvibex.utcs.webservice.values.WSBooleanValue;
import com.welvibex.utcs.webservice.values.WSIntegerValue;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Projects and resource values: Module, Controller, ResourceInteraction and ProductionTest services. */
class ProjectAndResourceBindTest extends StandInTestBase
{
    @Test
    void storedSceneProjectIsReadBack() throws Exception
    {
        ModuleService module = ModuleServiceBind.bind(url);
        // 0xff is stored as the signed byte -1, so it shows that bytes above 127 survive the round
        // trip.
        module.storeSceneProject(new WSFile(new byte[] {1, 2, (byte) 0xff}, "scene.vis"));
        // The stored scene project is read back under id "1".
        WSFile project = module.getSceneProject("1");
        assertEquals("scene.vis", project.getFilename());
        assertArrayEquals(new byte[] {1, 2, (byte) 0xff}, project.getData().getBytes());
    }

    @Test
    void storedIHCProjectIsReadBack() throws Exception
    {
        ControllerService controller = ControllerServiceBind.bind(url);
        // The test enters project change mode before storing the IHC project.
        assertTrue(controller.enterProjectChangeMode());
        assertTrue(controller.storeIHCProject(new WSFile(new byte[] {7, 8}, "project.vis")));
        assertArrayEquals(new byte[] {7, 8}, controller.getIHCProject().getData().getBytes());
        // Only checks that some state is returned.
        assertNotNull(controller.getState());
    }

    @Test
    void runtimeValueSetIsReadBackAsItsSubtype() throws Exception
    {
        ResourceInteractionService resources = ResourceInteractionServiceBind.bind(url);
        WSResourceValueEnvelope envelope = new WSResourceValueEnvelope();
        envelope.setResourceID(42);
        envelope.setIsValueRuntime(true);
        envelope.setValue(new WSIntegerValue(17, 0, 100));
        assertTrue(resources.setResourceValue(envelope));
        // The cast fails unless the value comes back as WSIntegerValue.
        WSIntegerValue value = (WSIntegerValue) resources.getRuntimeValue(42).getValue();
        assertEquals("17 0 100", value.getInteger() + " " + value.getMinimumValue() + " " + value.getMaximumValue());
    }

    @Test
    void booleanResourceValuesSetAreReadBackByPosition() throws Exception
    {
        ProductionTestService test = ProductionTestServiceBind.bind(url);
        assertTrue(test.setValuesForBooleanResources(new int[] {1, 2}, new WSBooleanValue[] {new WSBooleanValue(true), new WSBooleanValue(false)}));
        // Read in the order 2, 1, so values[0] is resource 2's false; the answers follow the
        // requested order.
        WSBooleanValue[] values = test.getValuesForBooleanResources(new int[] {2, 1});
        assertEquals("false true", values[0].getValue() + " " + values[1].getValue());
        // The same serial number that system info reports in ConfigurationBindTest.
        assertEquals("SN000001", test.getProductInformation().getProductSerialNumber());
    }
}
