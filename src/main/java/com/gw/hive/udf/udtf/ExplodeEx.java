/*
 * Table function that turns each input row into one output row per element of its last argument,
 * which must be an array or a map. Every argument before the last is passed through unchanged as
 * leading columns col0, col1 and so on. An array adds one column, col, per element; a map adds key
 * and value columns per entry. initialize fixes the output layout from the argument inspectors,
 * and process fills and forwards a single reused array for each output row.
 */
package com.gw.hive.udf.udtf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.hive.ql.exec.TaskExecutionException;
import org.apache.hadoop.hive.ql.exec.UDFArgumentException;
import org.apache.hadoop.hive.ql.metadata.HiveException;
import org.apache.hadoop.hive.ql.udf.generic.GenericUDTF;
import org.apache.hadoop.hive.serde2.objectinspector.ListObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.MapObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspectorFactory;
import org.apache.hadoop.hive.serde2.objectinspector.StructObjectInspector;

public class ExplodeEx extends GenericUDTF{
	private ObjectInspector inputOI[] = null;

	@Override
	public void close() throws HiveException {

	}

	@Override
	public StructObjectInspector initialize(ObjectInspector[] args)
			throws UDFArgumentException {
		// At least one pass-through column plus the container are required.
		if (args.length < 2) {
			throw new UDFArgumentException(
					"explodeex() takes tow + argument");
		}

		ArrayList<String> fieldNames = new ArrayList<String>();
		ArrayList<ObjectInspector> fieldOIs = new ArrayList<ObjectInspector>();
		inputOI = args;
		 final int  len = args.length;
		 // Example: arguments (a, b, array) give fields col0, col1, col; with a map last they give
		 // col0, col1, key, value.
		 for(int i = 0 ; i < len-1 ; ++i){
			 fieldNames.add("col"+i);
				fieldOIs.add(inputOI[i]);
		 }

		// Only the last argument's category decides the trailing fields.
		switch (args[len-1].getCategory()) {
		case LIST:
			fieldNames.add("col");
			fieldOIs.add(((ListObjectInspector)inputOI[len-1]).getListElementObjectInspector());
			break;
		case MAP:
			fieldNames.add("key");
			fieldNames.add("value");
			fieldOIs.add(((MapObjectInspector)inputOI[len-1]).getMapKeyObjectInspector());
			fieldOIs.add(((MapObjectInspector)inputOI[len-1]).getMapValueObjectInspector());
			break;
		default:
			throw new UDFArgumentException(
					"explode() takes an array or a map as a parameter");
		}

		return ObjectInspectorFactory
				.getStandardStructObjectInspector(fieldNames, fieldOIs);
	}

	
	/**
	 * Allocated on the first row and reused for every later row and output row.
	 */
	private Object forwardListObj[] = null;

	@Override
	public void process(Object[] row) throws HiveException {
		// len is both the index of the container argument and the number of pass-through columns.
		final int len = inputOI.length-1;

		// Size matches the output fields: with 3 arguments a list needs 3 slots (2 pass-through
		// plus element) and a map needs 4 (2 plus key and value).
		if (forwardListObj == null) {
				if (inputOI[len].getCategory() == ObjectInspector.Category.LIST)
				    forwardListObj = new Object[inputOI.length];
					else forwardListObj = new Object[inputOI.length+1];
		}
		// Pass-through slots are rewritten for each input row because the array is shared across
		// rows.
		for(int i = 0 ; i <len ; ++i){
			forwardListObj[i]=row[i];
		}
		

		switch (inputOI[len].getCategory()) {
		case LIST:
			ListObjectInspector listOI = (ListObjectInspector) inputOI[len];
			
			List<?> list = listOI.getList(row[len]);
			// A null array emits no rows, so the input row disappears from the output.
			if (list == null) {
				return;
			}
			
			for (Object r : list) {
				forwardListObj[len]=r;
				// The same array object is forwarded each time with only the element slot changed.
				forward(forwardListObj);
			}
			break;
		case MAP:
			MapObjectInspector  mapOI = (MapObjectInspector )inputOI[len];
			Map<?, ?> map = mapOI.getMap(row[len]);
			// A null map likewise produces no output rows.
			if (map == null) {
				return;
			}
			
			for (Map.Entry<?,?> r : map.entrySet()) {
				forwardListObj[len]=r.getKey();
				forwardListObj[len+1]=r.getValue();
				forward(forwardListObj);
			}
			break;
		default:
			throw new TaskExecutionException(
					"explode() can only operate on an array or a map");
		}
	}

	@Override
	public String toString() {
		return "explode";
	}
}
