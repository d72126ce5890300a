/*
 * Table function that splits a comma-separated string in its first argument and emits one row per
 * piece. Each row carries the piece as a string column named index, followed by every remaining
 * argument unchanged as arg1, arg2 and so on. initialize checks the first argument's string
 * inspector, builds the output layout and sizes the forward array; process reads the string
 * through whichever inspector was chosen and forwards that array once per piece.
 */
package com.gw.hive.udf.udtf;

import java.util.ArrayList;

import org.apache.hadoop.hive.ql.exec.UDFArgumentException;
import org.apache.hadoop.hive.ql.metadata.HiveException;
import org.apache.hadoop.hive.ql.udf.generic.GenericUDTF;
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspectorFactory;
import org.apache.hadoop.hive.serde2.objectinspector.PrimitiveObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.StructObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.primitive.JavaStringObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.primitive.PrimitiveObjectInspectorFactory;
import org.apache.hadoop.hive.serde2.objectinspector.primitive.StringObjectInspector;

public class IndexUDTF extends GenericUDTF{
	private ObjectInspector inputOI[] = null;

	@Override
	public void close() throws HiveException {

	}

	@Override
	public StructObjectInspector initialize(ObjectInspector[] args)
			throws UDFArgumentException {
		// Only zero arguments is rejected; a lone string argument yields single-column rows.
		if (args.length < 1) {
			throw new UDFArgumentException(
					"index_split() takes  one more argument");
		}

		ArrayList<String> fieldNames = new ArrayList<String>();
		ArrayList<ObjectInspector> fieldOIs = new ArrayList<ObjectInspector>();
		inputOI = args;
		
		// The Java-string inspector is tested first; any other string inspector goes to the second
		// branch and sets useStringOI so process reads through it.
		if(args[0] instanceof JavaStringObjectInspector){
			javaStringOI = (JavaStringObjectInspector) args[0];
		}else if(args[0] instanceof StringObjectInspector){
			stringOI = (StringObjectInspector) args[0];
			useStringOI = true;
		}else throw new UDFArgumentException(
				"index_split() takes  String arg as first arg!");
		
		fieldNames.add("index");
		// The index column is always a Java String, whatever representation the input string used.
		fieldOIs.add(PrimitiveObjectInspectorFactory.getPrimitiveJavaObjectInspector(PrimitiveObjectInspector.PrimitiveCategory.STRING));
		
		 // Example: three arguments (s, x, y) give fields index, arg1, arg2.
		 for(int i = 1 ; i < inputOI.length ; ++i){
			 fieldNames.add("arg"+i);
			 fieldOIs.add(inputOI[i]);
		 }

		// Slot 0 holds the current piece and slots 1 onward the pass-through values, matching the
		// field order above.
		forwardListObj = new Object[inputOI.length];

		return ObjectInspectorFactory
				.getStandardStructObjectInspector(fieldNames, fieldOIs);
	}

	
	private Object forwardListObj[];
	private boolean useStringOI = false;
	private JavaStringObjectInspector  javaStringOI = null;
	private StringObjectInspector stringOI = null;
	@Override
	public void process(Object[] row) throws HiveException {
		String  str;
		if(useStringOI){
			str = stringOI.getPrimitiveJavaObject(row[0]);
		}else str =  javaStringOI.getPrimitiveJavaObject(row[0]);
		
		// A null string emits no rows for this input row.
		if(str ==null)
			return;
		// one output row per comma-separated index, the other arguments repeated
		String [] sindex = str.split(",");
		
		// Pass-through values are copied once per input row, since only slot 0 changes between
		// output rows.
		for(int i = 1 ; i <row.length ; ++i){
			forwardListObj[i]=row[i];
		}
		// String.split keeps inner empty pieces but drops trailing ones: "7,8,,9," yields 7, 8, an
		// empty piece and 9, so four rows.
		for(String s:sindex){
			forwardListObj[0]=s;
			forward(forwardListObj);
		}
	}

	@Override
	public String toString() {
		return "explode";
	}
}
