package org.melmetra.lifestock.kernel.interface1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.melmetra.lifestock.kernel.interface1.cci2.MdcInterface_V1;
import org.melmetra.lifestock.kernel.interface1.cci2.PingParams.Member;
import org.melmetra.lifestock.kernel.interface1.jmi1.PingParams;
import org.junit.Test;
import org.openmdx.base.mof.cci.ModelElement_1_0;
import org.openmdx.base.mof.cci.Model_1_0;
import org.openmdx.base.mof.spi.Model_1Factory;
import org.w3c.spi2.Datatypes;
import org.w3c.spi2.Structures;

/**
 * Loads the interface1 model the way the app's openMDX client (openmdx-dalvik) does, from the dump
 * that the model module's build writes, and checks it against the cci2 interfaces.
 */
public class Interface1ModelTest {

	private static final String PACKAGE = "org:melmetra:lifestock:kernel:interface1:";

	@Test
	public void modelHoldsTheOperationsAndEveryFieldTheAppSends() throws Exception {
		Model_1_0 model = Model_1Factory.getModel();
		ModelElement_1_0 mdcInterface = model.getElement(PACKAGE + "MdcInterface_V1");
		Set<String> operations = new TreeSet<>();
		for (Method m : MdcInterface_V1.class.getDeclaredMethods()) {
			operations.add(m.getName());
		}
		assertEquals(11, operations.size());
		assertEquals(operations, new TreeSet<>(mdcInterface.objGetMap("operation").keySet()));
		Set<ModelElement_1_0> checked = new HashSet<>();
		for (String operation : operations) {
			ModelElement_1_0 in = model.getElement(PACKAGE + "MdcInterface_V1:" + operation + ":in");
			assertStructAgrees(model, model.getElement(in.getType()), checked);
		}
		assertTrue(checked.size() > 11);
	}

	/** Each field is a Member constant with a getter; lists have multiplicity list. Nested structs too. */
	private static void assertStructAgrees(Model_1_0 model, ModelElement_1_0 struct, Set<ModelElement_1_0> checked)
			throws Exception {
		if (!checked.add(struct)) {
			return;
		}
		Class<?> cci2 = Class.forName("org.melmetra.lifestock.kernel.interface1.cci2." + struct.getName());
		Set<String> members = new TreeSet<>();
		for (Object member : Class.forName(cci2.getName() + "$Member").getEnumConstants()) {
			members.add(member.toString());
		}
		assertEquals(cci2.getName(), members, new TreeSet<>(struct.objGetMap("field").keySet()));
		for (ModelElement_1_0 field : struct.objGetMap("field").values()) {
			assertEquals(field.getQualifiedName(), List.class.isAssignableFrom(getter(cci2, field.getName()).getReturnType()),
					"list".equals(field.getMultiplicity()));
			ModelElement_1_0 type = model.getElement(field.getType());
			if (type.isStructureType()) {
				assertStructAgrees(model, type, checked);
			}
		}
	}

	private static Method getter(Class<?> cci2, String feature) throws NoSuchMethodException {
		String capitalized = Character.toUpperCase(feature.charAt(0)) + feature.substring(1);
		for (String name : Arrays.asList("get" + capitalized, "is" + capitalized, feature)) {
			try {
				return cci2.getMethod(name);
			} catch (NoSuchMethodException tryNext) {
				// next naming form
			}
		}
		throw new NoSuchMethodException(cci2.getName() + "." + feature);
	}

	@Test
	public void structuresCreatesPingParamsFromMembers() {
		Date lastSync = new Date(86_400_000L);
		PingParams params = Structures.create(PingParams.class,
				Arrays.<Structures.Member<?>>asList(Datatypes.member(Member.deviceId, "device-1"),
						Datatypes.member(Member.appVersionCode, 7), Datatypes.member(Member.lastSyncConfig, lastSync)));
		assertEquals("device-1", params.getDeviceId());
		assertEquals(Integer.valueOf(7), params.getAppVersionCode());
		assertEquals(lastSync, params.getLastSyncConfig());
		assertEquals(null, params.getReporter());
	}

}
