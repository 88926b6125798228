// Stand-in for the device platform server's API (not available here): marks a session message.
package net.syralia.dp.api;

public interface Message
{
}
