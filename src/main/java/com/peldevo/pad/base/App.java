/*
 * Holds process-wide state for the app in one string-keyed map with typed getters and setters, and
 * forwards low-memory signals to weakly held Clearable listeners. onCreate stores the singleton
 * that getInstance returns and starts crash reporting, while attachBaseContext, which Android
 * calls earlier, attaches the shell loader. initApp runs the heavier startup work: it writes
 * default preferences, prepares storage and images, and compares the stored version code with the
 * current one to run ordered data migrations on the section list, tokens and layout settings. It
 * then restores cached ad data into the map, registers the share SDKs and records usage flags.
 * Callers must let onCreate finish before calling getInstance, and initApp returns at once after
 * markInitComplete has set its flag.
 */
package com.peldevo.pad.base;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.peldevo.pad.R;
import com.flurry.android.FlurryAgent;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.peldevo.crash.CrashReporter;
import com.peldevo.image.ImageManager;
import com.peldevo.pad.analytics.BehaviorCollector;
import com.peldevo.pad.api.AccountApi;
import com.peldevo.pad.api.SectionManager;
import com.peldevo.pad.data.AdData;
import com.peldevo.pad.model.Advertisement;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionData;
import com.peldevo.pad.model.SectionGroup;
import com.peldevo.pad.model.SectionKind;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.model.ShareChannel;
import com.peldevo.pad.push.FetchAlarmScheduler;
import com.peldevo.pad.util.AccountUtil;
import com.peldevo.pad.util.ConfigPrefs;
import com.peldevo.pad.util.ContentUtils;
import com.peldevo.pad.util.DeviceUtil;
import com.peldevo.pad.util.FileUtil;
import com.peldevo.pad.util.NetworkUtil;
import com.peldevo.pad.util.ScreenLayoutHelper;
import com.peldevo.pad.util.SectionAuth;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import shell.loader.ShellLoader;

/**
 * Application subclass that acts as a shared key-value store. Most typed accessors read and write
 * a fixed string key in store.
 */
public class App extends Application {

    /**
     * Raw, untyped map behind every accessor. Each getter casts, so putting a different type under
     * a key through put makes the matching getter throw ClassCastException.
     */
    private HashMap store = new HashMap();
    /**
     * Holds WeakReference wrappers around Clearable objects, so a registered listener does not
     * stay alive only because it is listed here. It starts null and is created in the constructor.
     */
    private ArrayList lowMemoryListeners = null;
    /**
     * Set in onCreate. Until then getInstance throws rather than returning null.
     */
    private static App instance = null;
    /**
     * Reset to 0 at the start of each full initApp run.
     */
    public static int initProgress = 0;

    /**
     * Creates the listener list before onCreate runs, so addLowMemoryListener works as soon as the
     * object exists.
     */
    public App() {
        if (lowMemoryListeners == null) {
            lowMemoryListeners = new ArrayList();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Publishes the singleton before the crash reporter starts, so any code reached from init
        // or start can already call getInstance.
        instance = this;

        CrashReporter crashReporter = CrashReporter.getInstance();
        crashReporter.init(this);
        crashReporter.start();
    }

    /**
     * Throws NullPointerException when called before onCreate, for example from code run during
     * attachBaseContext.
     */
    public static App getInstance() {
        if (instance == null) {
            throw new NullPointerException("app not create should be terminated!");
        }
        return instance;
    }

    public final Object get(String key) {
        return store.get(key);
    }

    public final Object remove(String key) {
        return store.remove(key);
    }

    public final void put(String key, Object object) {
        store.put(key, object);
    }

    public final void clear() {
        store.clear();
    }

    /**
     * Boolean flags in this class are stored boxed. Their getters treat a missing key as false,
     * except isFirstInHome, which defaults to true.
     */
    public final void setHomeEdit(Boolean isEdit) {
        store.put("HomeEdit", isEdit);
    }

    public final boolean isHomeEdit() {
        Boolean isEdit = (Boolean) store.get("HomeEdit");
        return isEdit == null ? false : isEdit;
    }

    public final void setAdPiracy(Boolean ret) {
        store.put("ad_piracy", ret);
    }

    public final boolean isAdPiracy() {
        Boolean ret = (Boolean) store.get("ad_piracy");
        return ret == null ? false : ret;
    }

    public final void setHasHotSection(Boolean flag) {
        store.put("HasHotSection", flag);
    }

    public final boolean hasHotSection() {
        Boolean flag = (Boolean) store.get("HasHotSection");
        return flag == null ? false : flag;
    }

    /**
     * Returns null until setCurrentSection has stored a section.
     */
    public final Section getCurrentSection() {
        return (Section) store.get("CurrentSection");
    }

    public final void setCurrentSection(Section section) {
        store.put("CurrentSection", section);
    }

    public final void setCurrentHomeGridPosition(int position) {
        store.put("CurrentHomeGridPosition", position);
    }

    /**
     * Returns 0 when no position was stored. The position is written by
     * setCurrentItemListPosition.
     */
    public final int getCurrentItemListPosition() {
        Object pos = store.get("CurrentItemListPosition");
        return pos == null ? 0 : ((Integer) pos).intValue();
    }

    /**
     * Hands out a running count that starts at 1. The map always holds the value the next call
     * will return. The first call stores 2 and returns 1. A later call reads 2, stores 3 and
     * returns 2, so the sequence is 1, 2, 3 and so on.
     */
    public final int incrementEnterDetailNum() {
        Object num = store.get("enter_detail_num");
        if (num == null) {
            store.put("enter_detail_num", 2);
            return 1;
        }
        int n = ((Integer) num).intValue();
        n++;
        store.put("enter_detail_num", n);
        return ((Integer) num).intValue();
    }

    public final void setDefaultFontface(Typeface tface) {
        store.put("default_fontface", tface);
    }

    /**
     * Loads the typeface from the asset file on first use and caches it in the map, so later calls
     * reuse the same Typeface object.
     */
    public final Typeface getDefaultFontface() {
        Object fontface = store.get("default_fontface");
        if (fontface == null) {
            Typeface curTypeface = Typeface.createFromAsset(getInstance().getAssets(), "fonts/xg_font.ogg");
            setDefaultFontface(curTypeface);
            return curTypeface;
        }

        return (Typeface) fontface;
    }

    public final void setCurrentItemListPosition(int pos) {
        store.put("CurrentItemListPosition", pos);
    }

    public final SectionData getCurrentSectionData() {
        return (SectionData) store.get("CurrentSectionData");
    }

    public final void setCurrentSectionData(SectionData data) {
        store.put("CurrentSectionData", data);
    }

    public final ArrayList getUserFavTags() {
        return (ArrayList) store.get("user_fav_tag");
    }

    public final void setUserFavTags(ArrayList tags) {
        store.put("user_fav_tag", tags);
    }

    public final void clearUserFavTags() {
        store.remove("user_fav_tag");
    }

    public final ArrayList getSectionTagList() {
        return (ArrayList) store.get("SectionTagList");
    }

    public final void setSectionTagList(ArrayList sectionTagList) {
        store.put("SectionTagList", sectionTagList);
    }

    public final SectionGroup getCurrentSectionGroup() {
        return (SectionGroup) store.get("CurrentSectionGroupObject");
    }

    public final void setCurrentSectionGroup(SectionGroup sectionGroup) {
        store.put("CurrentSectionGroupObject", sectionGroup);
    }

    public final boolean isShareToWeixin() {
        Boolean v = (Boolean) store.get("sharetoweixin");
        return v == null ? false : v.booleanValue();
    }

    public final void setShareToWeixin(boolean v) {
        store.put("sharetoweixin", v);
    }

    /**
     * Passing null removes the key instead of storing null, so getExtraBundleFromWeixin returns
     * null in both cases.
     */
    public final void setExtraBundleFromWeixin(Bundle bundle) {
        if (bundle == null) {
            store.remove("extrabundlefromweixin");
        } else {
            store.put("extrabundlefromweixin", bundle);
        }
    }

    public final Bundle getExtraBundleFromWeixin() {
        return (Bundle) store.get("extrabundlefromweixin");
    }

    public final boolean isInitComplete() {
        Boolean b = (Boolean) store.get("InitComplete");
        return b == null ? false : b.booleanValue();
    }

    public final void markInitComplete() {
        store.put("InitComplete", true);
    }

    /**
     * Defaults to true when nothing is stored. markFirstInHome and clearFirstInHome set the flag
     * explicitly.
     */
    public final boolean isFirstInHome() {
        Boolean b = (Boolean) store.get("FisrtInHome");
        return b == null ? true : b.booleanValue();
    }

    public final void markFirstInHome() {
        store.put("FisrtInHome", true);
    }

    public final void clearFirstInHome() {
        store.put("FisrtInHome", false);
    }

    public final void setItemGridBoxWidth(int width) {
        store.put("ItemGridBoxWidth", width);
    }

    public final void setAdvertisement(Advertisement advertisement) {
        store.put("adlist", advertisement);
    }

    public final Advertisement getAdvertisement() {
        return (Advertisement) store.get("adlist");
    }

    public final void setSubAds(ArrayList ads) {
        store.put("subad", ads);
    }

    public final ArrayList getSubAds() {
        return (ArrayList) store.get("subad");
    }

    public final void setAdSectionMap(HashMap adSectionMap) {
        store.put("adsection", adSectionMap);
    }

    public final HashMap getAdSectionMap() {
        return (HashMap) store.get("adsection");
    }

    public final void setAdsItems(ArrayList ads) {
        store.put("adsitem", ads);
    }

    public final ArrayList getAdsItems() {
        return (ArrayList) store.get("adsitem");
    }

    public final void setAdsDetailMap(HashMap adDetailMap) {
        store.put("adsdetail", adDetailMap);
    }

    public final HashMap getAdsDetailMap() {
        return (HashMap) store.get("adsdetail");
    }

    public final void setAdsAddData(AdData addata) {
        store.put("ads_adddata", addata);
    }

    public final AdData getAdsAddData() {
        return (AdData) store.get("ads_adddata");
    }

    public final void setCurrentAdDetail(Advertisement.AdDetail adDetail) {
        store.put("adcurrent", adDetail);
    }

    /**
     * Takes the stored ad detail and removes it in one step. A second call returns null until
     * setCurrentAdDetail runs again.
     */
    public final Advertisement.AdDetail removeCurrentAdDetail() {
        return (Advertisement.AdDetail) store.remove("adcurrent");
    }

    /**
     * Assumes setItemGridBoxWidth ran first. With no stored value, unboxing the null result throws
     * NullPointerException.
     */
    public final int getItemGridBoxWidth() {
        return (Integer) store.get("ItemGridBoxWidth");
    }

    public final void setItemGridBoxHeight(int height) {
        store.put("ItemGridBoxHeight", height);
    }

    /**
     * Falls back to 16 when no value has been stored with setSystemMaxMemory.
     */
    public final int getSystemMaxMemory() {
        Integer maxMemory = (Integer) store.get("system_max_memory");
        return maxMemory == null ? 16 : maxMemory.intValue();
    }

    public final void setSystemMaxMemory(int maxMemory) {
        store.put("system_max_memory", maxMemory);
    }

    /**
     * Like the width getter, this unboxes directly and needs setItemGridBoxHeight to have run
     * first.
     */
    public final int getItemGridBoxHeight() {
        return (Integer) store.get("ItemGridBoxHeight");
    }


    public final String getSearchKeywords() {
        return (String) store.get("search_keywords");
    }

    public final void setSearchKeywords(final String keywords) {
        store.put("search_keywords", keywords);
    }

    public final void clearSearchKeywords() {
        store.remove("search_keywords");
    }

    /**
     * Returns -1 when the key is absent, so callers can tell "no page index" apart from a stored
     * page 0.
     */
    public final int getPageIndex() {
        if (!store.containsKey("pi")) {
            return -1;
        } else {
            return ((Integer) store.get("pi")).intValue();
        }
    }

    public final void setPageIndex(int pi) {
        store.put("pi", pi);
    }

    public final void clearPageIndex() {
        store.remove("pi");
    }

    public final String getTagId() {
        return (String) store.get("tag_id");
    }

    public final void setTagId(final String tagId) {
        store.put("tag_id", tagId);
    }

    public final void clearTagId() {
        store.remove("tag_id");
    }

    public final ArrayList getOtherSubscriptionList() {
        return (ArrayList) store.get("OtherSubscriptionList");
    }

    public final void setOtherSubscriptionList(ArrayList list) {
        store.put("OtherSubscriptionList", list);
    }

    public final void clearOtherSubscriptionList() {
        store.remove("OtherSubscriptionList");
    }

    /**
     * Null listeners are ignored. Listeners are wrapped in weak references, so the caller must
     * keep its own strong reference for the listener to stay registered.
     */
    public final void addLowMemoryListener(Clearable listener) {
        if (listener != null) {
            lowMemoryListeners.add(new WeakReference(listener));
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        // The index advances only past live listeners. When a cleared reference is removed, the
        // next entry shifts into slot i and is checked on the following pass. With entries [dead,
        // A], the first pass removes dead, the second pass clears A, and the loop ends with size
        // 1.
        for (int i = 0; i < lowMemoryListeners.size(); ) {
            Clearable clearable = (Clearable) ((WeakReference) lowMemoryListeners.get(i)).get();
            if (null == clearable) {
                lowMemoryListeners.remove(i);
            } else {
                clearable.clear();
                i++;
            }
        }
    }

    /**
     * Synchronized so that two threads can't run the startup and migration steps at the same time.
     * Once the InitComplete flag is set, later calls return without work.
     */
    public final synchronized void initApp() {
        if (isInitComplete()) {
            return;
        }
        initProgress = 0;

        // Tablets and phones get different default preference sets, all written into the private
        // "config.xml" preferences file.
        if (DeviceUtil.isTablet()) {
            PreferenceManager.setDefaultValues(getApplicationContext(), "config.xml",
                    Context.MODE_PRIVATE, R.xml.xg_preference_pad, true);
        } else {
            PreferenceManager.setDefaultValues(getApplicationContext(), "config.xml",
                    Context.MODE_PRIVATE, R.xml.xg_preference_phone, true);
        }
        // The last argument decides whether defaults are read again even if they were applied
        // before. Here it is true for three files and false for the offline download settings.
        PreferenceManager.setDefaultValues(getApplicationContext(), "config.xml",
                Context.MODE_PRIVATE, R.xml.update_setting, true);
        PreferenceManager.setDefaultValues(getApplicationContext(), "config.xml",
                Context.MODE_PRIVATE, R.xml.advanced_setting, true);
        PreferenceManager.setDefaultValues(getApplicationContext(), "config.xml",
                Context.MODE_PRIVATE, R.xml.offline_download_setting, false);

        // Directories and the image manager are set up before any migration step deletes or writes
        // files under the base directory.
        AppStorage.createDirectories(getApplicationContext());
        ImageManager.init();

        // A stored version code of -1 means no version was ever saved. This is taken as a fresh
        // install unless the legacy flags below say otherwise.
        int oldVersionCode = ConfigPrefs.getConfigInt("version_code", -1, getApplicationContext());
        int newVersionCode = NetworkUtil.getVersionCode();
        Context context = getApplicationContext();

        // No stored version code: infer the old version from legacy flags
        if (oldVersionCode == -1) {
            // An install that has the update_for_new_interface flag counts as version 11. One that
            // only has an isFistIn string counts as version 10. Each then takes the upgrade path,
            // not the first-install path.
            if (ConfigPrefs.getConfigFlag("update_for_new_interface", context)) {
                oldVersionCode = 11;
            } else if (ConfigPrefs.getConfigString("isFistIn", context) != null) {
                oldVersionCode = 10;
            }
        }

        // Enables or disables the boot receiver to match the stored wifi download time setting on
        // every startup, not only after an upgrade.
        NetworkUtil.setBootReceiverEnabled(context,
                ConfigPrefs.getConfigFlag("wifi_network_download_time_setting", context));

        SectionManager sectionManager = SectionManager.getInstance();

        // First-install path. It resets section data and the cached section type file, logs the
        // distribution channel and sets up default share channels and the fetch alarm.
        if (oldVersionCode == -1) {
            ConfigPrefs.putConfigBoolean("system_bright", true, context);
            // first-in initialization
            FileUtil.clearDirectory(AppStorage.getSectionDataDir(context));
            FileUtil.deleteFile(AppStorage.getBaseDir(context) + "section_type.dat");
            AppStorage.ensureDirectory(AppStorage.getSectionDataDir(context));

            Map<String, String> channelItemMap = new HashMap<String, String>();
            channelItemMap.put(context.getString(R.string.event_channel_item), ContentUtils.getChannelName());
            FlurryAgent.logEvent(context.getString(R.string.event_channels_name), channelItemMap);

            // Count the number of different channel packages.
            BehaviorCollector.recordMarketEvent(ContentUtils.getChannelName());

            ShareChannel.setDefaultShareChannels();
            FetchAlarmScheduler.scheduleFetch(context);
        } else {
            // When the version changed, the stored user_guide_view flag is set back to false.
            if (oldVersionCode != -1 && oldVersionCode != newVersionCode) {
                ConfigPrefs.putConfigBoolean("user_guide_view", false, context);
            }

            // upgrade
            if (oldVersionCode != newVersionCode) {
                ConfigPrefs.putConfigBoolean("not_show_update_dialog", false, context);
                // Deletes the cached section type file for any upgrade that crosses from 21 or
                // lower to 22 or higher.
                if (oldVersionCode <= 21 && newVersionCode >= 22) {
                    // Clear the cached section types
                    FileUtil.deleteFile(AppStorage.getBaseDir(context) + "section_type.dat");
                }

                ArrayList<Section> sections = sectionManager.getSections();

                // For versions before 15, the manager may not have sections yet. The list is then
                // loaded from AppStorage before being stored back.
                if (oldVersionCode < 15) {
                    if (sections == null || sections.size() == 0) {
                        sections = AppStorage.loadSections(context);
                        sectionManager.setSections(sections);
                    }
                    sectionManager.setSections(sections);
                }

                // Clears section_data and drops SINA, QQ and PELDEVO kind sections. The remaining
                // NORMAL sections take their getBeingsId value as the new id.
                if (oldVersionCode <= 10 && newVersionCode >= 12) {
                    AppStorage.clearDirectory(AppStorage.getBaseDir(context) + "section_data/");
                    ArrayList<Section> ss = new ArrayList<Section>();
                    // Sina, QQ and Peldevo sections are dropped. Normal sections switch their id
                    // to getBeingsId().
                    for (Section section : sections) {
                        if (section.getKind() == SectionKind.SINA || section.getKind() == SectionKind.QQ
                                || section.getKind() == SectionKind.PELDEVO) {
                            continue;
                        }

                        if (section.getKind() == SectionKind.NORMAL) {
                            section.setId(section.getBeingsId());
                        }
                        ss.add(section);
                    }

                    sectionManager.setSections(ss);
                }

                // Clears cached section data and removes the last section in the list, when the
                // list is not empty.
                if (oldVersionCode <= 11 && newVersionCode >= 12) {
                    FileUtil.clearDirectory(AppStorage.getSectionDataDir(context));
                    sections = sectionManager.getSections();
                    if (!sections.isEmpty()) {
                        sections.remove(sections.size() - 1);
                        sectionManager.setSections(sections);
                    }
                }

                // Saves grid dimensions, then converts the five listed NORMAL sections into TAG
                // sections. Each gets the mapped id and title from the two maps below, which share
                // the same keys, and loses its cover image.
                if (oldVersionCode <= 16 && newVersionCode >= 17) {
                    ScreenLayoutHelper.saveGridDimensions(context);
                    // Turn the featured sections into tags
                    Map<String, String> specialSectionID = new HashMap<String, String>(5);
                    specialSectionID.put("1040638", "64"); // 科技精选
                    specialSectionID.put("1040639", "7"); // 财经精选
                    specialSectionID.put("1040641", "4"); // 人文精选
                    specialSectionID.put("1040640", "1"); // 娱乐精选
                    specialSectionID.put("1040642", "2"); // 生活精选

                    Map<String, String> specialSectionTitle = new HashMap<String, String>(5);
                    specialSectionTitle.put("1040638", "科技精选");
                    specialSectionTitle.put("1040639", "财经精选");
                    specialSectionTitle.put("1040641", "人文精选");
                    specialSectionTitle.put("1040640", "娱乐精选");
                    specialSectionTitle.put("1040642", "生活精选");

                    // For example, a NORMAL section with id 1040639 becomes a TAG section with id
                    // 7 and the title mapped to that key.
                    sections = sectionManager.getSections();
                    ArrayList<Section> ss = new ArrayList<Section>();
                    for (Section section : sections) {
                        if (section.getKind() == SectionKind.NORMAL && specialSectionID.containsKey(section.getId())) {
                            String sectionID = section.getId();
                            section.setId(specialSectionID.get(sectionID));
                            section.setTitle(specialSectionTitle.get(sectionID));
                            section.setKind(SectionKind.TAG);
                            section.setCoverItemImage(null);
                        }
                        // drop reader and peldevo sections
                        if (section.getKind().isXGReader() || section.getKind() == SectionKind.PELDEVO) {
                            continue;
                        }
                        ss.add(section);
                    }
                    sectionManager.setSections(ss);
                }

                // Removes the templates file, section data and the cached section types, recreates
                // the data directory and resets the stored status bar height and portrait item
                // height to 0.
                if (oldVersionCode <= 19 && newVersionCode >= 20) {
                    FileUtil.deleteFile(AppStorage.getTemplatesFile(context));
                    FileUtil.clearDirectory(AppStorage.getSectionDataDir(context));
                    FileUtil.deleteFile(AppStorage.getBaseDir(context) + "section_type.dat");
                    AppStorage.ensureDirectory(AppStorage.getSectionDataDir(context));

                    ConfigPrefs.setStatusBarHeight(0);
                    ConfigPrefs.putConfigIntGlobal("portraitItemHeight", 0);
                }

                // Derives each section's SectionType again from the numeric value of its kind,
                // after clearing cached section data.
                if (oldVersionCode <= 20 && newVersionCode >= 21) {
                    FileUtil.clearDirectory(AppStorage.getSectionDataDir(context));
                    sections = sectionManager.getSections();
                    if (sections.size() > 0) {
                        for (Section section : sections) {
                            section.setSectionType(SectionType.getSectionType(section.getKind().getValue()));
                        }
                        sectionManager.setSections(sections);
                    }
                }

                // Deletes the cached section types, logs the channel event again as on first
                // install and starts a ChannelSyncTask on its own thread.
                if (oldVersionCode <= 23 && newVersionCode >= 24) {
                    // Clear the cached section types
                    FileUtil.deleteFile(AppStorage.getBaseDir(context) + "section_type.dat");

                    Map<String, String> channelItemMap = new HashMap<String, String>();
                    channelItemMap.put(context.getString(R.string.event_channel_item), ContentUtils.getChannelName());
                    FlurryAgent.logEvent(context.getString(R.string.event_channels_name), channelItemMap);

                    new ChannelSyncTask(context).start();
                }

                if (oldVersionCode <= 26 && newVersionCode >= 27) {
                    ConfigPrefs.putConfigIntGlobal("portraitItemHeight", 0);
                }

                // Inserts a hot section with id "100" at the front of the list and records a
                // behavior flag.
                if (oldVersionCode <= 28 && newVersionCode >= 29) {
                    sections = sectionManager.getSections();
                    Section hot = new Section();
                    hot.setId("100");
                    hot.setSectionType(SectionType.HOT_SECTION);
                    hot.setTitle(SectionType.HOT_SECTION.getName());
                    sections.add(0, hot);
                    sectionManager.setSections(sections);
                    BehaviorCollector.recordFlag(context);
                }

                if (oldVersionCode <= 30 && newVersionCode >= 31) {
                    ConfigPrefs.putConfigBoolean("system_bright", true, context);
                }

                // Drops the section_group.dat file and removes sections whose type value is 7. The
                // list is saved back only if at least one section was removed.
                if (oldVersionCode <= 34 && newVersionCode >= 35) {
                    FileUtil.deleteFile(AppStorage.getBaseDir(context) + "section_group.dat");
                    boolean isUpdated = false;
                    sections = sectionManager.getSections();
                    ArrayList<Section> ss = new ArrayList<Section>();
                    for (Section section : sections) {
                        if (section.getSectionType().getValue() == 7) {
                            isUpdated = true;
                            continue;
                        }
                        ss.add(section);
                    }
                    if (isUpdated) {
                        sectionManager.setSections(ss);
                    }
                }

                // Clears the package's preferred activity choices and removes the stored user name
                // and password entries.
                if (oldVersionCode <= 36 && newVersionCode >= 37) {
                    // Clear the app's default activity choices
                    context.getApplicationContext().getPackageManager().
                            clearPackagePreferredActivities(context.getPackageName());
                    // Drop the stored user name and password
                    ConfigPrefs.removeConfig("peldevo_user_name");
                    ConfigPrefs.removeConfig("peldevo_user_password");
                }

                // Resets layout heights and removes sections with the listed type values. Of the
                // SINA, QQ and RENREN sections, only the first of each type is kept and saved
                // through SectionAuth. For example, [SINA a, X, SINA b] becomes [SINA a, X] and
                // marks the list as updated.
                if (oldVersionCode <= 42 && newVersionCode >= 43) {
                    ConfigPrefs.setStatusBarHeight(0);
                    ConfigPrefs.putConfigIntGlobal("portraitItemHeight", 0);
                    boolean isUpdated = false;
                    boolean isUpdatedSina = false;
                    boolean isUpdatedQq = false;
                    boolean isUpdatedRenren = false;
                    sections = sectionManager.getSections();
                    ArrayList<Section> ss = new ArrayList<Section>();
                    for (Section section : sections) {
                        SectionType sectionType = section.getSectionType();
                        if (sectionType.getValue() == 8
                                || sectionType.getValue() == 1
                                || sectionType.getValue() == 11
                                || sectionType.getValue() == 12
                                || sectionType.getValue() == 2
                                || sectionType.getValue() == 21
                                || sectionType.getValue() == 22
                                ) {
                            isUpdated = true;
                            continue;
                        }
                        sectionType = section.getSectionType();
                        // keep only the first sina, qq and renren section
                        if (sectionType == SectionType.SINA) {
                            if (!isUpdatedSina) {
                                SectionAuth.saveSinaSection(section);
                                isUpdatedSina = true;
                                ss.add(section);
                            } else {
                                isUpdated = true;
                            }
                        } else if (sectionType == SectionType.QQ) {
                            if (!isUpdatedQq) {
                                SectionAuth.saveQqSection(section);
                                isUpdatedQq = true;
                                ss.add(section);
                            } else {
                                isUpdated = true;
                            }
                        } else if (sectionType == SectionType.RENREN) {
                            if (!isUpdatedRenren) {
                                SectionAuth.saveRenrenSection(section);
                                isUpdatedRenren = true;
                                ss.add(section);
                            } else {
                                isUpdated = true;
                            }
                        } else {
                            ss.add(section);
                        }
                    }
                    if (isUpdated) {
                        sectionManager.setSections(ss);
                    }
                    // Share channels go back to their defaults and a flag is recorded whether or
                    // not any section was removed.
                    ShareChannel.setDefaultShareChannels();
                    BehaviorCollector.recordFlag(context);
                }
                // The layout reset for this step applies only when NetworkUtil reports a wifi-only
                // device.
                if (oldVersionCode <= 48 && newVersionCode >= 49) {
                    if (NetworkUtil.isWifiOnly()) {
                        ConfigPrefs.setStatusBarHeight(0);
                        ConfigPrefs.putConfigIntGlobal("portraitItemHeight", 0);
                    }
                }
                if (oldVersionCode <= 51 && newVersionCode >= 52) {
                    ConfigPrefs.setStatusBarHeight(0);
                    ConfigPrefs.putConfigIntGlobal("portraitItemHeight", 0);
                }
                // Moves stored tokens into accounts. Social tokens bring their screen name and
                // avatar along, while the other services are added as secret accounts with no
                // extra data. A missing token skips that service.
                if (oldVersionCode <= 56 && newVersionCode >= 57) {
                    // migrate the stored tokens into accounts
                    String token;

                    token = ConfigPrefs.getStringWithDefault("token_sina", null, context);
                    if (token != null) {
                        AccountApi.addSectionAccount(token,
                                ConfigPrefs.getStringWithDefault("screen_name_sina", null, context),
                                ConfigPrefs.getStringWithDefault("avatar_sina", null, context),
                                SectionType.SINA.value);
                    }

                    token = ConfigPrefs.getStringWithDefault("token_qq", null, context);
                    if (token != null) {
                        AccountApi.addSectionAccount(token,
                                ConfigPrefs.getStringWithDefault("screen_name_qq", null, context),
                                ConfigPrefs.getStringWithDefault("avatar_qq", null, context),
                                SectionType.QQ.value);
                    }

                    token = ConfigPrefs.getStringWithDefault("token_renren", null, context);
                    if (token != null) {
                        AccountApi.addSectionAccount(token,
                                ConfigPrefs.getStringWithDefault("screen_name_renren", null, context),
                                ConfigPrefs.getStringWithDefault("avatar_renren", null, context),
                                SectionType.RENREN.value);
                    }

                    token = ConfigPrefs.getStringWithDefault("token_youdao", null, context);
                    if (token != null) {
                        AccountApi.addSecretAccount(token, SectionType.YOUDAO.value, null);
                    }

                    token = ConfigPrefs.getStringWithDefault("token_douban", null, context);
                    if (token != null) {
                        AccountApi.addSecretAccount(token, SectionType.DOUBAN.value, null);
                    }

                    token = ConfigPrefs.getStringWithDefault("token_instapaper", null, context);
                    if (token != null) {
                        AccountApi.addSecretAccount(token, SectionType.INSTAPAPER.value, null);
                    }

                    token = ConfigPrefs.getStringWithDefault("token_evernote", null, context);
                    if (token != null) {
                        AccountApi.addSecretAccount(token, SectionType.EVERNOTE.value, null);
                    }

                    token = ConfigPrefs.getStringWithDefault("token_evernote_international", null, context);
                    if (token != null) {
                        AccountApi.addSecretAccount(token, SectionType.EVERNOTE_INTERNATIONAL.value, null);
                    }

                    token = ConfigPrefs.getStringWithDefault("token_pocket", null, context);
                    if (token != null) {
                        AccountApi.addSecretAccount(token, SectionType.POCKET.value, null);
                    }

                    token = ConfigPrefs.getStringWithDefault("huaban_access_token", null, context);
                    if (token != null) {
                        String tokenType = ConfigPrefs.getStringWithDefault("huaban_token_type", null, context);
                        // The Huaban token is stored as the token type, a space and the access
                        // token, combined into one string.
                        AccountApi.addSecretAccount(tokenType + " " + token, SectionType.HUABAN.value, null);
                    }
                }
                // Removes NOVEL sections and resets all six stored item size and column settings,
                // together with the status bar height, to 0.
                if (oldVersionCode <= 60 && newVersionCode >= 61) {
                    sections = sectionManager.getSections();
                    boolean isUpdated = false;
                    ArrayList<Section> ss = new ArrayList<Section>();
                    for (Section section : sections) {
                        if (section.getSectionType() == SectionType.NOVEL) {
                            isUpdated = true;
                            continue;
                        } else {
                            ss.add(section);
                        }
                    }
                    if (isUpdated) {
                        sectionManager.setSections(ss);
                    }

                    // reset item layout settings
                    ConfigPrefs.setStatusBarHeight(0);
                    ConfigPrefs.putConfigIntGlobal("portraitItemWidth", 0);
                    ConfigPrefs.putConfigIntGlobal("portraitColumnNum", 0);
                    ConfigPrefs.putConfigIntGlobal("portraitItemHeight", 0);
                    ConfigPrefs.putConfigIntGlobal("landItemHeight", 0);
                    ConfigPrefs.putConfigIntGlobal("landItemWidth", 0);
                    ConfigPrefs.putConfigIntGlobal("landColumnNum", 0);
                }

                // Removes APPS and TOPIC sections, saving the list only when something was
                // removed.
                if (oldVersionCode <= 62 && newVersionCode >= 63) {
                    sections = sectionManager.getSections();
                    boolean isUpdated = false;
                    ArrayList<Section> ss = new ArrayList<Section>();
                    for (Section section : sections) {
                        if (section.getSectionType() == SectionType.APPS ||
                                section.getSectionType() == SectionType.TOPIC) {
                            isUpdated = true;
                            continue;
                        } else {
                            ss.add(section);
                        }
                    }
                    if (isUpdated) {
                        sectionManager.setSections(ss);
                    }
                }

                // Deletes monitor.dat if present, then fetches the current user. A BaseException
                // is printed and swallowed, so startup carries on.
                if (oldVersionCode <= 63 && newVersionCode >= 64) {
                    File monitor = new File(AppStorage.getBaseDir(context) + "monitor.dat");
                    if (monitor.exists()) {
                        monitor.delete();
                    }
                    try {
                        AccountApi.fetchCurrentUser();
                    } catch (BaseException e) {
                        e.printStackTrace();
                    }
                }

                if (oldVersionCode <= 64 && newVersionCode >= 65) {
                    // Only devices whose density is exactly 2.5 get the custom font size of 40.
                    if (DeviceUtil.getDensity() == 2.5f) {
                        ConfigPrefs.putConfigIntGlobal("custom_font_size", 40);
                    }
                }

                if (oldVersionCode <= 65 && newVersionCode >= 66) {
                    // Re-register fetch alarm
                    FetchAlarmScheduler.scheduleFetch(context);
                }

                // Inserts an ALL section with id "201". If the list has more than one entry and
                // starts with the hot section, ALL goes second, so [HOT, A] becomes [HOT, ALL, A].
                // Otherwise it goes first, so a list holding only [HOT] becomes [ALL, HOT].
                if (oldVersionCode <= 69 && newVersionCode >= 70) {
                    sections = sectionManager.getSections();
                    Section section = new Section();
                    section.setId("201");
                    section.setSectionType(SectionType.ALL);
                    section.setTitle(SectionType.ALL.getName());
                    if (sections.size() > 1 && sections.get(0).getSectionType() == SectionType.HOT_SECTION) {
                        sections.add(1, section);
                    } else {
                        sections.add(0, section);
                    }
                    sectionManager.setSections(sections);
                }

            }
        }
        // Saving the new version code on both paths means the next launch sees matching versions
        // and skips every migration step.
        ConfigPrefs.putConfigIntGlobal("version_code", newVersionCode);

        // The start count goes up only while it is 2 or less, so it stops at 3.
        int startNum = ConfigPrefs.getConfigInt("app_start_num", 0, this);
        if(startNum <= 2) {
            startNum++;
            ConfigPrefs.putConfigIntGlobal("app_start_num", startNum);
        }

        if (AccountUtil.isLoggedIn()) {
            ConfigPrefs.putConfigBoolean("tip_home_account", true, this);
        }

        // Flushes collected behavior records, then reloads unsent ad URLs from disk and tries to
        // send them.
        BehaviorCollector.flushRecords();

        Advertisement.restoreUnsendUrlFromDisk();
        Advertisement.sendAllUnsendUrl();
        HashMap tmpAdSectionMap = AppStorage.loadSectionAdList();

        // Cached ad collections replace map values only when loaded and non-empty. When nothing is
        // cached, the key stays absent and the getters return null.
        if (tmpAdSectionMap != null && tmpAdSectionMap.size() > 0) {
            setAdSectionMap(tmpAdSectionMap);
        }

        ArrayList tmpSectionAdsMap = AppStorage.loadItemAdList();
        if (tmpSectionAdsMap != null && tmpSectionAdsMap.size() > 0) {
            setAdsItems(tmpSectionAdsMap);
        }

        ArrayList tmpSubAds = AppStorage.loadSubAdList();
        if (tmpSubAds != null && tmpSubAds.size() > 0) {
            setSubAds(tmpSubAds);
        }

        HashMap tmpAdsDetailMap = AppStorage.loadDetailAdList();
        if (tmpAdsDetailMap != null && tmpAdsDetailMap.size() > 0) {
            setAdsDetailMap(tmpAdsDetailMap);
        }

        AdData addata = AppStorage.loadAdData();
        if (addata != null) {
            setAdsAddData(addata);
        }

        // Registers the WeChat and Yixin share APIs, then clears the share-to-WeChat flag, so no
        // share is marked as pending at startup.
        WXAPIFactory.createWXAPI(this, null).registerApp("YOUR_WEIXIN_APP_ID");
        //注册易信分享
        im.yixin.sdk.api.YXAPIFactory.createYXAPI(this, "YOUR_YIXIN_APP_ID").registerApp();
        setShareToWeixin(false);

        // Records flag 1 for the grid home mode, which is the default when no mode is stored, and
        // flag 2 for any other value.
        String homeMode = ConfigPrefs.getStringWithDefault("home_mode", "grid", this);
        if (homeMode.equals("grid")) {
            BehaviorCollector.recordFlag(1);
        } else {
            BehaviorCollector.recordFlag(2);
        }

        // The device type is written only once, while the stored value is still empty. Later
        // launches keep the first value even if isTablet would answer differently.
        if (ConfigPrefs.getStringWithDefault("current_device_type", "", getApplicationContext()).equals("")) {
            if (DeviceUtil.isTablet()) {
                ConfigPrefs.putConfigString("current_device_type", ScreenSize.XLARGE.name(), getApplicationContext());
            } else {
                ConfigPrefs.putConfigString("current_device_type", ScreenSize.NORMAL.name(), getApplicationContext());
            }
        }
    }

    /**
     * Android calls this before onCreate. The shell loader is attached after the base context is
     * set, and before instance is assigned, so getInstance is not yet usable at this point.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        ShellLoader.attach(this);
    }
}
