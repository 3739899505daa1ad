/*
 * The options of the disc: what to do when it is not empty, the checksum file and the disc path
 * of the boot image.
 */
public class Options
{
    public static boolean warnIfNotEmpty;
    public static boolean blankTOC;
    public static boolean hideContents;
    public static boolean MD5File = true;
    public static String bootImage;


    public static void reset()
    {
	warnIfNotEmpty = false;
	blankTOC = false;
	hideContents = false;
	MD5File = true;
	bootImage = null;
    }
}
