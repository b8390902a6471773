/*
 * Serializable bean for one section: its identity, display data, update and read flags, cover-item
 * fields, optional login fields and a raw list of sub-sections. The only logic beyond plain get
 * and set is deriving values from the id. The id may be a composite "first$second", which
 * getFirstSectionId and getSecondSectionId split at the first "$". getSectionWebUrl builds a web
 * address from the id and the section type's code, and getShareSectionContent embeds that address
 * and the title in a fixed share sentence. So setSectionType must have been called before either
 * of those two is used.
 */
package com.peldevo.pad.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Section implements Serializable
{
  /**
   * Fixed at 1; changing it makes previously serialized Section objects fail to deserialize with
   * InvalidClassException.
   */
  private static final long serialVersionUID = 1L;

  private String beingsId;

  private String title;

  private String avatar;

  /**
   * A fresh Section starts not alive, read, with zero updates and picture download enabled, as set
   * by these initializers.
   */
  private boolean isAlive = false;

  private boolean updating;

  private SectionType sectionType;

  private String id;

  private boolean isRead = true;

  private int updateNum = 0;

  private String coverItemImage;

  private String loginUserName;

  private String loginPassword;

  private String screenName;

  private boolean enablePictureDownload = true;

  private boolean toUpdate;
  
  private SectionKind kind;

  /**
   * Raw list with no element type enforced; the getter hands out this same list, so changes
   * through it affect the section.
   */
  private ArrayList subSetionList;
  
  private long updateTime;

  private String coverItemTextImageBackground;

  private String coverItemTitle;

  private String coverItemContent;


  /**
   * Returns the text before the first "$", e.g. "abc$def" gives "abc"; an id without "$" is
   * returned whole. The id must be non-null, since contains is called on it.
   */
  public String getFirstSectionId()
  {
    String sectionId = getId();
    if (sectionId.contains("$"))
    {
      sectionId = sectionId.substring(0, sectionId.indexOf("$"));
    }
    return sectionId;
  }

  /**
   * Returns the text after the first "$", e.g. "abc$def$g" gives "def$g" and "abc$" gives ""; an
   * id without "$" gives null rather than the whole id.
   */
  public String getSecondSectionId()
  {
    String sectionId = getId();
    if (sectionId.contains("$"))
    {
      sectionId = sectionId.substring(sectionId.indexOf("$") + 1);
    }
    else
    {
      sectionId = null;
    }
    return sectionId;
  }

  public String getBeingsId()
  {
    return beingsId;
  }

  public String getTitle()
  {
    return title;
  }

  public String getAvatar()
  {
    return avatar;
  }

  public boolean isUpdating()
  {
    return updating;
  }

  public SectionType getSectionType()
  {
    return sectionType;
  }

  public void setBeingsId(String beingsId)
  {
    this.beingsId = beingsId;
  }

  public void setTitle(String title)
  {
    this.title = title;
  }

  public void setAvatar(String avatar)
  {
    this.avatar = avatar;
  }

  public void setUpdating(boolean updating)
  {
    this.updating = updating;
  }

  public void setSectionType(SectionType sectionType)
  {
    this.sectionType = sectionType;
  }

  public String getId()
  {
    return id;
  }

  public void setId(String id)
  {
    this.id = id;
  }

  public String getCoverItemImage()
  {
    return coverItemImage;
  }

  /**
   * Concatenates the title and getSectionWebUrl into a fixed sentence; a null title appears as the
   * text "null", and a null sectionType throws through getSectionWebUrl.
   */
  public String getShareSectionContent()
  {
    return "我正在使用《鲜果》阅读《" + title + "》，内容很棒，赞一个！" + " 关注链接： " + getSectionWebUrl() + "  ( 分享自 @鲜果 )";
  }

  /**
   * Puts the id, composite "$" form included, and the type's numeric code into the query as they
   * are; for example SectionType.SINA yields section_type=4.
   */
  public String getSectionWebUrl()
  {
    return "http://reader.example/section/info?section_id=" + id + "&section_type=" + sectionType.getValue();
  }

  public void setCoverItemImage(String coverItemImage)
  {
    this.coverItemImage = coverItemImage;
  }

  public String getLoginUserName()
  {
    return loginUserName;
  }

  public void setLoginUserName(String loginUserName)
  {
    this.loginUserName = loginUserName;
  }

  public String getLoginPassword()
  {
    return loginPassword;
  }

  public void setLoginPassword(String loginPassword)
  {
    this.loginPassword = loginPassword;
  }

  public String getScreenName()
  {
    return screenName;
  }

  public void setScreenName(String screenName)
  {
    this.screenName = screenName;
  }

  public boolean isEnablePictureDownload()
  {
    return enablePictureDownload;
  }

  public void setEnablePictureDownload(boolean enablePictureDownload)
  {
    this.enablePictureDownload = enablePictureDownload;
  }

  public boolean isToUpdate()
  {
    return toUpdate;
  }

  public void setToUpdate(boolean toUpdate)
  {
    this.toUpdate = toUpdate;
  }

  public SectionKind getKind()
  {
    return kind;
  }

  public void setKind(SectionKind kind)
  {
    this.kind = kind;
  }

  public ArrayList getSubSetionList()
  {
    return subSetionList;
  }

  public void setSubSetionList(ArrayList subSetionList)
  {
    this.subSetionList = subSetionList;
  }

  public boolean getIsAlive()
  {
    return isAlive;
  }

  public void setIsAlive(boolean isAlive)
  {
    this.isAlive = isAlive;
  }

  public long getUpdateTime()
  {
    return updateTime;
  }

  public void setUpdateTime(long updateTime)
  {
    this.updateTime = updateTime;
  }

  public boolean isRead()
  {
    return isRead;
  }

  public void setRead(boolean isRead)
  {
    this.isRead = isRead;
  }

  public int getUpdateNum()
  {
    return updateNum;
  }

  public void setUpdateNum(int updateNum)
  {
    this.updateNum = updateNum;
  }

  public String getCoverItemTextImageBackground()
  {
    return coverItemTextImageBackground;
  }

  public void setCoverItemTextImageBackground(String coverItemTextImageBackground)
  {
    this.coverItemTextImageBackground = coverItemTextImageBackground;
  }

  public String getCoverItemTitle()
  {
    return coverItemTitle;
  }

  public void setCoverItemTitle(String coverItemTitle)
  {
    this.coverItemTitle = coverItemTitle;
  }

  public String getCoverItemContent()
  {
    return coverItemContent;
  }

  public void setCoverItemContent(String coverItemContent)
  {
    this.coverItemContent = coverItemContent;
  }
}
