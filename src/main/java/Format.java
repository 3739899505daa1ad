/*
 * Number formatting.
 */
public class Format
{
    /**
     * The value right-aligned in width characters, padded at the left with padChar.
     */
    public static String right(int value, int width, char padChar)
    {
	String s = String.valueOf(value);
	while (s.length() < width) s = padChar + s;
	return s;
    }
}
