/*
 * Builds every on-disk path the app uses and saves or loads single objects at those paths through
 * FileUtil.saveObject and FileUtil.loadObject. Most data sits under getBaseDir, which is external
 * storage when it is mounted and the context cache directory otherwise; the sections list sits
 * under the internal files directory instead. The sections list keeps a "_bak" copy: saveSections
 * rotates the old file into it and loadSectionsWithBackup falls back to it. Section data files are
 * named from a sanitized section id plus its type, and removeStaleSectionFiles uses the same
 * naming to decide what to keep. The image2 cache directory is trimmed by age, cleared, or
 * measured by the cleanup and size methods.
 */
package com.peldevo.pad.base;

import android.content.Context;
import android.os.Environment;

import com.peldevo.pad.api.SectionManager;
import com.peldevo.pad.data.AdData;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionData;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.util.FileUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public final class AppStorage {

    // Image URL patterns, with URL separators written as '+'
    public static String avatarPattern = ".+res\\+example\\+avatar.+";
    public static String tagImagePattern = ".+res\\+example\\+app_example\\+client\\+tag\\+images.+";
    public static String sinaImagePattern = ".+tp\\d+\\+sinaimg\\+cn.+";
    public static String qqAvatarPattern = ".+app\\+qlogo\\+cn\\+mbloghead.+";
    public static String youdaoIconPattern = ".+ydstatic\\+com\\+image\\+w\\+48\\+h\\+48.+";

    /**
     * Every path getter returns a string ending in '/', and mkdirs creates missing parents, so the
     * order of these calls does not matter; the internal files tree holding sections.dat is
     * created alongside the base-directory tree.
     */
    public static void createDirectories(Context context) {
        String baseDir = getFilesBaseDir(context);
        AppStorage.ensureDirectory(baseDir);
        AppStorage.ensureDirectory(AppStorage.getSectionDataDir(context));
        AppStorage.ensureDirectory(AppStorage.getImagesDir(context));
        AppStorage.ensureDirectory(AppStorage.getImage2Dir(context));
        AppStorage.ensureDirectory(AppStorage.getCacheDir(context));
        AppStorage.ensureDirectory(AppStorage.getBaseDir(context));
        AppStorage.ensureDirectory(AppStorage.getApksDir(context));
        AppStorage.ensureDirectory(AppStorage.getSectionGroupDir());
    }

    public static void ensureDirectory(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Wraps the backup-aware loader so callers always get a list: a missing or unreadable sections
     * file and a missing backup give an empty list, never null.
     */
    public static ArrayList<Section> loadSectionsOrEmpty(Context context) {
        ArrayList<Section> sections = loadSectionsWithBackup(context);
        if (sections == null) {
            sections = new ArrayList<Section>();
        }
        return sections;
    }

    /**
     * Unlike the other loaders, this one catches any exception, for example a failed cast, and
     * returns null in that case as well as when nothing is stored.
     */
    public static HashMap loadSectionAdList() {
        HashMap result = null;
        App app = App.getInstance();
        try {
            String fileName = getBaseDir(app) + "sectionadlist.dat";
            result = (HashMap) FileUtil.loadObject(fileName);
        } catch (Exception e) {
        }
        return result;
    }

    public static void saveSectionAdList(HashMap list) {
        App app = App.getInstance();
        String fileName = getBaseDir(app) + "sectionadlist.dat";
        FileUtil.saveObject(fileName, list);
    }

    /**
     * Returns whatever loadObject yields, cast to the declared type; a missing file gives null.
     * The loaders below follow the same pattern.
     */
    public static ArrayList loadItemAdList() {
        App app = App.getInstance();
        String fileName = getBaseDir(app) + "itemadlist.dat";
        ArrayList result = (ArrayList) FileUtil.loadObject(fileName);
        return result;
    }

    public static void saveItemAdList(ArrayList list) {
        App app = App.getInstance();
        String fileName = getBaseDir(app) + "itemadlist.dat";
        FileUtil.saveObject(fileName, list);
    }

    public static HashMap loadDetailAdList() {
        App app = App.getInstance();
        String fileName = getBaseDir(app) + "detailadlist.dat";
        HashMap result = (HashMap) FileUtil.loadObject(fileName);
        return result;
    }

    public static void saveSubAdList(ArrayList list) {
        App app = App.getInstance();
        String fileName = getBaseDir(app) + "subadlist.dat";
        FileUtil.saveObject(fileName, list);
    }

    public static ArrayList loadSubAdList() {
        App app = App.getInstance();
        String fileName = getBaseDir(app) + "subadlist.dat";
        ArrayList result = (ArrayList) FileUtil.loadObject(fileName);
        return result;
    }

    public static void saveDetailAdList(HashMap list) {
        App app = App.getInstance();
        String fileName = getBaseDir(app) + "detailadlist.dat";
        FileUtil.saveObject(fileName, list);
    }

    public static AdData loadAdData() {
        App app = App.getInstance();
        String fileName = getBaseDir(app) + "adddata.dat";
        AdData result = (AdData) FileUtil.loadObject(fileName);
        return result;
    }

    public static void saveAdData(AdData data) {
        App app = App.getInstance();
        String fileName = getBaseDir(app) + "adddata.dat";
        FileUtil.saveObject(fileName, data);
    }

    /**
     * Synchronized on the class together with saveSections, so a load never interleaves with the
     * rename-then-write done there.
     */
    private static synchronized ArrayList<Section> loadSectionsWithBackup(Context context) {
        ArrayList<Section> sections = null;
        String ss = AppStorage.getSectionsFile(context);
        File target = new File(ss);

        String backup = ss + "_bak";
        File backupFile = new File(backup);
        if (target.exists()) {
            sections = (ArrayList<Section>) FileUtil.loadObject(AppStorage.getSectionsFile(context));
        }
        // The main file is missing or did not load, so it is deleted and the backup is renamed
        // into its place before loading again. If that load also fails the result is null and the
        // backup is gone.
        if (sections == null && backupFile.exists()) {
            target.delete();
            backupFile.renameTo(target);
            sections = (ArrayList<Section>) FileUtil.loadObject(AppStorage.getSectionsFile(context));
        }
        return sections;
    }

    /**
     * Reads sections.dat under getBaseDir, which is a different directory from the getFilesBaseDir
     * path that saveSections writes and loadSectionsWithBackup reads.
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<Section> loadSections(Context context) {
        String name = getBaseDir(context) + "sections.dat";
        ArrayList<Section> result = (ArrayList<Section>) FileUtil.loadObject(name);
        return result;
    }

    public static synchronized void saveSections(ArrayList<Section> sections, Context context) {
        String ss = AppStorage.getSectionsFile(context);
        File target = new File(ss);

        String backup = ss + "_bak";
        File backupFile = new File(backup);
        // Moving the current file to "_bak" before writing means that if the write fails or leaves
        // an unreadable file, loadSectionsWithBackup can still recover the previous list.
        if (target.exists()) {
            target.renameTo(backupFile);
        }
        FileUtil.saveObject(AppStorage.getSectionsFile(context), sections);
    }

    public static void saveMyArticleTags(ArrayList tags) {
        App app = App.getInstance();
        String fileName = getBaseDir(app) + "myarticle_tag.dat";
        FileUtil.saveObject(fileName, tags);
    }

    public static void saveArticleTags(ArrayList tags) {
        App app = App.getInstance();
        String fileName = getBaseDir(app) + "article_tag.dat";
        FileUtil.saveObject(fileName, tags);
    }

    public static ArrayList loadArticleTags() {
        App app = App.getInstance();
        String fileName = getBaseDir(app) + "article_tag.dat";
        ArrayList result = (ArrayList) FileUtil.loadObject(fileName);
        return result;
    }

    public static void saveSectionTags(ArrayList tags) {
        App app = App.getInstance();
        String fileName = getBaseDir(app) + "section_tag.dat";
        FileUtil.saveObject(fileName, tags);
    }

    public static ArrayList loadSectionTags() {
        App app = App.getInstance();
        String fileName = getBaseDir(app) + "section_tag.dat";
        ArrayList result = (ArrayList) FileUtil.loadObject(fileName);
        return result;
    }

    public static void saveAppRecommend(ArrayList apps) {
        App app = App.getInstance();
        String fileName = getBaseDir(app) + "app_recommend.dat";
        FileUtil.saveObject(fileName, apps);
    }

    public static ArrayList loadAppRecommend() {
        App app = App.getInstance();
        String fileName = getBaseDir(app) + "app_recommend.dat";
        ArrayList result = (ArrayList) FileUtil.loadObject(fileName);
        return result;
    }

    public static void saveSnsCenter(ArrayList sina, Context context) {
        String fileName = getBaseDir(context) + "sns_center.dat";
        FileUtil.saveObject(fileName, sina);
    }

    public static ArrayList loadSnsCenter(Context context) {
        String fileName = getBaseDir(context) + "sns_center.dat";
        ArrayList result = (ArrayList) FileUtil.loadObject(fileName);
        return result;
    }

    /**
     * Both '/' and ':' become '$' so the id can be used as a single file name; for example id
     * "a/b:c" with type 3 maps to "a$b$c&3.dat" in the section_data directory.
     */
    public static SectionData loadSectionData(String sectionId, int sectionType, Context context) {
        String baseSectionId = sectionId.replace("/", "$");
        SectionData data = null;
        String fileName = baseSectionId.replace(":", "$");
        Object object = FileUtil.loadObject(getSectionDataDir(context) + fileName + "&" + sectionType + ".dat");
        // Nothing stored for this id and type, so a fresh SectionData with only id and type set is
        // returned; it is not written to disk here.
        if (object == null) {
            data = new SectionData();
            data.setSectionId(sectionId);
            data.setSectionType(SectionType.getSectionType(sectionType));
        } else {
            data = (SectionData) object;
        }
        return data;
    }

    /**
     * Takes the type from the data object itself and applies the same '$' sanitizing as
     * loadSectionData, so the two resolve to the same file.
     */
    public static void saveSectionData(String sectionId, SectionData sectionData) {
        int sectionType = sectionData.getSectionType().getValue();
        FileUtil.saveObject(getSectionDataDir(App.getInstance()) + sectionId.replace("/", "$").replace(":", "$") + "&" + sectionType + ".dat",
                sectionData);
    }

    public static void saveSectionGroup(String identity, ArrayList data) {
        String fileName = getSectionGroupDir() + identity + "_sectiongroup.dat";
        FileUtil.saveObject(fileName, data);
    }

    public static ArrayList loadSectionGroup(String identity) {
        String fileName = getSectionGroupDir() + identity + "_sectiongroup.dat";
        ArrayList result = (ArrayList) FileUtil.loadObject(fileName);
        return result;
    }

    public static void savePersonalList(String identity, ArrayList data) {
        String fileName = getBaseDir(App.getInstance()) + identity + "_personal.dat";
        FileUtil.saveObject(fileName, data);
    }

    public static ArrayList loadPersonalList(String identity) {
        String fileName = getBaseDir(App.getInstance()) + identity + "_personal.dat";
        ArrayList result = (ArrayList) FileUtil.loadObject(fileName);
        return result;
    }

    public static void saveMonitor(List monitors, Context context) {
        String fileName = getBaseDir(context) + "monitor.dat";
        FileUtil.saveObject(fileName, monitors);
    }

    public static List loadMonitor(Context context) {
        String fileName = getBaseDir(context) + "monitor.dat";
        List result = (List) FileUtil.loadObject(fileName);
        return result;
    }

    /**
     * Builds the set of file names that live sections may use, then deletes every other entry in
     * the section_data directory.
     */
    public static void removeStaleSectionFiles() {
        ArrayList<Section> sections = SectionManager.getInstance().getSections();
        HashSet<String> names = new HashSet<String>();
        for (Section section : sections) {
            if ((section != null) && (section.getSectionType() != null)) {
                // Both the raw-id name and the sanitized name are kept, so files written under
                // either form survive; for id "x/y" and type 2 the set gets "x/y&2.dat" and
                // "x$y&2.dat".
                names.add(section.getId() + "&"
                        + section.getSectionType().getValue() + ".dat");
                String baseSectionId = section.getId().replace("/", "$");
                String fileName = baseSectionId.replace(":", "$");
                names.add(fileName + "&"
                        + section.getSectionType().getValue() + ".dat");
            }
        }
        // This fixed name is always kept, whatever sections are loaded.
        names.add(200 + "&" + 200 + ".dat");
        String dir = getSectionDataDir(App.getInstance());
        File file = new File(dir);
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                String name = f.getName();
                if (!names.contains(name)) {
                    f.delete();
                }
            }
        }
    }

    /**
     * Builds the path from the section id exactly as given, with no '$' substitution.
     */
    public static void deleteSectionData(String sectionId, int sectionType) {
        FileUtil.deleteFile(getSectionDataDir(App.getInstance()) + sectionId + "&"
                + sectionType + ".dat");
    }

    public static String getImagesDir(Context context) {
        return getBaseDir(context) + "images/";
    }

    public static String getImage2Dir(Context context) {
        return getCacheDir(context) + "image2/";
    }

    public static String getCacheDir(Context context) {
        return getBaseDir(context) + "cache/";
    }

    public static String getTemplatesFile(Context context) {
        return getBaseDir(context) + "templates.dat";
    }

    /**
     * Checked on every call, so the result can change between calls if external storage is mounted
     * or unmounted while the app runs.
     */
    public static String getBaseDir(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory() + "/feedreader/pad/";
        } else {
            return context.getCacheDir() + "/feedreader/pad/";
        }
    }

    /**
     * Internal app storage under the context files directory; only the sections file and its
     * backup use it.
     */
    private static String getFilesBaseDir(Context context) {
        return context.getFilesDir() + "/feedreader/pad/";
    }

    private static String getSectionGroupDir() {
        return getBaseDir(App.getInstance()) + "section_group/";
    }

    public static String getSectionDataDir(Context context) {
        return getBaseDir(context) + "section_data/";
    }

    public static String getApksDir(Context context) {
        return getBaseDir(context) + "apks/";
    }

    private static String getSectionsFile(Context context) {
        return getFilesBaseDir(context) + "sections.dat";
    }

    /**
     * mkdirs runs first so a missing directory is created and left empty. Only direct children are
     * deleted, and File.delete fails on a non-empty subdirectory, so nested content stays.
     */
    public static void clearDirectory(final String path) {
        File dir = new File(path);
        dir.mkdirs();
        if (dir.exists()) {
            File[] files = new File(path).listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
        }
    }

    public static void clearOldImages(Context context) {
        AppStorage.deleteImagesOlderThan(context, 4);
    }

    /**
     * Keeps files whose last-modified time falls within the window. The ImageCache loaders reset
     * the time on every successful decode, so images still in use stay.
     */
    public static void deleteImagesOlderThan(Context context, int days) {
        String dir = getImage2Dir(context.getApplicationContext());
        Calendar calendar = Calendar.getInstance();
        // The threshold is now minus the given number of days; with days = 4, any file last
        // modified more than four days before the call is deleted.
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        long timeThreshold = calendar.getTimeInMillis();
        File file = new File(dir);
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                long tm = f.lastModified();
                if (tm < timeThreshold) {
                    f.delete();
                }
            }
        }
    }

    public static void clearImageCache(Context context) {
        String dir = getImage2Dir(context.getApplicationContext());
        File file = new File(dir);
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    public static void placeholder() {
    }

    /**
     * The limit is 200 * 1024 * 1024 = 209,715,200 bytes, counted recursively over image2 by
     * computeDirSize.
     */
    public static boolean isImageCacheFull(Context context) {
        String dir = getImage2Dir(context.getApplicationContext());
        File file = new File(dir);
        long size = computeDirSize(file);
        if ((int) size >= 200 * 1024 * 1024) {
            return true;
        }
        return false;
    }

    /**
     * Formats the image2 size with two decimals in the largest unit that keeps the value at or
     * above 1; for example, 1,536 bytes gives "1.50KB" and 5,242,880 bytes gives "5.00MB".
     */
    public static String getImageCacheSize(Context context) {
        Context appContext = context.getApplicationContext();
        StringBuilder sb = new StringBuilder(6);
        String dir = getImage2Dir(appContext);
        File file = new File(dir);
        double size = computeDirSize(file);
        DecimalFormat df = new DecimalFormat();
        df.applyPattern("0.00");
        // Everything under 1 MiB is shown in KB, so an empty or missing directory gives "0.00KB".
        if (size < 1024 * 1024) {
            double value = size / 1024;
            sb.append(df.format(value));
            sb.append("KB");
        } else if (size < 1024 * 1024 * 1024) {
            double value = size / (1024 * 1024);
            sb.append(df.format(value));
            sb.append("MB");
        } else {
            double value = size / (1024 * 1024 * 1024);
            sb.append(df.format(value));
            sb.append("GB");
        }
        String cacheSize = sb.toString();
        return cacheSize;
    }

    /**
     * Recurses into subdirectories and adds file lengths. listFiles returns null for a missing
     * path or a non-directory, which counts as 0.
     */
    static private long computeDirSize(File dir) {
        long dirSize = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    dirSize += computeDirSize(files[i]);
                } else {
                    dirSize += files[i].length();
                }
            }
        }
        return dirSize;
    }
}
