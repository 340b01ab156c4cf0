/*
 * Plain holder for an error description, with every field a string that has its own getter and
 * setter.
 */
package com.telbevex.cloudz.model.errors;

public class ErrorsModel
{
  /**
   * Code, text, description and message describe the main error.
   */
  private String err_code;
  private String err_text;
  private String err_desc;
  private String err_msg;
  /**
   * These two fields pair a secondary code with its own message.
   */
  private String sub_err_code;
  private String sub_err_msg;
  
  public String getErr_code()
  {
    return this.err_code;
  }
  
  public void setErr_code(String err_code)
  {
    this.err_code = err_code;
  }
  
  public String getErr_text()
  {
    return this.err_text;
  }
  
  public void setErr_text(String err_text)
  {
    this.err_text = err_text;
  }
  
  public String getErr_desc()
  {
    return this.err_desc;
  }
  
  public void setErr_desc(String err_desc)
  {
    this.err_desc = err_desc;
  }
  
  public String getErr_msg()
  {
    return this.err_msg;
  }
  
  public void setErr_msg(String err_msg)
  {
    this.err_msg = err_msg;
  }
  
  public String getSub_err_code()
  {
    return this.sub_err_code;
  }
  
  public void setSub_err_code(String sub_err_code)
  {
    this.sub_err_code = sub_err_code;
  }
  
  public String getSub_err_msg()
  {
    return this.sub_err_msg;
  }
  
  public void setSub_err_msg(String sub_err_msg)
  {
    this.sub_err_msg = sub_err_msg;
  }
}
