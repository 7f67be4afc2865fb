package core.util.common;

/**
 * Number conversions.
 */
public class ColorUtils {

    /**
     * The value as an int (numbers, numeric text such as "3" or "3.0"), else def.
     */
    public static int parseInt(Object value, int def) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value != null) {
            try {
                return (int) Double.parseDouble(value.toString().trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return def;
    }

    public static int parseInt(Object value) {
        return parseInt(value, 0);
    }

    public static String toText(int value) {
        return String.valueOf(value);
    }
}
