/*
 * Holds one market record, its id and body, as ConnectionManager.readRecord reads it.
 */
package com.android.dazhihui.net;

// One market answer record of a PacketRequest.
public class IndexCallback
  implements Response
{
  /**
   * The same Entry comes back from every getEntry(), so changes made through it alter this record.
   */
  private final Entry entry = new Entry();
  private Integer index;
  
  public IndexCallback(int id, byte[] data)
  {
    this.entry.id = id;
    this.entry.data = data;
  }
  
  public Entry getEntry()
  {
    return this.entry;
  }
  
  // The 0-based index of the answered packet in its request.
  public void setIndex(Integer index)
  {
    this.index = index;
  }
  
  public static class Entry
  {
    public int id;
    public byte[] data;
  }
}
