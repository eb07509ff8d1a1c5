/* Stand-in for the host platform's API: a named value passed between nodes. */
package org.knime.core.node.workflow;

/**
 * A flow variable: a value of one of the basic kinds or of a {@link VariableType}. The stand-in does not keep the name.
 */
public final class FlowVariable {

    /**
     * The kinds of flow variables.
     */
    public enum Type {
        /** A string. */
        STRING,
        /** A double. */
        DOUBLE,
        /** An int. */
        INTEGER,
        /** Any other kind, given by a {@link VariableType}. */
        OTHER
    }

    private final Type m_type;

    private final VariableType<?> m_variableType;

    private final Object m_value;

    private FlowVariable(final Type type, final VariableType<?> variableType, final Object value) {
        m_type = type;
        m_variableType = variableType;
        m_value = value;
    }

    /**
     * @param name the name
     * @param value the value
     */
    public FlowVariable(final String name, final double value) {
        this(Type.DOUBLE, null, value);
    }

    /**
     * @param name the name
     * @param value the value
     */
    public FlowVariable(final String name, final int value) {
        this(Type.INTEGER, null, value);
    }

    /**
     * @param name the name
     * @param value the value
     */
    public FlowVariable(final String name, final String value) {
        this(Type.STRING, null, value);
    }

    /**
     * @param <T> the Java type of the value
     * @param name the name
     * @param type the kind of the variable
     * @param value the value
     */
    public <T> FlowVariable(final String name, final VariableType<T> type, final T value) {
        this(Type.OTHER, type, value);
    }

    /**
     * @return the basic kind, {@link Type#OTHER} for a variable of a {@link VariableType}
     */
    public Type getType() {
        return m_type;
    }

    /**
     * @return the kind given at creation, null for the basic kinds
     */
    public VariableType<?> getVariableType() {
        // Gives null for the basic kinds. The platform returns their VariableType instead.
        return m_variableType;
    }

    /**
     * @return the value of a double variable
     */
    public double getDoubleValue() {
        return (Double)m_value;
    }

    /**
     * @return the value of an int variable
     */
    public int getIntValue() {
        return (Integer)m_value;
    }

    /**
     * @return the value of a string variable
     */
    public String getStringValue() {
        return (String)m_value;
    }

    /**
     * @param <T> the Java type of the value
     * @param type the kind of the variable
     * @return the value
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue(final VariableType<T> type) {
        return (T)m_value;
    }
}
