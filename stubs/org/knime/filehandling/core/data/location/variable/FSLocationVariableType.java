/* Stand-in for the host platform's API: the kind of flow variable holding a file-system location, here a plain path
 * string. */
package org.knime.filehandling.core.data.location.variable;

import org.knime.core.node.workflow.VariableType;

/**
 * The kind of flow variables holding a file-system location.
 */
public final class FSLocationVariableType extends VariableType<String> {

    /** The one instance. */
    public static final FSLocationVariableType INSTANCE = new FSLocationVariableType();

    private FSLocationVariableType() {
    }
}
