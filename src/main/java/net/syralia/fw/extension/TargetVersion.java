/*
 * One entry of a device target list: a target byte and its 4-byte version code.
 */
package net.syralia.fw.extension;

public class TargetVersion
{
  public int target;
  public int version;

  public TargetVersion(int target, int version)
  {
    this.target = target;
    this.version = version;
  }
}
