/*
 * The server refused a command; its reply is the command's lastResult.
 */
public class CommandError extends Exception
{
}
