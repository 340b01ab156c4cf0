/*
 * Wraps a single error log model under the field name input.
 */
package com.telbevex.cloudz.model.errors;

public class ErrorInputModel
{
  private ErrorLogModel input;
  
  public ErrorLogModel getInput()
  {
    return this.input;
  }
  
  public void setInput(ErrorLogModel input)
  {
    this.input = input;
  }
}
