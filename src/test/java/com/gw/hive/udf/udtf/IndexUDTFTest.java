/*
 * Checks that the table function splits its first argument, a string, on commas. It emits one row
 * per piece, followed by the second argument, and drops input rows whose first argument is null.
 * It also checks that a non-string first argument is refused at initialize.
 */
package com.gw.hive.udf.udtf;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.apache.hadoop.hive.ql.exec.UDFArgumentException;
import org.apache.hadoop.hive.ql.metadata.HiveException;
import org.apache.hadoop.hive.serde2.lazy.ByteArrayRef;
import org.apache.hadoop.hive.serde2.lazy.LazyString;
import org.apache.hadoop.hive.serde2.lazy.objectinspector.primitive.LazyPrimitiveObjectInspectorFactory;
import org.apache.hadoop.hive.serde2.lazy.objectinspector.primitive.LazyStringObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.primitive.PrimitiveObjectInspectorFactory;
import org.junit.Test;

public class IndexUDTFTest {
	private final ObjectInspector str = PrimitiveObjectInspectorFactory.javaStringObjectInspector;

	@Test
	public void splitsATextTablesStringOnCommasAndSkipsNull() throws HiveException {
		// The first argument is a LazyString with no escaping, as text-backed tables supply, so
		// the value has to be read through its inspector rather than as a java String.
		LazyStringObjectInspector lazy = LazyPrimitiveObjectInspectorFactory.getLazyStringObjectInspector(false, (byte) 0);
		LazyString idx = new LazyString(lazy);
		ByteArrayRef bytes = new ByteArrayRef();
		bytes.setData("1,4".getBytes());
		// The range covers all three bytes of "1,4".
		idx.init(bytes, 0, 3);
		// "1,4" with "ann" gives [1, ann] and [4, ann], and the null row for "bob" yields nothing.
		assertEquals(asList(asList("1", "ann"), asList("4", "ann")), Rows.of(new IndexUDTF(),
				new ObjectInspector[] {lazy, str}, new Object[] {idx, "ann"}, new Object[] {null, "bob"}));
	}

	@Test
	public void refusesAFirstArgumentThatIsNoString() {
		assertThrows(UDFArgumentException.class, () -> new IndexUDTF().initialize(
				new ObjectInspector[] {PrimitiveObjectInspectorFactory.javaIntObjectInspector, str}));
	}
}
