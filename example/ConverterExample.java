import java.util.List;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataType;
import org.knime.core.data.convert.datacell.JavaToDataCellConverter;
import org.knime.core.data.convert.java.DataCellToJavaConverter;
import org.knime.core.data.def.DoubleCell;
import org.knime.core.data.def.IntCell;
import org.knime.core.data.def.LongCell;
import org.knime.expressions.core.ExpressionConverterUtils;
import org.knime.expressions.core.exceptions.ScriptConversionException;

/**
 * Plays the expression node: prints the supported types with their Java classes, then converts each argument from a
 * string to an int, a long and a double cell and reads the cell back to Java.
 */
public final class ConverterExample {

    /**
     * @param args the texts to convert
     * @throws Exception if a converter fails other than on bad text
     */
    @SuppressWarnings("unchecked")
    public static void main(final String[] args) throws Exception {
        // The types come back sorted by name, so this listing has the same order on every run.
        for (DataType type : ExpressionConverterUtils.possibleTypes()) {
            System.out.println(type.getName() + ": " + ExpressionConverterUtils.getJavaClassName(type));
        }
        for (String arg : args) {
            for (DataType type : List.of(IntCell.TYPE, LongCell.TYPE, DoubleCell.TYPE)) {
                // orElseThrow ends the run if a rule is missing. Strings have a rule for each of
                // these three types, as the tests show.
                var toCell = (JavaToDataCellConverter<String>)ExpressionConverterUtils
                    .simpleConversion(String.class, type).orElseThrow();
                var toJava = (DataCellToJavaConverter<DataCell, Object>)ExpressionConverterUtils
                    .getDataCellToJavaConverter(type).orElseThrow();
                String result;
                try {
                    // Text such as "1x" fails here with a ScriptConversionException. Printing its
                    // message lets every other argument and type still run.
                    result = String.valueOf(toJava.convert(toCell.convert(arg)));
                } catch (ScriptConversionException e) {
                    result = e.getMessage();
                }
                System.out.println("'" + arg + "' to " + type.getName() + ": " + result);
            }
        }
    }
}
