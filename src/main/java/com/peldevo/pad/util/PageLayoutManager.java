/*
 * Splits a section's items into pages and gives each item a box from a layout template that fits
 * its page. Building the single instance sets a per-page item cap from the screen type and loads
 * the layout templates from a JSON asset into a map keyed by item count. paginate scores each item
 * from its text length and image shape, groups items into pages by summed score or item cap, then
 * picks a layout for each page and copies its boxes onto the items in order. chooseLayout picks
 * among templates by comparing each one's per-band capacities with how many of the page's items
 * fall in each score band.
 */
package com.peldevo.pad.util;

import android.content.Context;
import android.text.TextUtils;

import com.peldevo.pad.base.App;
import com.peldevo.pad.base.ScreenSize;
import com.peldevo.pad.model.Box;
import com.peldevo.pad.model.Item;
import com.peldevo.pad.model.SectionData;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.model.XGLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PageLayoutManager {
    private static PageLayoutManager instance = null;
    /**
     * Key is a page's item count, which is the position of the entry in the layout JSON array plus
     * one; value is the list of candidate XGLayouts for pages of that size.
     */
    private HashMap layoutsByItemCount;
    /**
     * Starts at 7 and is lowered to 4 on NORMAL or 5 on LARGE screens when the instance is built;
     * any other screen type keeps 7.
     */
    private static int itemsPerPage;
    private Context context;

    static {
        itemsPerPage = 7;
    }

    private PageLayoutManager() {
        this.layoutsByItemCount = new HashMap(7);
        this.context = App.getInstance();
        if (DeviceUtil.getScreenType() == ScreenSize.NORMAL) {
            itemsPerPage = 4;
        } else if (DeviceUtil.getScreenType() == ScreenSize.LARGE) {
            itemsPerPage = 5;
        }
        // Must run after context is assigned, since loading reads the asset through it.
        loadLayouts();
    }

    /**
     * The first call builds the instance, so the item cap and layouts fixed then are reused by
     * every later call.
     */
    public static PageLayoutManager getInstance() {
        if (instance == null) {
            instance = new PageLayoutManager();
        }
        return instance;
    }

    /**
     * Only items from getPagingStartPos onward are scored and paged; the returned map goes from
     * page number, counted from getPagingStartPage, to that page's item list.
     */
    public final HashMap paginate(SectionData sectionData) {
        for (int i = sectionData.getPagingStartPos(); i < sectionData.getItemCount(); i++) {
            Item item = sectionData.getItem(i);
            int length = 0;
            // Article description wins over content; an item with neither adds no text length.
            if (item.getArticleDesc() != null) {
                length = item.getArticleDesc().length();
            } else if (item.getContent() != null) {
                length = item.getContent().length();
            }
            int imgLength = 0;
            // An image adds 600, plus 200 for each of three thresholds its height passes (width,
            // 1.3x width, 1.5x width), checked only when its width equals
            // ScreenLayoutHelper.getItemSize(). For example, a height of 1.4 times that width
            // gives 600 + 200 + 200 = 1000.
            if (item.hasImage()) {
                imgLength += 600;
                if (item.getImageHeight() > 0) {
                    int imgWidth = item.getImageWidth();
                    Context context = this.context;
                    if (imgWidth == ScreenLayoutHelper.getItemSize()) {
                        if (item.getImageHeight() > item.getImageWidth()) {
                            imgLength += 200;
                        }
                        if (item.getImageHeight() > item.getImageWidth() * 1.3d) {
                            imgLength += 200;
                        }
                        if (item.getImageHeight() > item.getImageWidth() * 1.5d) {
                            imgLength += 200;
                        }
                    }
                }
            }
            int score = length + imgLength;
            // Maps the raw total to one of four bands: under 200 gives 0, under 800 gives 6, under
            // 1600 gives 12, otherwise 18. For example, 300 characters plus a 1000 image is 1300,
            // which gives 12.
            int scoreValue = score < 200 ? 0 : score < 800 ? 6 : score < 1600 ? 12 : 18;
            // An image alone puts an item at 600, or band 6, so this lifts every item with an
            // image to at least 12.
            if (scoreValue < 12 && item.hasImage()) {
                scoreValue = 12;
            }
            item.setScore(scoreValue);
        }
        HashMap pages = new HashMap();
        ArrayList list = new ArrayList();
        int pageIndex = sectionData.getPagingStartPage();
        int pageTotalScore = 0;
        int pagingStartPos = sectionData.getPagingStartPos();
        int itemCount = sectionData.getItemCount();
        for (int m = pagingStartPos; m < itemCount; m++) {
            Item item = sectionData.getItem(m);
            list.add(item);
            pageTotalScore += item.getScore();
            // A page closes once its summed score reaches 48 on screens other than NORMAL, or once
            // it holds itemsPerPage items on any screen. For example, four items of 12 close a
            // page of four on a LARGE screen, under its cap of 5.
            if ((pageTotalScore >= 48 &&
                    DeviceUtil.getScreenType() != ScreenSize.NORMAL) || list
                    .size() == itemsPerPage) {
                pages.put(pageIndex, list);
                list = new ArrayList();
                pagingStartPos += list.size();
                pageTotalScore = 0;
                pageIndex++;
            }
            // the remaining items form a last page only on the first page or in favorites
            if (m == itemCount - 1) {
                if ((pageIndex == 0 || sectionData.getSectionType() == SectionType.LOCAL_FAVORITE ||
                        sectionData.getSectionType() == SectionType.CLOUD_FAVORITE) &&
                        list.size() > 0) {
                    pages.put(pageIndex, list);
                    pageIndex++;
                }
            }
        }
        sectionData.setPagingStartPos(pagingStartPos);
        String sectionId = sectionData.getSectionId();
        // The numeric section id seeds the layout rotation; a null or non-numeric id uses 1.
        int sectionNumber = sectionId != null && TextUtils.isDigitsOnly(sectionId) ?
                Integer.parseInt(sectionId) : 1;
        Iterator pageIterator = pages.keySet().iterator();
        while (pageIterator.hasNext()) {
            Integer pageNumber = (Integer)pageIterator.next();
            List pageItems = (List)pages.get(pageNumber);
            SectionType sectionType = sectionData.getSectionType();
            // On NORMAL screens, weibo and favorite sections skip scoring and take the first
            // template for the page's item count.
            boolean specialCase = DeviceUtil.getScreenType() == ScreenSize.NORMAL &&
                    (sectionType.isWeibo() || sectionType.isWeiboDefined() ||
                            sectionType.isFavorite());
            XGLayout layout;
            if (specialCase) {
                layout = (XGLayout)((ArrayList) this.layoutsByItemCount.get(pageItems.size())).get(0);
            } else {
                layout = chooseLayout(sectionNumber, pageNumber.intValue(), pageItems);
            }
            applyBoxes(pageItems, layout);
        }
        return pages;
    }

    /**
     * Only templates with exactly the page's item count are considered, and a lone candidate is
     * returned at once. Otherwise the candidate whose shortfall (rewards[1], never positive) is
     * closest to zero wins, and ties go to the smaller surplus.
     */
    private XGLayout chooseLayout(int sectionId, int pageIndex, List items) {
        int bestPenalty = 1000;
        int chosenPenalty, chosenReward = -1000;
        XGLayout chosenLayout = null;
        ArrayList goodFits = new ArrayList();
        // The four counts follow score bands 0, 6, 12 and 18, in that order.
        int[] scoreCounts = countScores(items);
        ArrayList candidates = (ArrayList) this.layoutsByItemCount.get(items.size());
        if (candidates.size() == 1) {
            chosenLayout = (XGLayout)candidates.get(0);
        } else {
            for (XGLayout layout : (ArrayList<XGLayout>) candidates) {
                int[] rewardScores = scoreFit(layout, scoreCounts);
                chosenPenalty = bestPenalty;
                if (rewardScores[1] > chosenReward) {
                    chosenReward = rewardScores[1];
                    chosenPenalty = rewardScores[0];
                    chosenLayout = layout;
                } else if (rewardScores[1] == chosenReward && rewardScores[0] < chosenPenalty) {
                    chosenReward = rewardScores[1];
                    chosenPenalty = rewardScores[0];
                    chosenLayout = layout;
                }
                bestPenalty = chosenPenalty;
                // A layout with no shortfall, or no surplus, joins the pool that the rotation
                // below draws from.
                if (rewardScores[1] == 0 || rewardScores[0] == 0) {
                    goodFits.add(layout);
                }
            }
        }
        // several equally fitting layouts are rotated by section and page
        if (goodFits.size() > 1) {
            chosenLayout = (XGLayout)goodFits.get((sectionId + pageIndex) % goodFits.size());
        }
        return chosenLayout;
    }

    /**
     * Walks the bands in order, keeping a running gap of slots offered so far minus items so far.
     * Non-negative gaps add to rewards[0] as surplus and negative ones add to rewards[1] as
     * shortfall. For example, capacities {2,1,1,0} against counts {1,2,0,1} give gaps 1, 0, 1, 0
     * and so the result [2, 0]. getScoreInfo must return at least four entries.
     */
    private static int[] scoreFit(XGLayout layout, int[] itemScores) {
        int[] rewards = new int[2];
        int[] spaceRequired = layout.getScoreInfo();
        int scoreGap = 0;
        for (int index = 0; index < itemScores.length; index++) {
            scoreGap += spaceRequired[index];
            scoreGap -= itemScores[index];
            if (scoreGap >= 0) {
                rewards[0] += scoreGap;
            }
            if (scoreGap < 0) {
                rewards[1] += scoreGap;
            }
        }
        return rewards;
    }

    /**
     * Scores outside the four bands are not counted; paginate only assigns those four values.
     */
    private static int[] countScores(List list) {
        int[] counts = new int[4];
        for (Object aList : list) {
            Item item = (Item) aList;
            switch (item.getScore()) {
                case 0:
                    counts[0] += 1;
                    break;
                case 6:
                    counts[1] += 1;
                    break;
                case 12:
                    counts[2] += 1;
                    break;
                case 18:
                    counts[3] += 1;
                    break;
            }
        }
        return counts;
    }

    /**
     * Box i goes to item i, and the loop ends after the layout's last box.
     */
    private static void applyBoxes(List items, XGLayout layout) {
        ArrayList boxs = layout.getBoxList();
        for (int i = 0; i < boxs.size() && items.get(i) != null; i++) {
            ((Item)items.get(i)).setBox((Box)boxs.get(i));
        }
    }

    /**
     * Each entry of the outer JSON array holds the candidates for pages of one item count. Each
     * candidate is an array of boxes with x, y, width and height. On a JSONException the stack
     * trace is printed, and any entries already parsed stay in the map.
     */
    private void loadLayouts() {
        String text = DeviceUtil.getScreenType() != ScreenSize.NORMAL ?
                ContentUtils.readAssetText(this.context, "layouts_for_large.json") :
                ContentUtils.readAssetText(this.context, "layouts_for_normal.json");
        try {
            JSONArray jsonArray = new JSONArray(text);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                JSONArray asset = jsonObject.getJSONArray("layout");
                ArrayList layouts = new ArrayList();
                for (int j = 0; j < asset.length(); j++) {
                    JSONArray boc = asset.getJSONArray(j);
                    XGLayout xGLayout = new XGLayout();
                    for (int k = 0; k < boc.length(); k++) {
                        JSONObject json = boc.getJSONObject(k);
                        float x = (float)json.getDouble("x");
                        float y = (float)json.getDouble("y");
                        float w = (float)json.getDouble("width");
                        float h = (float)json.getDouble("height");
                        Box box = new Box(x, y, w, h);
                        xGLayout.addBox(box);
                    }
                    layouts.add(xGLayout);
                }
                this.layoutsByItemCount.put(i + 1, layouts);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
