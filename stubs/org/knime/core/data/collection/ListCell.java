/* Stand-in for the host platform's API: a cell holding a list of cells. */
package org.knime.core.data.collection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.knime.core.data.DataCell;

/**
 * A cell holding cells in order.
 */
public final class ListCell extends DataCell implements CollectionDataValue {

    private final List<DataCell> m_cells;

    ListCell(final Collection<? extends DataCell> cells) {
        m_cells = new ArrayList<>(cells);
    }

    @Override
    public Iterator<DataCell> iterator() {
        return m_cells.iterator();
    }
}
