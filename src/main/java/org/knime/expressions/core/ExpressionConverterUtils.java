package org.knime.expressions.core;

import static org.knime.core.data.collection.CollectionCellFactory.createListCell;
import static org.knime.core.data.filestore.FileStoreFactory.createFileStoreFactory;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataType;
import org.knime.core.data.MissingCell;
import org.knime.core.data.collection.CollectionCellFactory;
import org.knime.core.data.collection.CollectionDataValue;
import org.knime.core.data.collection.ListCell;
import org.knime.core.data.convert.datacell.JavaToDataCellConverter;
import org.knime.core.data.convert.datacell.JavaToDataCellConverterFactory;
import org.knime.core.data.convert.datacell.JavaToDataCellConverterRegistry;
import org.knime.core.data.convert.java.DataCellToJavaConverter;
import org.knime.core.data.convert.java.DataCellToJavaConverterFactory;
import org.knime.core.data.convert.java.DataCellToJavaConverterRegistry;
import org.knime.core.data.def.DoubleCell;
import org.knime.core.data.def.DoubleCell.DoubleCellFactory;
import org.knime.core.data.def.IntCell;
import org.knime.core.data.def.IntCell.IntCellFactory;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.LongCell.LongCellFactory;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.workflow.FlowVariable;
import org.knime.core.node.workflow.FlowVariable.Type;
import org.knime.expressions.core.exceptions.ScriptConversionException;
import org.knime.filehandling.core.data.location.variable.FSLocationVariableType;

/**
 * Utilities related to {@link Expression} transformations for supported {@link DataType}.
 *
 * @see Expression
 */
public final class ExpressionConverterUtils {

    /* All available types */
    private static DataType[] DATA_TYPES = JavaToDataCellConverterRegistry.getInstance().getAllDestinationTypes()
         .stream().sorted((d1, d2) -> d1.getName().compareTo(d2.getName())).toArray(DataType[]::new);

    /* The preferred converter to create the corresponding java object from a given data type */
    private static Map<DataType, DataCellToJavaConverterFactory<?, ?>> PREFERRED_DATACELL_TO_JAVA_CONVERTERS = new ConcurrentHashMap<>(DATA_TYPES.length);

    static {
        // Only the first factory the registry returns for a type is kept as the preferred one.
        // Types with no factory get no entry.
        for (DataType type : DATA_TYPES) {
            DataCellToJavaConverterRegistry.getInstance().getFactoriesForSourceType(type).stream().findFirst()
                .ifPresent(d -> PREFERRED_DATACELL_TO_JAVA_CONVERTERS.put(type, d));
        }
    }

    /*
     * A simple conversion map with the goal to reduce the number of registered converters from/to java classes.
     * Maps the source java class and the destination data type to the resulting converter
     */
    private static HashMap<Class<?>, HashMap<DataType, JavaToDataCellConverter<?>>> m_simpleConversionMap = new HashMap<>();

    static {

        // Double -> Long
        HashMap<DataType, JavaToDataCellConverter<?>> simpleConverter = new HashMap<>();
        // Double to long only succeeds for whole values within long range. For example, 3.0
        // becomes 3 and 3.5 throws.
        simpleConverter.put(LongCell.TYPE, new JavaToDataCellConverter<Double>() {
            public DataCell convert(Double s) throws Exception {
                return LongCellFactory.create(extractLongValue(s));
            }
        });
        // Double -> Integer
        simpleConverter.put(IntCell.TYPE, new JavaToDataCellConverter<Double>() {
            public DataCell convert(Double s) throws Exception {
                return IntCellFactory.create(extractIntValue(s));
            }
        });
        // The key is Double.class only, so a Float source finds no entry here.
        m_simpleConversionMap.put(Double.class, simpleConverter);

        // Integer -> Double, Long
        simpleConverter = new HashMap<>();
        // Integer to double and to long are both exact widenings.
        simpleConverter.put(DoubleCell.TYPE, (JavaToDataCellConverter<Integer>) s -> DoubleCellFactory.create(s.doubleValue()));
        simpleConverter.put(LongCell.TYPE, (JavaToDataCellConverter<Integer>) s -> LongCellFactory.create(s.longValue()));
        m_simpleConversionMap.put(Integer.class, simpleConverter);

        // Long -> Double, Integer
        simpleConverter = new HashMap<>();
        // Long to int is range checked. 3000000000L throws instead of wrapping.
        simpleConverter.put(IntCell.TYPE, (JavaToDataCellConverter<Long>) s -> IntCellFactory.create(extractIntValue(s)));
        // Long to double can lose precision above 2^53. For example, 2^53 + 1 becomes 2^53.
        simpleConverter.put(DoubleCell.TYPE, (JavaToDataCellConverter<Long>) s -> DoubleCellFactory.create(s.doubleValue()));
        m_simpleConversionMap.put(Long.class, simpleConverter);

        // String -> Integer, Double, Long
        simpleConverter = new HashMap<>();
        simpleConverter.put(IntCell.TYPE, new JavaToDataCellConverter<String>() {
            public DataCell convert(String s) throws Exception {
                try {
                    // Integer.parseInt accepts an optional sign but no decimal point or
                    // whitespace, so "1.0" and " 1" both fail.
                    return IntCellFactory.create(Integer.parseInt(s));
                } catch (NumberFormatException e) {
                    // The NumberFormatException is kept as the cause so the parser's own message
                    // stays available.
                    throw new ScriptConversionException("'" + s + "' is not a valid integer.", e);
                }
            }
        });
        simpleConverter.put(DoubleCell.TYPE, new JavaToDataCellConverter<String>() {
            public DataCell convert(String s) throws Exception {
                try {
                    // Double.parseDouble trims surrounding whitespace and also accepts forms such
                    // as "1e3" and "NaN".
                    return DoubleCellFactory.create(Double.parseDouble(s));
                } catch (NumberFormatException e) {
                    throw new ScriptConversionException("'" + s + "' is not a valid double number.", e);
                }
            }
        });
        simpleConverter.put(LongCell.TYPE, new JavaToDataCellConverter<String>() {
            public DataCell convert(String s) throws Exception {
                try {
                    return LongCellFactory.create(Long.parseLong(s));
                } catch (NumberFormatException e) {
                    throw new ScriptConversionException("'" + s + "' is not a valid long number.", e);
                }
            }
        });
        m_simpleConversionMap.put(String.class, simpleConverter);

        // Number[] -> list of Integer, Long, Double
        simpleConverter = new HashMap<>();
        simpleConverter.put(DataType.getType(ListCell.class, IntCell.TYPE),
            new JavaToDataCellConverter<Number[]>() {
                public DataCell convert(Number[] source) throws Exception {
                    LinkedList<DataCell> values = new LinkedList<>();
                    for (Number number : source) {
                        if (number == null) {
                            // Null elements become missing cells, so the list keeps the array's
                            // length and positions.
                            values.add(new MissingCell("null"));
                        } else {
                            // Only Integer, Long, Double and Float elements are accepted. Other
                            // Number subclasses such as Short throw.
                            values.add(IntCellFactory.create(extractIntValue(number)));
                        }
                    }
                    return createListCell(values);
                }
        });
        simpleConverter.put(DataType.getType(ListCell.class, LongCell.TYPE),
            new JavaToDataCellConverter<Number[]>() {
                public DataCell convert(Number[] source) throws Exception {
                    LinkedList<DataCell> values = new LinkedList<>();
                    for (Number number : source) {
                        if (number == null) {
                            values.add(new MissingCell("null"));
                        } else {
                            values.add(LongCellFactory.create(extractLongValue(number)));
                        }
                    }
                    return createListCell(values);
                }
        });
        simpleConverter.put(DataType.getType(ListCell.class, DoubleCell.TYPE),
            new JavaToDataCellConverter<Number[]>() {
                public DataCell convert(Number[] source) throws Exception {
                    LinkedList<DataCell> values = new LinkedList<>();
                    for (Number number : source) {
                        if (number == null) {
                            values.add(new MissingCell("null"));
                        } else if (number instanceof Long || number instanceof Integer || number instanceof Float
                            || number instanceof Double) {
                            values.add(DoubleCellFactory.create(number.doubleValue()));
                        } else {
                            throw new ScriptConversionException("Cannot convert to number long: no converter for type '"
                                + number.getClass().getSimpleName() + "' available.");
                        }
                    }
                    return createListCell(values);
                }
        });
        m_simpleConversionMap.put(Number[].class, simpleConverter);

    }

    /**
     * Static utility class; it is not meant to be instantiated.
     */
    private ExpressionConverterUtils() {}

    /**
     * Retrieve all possible {@link DataType} supported by the node.
     *
     * @return the complete list of supported data types
     */
    public static DataType[] possibleTypes() {
        return DATA_TYPES;
    }

    /**
     * Retrieve the java class name associated with the {@link DataType}. If no java class is available, directly return
     * "var".
     *
     * @param type the data type to deduce the java class from
     * @return the name of the java class
     */
    public static String getJavaClassName(final DataType type) {
        // Same lookup as getDestinationType. Types without a preferred converter, including
        // collections not yet requested, yield "var".
        var converter = PREFERRED_DATACELL_TO_JAVA_CONVERTERS.get(type);
        return converter == null ? "var" : converter.getDestinationType().getName();
    }

    /**
     * Finds a converter from java class to {@link DataType}. returns an empty optional if no converter was found.
     *
     * @param <S> the java class to handle
     * @param sourceClass the class of the java object
     * @param destinationType the associated data type
     * @param context the execution context
     * @return an optional of the java to data cell converter
     */
    public static <S> Optional<JavaToDataCellConverter<S>> getJavaToDataCellConverter(final Class<S> sourceClass,
        final DataType destinationType, final ExecutionContext context) {
        Optional<JavaToDataCellConverterFactory<S>> converter = JavaToDataCellConverterRegistry.getInstance()
            .getConverterFactories(sourceClass, destinationType).stream().findFirst();
        // A new file store factory is created from the context on every call that finds a
        // converter.
        return converter.isPresent() ? Optional.of(converter.get().create(createFileStoreFactory(context)))
            : Optional.empty();
    }

    /**
     * Finds a converter from {@link DataType} to java class. Returns an empty optional if no converter was found.
     *
     * @param dataType the data type to convert
     * @return an optional of the data cell to java converter
     */
    public static Optional<DataCellToJavaConverter<?, ?>> getDataCellToJavaConverter(final DataType dataType) {
        var converter = PREFERRED_DATACELL_TO_JAVA_CONVERTERS.get(dataType);
        // Collection types are not in the map from the static initializer. Their converter is
        // built from the element type on first request and then cached in the shared map.
        if (converter == null && dataType.isCollectionType()) {
            // lazily create the collection converter if needed
            converter = getCollectionCellToJavaConverter(dataType.getCollectionElementType());
            PREFERRED_DATACELL_TO_JAVA_CONVERTERS.put(dataType, converter);
        }
        return converter == null ? Optional.empty() : Optional.of(converter.create());
    }

    private static DataCellToJavaConverterFactory<CollectionDataValue, Object> getCollectionCellToJavaConverter(final DataType dataType) {
        if (dataType.isCollectionType()) {
            // Nested collections recurse one level per nesting. For example, a list of lists of
            // ints wraps the int converter twice.
            return DataCellToJavaConverterRegistry.getInstance()
                .getCollectionConverterFactory(getCollectionCellToJavaConverter(dataType.getCollectionElementType()));
        } else {
            return DataCellToJavaConverterRegistry.getInstance()
                .getCollectionConverterFactory(PREFERRED_DATACELL_TO_JAVA_CONVERTERS.get(dataType));
        }
    }

    /**
     * Retrieves the java destination type for a given data type.
     *
     * @param dataType the data type to convert
     * @return the java class or an empty optional if no corresponding java type was found
     */
    public static Optional<Class<?>> getDestinationType(final DataType dataType) {
        // Unlike getDataCellToJavaConverter, this method does not build collection converters. A
        // collection type only has an entry after getDataCellToJavaConverter has been called for
        // it.
        var converter = PREFERRED_DATACELL_TO_JAVA_CONVERTERS.get(dataType);
        return converter == null ? Optional.empty() : Optional.of(converter.getDestinationType());
    }

    /**
     * Extracts the value contained within a flow variable.
     *
     * @param flowVariable the flow variable containing a value
     * @return the extracted value as an object or an empty optional if the type is unknown
     */
    public static Optional<Object> extractFlowVariable(final FlowVariable flowVariable) {
        // DOUBLE and INTEGER values are boxed and are never empty. A null string value yields an
        // empty optional.
        switch (flowVariable.getType()) {
            case DOUBLE:
                return Optional.of(flowVariable.getDoubleValue());
            case INTEGER:
                return Optional.of(flowVariable.getIntValue());
            case STRING:
                return Optional.ofNullable(flowVariable.getStringValue());
            // Of the OTHER types, only file system locations are extracted. Every other variable
            // type yields an empty optional.
            case OTHER:
                if (flowVariable.getVariableType() == FSLocationVariableType.INSTANCE) {
                    return Optional.ofNullable(flowVariable.getValue(FSLocationVariableType.INSTANCE));
                }
                break;
            default:
                break;
        }
        return Optional.empty();
    }

    /**
     * Returns the name of the java class associated with the {@link Type}.
     *
     * @param type the type of the flow variable
     * @return the name of the java class
     */
    public static String extractJavaDestinationType(final Type type) {
        switch (type) {
            case DOUBLE:
                return "java.lang.Double";
            case INTEGER:
                return "java.lang.Integer";
            case STRING:
                return "java.lang.String";
            default:
                // Flow variable types other than the three basic ones map to an empty name, not to
                // null.
                return "";
        }
    }

    /**
     * Finds and creates a simple converter given by a source java class and a target data type.
     *
     * @param sourceClass the source java class
     * @param targetType the target data type
     * @return an optional of the found converter or empty if none was found
     */
    public static Optional<JavaToDataCellConverter<?>> simpleConversion(final Class<?> sourceClass,
        final DataType targetType) {
        // A String target is accepted for any source class through toString. It is checked before
        // the map, so it takes precedence over any map entry.
        if (StringCell.TYPE.equals(targetType)) {
            return Optional.of(s -> StringCellFactory.create(s.toString()));
        }
        if (DataType.getType(ListCell.class, StringCell.TYPE).equals(targetType)) {
            return Optional.of(new JavaToDataCellConverter<Object[]>() {
                public DataCell convert(Object[] source) throws Exception {
                    LinkedList<DataCell> list = new LinkedList<>();
                    for (Object obj : source) {
                        if (obj == null) {
                            // Null elements become missing cells, and all others are converted
                            // with toString.
                            list.add(new MissingCell("null"));
                        } else {
                            list.add(StringCellFactory.create(obj.toString()));
                        }
                    }
                    return CollectionCellFactory.createListCell(list);
                }
            });
        }
        // The lookup uses the exact source class. An Integer[] or Double[] does not find the
        // Number[] entry, which is why determineComponentType builds Number[] for numeric arrays.
        var converterMap = m_simpleConversionMap.get(sourceClass);
        return converterMap == null ? Optional.empty()
            : Optional.ofNullable(converterMap.get(targetType));
    }

    /**
     * Attempts to convert the array to a more specific component type.
     *
     * @param array the array, likely of component type {@link Object}
     * @return if conversion is successful, converted array. If not, the original array
     */
    public static Object[] determineComponentType(final Object[] array) {
        // Only arrays typed exactly as Object[] are re-typed. A String[] or Number[] is returned
        // as is.
        if (!array.getClass().getComponentType().equals(Object.class)) {
            return array;
        }
        Object arr = null;

        for (Object object : array) {
            // null entries say nothing about the component type, skip them
            if (object == null) {
                continue;
            }

            // numeric types need to be unified into one Number type.
            // e.g. array with types Integer, Double, ... - all must be Number to prevent ArrayStoreException
            if (Number.class.isInstance(object)) {
                // The first non-null element fixes the component type. Any Number leads to
                // Number[], so {1, 2.5} becomes a Number[] instead of failing on the Double after
                // an Integer[] was chosen.
                arr = Array.newInstance(Number.class, array.length);
            } else {
                arr = Array.newInstance(object.getClass(), array.length);
            }
            break;
        }

        // If the elements don't fit the chosen type, Array.set throws and the original array is
        // returned. For example, {"a", 1} builds a String[], and storing the Integer throws
        // IllegalArgumentException. An all-null or empty array leaves arr null and also falls back
        // to the original.
        try {
            for (int i = 0; i < array.length; i++) {
                Array.set(arr, i, array[i]);
            }
            return arr == null ? array : (Object[])arr;
        } catch (Exception ex) {
            return array;
        }
    }

    /**
     * Extracts a long value from a number. If possible, the object is converted to a long number.
     * 
     * @param number the number
     * @return the extracted long value
     * @throws ScriptConversionException if the number contains decimal or doesn't fit into a long
     */
    private static Long extractLongValue(final Number number) throws ScriptConversionException {
        if (number instanceof Double || number instanceof Float) {
            Double s = number.doubleValue();
            // This comparison is done in double arithmetic, where Long.MAX_VALUE rounds up to 2^63,
            // itself out of range. Positive infinity is caught here and negative infinity by the next check.
            if (s >= Long.MAX_VALUE) {
                throw new ScriptConversionException(
                    "Cannot convert to long number: number '" + s + "' is greater than maximum possible long number '" + Long.MAX_VALUE + "'.");
            }
            if (s < Long.MIN_VALUE) {
                throw new ScriptConversionException(
                    "Cannot convert to long number: number '" + s + "' is less than minimum possible long number '" + Long.MIN_VALUE + "'.");
            }
            // A value is whole exactly when its remainder modulo 1 is zero. For example, 3.0 gives
            // 0 and is accepted, while 3.5 gives 0.5 and -2.5 gives -0.5, so both are rejected.
            // NaN also fails here, because NaN % 1 is NaN, which is never equal to 0.
            if (s % 1 != 0) {
                throw new ScriptConversionException(
                    "Cannot convert to long number: number '" + s + "' contains decimals.");
            }
            return s.longValue();
        } else if (number instanceof Integer) {
            // Integer to long always fits.
            return number.longValue();
        } else if (number instanceof Long) {
            return (Long)number;
        }

        // Number subclasses other than Integer, Long, Double and Float are not converted.
        throw new ScriptConversionException("No conversion possible from '" + number.getClass().getSimpleName() + "' to long number");
    }

    /**
     * Extracts an integer value from a number. If possible, the object is converted to an integer number.
     * 
     * @param number the number
     * @return the extracted integer value
     * @throws ScriptConversionException if the number contains decimal or doesn't fit into an integer
     */
    private static Integer extractIntValue(final Number number) throws ScriptConversionException {
        if (number instanceof Double || number instanceof Float) {
            Double s = number.doubleValue();
            // Int bounds are exactly representable as doubles, so a value like 2147483648.0 is
            // rejected here before intValue could clamp it.
            if (s > Integer.MAX_VALUE) {
                throw new ScriptConversionException(
                    "Cannot convert to integer: number '" + s + "' is greater than maximum possible integer '" + Integer.MAX_VALUE + "'.");
            }
            if (s < Integer.MIN_VALUE) {
                throw new ScriptConversionException(
                    "Cannot convert to integer: number '" + s + "' is less than minimum possible integer '" + Integer.MIN_VALUE + "'.");
            }
            // Same whole-number test as for long: 7.0 passes and becomes 7, while 7.25 is
            // rejected.
            if (s % 1 != 0) {
                throw new ScriptConversionException(
                    "Cannot convert to integer: number '" + s + "' contains decimals.");
            }
            return s.intValue();
        } else if (number instanceof Long) {
            // The long is compared against the int bounds before narrowing, so out-of-range values
            // throw instead of wrapping.
            Long s = (Long)number;
            if (s > Integer.MAX_VALUE) {
                throw new ScriptConversionException(
                    "Cannot convert to integer: number '" + s + "' is greater than maximum possible integer '" + Integer.MAX_VALUE + "'.");
            }
            if (s < Integer.MIN_VALUE) {
                throw new ScriptConversionException(
                    "Cannot convert to integer: number '" + s + "' is less than minimum possible integer '" + Integer.MIN_VALUE + "'.");
            }
            return s.intValue();
        } else if (number instanceof Integer) {
            return (Integer)number;
        }

        throw new ScriptConversionException("No conversion possible from '" + number.getClass().getSimpleName() + "' to long number");
    }

}
