/* Stand-in for the host platform's API: the registry of cell-to-Java converters, holding the four basic ones. */
package org.knime.core.data.convert.java;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataType;
import org.knime.core.data.MissingCell;
import org.knime.core.data.collection.CollectionDataValue;
import org.knime.core.data.def.DoubleCell;
import org.knime.core.data.def.IntCell;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;

/**
 * The converters from cells to Java classes, by source type.
 */
public final class DataCellToJavaConverterRegistry {

    private static final DataCellToJavaConverterRegistry INSTANCE = new DataCellToJavaConverterRegistry();

    private final Map<DataType, DataCellToJavaConverterFactory<?, ?>> m_factories = new HashMap<>();

    private DataCellToJavaConverterRegistry() {
        // Only these four types exist here. The platform also converts others, such as boolean
        // cells.
        m_factories.put(IntCell.TYPE, new DataCellToJavaConverterFactory<>(Integer.class, IntCell::getIntValue));
        m_factories.put(LongCell.TYPE, new DataCellToJavaConverterFactory<>(Long.class, LongCell::getLongValue));
        m_factories.put(DoubleCell.TYPE,
            new DataCellToJavaConverterFactory<>(Double.class, DoubleCell::getDoubleValue));
        m_factories.put(StringCell.TYPE,
            new DataCellToJavaConverterFactory<>(String.class, StringCell::getStringValue));
    }

    /**
     * @return the one shared registry
     */
    public static DataCellToJavaConverterRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * @param sourceType the type of the cells
     * @return the factories for cells of that type, empty if there are none
     */
    public Collection<DataCellToJavaConverterFactory<?, ?>> getFactoriesForSourceType(final DataType sourceType) {
        // There is at most one factory per type here. The platform can offer several.
        return Optional.<DataCellToJavaConverterFactory<?, ?>>ofNullable(m_factories.get(sourceType)).stream()
            .toList();
    }

    /**
     * @param elementFactory the factory for the elements
     * @return a factory whose converters turn a collection cell into an array of the element factory's destination
     *         class, a missing element becoming null
     */
    public DataCellToJavaConverterFactory<CollectionDataValue, Object>
        getCollectionConverterFactory(final DataCellToJavaConverterFactory<?, ?> elementFactory) {
        @SuppressWarnings("unchecked")
        var element = (DataCellToJavaConverter<DataCell, ?>)elementFactory.create();
        Class<?> elementClass = elementFactory.getDestinationType();
        return new DataCellToJavaConverterFactory<>(elementClass.arrayType(), collection -> {
            var values = new ArrayList<Object>();
            for (DataCell cell : collection) {
                values.add(cell instanceof MissingCell ? null : element.convert(cell));
            }
            return values.toArray((Object[])Array.newInstance(elementClass, values.size()));
        });
    }
}
