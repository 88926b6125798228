// Stand-in for the device platform server's API (not available here): a failure of the group manager.
package net.syralia.dp.apisrvint;

public class GroupManagerException extends Exception
{
}
