/*
 * Runs the aggregate in two stages, as Hive does. One evaluator in PARTIAL1 mode reads raw string
 * rows into a fresh buffer per group. A second evaluator in FINAL mode is initialized with the
 * first one's output inspector and merges each partial result into one total buffer. The assertion
 * expects nulls to be dropped and values to keep group and row order.
 */
package com.gw.hive.udf.udaf;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import org.apache.hadoop.hive.ql.metadata.HiveException;
import org.apache.hadoop.hive.ql.udf.generic.GenericUDAFEvaluator;
import org.apache.hadoop.hive.ql.udf.generic.GenericUDAFEvaluator.AggregationBuffer;
import org.apache.hadoop.hive.ql.udf.generic.GenericUDAFEvaluator.Mode;
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.primitive.PrimitiveObjectInspectorFactory;
import org.apache.hadoop.hive.serde2.typeinfo.TypeInfo;
import org.apache.hadoop.hive.serde2.typeinfo.TypeInfoFactory;
import org.apache.hadoop.io.Text;
import org.junit.Test;

public class IOMatcherTest {
	@Test
	public void mergesThePartialsIntoOneFlatListOfTheNonNullValues() throws HiveException {
		TypeInfo[] string = {TypeInfoFactory.stringTypeInfo};
		GenericUDAFEvaluator partial = new IOMatcher().getEvaluator(string);
		// The FINAL evaluator is initialized with partialOI, the shape of terminatePartial's
		// output, not the raw string inspector, so merge can read what it is given.
		ObjectInspector partialOI = partial.init(Mode.PARTIAL1,
				new ObjectInspector[] {PrimitiveObjectInspectorFactory.writableStringObjectInspector});
		GenericUDAFEvaluator last = new IOMatcher().getEvaluator(string);
		last.init(Mode.FINAL, new ObjectInspector[] {partialOI});
		AggregationBuffer total = last.getNewAggregationBuffer();
		// One Text is overwritten for every row, so getting u, v, w back rather than three copies
		// of w also checks that iterate keeps no reference to it.
		Text row = new Text();
		for (String[] group : new String[][] {{"u", "v"}, {"w"}}) {
			AggregationBuffer agg = partial.getNewAggregationBuffer();
			for (String value : group) {
				row.set(value);
				partial.iterate(agg, new Object[] {row});
			}
			// A null row at the end of each group must leave no trace in the merged list.
			partial.iterate(agg, new Object[] {null});
			last.merge(total, partial.terminatePartial(agg));
		}
		assertEquals(asList(new Text("u"), new Text("v"), new Text("w")), last.terminate(total));
	}
}
