/*
 * Stand-in for the privilege API of the Netscape browser's Java VM, which no registry serves.
 * The program calls it only when it runs in that VM; here it does nothing.
 */
package netscape.security;

public class PrivilegeManager
{
    public static void enablePrivilege(String target)
    {
    }
}
