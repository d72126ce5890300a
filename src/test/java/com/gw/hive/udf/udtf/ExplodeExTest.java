/*
 * Checks that the table function emits one row per element of its last argument, with every
 * earlier argument copied in front. An array element adds one column, and a map entry adds its key
 * and value. It also checks that initialize rejects bad signatures. Rows drives initialize,
 * process and close, and copies each forwarded row.
 */
package com.gw.hive.udf.udtf;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Collections;

import org.apache.hadoop.hive.ql.exec.UDFArgumentException;
import org.apache.hadoop.hive.ql.metadata.HiveException;
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspectorFactory;
import org.apache.hadoop.hive.serde2.objectinspector.primitive.PrimitiveObjectInspectorFactory;
import org.junit.Test;

public class ExplodeExTest {
	private final ObjectInspector str = PrimitiveObjectInspectorFactory.javaStringObjectInspector;
	private final ObjectInspector array = ObjectInspectorFactory.getStandardListObjectInspector(str);

	@Test
	public void explodesAnArrayOrAMapRepeatingTheArgumentsBeforeIt() throws HiveException {
		// "a" with ["x", "y"] gives two rows, [a, x] and [a, y].
		assertEquals(asList(asList("a", "x"), asList("a", "y")),
				Rows.of(new ExplodeEx(), new ObjectInspector[] {str, array}, new Object[] {"a", asList("x", "y")}));
		ObjectInspector map = ObjectInspectorFactory.getStandardMapObjectInspector(str, str);
		// Two leading arguments plus the single entry k to v give one four-column row, [a, b, k,
		// v].
		assertEquals(asList(asList("a", "b", "k", "v")), Rows.of(new ExplodeEx(),
				new ObjectInspector[] {str, str, map}, new Object[] {"a", "b", Collections.singletonMap("k", "v")}));
	}

	@Test
	public void refusesFewerThanTwoArgumentsOrALastArgumentThatIsNoArrayOrMap() {
		// A lone array fails because there are fewer than two arguments.
		assertThrows(UDFArgumentException.class, () -> new ExplodeEx().initialize(new ObjectInspector[] {array}));
		// Two strings fail because the last argument is neither an array nor a map.
		assertThrows(UDFArgumentException.class, () -> new ExplodeEx().initialize(new ObjectInspector[] {str, str}));
	}
}
