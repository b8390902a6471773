/*
 * Holds the items currently shown for one section, plus a cache of paged item lists, and derives
 * paging cursors from them. getSinceId reads the first non-ad item and getMaxId reads the last
 * item. Both use the favorite time instead of the cursor id for the two favorite types. addItems
 * appends older items at the end, while addNewItems puts newer ones at the front and trims the
 * list to one page. sectionType should be set before these calls, since it picks the merge and
 * cursor rules.
 */
package com.peldevo.pad.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class SectionData implements Serializable
{
  private static final long serialVersionUID = 1L;

  private int pagingStartPos = 0;// 分页时的初始位置

  private int pagingStartPage = 0;

  /**
   * Stays null until setItems, addItems or addNewItems runs; getItemCount copes with null, but
   * getItem and getItemsWithOutAd need it non-null.
   */
  private List items;// 当前页面所有数据

  /**
   * Each value is a List of items; clearSectionData empties those lists as well as the map.
   */
  private HashMap pages;// 所有分页的缓存对象，value->items

  private int page;

  private String sectionId;

  private SectionType sectionType;

  /**
   * Scans from the front, skipping ADS_ARTICLE items. The first other item decides the result:
   * RENREN gives "0", the favorite types give its favTime as text, and others give its cursor id.
   * For example [ad, item with cursor "88"] gives "88". The result is null when the list is empty
   * or holds only ads.
   */
  public String getSinceId()
  {
    String sinceId = null;
    if (items != null && !items.isEmpty())
    {
      for (int i = 0; i < items.size(); i++)
      {
        Item item = (Item) items.get(i);
        if (item.getItemType() != ItemType.ADS_ARTICLE)
        {
          sinceId = item.getCursorId();

          if (sectionType == SectionType.RENREN)// 人人
            sinceId = "0";
          else if (sectionType != SectionType.LOCAL_FAVORITE && sectionType != SectionType.CLOUD_FAVORITE)
            sinceId = item.getCursorId();
          else
            sinceId = String.valueOf(item.getFavTime());

          return sinceId;
        }
      }
    }
    return sinceId;
  }

  /**
   * Writes the cursor onto the first item, whatever its type; with no items it does nothing.
   */
  public void setSinceId(String sinceId)
  {
    if (items != null && !items.isEmpty())
    {
      Item item = (Item) items.get(0);
      item.setCursorId(sinceId);
    }
  }

  /**
   * Uses the last item with no ad skipping; favorite types give its favTime as text, others its
   * cursor id.
   */
  public String getMaxId()
  {
    String maxId = null;
    if (items != null && !items.isEmpty())
    {
      Item item = (Item) items.get(items.size() - 1);

      if (sectionType != SectionType.LOCAL_FAVORITE && sectionType != SectionType.CLOUD_FAVORITE)
        maxId = item.getCursorId();
      else
        maxId = String.valueOf(item.getFavTime());
    }

    return maxId;
  }

  public String getSectionId()
  {
    return sectionId;
  }

  public void setSectionId(String sectionId)
  {
    this.sectionId = sectionId;
  }

  public SectionData()
  {
  }

  /**
   * Null or empty input is ignored. For TAG sections an item is added only if its item id is not
   * already present, and ids are recorded as they are added, so duplicates inside newItems are
   * dropped too. Other types append everything.
   */
  public void addItems(List newItems)
  {
    if (newItems == null || newItems.isEmpty())
      return;

    if (items == null)
      items = new ArrayList();

    if (sectionType == SectionType.TAG)
    {
      HashSet<String> itemIds = new HashSet<String>();
      for (Iterator<Item> iter = items.iterator(); iter.hasNext();)
      {
        Item item = iter.next();
        itemIds.add(item.getItemId());
      }

      for(Iterator<Item> iter = newItems.iterator();iter.hasNext();)
      {
        Item item = iter.next();
        if(!itemIds.contains(item.getItemId()))
        {
          itemIds.add(item.getItemId());
          items.add(item);
        }
      }
    }
    else
    {
      items.addAll(newItems);
    }
  }

  /**
   * newItems must be non-null. A batch of at least pageCount items replaces the list outright. For
   * TAG, HOT and HOT_SECTION the new items come first, then old items whose ids are not among
   * them; the caller's list is extended and becomes the held list. Other types prepend the batch.
   */
  public void addNewItems(List newItems, int pageCount)
  {
    if (items == null)
      items = new ArrayList();

    if (newItems.size() >= pageCount)
    {
      items = newItems;
    }
    else
    {
      if (sectionType == SectionType.TAG || sectionType == SectionType.HOT || sectionType == SectionType.HOT_SECTION)
      {
        HashSet<String> itemIds = new HashSet<String>();
        for (Iterator<Item> iter = newItems.iterator(); iter.hasNext();)
        {
          Item item = iter.next();
          itemIds.add(item.getItemId());
        }

        for (Iterator<Item> iter = items.iterator(); iter.hasNext();)
        {
          Item item = iter.next();
          if (!itemIds.contains(item.getItemId()))
          {
            newItems.add(item);
          }
        }
        items = newItems;
      }
      else
      {
        items.addAll(0, newItems);
      }
    }

    int itemCount = items.size();
    // Trims from the end down to pageCount. For example, 20 existing items plus 5 new non-TAG
    // items gives 25, and indices 24 to 20 are removed. With fewer than pageCount items the loop
    // body never runs.
    if (itemCount != pageCount)
    {
      for (int i = itemCount - 1; i > pageCount - 1; i--)
      {
        items.remove(i);
      }
    }
  }

  public int getPagingStartPos()
  {
    return pagingStartPos;
  }

  public void setPagingStartPos(int pagingStartPos)
  {
    this.pagingStartPos = pagingStartPos;
  }

  public int getPage()
  {
    return page;
  }

  public int getItemCount()
  {
    return items != null ? items.size() : 0;
  }

  /**
   * Out-of-range indexes return null instead of throwing.
   */
  public Item getItem(int index)
  {
    Item item = null;
    if (index >= 0 && index < items.size())
    {
      if (items.size() > 0)
        item = (Item) items.get(index);
    }
    return item;
  }

  public HashMap getPages()
  {
    return pages;
  }

  public void setPages(HashMap pages)
  {
    this.pages = pages;
  }

  public void setPagingStartPage(int pagingStartPage)
  {
    this.pagingStartPage = pagingStartPage;
  }

  public int getPagingStartPage()
  {
    return pagingStartPage;
  }


  public void setItems(List items)
  {
    this.items = items;
  }

  public List<Item> getItems()
  {
    return items;
  }
  /**
   * 去除广告文章（保留 ad_redirect_type 为 3 的广告）
   */
  public List getItemsWithOutAd()
  {
    // Builds a new list and leaves items untouched; null entries are dropped along with the ads.
    List<Item> oldItems = items;
    List<Item> newItems = new ArrayList<Item>();
    int size = oldItems.size();
    for (int i = 0; i < size; i++)
    {
      Item item = oldItems.get(i);
      if (item != null && (item.getItemType() != ItemType.ADS_ARTICLE || item.getAd_redirect_type() == 3))
      {
        newItems.add(item);
      }
    }
    return newItems;
  }

  public void setPage(int page)
  {
    this.page = page;
  }

  public void setSectionType(SectionType sectionType)
  {
    this.sectionType = sectionType;
  }

  public SectionType getSectionType()
  {
    return sectionType;
  }

  /**
   * Clears lists in place rather than replacing them, so any list obtained from getItems or
   * getPages, or passed to setItems, is emptied too.
   */
  public void clearSectionData()
  {
    if (items != null)
      items.clear();

    if (pages != null)
    {
      for (Iterator iter = pages.values().iterator(); iter.hasNext();)
      {
        List item = (List) iter.next();
        if (item != null)
          item.clear();
      }
      pages.clear();
    }
  }
}
