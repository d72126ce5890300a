/*
 * Hive aggregate that gathers every non-null value of its first argument into one list, in arrival
 * order and keeping duplicates. The resolver returns an evaluator whose merge does both jobs: in
 * raw-input modes iterate hands it each value and one copy is appended, while in PARTIAL2 and
 * FINAL it appends every element of a partial list. Partial and final results are the same buffer
 * list, so the partial output type is already the final list type.
 */
package com.gw.hive.udf.udaf;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.hadoop.hive.ql.exec.Description;
import org.apache.hadoop.hive.ql.metadata.HiveException;
import org.apache.hadoop.hive.ql.parse.SemanticException;
import org.apache.hadoop.hive.ql.udf.generic.AbstractGenericUDAFResolver;
import org.apache.hadoop.hive.ql.udf.generic.GenericUDAFEvaluator;
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspectorFactory;
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspectorUtils;
import org.apache.hadoop.hive.serde2.typeinfo.TypeInfo;
import org.apache.hadoop.util.StringUtils;

@Description(name = "iomatch", value = "_FUNC_(x) - Returns the matched io opt")
public class IOMatcher extends AbstractGenericUDAFResolver {
	static final Log LOG = LogFactory.getLog(IOMatcher.class.getName());

	@Override
	public GenericUDAFEvaluator getEvaluator(TypeInfo[] parameters)
			throws SemanticException {
		// Argument types and count are not checked here; only the first argument is ever read.
		return new IOMatcherEva();
	}

	public static class IOMatcherEva extends GenericUDAFEvaluator {
		/**
		 * In merging modes inputOI[0] inspects a partial list, not a raw value.
		 */
		private ObjectInspector[] inputOI;
		// PARTIAL2 and FINAL merge the arrays made by terminatePartial
		private boolean mergesPartials;

		public ObjectInspector init(Mode m, ObjectInspector[] parameters)
				throws HiveException {
			super.init(m, parameters);

			inputOI = parameters;
			// Example: a string argument in PARTIAL1 returns list<string>; FINAL then receives
			// that list inspector, and its standard copy is again list<string>, so both stages
			// agree.
			mergesPartials = m == Mode.PARTIAL2 || m == Mode.FINAL;
			ObjectInspector oi = ObjectInspectorUtils.getStandardObjectInspector(inputOI[0]);
			return mergesPartials ? oi : ObjectInspectorFactory.getStandardListObjectInspector(oi);

		}

		/**
		 * values holds entries in arrival order; merge never adds nulls.
		 */
		static class OutBuffer implements AggregationBuffer {
			ArrayList<Object> values = new ArrayList<Object>();
		}

		@Override
		public AggregationBuffer getNewAggregationBuffer() throws HiveException {
			return new OutBuffer();
		}

		@Override
		public void reset(AggregationBuffer agg) throws HiveException {
			((OutBuffer) agg).values.clear();

		}

		/**
		 * Kept per evaluator instance, so only the first NumberFormatException it meets is logged
		 * in full and later ones are dropped silently.
		 */
		boolean warned = false;

		@Override
		public void iterate(AggregationBuffer agg, Object[] parameters)
				throws HiveException {
			try {
				// In PARTIAL1 and COMPLETE mergesPartials is false, so each raw value is appended
				// as a single element.
				merge(agg, parameters[0]);
			} catch (NumberFormatException e) {
				if (!warned) {
					warned = true;
					LOG.warn(getClass().getSimpleName() + " "
							+ StringUtils.stringifyException(e));
					LOG.warn(getClass().getSimpleName()
							+ " ignoring similar exceptions.");
				}
			}
		}

		@Override
		public Object terminatePartial(AggregationBuffer agg)
				throws HiveException {
			return terminate(agg);
		}

		@Override
		public void merge(AggregationBuffer agg, Object partial)
				throws HiveException {
			// A null raw value or null partial list adds nothing.
			if (partial != null) {
				OutBuffer myagg = (OutBuffer) agg;
				// The value is deep-copied into standard Java objects before storing, so the list
				// does not hold the input object itself.
				Object copy = ObjectInspectorUtils.copyToStandardObject(partial, inputOI[0]);
				// Example: merging the partial [a, b] into a buffer holding [c] yields [c, a, b].
				if (mergesPartials)
					myagg.values.addAll((List<?>) copy);
				else myagg.values.add(copy);

			}
		}

		@Override
		public Object terminate(AggregationBuffer agg) throws HiveException {

			// The caller gets the buffer's own list, not a copy, so a later reset of this buffer
			// empties it.
			return ((OutBuffer) agg).values;

		}
	}
}
