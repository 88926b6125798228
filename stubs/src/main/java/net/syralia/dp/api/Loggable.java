// Stand-in for the device platform server's API (not available here): an object a session can log.
package net.syralia.dp.api;

public interface Loggable
{
}
