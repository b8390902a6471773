/*
 * Serializable bean for a section and its list of tags. The only logic is setDescription, which
 * rebuilds the description from the names in the tag list. tagList must therefore be set before
 * setDescription is called, because that method reads it without a null check. isUpdate starts
 * true.
 */
package com.peldevo.pad.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SectionTag implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String title;

  private String avatar;

  private String description;

  private String sectionId;
  
  private boolean isNewSection;
  
  /**
   * Raw list; setDescription casts each element to Tag, so only Tag objects may be stored.
   */
  private ArrayList tagList;
  
  private boolean isUpdate = true;

  public String getSectionId()
  {
    return sectionId;
  }

  public void setSectionId(String sectionId)
  {
    this.sectionId = sectionId;
  }

  public String getTitle()
  {
    return title;
  }

  public String getAvatar()
  {
    return avatar;
  }

  public void setTitle(String title)
  {
    this.title = title;
  }

  public void setAvatar(String avatar)
  {
    this.avatar = avatar;
  }

  public String getDescription()
  {
    return description;
  }

  /**
   * Takes no argument and joins the tag names, each followed by a space. For example, tags "a" and
   * "b" give "a b " with a trailing space, and an empty list gives "".
   */
  public void setDescription()
  {    
    description = "";
    for(int i = 0; i < tagList.size(); i ++)
    {
      description += ((Tag)tagList.get(i)).getTagName() + " ";
    }
  }

  public static long getSerialversionuid()
  {
    return serialVersionUID;
  }

  public boolean isNewSection()
  {
    return isNewSection;
  }

  public void setNewSection(boolean isNewSection)
  {
    this.isNewSection = isNewSection;
  }

  public ArrayList getTagList()
  {
    return tagList;
  }

  public void setTagList(ArrayList tagList)
  {
    this.tagList = tagList;
  }

  public boolean isUpdate()
  {
    return isUpdate;
  }

  public void setUpdate(boolean isUpdate)
  {
    this.isUpdate = isUpdate;
  }
}
