/* Stand-in for the host platform's API: the kind of a flow variable beyond the basic ones. */
package org.knime.core.node.workflow;

/**
 * A kind of flow variable.
 *
 * @param <T> the Java type of its values
 */
public abstract class VariableType<T> {
}
