/*
 * A file or folder that already lies on the server, by its path there: it is linked onto the
 * disc instead of being sent.
 */
import java.io.File;

public class ServerFile extends File
{
    public ServerFile(String path)
    {
	super(path);
    }
}
