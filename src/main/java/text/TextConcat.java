package text;

/**
 * Joins text onto a builder.
 */
public final class TextConcat {
    public static String join(StringBuilder builder, String middle, String end) {
        return builder.append(middle).append(end).toString();
    }
}
