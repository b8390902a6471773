/*
 * Enumerates section kinds, each with a display name and an integer code. Every classification
 * method tests the code, not the constant itself, and getSectionKind maps a code back to a
 * constant. Codes are not unique: NORMAL and BEINGS_GROUP both use 0. So BEINGS_GROUP passes
 * isXGNormal, and looking up 0 yields NORMAL.
 */
package com.peldevo.pad.model;

import java.util.ArrayList;

public enum SectionKind
{
  SINA("新浪微博", 4), SINA_DEFINED("新浪微博", 41), QQ("腾讯微博", 5), QQ_DEFINED("腾讯微博", 51), QQ_SPACE("QQ空间", 52), SOHU("搜狐微博", 6), NETEASE("网易微博", 7), KAIXIN("开心网",
      8), PELDEVO("鲜果社区", 3), XIANGUORSS("鲜果阅读器", 1), XIANGUOFOLDER("鲜果目录", 11), XIANGUOFEED("鲜果频道", 12), GOOGLEREADER("Google Reader", 2), GOOGLEREADERFOLDER(
      "Google Reader", 21), GOOGLEREADERFEED("Google Reader", 22), NORMAL("鲜果社区", 0), TAG("鲜果社区", 31),
  SOCIAL_GROUP(null, -1), 
  /**
   * Shares code 0 with NORMAL, so it is indistinguishable from NORMAL in every code-based check.
   */
  BEINGS_GROUP(null, 0),
  USER_DEFINED(null, -10), PELDEVO_ACCOUNT("鲜果帐号", 10), FAVORITE("收藏夹", 999), NULL("", -2);
  private final String name;

  private final int value;

  private SectionKind(String name, int value)
  {
    this.name = name;
    this.value = value;
  }

  public final String getName()
  {
    return name;
  }

  public final int getValue()
  {
    return value;
  }

  /**
   * Returns the same name field as getName.
   */
  public final String getTweetName()
  {
    return name;
  }

  /**
   * True for codes 3 to 8, which are PELDEVO, SINA, QQ, SOHU, NETEASE and KAIXIN, and for
   * SOCIAL_GROUP (-1); the _DEFINED kinds (41, 51) are excluded.
   */
  public final boolean isWeibo()
  {
    return value > 2 && value <= 8 || value == SOCIAL_GROUP.getValue();
  }

  public final boolean isXGNormal()
  {
    return value == NORMAL.value || value == TAG.value; 
  }

  /**
   * Linear scan in declaration order that returns the first constant with the code, or null when
   * none matches; for example 0 returns NORMAL.
   */
  public static SectionKind getSectionKind(int value)
  {
    SectionKind result = null;
    for (SectionKind kind : SectionKind.values())
    {
      if (kind.getValue() == value)
      {
        result = kind;
        break;
      }
    }
    return result;
  }

  public final boolean isXGReader()
  {
    return value == XIANGUORSS.getValue() || value == XIANGUOFOLDER.getValue() || value == XIANGUOFEED.getValue();
  }

  public final boolean isGGReader()
  {
    return value == GOOGLEREADER.getValue() || value == GOOGLEREADERFOLDER.getValue() || value == GOOGLEREADERFEED.getValue();
  }

  public final boolean isReader()
  {
    return isXGReader() || isGGReader();
  }
  
  /**
   * True only for the folder and feed kinds (11, 12, 21, 22), not for the top-level readers (1,
   * 2).
   */
  public final boolean isReaderShortCut()
  {
    return value == XIANGUOFOLDER.getValue() || value == XIANGUOFEED.getValue() || value == GOOGLEREADERFOLDER.getValue() || value == GOOGLEREADERFEED.getValue();
  }
  
  public final boolean isWeiboDefined()
  {
    return value == SectionKind.SINA_DEFINED.getValue() || value == SectionKind.QQ_DEFINED.getValue();
  }

  public final boolean isUserDefined()
  {
    // Besides the two _DEFINED kinds, XIANGUOFEED (12) and QQ_SPACE (52) also count as
    // user-defined.
    return (value == SectionKind.QQ_DEFINED.getValue() || value == SectionKind.XIANGUOFEED.getValue() || value == SectionKind.SINA_DEFINED.getValue() || value == SectionKind.QQ_SPACE
        .getValue());
  }

  /**
   * SINA and SINA_DEFINED give 4, QQ and QQ_DEFINED give 5, and every other kind gives PELDEVO
   * (3).
   */
  public final int getUserDefinedParentValue()
  {
    int parentValue = SectionKind.QQ.getValue();
    if (value == SectionKind.SINA_DEFINED.getValue() || value == SectionKind.SINA.getValue())
      parentValue = SectionKind.SINA.getValue();
    else if (value == SectionKind.QQ_DEFINED.getValue() || value == SectionKind.QQ.getValue())
      parentValue = SectionKind.QQ.getValue();
    else
      parentValue = SectionKind.PELDEVO.getValue();

    return parentValue;
  }
  
  /**
   * Builds a new list on each call with six kinds in a fixed order; callers may modify it freely.
   */
  public static ArrayList getAllWeiboSectionTypes()
  {
    ArrayList sections = new ArrayList();
    sections.add(SectionKind.SINA);
    sections.add(SectionKind.QQ);
    sections.add(SectionKind.SOHU);
    sections.add(SectionKind.NETEASE);
    sections.add(SectionKind.KAIXIN);
    sections.add(SectionKind.PELDEVO);

    return sections;
  }
}
