/* Stand-in for the host platform's API: the type of a cell, by its cell class and, for a collection, its element type. */
package org.knime.core.data;

import java.util.Objects;

/**
 * The type of a cell: its cell class and, for a collection type, the type of its elements.
 */
public final class DataType {

    private final Class<? extends DataCell> m_cellClass;

    private final DataType m_elementType;

    private DataType(final Class<? extends DataCell> cellClass, final DataType elementType) {
        m_cellClass = cellClass;
        m_elementType = elementType;
    }

    /**
     * @param cellClass the class of the cells
     * @return the type of cells of that class
     */
    public static DataType getType(final Class<? extends DataCell> cellClass) {
        return new DataType(cellClass, null);
    }

    /**
     * @param cellClass the class of the collection cells, such as a list cell
     * @param elementType the type of their elements
     * @return the collection type
     */
    public static DataType getType(final Class<? extends DataCell> cellClass, final DataType elementType) {
        return new DataType(cellClass, elementType);
    }

    /**
     * @return a readable name, such as "Int" or, for a list of ints, "List of Int"
     */
    public String getName() {
        // Here the name is the class name without "Cell", such as "Int". The platform shows
        // display names such as "Number (integer)".
        String name = m_cellClass.getSimpleName().replaceFirst("Cell$", "");
        return m_elementType == null ? name : name + " of " + m_elementType.getName();
    }

    /**
     * @return whether this type has an element type
     */
    public boolean isCollectionType() {
        return m_elementType != null;
    }

    /**
     * @return the type of the elements, or null if this is not a collection type
     */
    public DataType getCollectionElementType() {
        return m_elementType;
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof DataType other && m_cellClass.equals(other.m_cellClass)
            && Objects.equals(m_elementType, other.m_elementType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_cellClass, m_elementType);
    }
}
