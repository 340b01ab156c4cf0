/*
 * Pairs an error model with a cloud model; err has a getter and setter, while data has only a
 * getter.
 */
package com.telbevex.cloudz.model.clouds;

import com.telbevex.cloudz.model.errors.ErrorsModel;

public class CloudAccess
{
  private ErrorsModel err;
  private CloudsModel data;
  
  public ErrorsModel getErr()
  {
    return this.err;
  }
  
  public void setErr(ErrorsModel err)
  {
    this.err = err;
  }
  
  public CloudsModel getData()
  {
    return this.data;
  }
}
