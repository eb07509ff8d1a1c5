/* Stand-in for the host platform's API: the registry of Java-to-cell converters, holding the four basic ones. */
package org.knime.core.data.convert.datacell;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;

import org.knime.core.data.DataType;
import org.knime.core.data.def.DoubleCell;
import org.knime.core.data.def.DoubleCell.DoubleCellFactory;
import org.knime.core.data.def.IntCell;
import org.knime.core.data.def.IntCell.IntCellFactory;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.LongCell.LongCellFactory;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.def.StringCell.StringCellFactory;

/**
 * The converters from Java types to cells, by source class and destination type.
 */
public final class JavaToDataCellConverterRegistry {

    private static final JavaToDataCellConverterRegistry INSTANCE = new JavaToDataCellConverterRegistry();

    private final Map<Class<?>, Map<DataType, JavaToDataCellConverterFactory<?>>> m_factories = new HashMap<>();

    private JavaToDataCellConverterRegistry() {
        // Only these four pairs exist here. The platform's registry also converts other classes,
        // such as Boolean, to cells.
        register(Integer.class, IntCell.TYPE, IntCellFactory::create);
        register(Long.class, LongCell.TYPE, LongCellFactory::create);
        register(Double.class, DoubleCell.TYPE, DoubleCellFactory::create);
        register(String.class, StringCell.TYPE, StringCellFactory::create);
    }

    private <S> void register(final Class<S> sourceClass, final DataType destinationType,
        final JavaToDataCellConverter<S> converter) {
        JavaToDataCellConverterFactory<S> factory = fileStoreFactory -> converter;
        m_factories.computeIfAbsent(sourceClass, c -> new HashMap<>()).put(destinationType, factory);
    }

    /**
     * @return the one shared registry
     */
    public static JavaToDataCellConverterRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * @return every type that a registered converter creates
     */
    public Collection<DataType> getAllDestinationTypes() {
        var types = new HashSet<DataType>();
        m_factories.values().forEach(m -> types.addAll(m.keySet()));
        return types;
    }

    /**
     * @param <S> the Java type of the source
     * @param sourceClass the class of the source
     * @param destinationType the type of the cells to create
     * @return the factories converting that class to that type, empty if there are none
     */
    @SuppressWarnings("unchecked")
    public <S> Collection<JavaToDataCellConverterFactory<S>> getConverterFactories(final Class<S> sourceClass,
        final DataType destinationType) {
        return Optional.ofNullable(m_factories.getOrDefault(sourceClass, Map.of()).get(destinationType))
            .map(f -> (JavaToDataCellConverterFactory<S>)f).stream().toList();
    }
}
