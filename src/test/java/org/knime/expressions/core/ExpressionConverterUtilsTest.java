/*
 * Checks the conversion helpers of ExpressionConverterUtils against the platform's converter
 * registries. It covers listing the supported cell types, naming the Java class for a type,
 * turning cells and nested lists into Java values, and building cells by registry lookup or by
 * simple rules. It also covers narrowing numbers with range checks, picking an array's component
 * type and reading flow variables. The three private helpers unwrap an Optional converter with
 * orElseThrow and cast it to an Object-typed converter, so a test can pass values of any class. An
 * empty Optional makes the calling test fail with NoSuchElementException.
 */
package org.knime.expressions.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.knime.expressions.core.ExpressionConverterUtils.*;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.knime.core.data.DataCell;
import org.knime.core.data.DataType;
import org.knime.core.data.MissingCell;
import org.knime.core.data.collection.CollectionCellFactory;
import org.knime.core.data.collection.ListCell;
import org.knime.core.data.convert.datacell.JavaToDataCellConverter;
import org.knime.core.data.convert.java.DataCellToJavaConverter;
import org.knime.core.data.def.DoubleCell;
import org.knime.core.data.def.IntCell;
import org.knime.core.data.def.IntCell.IntCellFactory;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.workflow.FlowVariable;
import org.knime.core.node.workflow.FlowVariable.Type;
import org.knime.core.node.workflow.VariableType;
import org.knime.expressions.core.exceptions.ScriptConversionException;
import org.knime.filehandling.core.data.location.variable.FSLocationVariableType;

class ExpressionConverterUtilsTest {

    /**
     * DataType equality compares the cell class and the element type, so this constant equals
     * every other list-of-int type built with getType.
     */
    private static final DataType INT_LIST = DataType.getType(ListCell.class, IntCell.TYPE);

    @SuppressWarnings("unchecked")
    private static DataCell convert(final Optional<? extends JavaToDataCellConverter<?>> converter, final Object value)
        throws Exception {
        // The cast is unchecked, so the caller must pass a value of the converter's real source
        // class.
        return ((JavaToDataCellConverter<Object>)converter.orElseThrow()).convert(value);
    }

    private static DataCell simple(final Class<?> sourceClass, final DataType type, final Object value)
        throws Exception {
        return convert(simpleConversion(sourceClass, type), value);
    }

    @SuppressWarnings("unchecked")
    private static Object toJava(final DataType type, final DataCell cell) throws Exception {
        return ((DataCellToJavaConverter<DataCell, Object>)getDataCellToJavaConverter(type).orElseThrow()).convert(cell);
    }

    @Test
    void possibleTypesAreTheRegisteredOnesSortedByName() {
        // The registry collects destination types in a HashSet, which has no set order, so this
        // fixed order of Double, Int, Long, String expects the types sorted by name.
        assertEquals(List.of(DoubleCell.TYPE, IntCell.TYPE, LongCell.TYPE, StringCell.TYPE), List.of(possibleTypes()));
    }

    @Test
    void javaClassOfType() {
        assertEquals("java.lang.Integer", getJavaClassName(IntCell.TYPE));
        assertEquals(Optional.of(String.class), getDestinationType(StringCell.TYPE));
        // a list type that no other test requests has no converter yet
        DataType longLists = DataType.getType(ListCell.class, DataType.getType(ListCell.class, LongCell.TYPE));
        // "var" is the name expected when a type has no Java class.
        assertEquals("var", getJavaClassName(longLists));
        assertEquals(Optional.empty(), getDestinationType(longLists));
    }

    @Test
    void cellsToJava() throws Exception {
        assertEquals(7, toJava(IntCell.TYPE, IntCellFactory.create(7)));
        DataCell list = CollectionCellFactory.createListCell(List.of(IntCellFactory.create(1), new MissingCell("")));
        // The registry's collection converter turns a MissingCell into null and builds the array
        // from the element class, so Integer yields Integer[].
        assertArrayEquals(new Integer[]{1, null}, (Integer[])toJava(INT_LIST, list));
        assertEquals(Optional.of(Integer[].class), getDestinationType(INT_LIST));
        DataCell lists = CollectionCellFactory.createListCell(List.of(list, CollectionCellFactory.createListCell(
            List.of(IntCellFactory.create(2)))));
        // The element type is itself INT_LIST, whose converter yields Integer[], so the outer
        // array becomes Integer[][].
        assertArrayEquals(new Integer[][]{{1, null}, {2}},
            (Integer[][])toJava(DataType.getType(ListCell.class, INT_LIST), lists));
    }

    @Test
    void javaToCellsThroughRegistry() throws Exception {
        DataCell cell = convert(getJavaToDataCellConverter(Long.class, LongCell.TYPE, new ExecutionContext()), 5L);
        assertEquals(5L, ((LongCell)cell).getLongValue());
        // The registry holds only Integer to Int, Long to Long, Double to Double and String to
        // String, so Integer to String finds no factory.
        assertEquals(Optional.empty(), getJavaToDataCellConverter(Integer.class, StringCell.TYPE, new ExecutionContext()));
    }

    @Test
    void simpleConversionsByRule() throws Exception {
        // 3.0 has no fraction and lies within long range, so it is accepted and becomes 3.
        assertEquals(3L, ((LongCell)simple(Double.class, LongCell.TYPE, 3.0)).getLongValue());
        assertEquals(-4, ((IntCell)simple(Double.class, IntCell.TYPE, -4.0)).getIntValue());
        assertEquals(2.0, ((DoubleCell)simple(Integer.class, DoubleCell.TYPE, 2)).getDoubleValue());
        assertEquals(2L, ((LongCell)simple(Integer.class, LongCell.TYPE, 2)).getLongValue());
        assertEquals(5, ((IntCell)simple(Long.class, IntCell.TYPE, 5L)).getIntValue());
        assertEquals(5.0, ((DoubleCell)simple(Long.class, DoubleCell.TYPE, 5L)).getDoubleValue());
        assertEquals(-12, ((IntCell)simple(String.class, IntCell.TYPE, "-12")).getIntValue());
        assertEquals(1.5, ((DoubleCell)simple(String.class, DoubleCell.TYPE, "1.5")).getDoubleValue());
        assertEquals(9L, ((LongCell)simple(String.class, LongCell.TYPE, "9")).getLongValue());
        assertEquals("true", ((StringCell)simple(Boolean.class, StringCell.TYPE, true)).getStringValue());
        // The float 2.0f is accepted and narrowed like the int, giving 2; the null element stays
        // null.
        Number[] numbers = {1, null, 2.0f};
        assertArrayEquals(new Integer[]{1, null, 2}, (Integer[])toJava(INT_LIST, simple(Number[].class, INT_LIST, numbers)));
        DataType longs = DataType.getType(ListCell.class, LongCell.TYPE);
        assertArrayEquals(new Long[]{1L, null, 2L}, (Long[])toJava(longs, simple(Number[].class, longs, numbers)));
        DataType doubles = DataType.getType(ListCell.class, DoubleCell.TYPE);
        assertArrayEquals(new Double[]{1.0, null, 2.0}, (Double[])toJava(doubles, simple(Number[].class, doubles, numbers)));
        DataType strings = DataType.getType(ListCell.class, StringCell.TYPE);
        // Non-string elements are expected in their string form, so 1.5 becomes "1.5"; null stays
        // null.
        assertArrayEquals(new String[]{"a", null, "1.5"},
            (String[])toJava(strings, simple(Object[].class, strings, new Object[]{"a", null, 1.5})));
        // no rule: a source class without entries, and a known class to a type it has no rule for
        assertEquals(Optional.empty(), simpleConversion(Float.class, LongCell.TYPE));
        // The registry does convert Double to Double, yet no simple rule is expected for that
        // pair.
        assertEquals(Optional.empty(), simpleConversion(Double.class, DoubleCell.TYPE));
    }

    @Test
    void narrowingRejectsDecimalsOutOfRangeAndUnsupportedNumbers() {
        assertThrows(ScriptConversionException.class, () -> simple(Double.class, LongCell.TYPE, 3.5));
        // 0x1p63 is 2^63, one above Long.MAX_VALUE, so it falls out of range.
        assertThrows(ScriptConversionException.class, () -> simple(Double.class, LongCell.TYPE, 0x1p63));
        // 2147483648.0 is Integer.MAX_VALUE plus one.
        assertThrows(ScriptConversionException.class, () -> simple(Double.class, IntCell.TYPE, 2147483648.0));
        // -0.5 is rejected because of its fraction, even though it lies within int range.
        assertThrows(ScriptConversionException.class, () -> simple(Double.class, IntCell.TYPE, -0.5));
        // Three billion exceeds Integer.MAX_VALUE of 2147483647, and minus three billion lies
        // below Integer.MIN_VALUE, so both signs fail.
        assertThrows(ScriptConversionException.class, () -> simple(Long.class, IntCell.TYPE, 3000000000L));
        assertThrows(ScriptConversionException.class, () -> simple(Long.class, IntCell.TYPE, -3000000000L));
        Number[] shorts = {(short)1};
        for (DataType element : List.of(IntCell.TYPE, LongCell.TYPE, DoubleCell.TYPE)) {
            assertThrows(ScriptConversionException.class,
                () -> simple(Number[].class, DataType.getType(ListCell.class, element), shorts));
        }
    }

    @Test
    void badTextKeepsTheParserExceptionAsCause() {
        for (DataType type : List.of(IntCell.TYPE, DoubleCell.TYPE, LongCell.TYPE)) {
            // Each of the three numeric types must keep the parser's NumberFormatException as the
            // cause.
            var e = assertThrows(ScriptConversionException.class, () -> simple(String.class, type, "1x"));
            assertInstanceOf(NumberFormatException.class, e.getCause());
        }
    }

    @Test
    void componentTypeOfArrays() {
        // Only the class of the returned array is checked: mixed Integer and Double elements with
        // a null give Number[], and all strings give String[].
        assertEquals(Number[].class, determineComponentType(new Object[]{1, null, 2.5}).getClass());
        assertEquals(String[].class, determineComponentType(new Object[]{"a", "b"}).getClass());
        // Mixed unrelated classes, all nulls, an empty array and an already typed Integer[] are
        // expected back as the very same instance.
        for (Object[] kept : List.of(new Object[]{"a", 1}, new Object[]{null, null}, new Object[0], new Integer[]{1})) {
            assertSame(kept, determineComponentType(kept));
        }
    }

    @Test
    void flowVariables() {
        assertEquals(Optional.of(1.5), extractFlowVariable(new FlowVariable("d", 1.5)));
        assertEquals(Optional.of(3), extractFlowVariable(new FlowVariable("i", 3)));
        assertEquals(Optional.of("s"), extractFlowVariable(new FlowVariable("s", "s")));
        // A location variable is expected to give its value, here a path string.
        assertEquals(Optional.of("/tmp/a.csv"),
            extractFlowVariable(new FlowVariable("f", FSLocationVariableType.INSTANCE, "/tmp/a.csv")));
        // A variable type that is neither a basic kind nor the location type gives an empty
        // result.
        assertTrue(extractFlowVariable(new FlowVariable("o", new VariableType<String>() {}, "x")).isEmpty());
        // Type.values() runs STRING, DOUBLE, INTEGER, OTHER, so OTHER is expected to map to an
        // empty string.
        assertEquals(List.of("java.lang.String", "java.lang.Double", "java.lang.Integer", ""),
            Stream.of(Type.values()).map(ExpressionConverterUtils::extractJavaDestinationType).toList());
    }
}
