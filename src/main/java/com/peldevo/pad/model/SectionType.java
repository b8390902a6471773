/*
 * Enumerates section types, each with a display name and a unique integer code. All classification
 * and mapping methods compare codes, and getSectionType maps a code back to its constant. Several
 * methods map a user-defined or child type to its parent code, e.g. SINA_DEFINED to SINA.
 */
package com.peldevo.pad.model;

import java.util.ArrayList;

public enum SectionType
{
  SINA("新浪微博", 4), SINA_DEFINED("新浪微博", 41), QQ("腾讯微博", 5), QQ_DEFINED("腾讯微博", 51), QQ_SPACE("QQ空间", 52), TENCENT("QQ", 53), RENREN("人人网", 9), PELDEVO("鲜果社区", 3), XIANGUOFEED("鲜果频道", 12), NORMAL("鲜果社区", 0), TAG("鲜果社区", 31), GROUP("分组", 100), HOT("头条", 200), ALL("所有文章", 201), TOPIC("话题", 32), NOVEL("小说", 35), WEIXIN("微信", 36), TAB("tab", 37), BEINGS_GROUP(null, 1003), SOCIAL_GROUP("社交网络", 1002), USER_DEFINED(null, -10), PELDEVO_ACCOUNT("鲜果帐号",
      10), LOCAL_FAVORITE("收藏夹", 999), CLOUD_FAVORITE("收藏夹", 1000), HOT_SECTION("今日热点", 33), APPS("应用推荐", 34), NULL("", -2), DOUBAN("豆瓣", 91), YOUDAO("有道云笔记", 92), POCKET("POCKET", 93), EVERNOTE_INTERNATIONAL("EVERNOTE", 94), EVERNOTE("印象笔记", 95), INSTAPAPER("Instapaper", 96), HUABAN("花瓣", 97);

  private final String name;

  /**
   * Public as well as exposed by getValue; the predicates compare against it directly.
   */
  public final int value;

  private SectionType(String name, int value)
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

  public final String getTweetName()
  {
    return name;
  }

  /**
   * Codes 3 to 9 except 7. Of the constants here this is PELDEVO, SINA, QQ and RENREN;
   * SINA_DEFINED (41) and QQ_DEFINED (51) are excluded.
   */
  public final boolean isWeibo()
  {
    return (value > 2 && value <= 9 && value != 7);
  }

  public final boolean isXGNormal()
  {
    return value == NORMAL.value || value == TAG.value || value == TOPIC.value || value == HOT_SECTION.value || value == GROUP.value;
  }

  /**
   * Linear scan in declaration order; no two constants share a code, so it returns the single
   * match or null.
   */
  public static SectionType getSectionType(int value)
  {
    SectionType result = null;
    for (SectionType kind : SectionType.values())
    {
      if (kind.getValue() == value)
      {
        result = kind;
        break;
      }
    }
    return result;
  }


  public final boolean isFavorite()
  {
    return value == LOCAL_FAVORITE.value || value == CLOUD_FAVORITE.value;
  }

  public final boolean isWeiboDefined()
  {
    return value == SectionType.SINA_DEFINED.getValue() || value == SectionType.QQ_DEFINED.getValue();
  }

  public final boolean isUserDefined()
  {
    return (value == SectionType.QQ_DEFINED.getValue() || value == SectionType.XIANGUOFEED.getValue() || value == SectionType.SINA_DEFINED.getValue() || value == SectionType.QQ_SPACE.getValue());
  }

  /**
   * True unless the type passes isWeibo or isUserDefined. For example TAG (31) gives true, while
   * SINA (4) and XIANGUOFEED (12) give false.
   */
  public final boolean isShouldEncodeDoingsId()
  {
    return !isWeibo() && !isUserDefined();
  }

  public final boolean isAllowTagItem()
  {
    // Excludes XIANGUOFEED, SINA, SINA_DEFINED, QQ, QQ_DEFINED, RENREN and LOCAL_FAVORITE;
    // CLOUD_FAVORITE is still allowed.
    return !(value == 1 || value == XIANGUOFEED.getValue() || value == SectionType.SINA.getValue() || value == SectionType.SINA_DEFINED.getValue() || value == SectionType.QQ.getValue()
        || value == SectionType.QQ_DEFINED.getValue() || value == SectionType.RENREN.getValue() || value == SectionType.LOCAL_FAVORITE.value);
  }

  public final boolean isAllowShowMoreMenu()
  {
    // Among the constants here, true for NORMAL, TAG, TOPIC and HOT_SECTION.
    return (value == NORMAL.value || value == 1 || value == TAG.value || value == TOPIC.value || value == HOT_SECTION.value);
  }

  /**
   * SINA and SINA_DEFINED give 4, QQ and QQ_DEFINED give 5, and every other type gives PELDEVO
   * (3).
   */
  public final int getUserDefinedParentValue()
  {
    int parentValue = SectionType.QQ.getValue();
    if (value == SectionType.SINA_DEFINED.getValue() || value == SectionType.SINA.getValue())
      parentValue = SectionType.SINA.getValue();
    else if (value == SectionType.QQ_DEFINED.getValue() || value == SectionType.QQ.getValue())
      parentValue = SectionType.QQ.getValue();
    else
      parentValue = SectionType.PELDEVO.getValue();

    return parentValue;
  }
  
  // 将自定义及子类型映射为其父类型的值
  public final int getOptSectionTypeValue()
  {
    int result = value;
    // Codes not listed keep their own value. QQ_SPACE (52) moves up only one level, to QQ_DEFINED
    // (51), not to QQ. For example TOPIC (32) gives 3 and XIANGUOFEED (12) gives 1.
    switch (value)
    {
      case 52:
        result = SectionType.QQ_DEFINED.getValue();
        break;
      case 51:
        result = SectionType.QQ.getValue();
        break;
      case 41:
        result = SectionType.SINA.getValue();
        break;
      case 31:
      case 32:
      case 33:
      case 100:
        result = SectionType.PELDEVO.getValue();
        break;
      case 12:
      case 11:
        result = 1;
        break;
    }

    return result;
  }
  
  /**
   * Works on a raw code: 41 gives 4, 51 gives 5 and 52 gives 51, while any other code, SINA and QQ
   * included, gives NORMAL (0).
   */
  public static int getCustomInterfaceType(int type)
  {
    int result = SectionType.NORMAL.getValue();
    if(type == SectionType.SINA_DEFINED.getValue())
    {
      result = SectionType.SINA.getValue();
    }
    else if(type == SectionType.QQ_DEFINED.getValue())
    {
      result = SectionType.QQ.getValue();
    }
    else if(type == SectionType.QQ_SPACE.getValue())
    {
      result = SectionType.QQ_DEFINED.getValue();
    }
    
    return result;
  }

  /**
   * Builds a new list on each call holding the four constants that isWeibo accepts, in a fixed
   * order.
   */
  public static ArrayList getAllWeiboSectionTypes()
  {
    ArrayList sections = new ArrayList();
    sections.add(SectionType.SINA);
    sections.add(SectionType.QQ);
    sections.add(SectionType.PELDEVO);
    sections.add(SectionType.RENREN);

    return sections;
  }
}
