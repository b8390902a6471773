/*
 * Serializable bean for one entry in a section listing. It can describe an ordinary section
 * (title, avatar, description, type, id, counts, tag) or an advertisement slot (image, display and
 * click strings, redirect type and URL, start and end times, place). Entries nest through a list
 * of child SectionGroup objects that the getter creates on first use, so adding children works on
 * a freshly constructed instance. Apart from that lazy creation, every member stores or returns a
 * field unchanged.
 */
package com.peldevo.pad.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SectionGroup implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String title;

  private String avatar;

  private String description;

  private SectionType sectionType;

  private String sectionId;

  private boolean isVerified;

  /**
   * isRecommend, isAd and isFromAd all start false; isAd and isFromAd are separate flags with
   * separate accessors and are not kept in step here.
   */
  private boolean isRecommend = false;

  private boolean isAd = false;

  private boolean isNewSection;

  /**
   * fansnum, doingsnum and score are kept as strings; nothing here parses or validates them.
   */
  private String fansnum;

  private String doingsnum;

  private String score;

  private String tagId;

  private String tagName;

  /**
   * Raw list, created on first getSubSectionGroupList call; setting it to null makes the next get
   * create a new empty list.
   */
  private ArrayList subSectionGroupList;

  private boolean isFromAd = false;

  private int type;

  private String image;

  private String list_show;

  private String list_click;

  private String detail_show;

  private int redirect_type;

  private String redirect_url;

  /**
   * start_time and end_time default to 0 and are stored without any unit conversion or ordering
   * check.
   */
  private long start_time;

  private long end_time;

  private int place;

  public boolean isFromAd()
  {
    return isFromAd;
  }

  public void setFromAd(boolean isFromAd)
  {
    this.isFromAd = isFromAd;
  }

  /**
   * Leaves every field at its default; callers fill the bean through the setters.
   */
  public SectionGroup()
  {

  }

  public long getStart_time()
  {
    return start_time;
  }

  public void setStart_time(long start_time)
  {
    this.start_time = start_time;
  }

  public long getEnd_time()
  {
    return end_time;
  }

  public void setEnd_time(long end_time)
  {
    this.end_time = end_time;
  }

  public int getPlace()
  {
    return place;
  }

  public void setPlace(int place)
  {
    this.place = place;
  }

  public String getList_show()
  {
    return list_show;
  }

  public void setList_show(String list_show)
  {
    this.list_show = list_show;
  }

  public String getList_click()
  {
    return list_click;
  }

  public void setList_click(String list_click)
  {
    this.list_click = list_click;
  }

  public String getDetail_show()
  {
    return detail_show;
  }

  public void setDetail_show(String detail_show)
  {
    this.detail_show = detail_show;
  }

  public int getRedirect_type()
  {
    return redirect_type;
  }

  public void setRedirect_type(int redirect_type)
  {
    this.redirect_type = redirect_type;
  }

  public String getRedirect_url()
  {
    return redirect_url;
  }

  public void setRedirect_url(String redirect_url)
  {
    this.redirect_url = redirect_url;
  }

  /**
   * Appends through the lazy getter, so it never meets a null list; no duplicate check is made.
   */
  public void addSubSectionTypeList(SectionGroup sectionGroup)
  {
    getSubSectionGroupList().add(sectionGroup);
  }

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

  public SectionType getSectionType()
  {
    return sectionType;
  }

  public void setSectionType(SectionType sectionType)
  {
    this.sectionType = sectionType;
  }

  /**
   * Returns the live list, not a copy; being raw, it accepts elements of any type.
   */
  public ArrayList getSubSectionGroupList()
  {
    if (subSectionGroupList == null)
      subSectionGroupList = new ArrayList<SectionGroup>();

    return subSectionGroupList;
  }

  public void setSubSectionGroupList(ArrayList subSectionGroupList)
  {
    this.subSectionGroupList = subSectionGroupList;
  }

  public String getDescription()
  {
    return description;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }

  public void setVerified(boolean isVerified)
  {
    this.isVerified = isVerified;
  }

  public boolean isVerified()
  {
    return isVerified;
  }

  public boolean isRecommend()
  {
    return isRecommend;
  }

  public void setRecommend(boolean isRecommend)
  {
    this.isRecommend = isRecommend;
  }

  /**
   * Static accessor that only exposes the serialization id of 1.
   */
  public static long getSerialversionuid()
  {
    return serialVersionUID;
  }

  public boolean isAd()
  {
    return isAd;
  }

  public void setAd(boolean isAd)
  {
    this.isAd = isAd;
  }

  public boolean isNewSection()
  {
    return isNewSection;
  }

  public void setNewSection(boolean isNewSection)
  {
    this.isNewSection = isNewSection;
  }

  public String getFansnum()
  {
    return fansnum;
  }

  public void setFansnum(String fansnum)
  {
    this.fansnum = fansnum;
  }

  public String getDoingsnum()
  {
    return doingsnum;
  }

  public void setDoingsnum(String doingsnum)
  {
    this.doingsnum = doingsnum;
  }

  public String getScore()
  {
    return score;
  }

  public void setScore(String score)
  {
    this.score = score;
  }

  public String getTagId()
  {
    return tagId;
  }

  public void setTagId(String tagId)
  {
    this.tagId = tagId;
  }

  public String getTagName()
  {
    return tagName;
  }

  public void setTagName(String tagName)
  {
    this.tagName = tagName;
  }

  public int getType()
  {
    return type;
  }

  public void setType(int type)
  {
    this.type = type;
  }

  public String getImage()
  {
    return image;
  }

  public void setImage(String image)
  {
    this.image = image;
  }
}
