/*
 * Plain holder with four string fields: a folder id, a modification date, and two ids prefixed
 * bss. Each field has a getter and setter.
 */
package com.telbevex.cloudz.model.existFile;

public class ExistItemModel
{
  private String folder_id;
  /**
   * Kept as a string; nothing here parses or checks it.
   */
  private String cdate_modified;
  private String bss_id;
  private String bss_file_id;
  
  public String getFolder_id()
  {
    return this.folder_id;
  }
  
  public void setFolder_id(String folder_id)
  {
    this.folder_id = folder_id;
  }
  
  public String getCdate_modified()
  {
    return this.cdate_modified;
  }
  
  public void setCdate_modified(String cdate_modified)
  {
    this.cdate_modified = cdate_modified;
  }
  
  public String getBss_id()
  {
    return this.bss_id;
  }
  
  public void setBss_id(String bss_id)
  {
    this.bss_id = bss_id;
  }
  
  public String getBss_file_id()
  {
    return this.bss_file_id;
  }
  
  public void setBss_file_id(String bss_file_id)
  {
    this.bss_file_id = bss_file_id;
  }
}
