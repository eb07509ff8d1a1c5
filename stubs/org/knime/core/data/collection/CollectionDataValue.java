/* Stand-in for the host platform's API: a value made of cells. */
package org.knime.core.data.collection;

import org.knime.core.data.DataCell;

/**
 * A value that holds a collection of cells.
 */
public interface CollectionDataValue extends Iterable<DataCell> {
}
