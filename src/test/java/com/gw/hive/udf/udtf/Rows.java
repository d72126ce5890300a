package com.gw.hive.udf.udtf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.hadoop.hive.ql.metadata.HiveException;
import org.apache.hadoop.hive.ql.udf.generic.GenericUDTF;
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspector;

/** Runs a UDTF as Hive does, and keeps a copy of each row it forwards (the array is reused). */
class Rows {
	static List<List<Object>> of(GenericUDTF udtf, ObjectInspector[] args, Object[]... rows) throws HiveException {
		final List<List<Object>> out = new ArrayList<List<Object>>();
		// Hive calls initialize before setCollector and process, and this keeps that order.
		udtf.initialize(args);
		udtf.setCollector(row -> out.add(new ArrayList<Object>(Arrays.asList((Object[]) row))));
		for (Object[] row : rows)
			udtf.process(row);
		// Rows forwarded during close are also collected.
		udtf.close();
		return out;
	}
}
