/*
 * Debug output: a message is printed when its level is within the debug level.
 */
public class Version
{
    public static int debugLevel = 0;


    public static void showDebugInfo(int level, String text)
    {
	if (level <= debugLevel) System.out.println(text);
    }
}
