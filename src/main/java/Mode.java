/*
 * The kind of project chosen in the new-project wizard.
 */
public class Mode
{
    /**
     * 0 audio, 1 data.
     */
    public static int type = 1;
    public static boolean makeImage = true;
    public static String medium = "CD-R/RW 74";


    public static void setMedium(String m)
    {
	medium = m;
    }
}
