// Stand-in for the device platform server's API (not available here): marks an application extension.
package net.syralia.dp.api;

public interface Application
{
}
