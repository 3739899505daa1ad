/*
 * Counts of the project's state.
 */
public class State
{
    public static int numOfFiles = 0;
}
