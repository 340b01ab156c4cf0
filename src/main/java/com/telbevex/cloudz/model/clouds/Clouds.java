/*
 * Holds two lists, the user's clouds and all clouds, and looks up entries in the user list by id.
 */
package com.telbevex.cloudz.model.clouds;

import java.util.List;

public class Clouds
{
  private List<UserCloudsModel> user_clouds;
  private List<CloudsModel> clouds;
  
  public List<UserCloudsModel> getUser_clouds()
  {
    return this.user_clouds;
  }
  
  public void setUser_clouds(List<UserCloudsModel> user_clouds)
  {
    this.user_clouds = user_clouds;
  }
  
  public List<CloudsModel> getClouds()
  {
    return this.clouds;
  }
  
  public void setClouds(List<CloudsModel> clouds)
  {
    this.clouds = clouds;
  }
  
  /**
   * Matches on id with equals and returns at the first hit; a null or empty user list gives false.
   */
  public boolean isInUserClouds(CloudsModel cloud)
  {
    if ((this.user_clouds != null) && (!this.user_clouds.isEmpty())) {
      for (UserCloudsModel userCloud : this.user_clouds) {
        if (userCloud.getId().equals(cloud.getId())) {
          return true;
        }
      }
    }
    return false;
  }
  
  /**
   * Returns the first user cloud whose id equals cloudId. It returns null when none matches or
   * when the list is null or empty.
   */
  public UserCloudsModel getUserCloudById(String cloudId)
  {
    if ((this.user_clouds != null) && (!this.user_clouds.isEmpty())) {
      for (UserCloudsModel userCloud : this.user_clouds) {
        if (userCloud.getId().equals(cloudId)) {
          return userCloud;
        }
      }
    }
    return null;
  }
}
