/*
 * Collects preinstalled wallpaper image files and their metadata from several system partitions
 * and merges them into one map holding a path list, a name list and a version code. Each source
 * directory is scanned for image files, and its wallpaper_info.xml is read with a pull parser into
 * lists for names, version code and a stop flag. The name list then fixes the order of the paths.
 * Directories are visited company first, then customize, then product, and their version codes are
 * summed. A company stop flag can end the walk early, and a static flag set while reading the
 * company directory decides whether later XML parses read the region and operator name arrays.
 */
package com.coloros.wallpapersetter;

import android.content.Context;
import android.os.OplusBaseEnvironment;
import android.os.OplusPropertyList;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WallpaperFileUtils {
    private static final String TAG = "FileUtils";
    private static final String TAG_WALLPAPER_FILE_NAME_ARRAY = "wallpaper_file_name_array";
    private static final String TAG_VERSION_CODE = "versionCode";
    private static final String TAG_ONLY_LOAD_CURR_DIR_WALLPAPER = "only_load_curr_dir_wallpaper";
    private static final String WALLPAPER_IMG_FILE = "common";
    private static final String WALLPAPER_XML_FILE = "wallpaper_info.xml";
    /**
     * Appended to the customize root; because the child starts with a separator, java.io.File
     * joins it as root/media/wallpaper/customize.
     */
    private static final String CUSTOM_WALLPAPER_FILE_DIR = "/media/wallpaper/customize";
    public static final String KEY_WALLPAPER_FILE_PATH = "key_wallpaper_file_path";
    public static final String KEY_WALLPAPER_FILE_NAME_ARRAY = "key_wallpaper_file_name_array";
    private static final String KEY_WALLPAPER_FILE_NAME_ARRAY_REGION
            = "key_wallpaper_file_name_array_region";
    /**
     * Subfolder looked for under the company and product roots, and required under every root when
     * only version codes are read; image files sit in its common folder.
     */
    private static final String WALLPAPER_FILE_DIR = "/decouping_wallpaper";

    private static final String TAG_DEFAULT_LOCK_WALLPAPER_NAME = "default_lock_wallpaper_name";
    /**
     * Starts true and is cleared when the company directory supplies both file paths and names;
     * parseWallpaperXml reads region and operator name arrays only while it is true, so what each
     * parse reads depends on calls made earlier in the process.
     */
    private static boolean sIsReadProductCustomizeWallpaper = true;

    /**
     * @param root the directory that contains decouping_wallpaper
     * @return All wallpaper info in the root directory.
     */
    private static HashMap<String, List<String>> getWallpaperResource(
            File root, int width, int height) {
        // Returns null when the root is missing or has no decouping_wallpaper folder; otherwise
        // the map may come back empty when no image folder exists, since the XML is then not
        // parsed either.
        File wallpaperDecoupingDirFile = root;
        if (wallpaperDecoupingDirFile == null || !wallpaperDecoupingDirFile.exists()) {
            LogUtils.debugE(TAG, "getWallpaperResource. wallpaperDecoupingDirFile = "
                    + wallpaperDecoupingDirFile);
            return null;
        }
        wallpaperDecoupingDirFile = new File(wallpaperDecoupingDirFile.getAbsolutePath() +
                                                                            WALLPAPER_FILE_DIR);
        if (!wallpaperDecoupingDirFile.exists()) {
            LogUtils.debugE(TAG, "getWallpaperResource wallpaperDecoupingDir is not exist ");
            return null;
        }

        HashMap<String, List<String>> allWallpaperMap = new HashMap<String, List<String>>();
        List<String> wallpaperImgPaths = new ArrayList<String>();
        // Height comes before width: width 1080 and height 2400 give /common/res_2400x1080, and
        // the 0, 0 passed by WallpaperGetter gives res_0x0.
        String wallpaperImgFieDirStr = File.separator + WALLPAPER_IMG_FILE + "/res_" + height + "x" + width;
        LogUtils.debugD(TAG, "getWallpaperResource. screenHeight = " + height +
                                                                " screenWidth =" + width +
                                                                " wallpaperImgFieDirStr ="
                                                                + wallpaperImgFieDirStr);
        File wallpaperImgFieDir = new File(wallpaperDecoupingDirFile.getAbsolutePath() +
                                                                  wallpaperImgFieDirStr);
        // Falls back to the shared common folder when no folder matches the resolution.
        if (!wallpaperImgFieDir.exists()) {
            wallpaperImgFieDir = new File(wallpaperDecoupingDirFile.getAbsolutePath() +
                                          File.separator + WALLPAPER_IMG_FILE);
        }
        LogUtils.debugD(TAG, "getWallpaperResource. wallpaperImgFieDir path = " +
                wallpaperImgFieDir.getAbsolutePath() + " wallpaperImgFieDirStr exist" +
                wallpaperImgFieDir.exists());
        if (wallpaperImgFieDir.exists()) {
            traversWallpaperFile(wallpaperImgFieDir, wallpaperImgPaths);
            LogUtils.debugD(TAG, "getWallpaperResource. wallpaperImgFieDir = "
                                            + wallpaperImgPaths.size());
            // The path list is stored before parsing so the XML adds its entries to the same map
            // under separate keys.
            allWallpaperMap.put(KEY_WALLPAPER_FILE_PATH, wallpaperImgPaths);
            File wallpaperXml = new File(wallpaperDecoupingDirFile.getAbsolutePath(),
                    WALLPAPER_XML_FILE);
            // the company directory may keep its xml inside the common folder
            if (!wallpaperXml.exists() && root.equals(OplusBaseEnvironment.getMyCompanyDirectory()))
            {
                wallpaperXml = new File(wallpaperDecoupingDirFile.getAbsolutePath(),
                        WALLPAPER_IMG_FILE + File.separator + WALLPAPER_XML_FILE);
            }
            // Adds name array, version code and stop flag entries to the map; a missing XML file
            // is only logged and leaves just the path list.
            parseWallpaperXml(wallpaperXml, allWallpaperMap);
        }
        return allWallpaperMap;
    }

    /**
     * All wallpaper resource info in the company, customize and product wallpaper directories.
     * @param context is on running app's context
     * @param screenWidth depicted the matched resolution wallpaper.
     * @param screenHeight depicted the matched resolution wallpaper.
     * @return All wallpaper info in the decouping_wallpaper.
     */
    public static HashMap<String, List<String>> getWallpaperResource (Context context,
                                                                        int screenWidth, int screenHeight) {
        // The context is not used; the result depends only on the fixed system directories and the
        // given size.
        return getAllDirectoryWallpaperResource(screenWidth, screenHeight);
    }

    /*
     * All wallpaper resource info in the company, customize and product wallpaper directories.
     * @param screenWidth depicted the matched resolution wallpaper.
     * @param screenHeight depicted the matched resolution wallpaper.
     * @return All wallpaper info in the company, customize and product wallpaper directories.
     */
    private static HashMap<String, List<String>> getAllDirectoryWallpaperResource(
            int screenWidth, int screenHeight) {
        //Step 1: get the company wallpaper resource.
        HashMap<String, List<String>> companyMap = getWallpaperResource(
                OplusBaseEnvironment.getMyCompanyDirectory(), screenWidth, screenHeight);
        HashMap<String, List<String>> carrierMap = null;
        HashMap<String, List<String>> regionMap = null;
        // Running sum of each directory's versionCode; company 3, customize 2 and product 5 end at
        // 10. A non-numeric value makes Integer.parseInt throw NumberFormatException, which leaves
        // this method uncaught.
        int allDirectoryVersionCode = 0;
        boolean onlyLoadCompanyWallpaper = false;
        LogUtils.debugD(TAG, "getAllDirectoryWallpaperResource companyMap = " + companyMap +
                             " carrierMap = " + carrierMap +" regionMap = " + regionMap);
        List<String> allFileNameList = new ArrayList<String>();
        List<String> allFilePathList = new ArrayList<String>();
        ArrayList<String> allDirectoryWallVersionCode = new ArrayList<String>();
        // only get company wallpaper
        if (companyMap != null) {
            // The company XML's only_load_curr_dir_wallpaper text must equal "true" exactly, case
            // included, for the other directories to be skipped.
            List<String> isNeedCarrierWallpaper = companyMap.get(KEY_ONLY_LOAD_CURR_DIR_WALLPAPER);
            if (isNeedCarrierWallpaper != null && isNeedCarrierWallpaper.size() > 0) {
                onlyLoadCompanyWallpaper = TextUtils.equals("true", isNeedCarrierWallpaper.get(0));
            }
            final List<String> filePaths = companyMap.get(KEY_WALLPAPER_FILE_PATH);
            final List<String> fileNames = companyMap.get(KEY_WALLPAPER_FILE_NAME_ARRAY);
            // Company paths and names are taken only as a pair; taking them clears the static flag
            // before the customize and product XML are parsed, so their region and operator arrays
            // are then skipped.
            if ((filePaths != null) && (fileNames != null)) {
                allFilePathList.addAll(filePaths);
                allFileNameList.addAll(fileNames);
                sIsReadProductCustomizeWallpaper = false;
            }
            final List<String> wallpaperVersions = companyMap.get(KEY_VERSION_CODE);
            if (wallpaperVersions != null && wallpaperVersions.size() > 0) {
                // Only the first element is used, since parseWallpaperXml stores each versionCode
                // as a one-element list.
                allDirectoryVersionCode = allDirectoryVersionCode +
                                          Integer.parseInt(wallpaperVersions.get(0));
            }
        }
        LogUtils.debugD(TAG, "getAllDirectoryWallpaperResource onlyLoadCompanyWallpaper = " +
                                                                    onlyLoadCompanyWallpaper);
        // The early return still goes through getAllDirMap, so the company entries alone must
        // match by name or the result is null.
        if (onlyLoadCompanyWallpaper) {
            return getAllDirMap(allFileNameList, allFilePathList, allDirectoryWallVersionCode,
                    allDirectoryVersionCode);
        }
        LogUtils.debugD(TAG, "getAllDirectoryWallpaperResource onlyLoadCompanyWallpaper = false, "
                + "allDirectoryVersionCode = " + allDirectoryVersionCode);

        LogUtils.debugD(TAG , "getAllDirectoryWallpaperResource sIsReadProductCustomizeWallpaper = "
                                              + sIsReadProductCustomizeWallpaper);
        LogUtils.debugD(TAG, "getAllDirectoryWallpaperResource onlyLoadCompanyWallpaper = false, "
                + "allDirectoryVersionCode = " + allDirectoryVersionCode);

        //Step 2: get the customize(common) wallpaper resource.
        HashMap<String, List<String>> wallpaperResource = new HashMap<String, List<String>>();
        final List<String> commonFilePaths = new ArrayList<String>();
        File customizeFileDir = OplusBaseEnvironment.getOplusCustomDirectory();
        // Images come from customize/common and the XML from the customize folder itself; if that
        // folder is missing the map stays empty and nothing is added.
        if (customizeFileDir != null && customizeFileDir.exists()) {
            customizeFileDir = new File(customizeFileDir.getAbsolutePath(),
                                                           CUSTOM_WALLPAPER_FILE_DIR);
            if (customizeFileDir.exists()) {
                traversWallpaperFile(new File(customizeFileDir.getAbsolutePath(),
                           File.separator + WALLPAPER_IMG_FILE),commonFilePaths);
                wallpaperResource.put(KEY_WALLPAPER_FILE_PATH, commonFilePaths);
                parseWallpaperXml(new File(customizeFileDir.getAbsolutePath(),
                                                              WALLPAPER_XML_FILE),wallpaperResource);
            }
            final List<String> customizeFilePaths
                    = wallpaperResource.get(KEY_WALLPAPER_FILE_PATH);
            final List<String> customizeFileNames
                    = wallpaperResource.get(KEY_WALLPAPER_FILE_NAME_ARRAY);
            if (!(customizeFilePaths == null || customizeFileNames == null)) {
                allFilePathList.addAll(customizeFilePaths);
                allFileNameList.addAll(customizeFileNames);
            }
            List<String> customizeDirectoryWallVersionCode
                    = wallpaperResource.get(KEY_VERSION_CODE);
            if (customizeDirectoryWallVersionCode != null &&
                    customizeDirectoryWallVersionCode.size() > 0) {
                allDirectoryVersionCode = allDirectoryVersionCode +
                            Integer.parseInt(customizeDirectoryWallVersionCode.get(0));
            }
        }

        //Step 3: get the product wallpaper resource.
        HashMap<String, List<String>> productResource = new HashMap<String, List<String>>();
        List<String> allFilePathListOC = new ArrayList<String>();
        File productFileDir = OplusBaseEnvironment.getMyProductDirectory();
        // Product images come from decouping_wallpaper/common and its XML from
        // decouping_wallpaper.
        if (productFileDir != null && productFileDir.exists()) {
            productFileDir = new File(productFileDir.getAbsolutePath(),
                                                             WALLPAPER_FILE_DIR);
            if (productFileDir.exists()) {
                traversWallpaperFile(new File(productFileDir.getAbsolutePath(),
                           File.separator + WALLPAPER_IMG_FILE),allFilePathListOC);
                productResource.put(KEY_WALLPAPER_FILE_PATH, allFilePathListOC);
                parseWallpaperXml(new File(productFileDir.getAbsolutePath(),
                                                           WALLPAPER_XML_FILE),productResource);
            }
        }
        // Product contributes only when at least one file was found there, and its version code is
        // skipped otherwise.
        if (allFilePathListOC.size() > 0) {
            allFilePathList.addAll(allFilePathListOC);
            List<String> wallpaperFileNameList = productResource.get(KEY_WALLPAPER_FILE_NAME_ARRAY);
            List<String> wallpaperFileNameListRegion
                    = productResource.get(KEY_WALLPAPER_FILE_NAME_ARRAY_REGION);
            List<String> wallpaperFileNameListOperator = productResource.get
                    (KEY_WALLPAPER_FILE_NAME_ARRAY_OPERATOR);
            // operator names take precedence over region names, then the default names
            if (wallpaperFileNameListOperator != null) {
                allFileNameList.addAll(wallpaperFileNameListOperator);
            } else {
                if (wallpaperFileNameListRegion != null) {
                    allFileNameList.addAll(wallpaperFileNameListRegion);
                } else if (wallpaperFileNameList != null) {
                    allFileNameList.addAll(wallpaperFileNameList);
                }
            }
            final List<String> wallpaperVersions = productResource.get(KEY_VERSION_CODE);
            if (wallpaperVersions != null && wallpaperVersions.size() > 0) {
                allDirectoryVersionCode = allDirectoryVersionCode +
                        Integer.parseInt(wallpaperVersions.get(0));
            }
        }

        // Step 4: get all wallpaper resource.
        LogUtils.debugD(TAG, "getAllDirectoryWallpaperResource allFileNameList size:"
                                 + allFileNameList.size() + ", allFilePathList size:"
                                 + allFilePathList.size() + ", allDirectoryVersionCode = "
                                 + allDirectoryVersionCode);
        // Paths from all directories are joined in visit order, and getAllDirMap then reorders
        // them by the joined name list.
        return getAllDirMap(allFileNameList, allFilePathList, allDirectoryWallVersionCode,
                allDirectoryVersionCode);
    }

    /**
     * Packs the merged lists into the result map, returning null when either list is empty or no
     * name matches a path. The path list is replaced by its name-ordered subset while the name
     * list is stored as given, so it can be longer than the paths. The summed version code is
     * stored as a one-element string list under version_code.
     */
    private static HashMap<String, List<String>> getAllDirMap(List<String> allFileNameList ,
                                                  List<String> allFilePathList,
                                                  List<String> allDirectoryWallVersionCode,
                                                  int allDirectoryVersionCode) {
        if (allFileNameList.size() == 0 || allFilePathList.size() == 0) {
            LogUtils.debugE(TAG, "getAllDirectoryWallpaperResource wallpaper " +
                    "allFileNameList or allFilePathList null");
            return null;
        }
        HashMap<String, List<String>> allResource = null;
        List<String> allPathList = sortList(allFilePathList, allFileNameList);
        if (allPathList.size() == 0) {
            LogUtils.debugE(TAG, "getAllDirectoryWallpaperResource sort sortPathList null");
            return null;
        }
        allResource = new HashMap<String, List<String>>();
        allResource.put(KEY_WALLPAPER_FILE_PATH, allPathList);
        allResource.put(KEY_WALLPAPER_FILE_NAME_ARRAY, allFileNameList);
        allDirectoryWallVersionCode.add(Integer.toString(allDirectoryVersionCode));
        LogUtils.debugE(TAG, "getAllDirectoryWallpaperResource allDirectoryVersionCode = " +
                allDirectoryVersionCode);
        allResource.put(KEY_VERSION_CODE, allDirectoryWallVersionCode);
        return allResource;
    }

    /**
     * Sums versionCode values from the company, operator, country, customize and product
     * directories without scanning images. After each of the first three, a stop flag of "true"
     * returns the sum so far, and a directory without the flag leaves the earlier false value in
     * place. Example: company 3 with no flag and operator 4 with flag true returns 7, and the
     * country, customize and product directories are not read.
     */
    public static int getAllDirectoryWallpaperVersionCode() {
        int allDirectoryVersionCode = 0;
        boolean onlyLoadCompanyWall = false;

        HashMap<String, String> companyVersionCode
                = getWallpaperVersionCode(OplusBaseEnvironment.getMyCompanyDirectory());
        if (companyVersionCode != null) {
            // The literal "version_code" equals KEY_VERSION_CODE, the key getWallpaperVersionCode
            // stores under.
            String companyCode = companyVersionCode.get("version_code");
            if (companyVersionCode != null && !TextUtils.isEmpty(companyCode)) {
                allDirectoryVersionCode = allDirectoryVersionCode + Integer.parseInt(companyCode);
            }
            if (companyVersionCode.get(KEY_ONLY_LOAD_CURR_DIR_WALLPAPER) != null) {
                onlyLoadCompanyWall = TextUtils.equals("true",
                        companyVersionCode.get(KEY_ONLY_LOAD_CURR_DIR_WALLPAPER));
            }
            if (onlyLoadCompanyWall) {
                return allDirectoryVersionCode;
            }
        }

        // A null map, from a missing directory or XML, adds nothing and moves on to the next
        // directory.
        HashMap<String, String> carrierMap = getWallpaperVersionCode(OplusBaseEnvironment.getMyOperatorDirectory());
        if (carrierMap != null) {
            String carrierCode = carrierMap.get("version_code");
            if (!TextUtils.isEmpty(carrierCode)) {
                allDirectoryVersionCode = allDirectoryVersionCode +
                        Integer.parseInt(carrierCode);
            }
            if (carrierMap.get(KEY_ONLY_LOAD_CURR_DIR_WALLPAPER) != null) {
                onlyLoadCompanyWall = TextUtils.equals("true",
                        carrierMap.get(KEY_ONLY_LOAD_CURR_DIR_WALLPAPER));
            }
            if (onlyLoadCompanyWall) {
                return allDirectoryVersionCode;
            }
        }

        HashMap<String, String> regionMap = getWallpaperVersionCode(OplusBaseEnvironment.getMyCountryDirectory());
        if (regionMap != null) {
            String regionCode = regionMap.get("version_code");
            if (!TextUtils.isEmpty(regionCode)) {
                allDirectoryVersionCode = allDirectoryVersionCode +
                        Integer.parseInt(regionCode);
            }
            if (regionMap.get(KEY_ONLY_LOAD_CURR_DIR_WALLPAPER) != null) {
                onlyLoadCompanyWall = TextUtils.equals("true",
                        regionMap.get(KEY_ONLY_LOAD_CURR_DIR_WALLPAPER));
            }
            if (onlyLoadCompanyWall) {
                return allDirectoryVersionCode;
            }
        }

        // Customize and product values are always added when present; no stop flag is checked for
        // them.
        HashMap<String, String> customizeVersionCodeMap
                = getWallpaperVersionCode(OplusBaseEnvironment.getOplusCustomDirectory());
        if (customizeVersionCodeMap != null) {
            String customizeVersionCode = customizeVersionCodeMap.get("version_code");
            if (!TextUtils.isEmpty(customizeVersionCode)) {
                allDirectoryVersionCode = allDirectoryVersionCode +
                        Integer.parseInt(customizeVersionCode);
            }
        }

        HashMap<String, String> productVersionCodeMap
                = getWallpaperVersionCode(OplusBaseEnvironment.getMyProductDirectory());
        if (productVersionCodeMap != null) {
            String productVersionCode = productVersionCodeMap.get("version_code");
            if (!TextUtils.isEmpty(productVersionCode)) {
                allDirectoryVersionCode = allDirectoryVersionCode +
                        Integer.parseInt(productVersionCode);
            }
        }
        return allDirectoryVersionCode;
    }

    /**
     * Reads only a directory's XML into a string map holding the stop flag and version code. It
     * returns null when the root, its decouping_wallpaper folder or every candidate XML is
     * missing, and an empty map when the XML has neither entry.
     */
    private static HashMap<String, String> getWallpaperVersionCode(File wallpaperRootDirectory) {
        HashMap<String, String> wallpaperVersionCode = null;
        if ((wallpaperRootDirectory == null) || !wallpaperRootDirectory.exists()) {
            return wallpaperVersionCode;
        }
        File wallpaperDecoupingDir = new File(wallpaperRootDirectory.getAbsolutePath(),
                WALLPAPER_FILE_DIR);
        if (!wallpaperDecoupingDir.exists()) {
            return null;
        }
        File wallpaperInfoXml = new File(wallpaperDecoupingDir.getAbsolutePath(),
                WALLPAPER_XML_FILE);
        if (!wallpaperInfoXml.exists() && wallpaperRootDirectory.equals(OplusBaseEnvironment.getMyCompanyDirectory()))
        {
            // The company fallback is decouping_wallpaper/common, the same path used by the
            // resource loader.
            wallpaperInfoXml = new File(wallpaperDecoupingDir.getAbsolutePath(),
                    WALLPAPER_IMG_FILE + File.separator + WALLPAPER_XML_FILE);
        }
        // For the customize root the fallback is
        // root/media/wallpaper/customize/wallpaper_info.xml, and it is reached only when
        // root/decouping_wallpaper exists, because the check above returns first.
        if (!wallpaperInfoXml.exists() && wallpaperRootDirectory.equals(OplusBaseEnvironment.getOplusCustomDirectory())) {
            wallpaperInfoXml = new File(wallpaperRootDirectory.getAbsolutePath(),
                    CUSTOM_WALLPAPER_FILE_DIR + File.separator + WALLPAPER_XML_FILE);
        }
        if (!wallpaperInfoXml.exists()) {
            return null;
        }
        wallpaperVersionCode = new HashMap<String, String>();
        HashMap<String, List<String>> allWallpaperMap = new HashMap<String, List<String>>();
        // The parse also follows the static flag, but only the stop flag and version code are read
        // back from it here.
        parseWallpaperXml(wallpaperInfoXml, allWallpaperMap);
        List<String> isNeedCarrierWallpaper = allWallpaperMap.get(KEY_ONLY_LOAD_CURR_DIR_WALLPAPER);
        if (isNeedCarrierWallpaper != null && isNeedCarrierWallpaper.size() > 0) {
            wallpaperVersionCode.put(KEY_ONLY_LOAD_CURR_DIR_WALLPAPER,isNeedCarrierWallpaper.get(0));
            LogUtils.debugD(TAG,"getWallpaperVersionCode wallpaperRootDirectory = "
                            + wallpaperRootDirectory + "wallpaperVersionCode " + isNeedCarrierWallpaper.get(0));
        }
        List<String> currentDirectoryWallVersionCode = allWallpaperMap.get(KEY_VERSION_CODE);
        if (currentDirectoryWallVersionCode != null && currentDirectoryWallVersionCode.size() > 0) {
            wallpaperVersionCode.put(KEY_VERSION_CODE, currentDirectoryWallVersionCode.get(0));
        }
        return wallpaperVersionCode;
    }

    /**
     * Streams the XML once with Android's pull parser, acting on start tags only and filling the
     * map; each recognised tag overwrites any earlier entry under its key. Any exception,
     * including one from a malformed file, is logged and ends parsing, leaving whatever was stored
     * so far.
     */
    private static void parseWallpaperXml(File xmlFile,
                                          HashMap<String, List<String>> wallpaperResource) {
        if (xmlFile == null || !xmlFile.exists()) {
            LogUtils.debugE(TAG,"parseWallpaperXml wallpaper xml file not exist!!");
            return;
        }
        XmlPullParser parser = null;
        try (FileInputStream inputStream = new FileInputStream(xmlFile)) {
            parser = Xml.newPullParser();
            parser.setInput(inputStream, "utf-8");
            int eventType = parser.getEventType();
            // Region and operator are read once per parse; each becomes a tag such as
            // wallpaper_file_name_array_eu. An empty value gives an empty tag that no element name
            // equals.
            String regionMark = getRegionMark();
            String operator = getOperatorName();
            LogUtils.debugD(TAG,"parseWallpaperXml. regionMark = " + regionMark +
                    " , operator = " + operator);
            String wallpaperArrayRegion = getTagWithSuffix(regionMark);
            String wallpaperArrayOperator = getTagWithSuffix(operator);
            String name = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        if (TAG_DEFAULT_LOCK_WALLPAPER_NAME.equals(name)) {
                            // nextText consumes the element's text, so its value is only logged
                            // and nothing is stored for the default lock wallpaper.
                            Log.i(TAG, "name: " + name + ",text: " + parser.nextText());
                            break;
                        }
                        if (TAG_ONLY_LOAD_CURR_DIR_WALLPAPER.equals(name)) {
                            final List<String> readWallpaperVersionCode = new ArrayList<String>();
                            // nextText leaves the parser on the closing tag, so the parser.next()
                            // at the end of the loop moves past this element.
                            readWallpaperVersionCode.add(parser.nextText());
                            wallpaperResource.put(KEY_ONLY_LOAD_CURR_DIR_WALLPAPER,readWallpaperVersionCode);
                            break;
                        }
                        if (TAG_VERSION_CODE.equals(name)) {
                            final List<String> readWallpaperVersionCode = new ArrayList<String>();
                            readWallpaperVersionCode.add(parser.nextText());
                            wallpaperResource.put(KEY_VERSION_CODE, readWallpaperVersionCode);
                            break;
                        }
                        if (TAG_WALLPAPER_FILE_NAME_ARRAY.equals(name)) {
                            parseWallpaperXmlArray(wallpaperResource, parser,
                                    TAG_WALLPAPER_FILE_NAME_ARRAY, KEY_WALLPAPER_FILE_NAME_ARRAY);
                            break;
                        }
                        // region and operator arrays are only read while no company wallpaper was loaded
                        if (wallpaperArrayRegion.equals(name) && sIsReadProductCustomizeWallpaper) {
                            Log.i(TAG, "name: " + name + ",wallpaperArrayRegion: "
                                    + wallpaperArrayRegion);
                            parseWallpaperXmlArray(wallpaperResource, parser,
                                    wallpaperArrayRegion, KEY_WALLPAPER_FILE_NAME_ARRAY_REGION);
                            break;
                        }
                        if (wallpaperArrayOperator.equals(name) && sIsReadProductCustomizeWallpaper) {
                            Log.i(TAG, "name: " + name + ",wallpaperArrayOperator: "
                                    + wallpaperArrayOperator);
                            parseWallpaperXmlArray(wallpaperResource, parser,
                                    wallpaperArrayOperator, KEY_WALLPAPER_FILE_NAME_ARRAY_OPERATOR);
                            break;
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            LogUtils.debugE(TAG, "getWallpaperFileArray e = " + e);
        }
    }

    /**
     * Collects the text of each item child after the array's start tag, stopping at the first end
     * tag the loop sees. That is the array's own closing tag, because nextText consumes each
     * item's end tag. For <array><item>a</item><item>b</item></array> it stores [a, b]. An empty
     * array stores nothing, so the key stays absent and callers treat it like a missing array.
     * Parser errors propagate to parseWallpaperXml.
     */
    private static void parseWallpaperXmlArray(HashMap<String, List<String>> wallpaperResource,
                                               XmlPullParser parser,
                                               String arrayTag, String key) throws
                                                XmlPullParserException, IOException {
        List<String> listTmp = new ArrayList<String>();
        String tag;
        for (int eventType = parser.next() ; eventType != XmlPullParser.END_TAG ;
             eventType = parser.next()) {
            tag = parser.getName();
            if (eventType == XmlPullParser.START_TAG && "item".equals(tag)) {
                listTmp.add(parser.nextText());
            }
            if (eventType == XmlPullParser.END_TAG || arrayTag.equals(tag)) {
                break;
            }
        }
        if (listTmp.size() > 0) {
            wallpaperResource.put(key, listTmp);
        }else{
            LogUtils.debugW(TAG, "parseWallpaperXmlArray list.size = 0.");
        }
    }

    /**
     * Appends the absolute path of each entry in the folder, files and subfolders alike. listFiles
     * returns null when the path is not a readable folder, which is logged and adds nothing.
     * Listing order is not defined, which is why sortList later reorders paths by name.
     */
    private static void traversWallpaperFile(File findFileDir, List<String> filePaths) {
        if (findFileDir == null || !findFileDir.exists()) {
            LogUtils.debugE(TAG, "traversWallpaperFile target not exist");
            return;
        }
        File[] lFiles = findFileDir.listFiles();
        if (lFiles == null) {
            LogUtils.debugE(TAG, "traversWallpaperFile target is empty");
            return;
        }
        for (File lFile : lFiles) {
            // Any entry whose name contains preview or thumb is left out, wherever the word
            // appears in the name.
            if (lFile.getName().contains("preview") || lFile.getName().contains("thumb"))
                continue;
            filePaths.add(lFile.getAbsolutePath());
        }
    }

    /**
     * Reorders paths to follow the name list by mapping each path's base name, the text between
     * the last slash and the last dot, to the path. For paths /x/wp02.jpg and /x/wp01.png with
     * names [wp01, wp02, wp03] the result is [/x/wp01.png, /x/wp02.jpg], and wp03 is skipped
     * because it has no file. Two paths with the same base name keep only the later one, a name
     * listed twice adds its path twice, and paths lacking a slash or a dot are ignored.
     */
    private static List<String> sortList(List<String> filePaths, List<String> fileNames) {
        String filePath;
        List<String> sortList = new ArrayList<String>();
        HashMap<String, String> hashMap = new HashMap<String, String>(50);
        for (int i = 0; i < filePaths.size(); i++) {
            filePath = filePaths.get(i);
            if (TextUtils.isEmpty(filePath)) continue;
            if (filePath.lastIndexOf("/") == -1) continue;
            if (filePath.lastIndexOf(".") == -1) continue;
            hashMap.put(filePath.substring(
                    filePath.lastIndexOf("/") + 1, filePath.lastIndexOf(".")), filePath);
        }
        for (int j = 0; j < fileNames.size(); j++) {
            filePath = hashMap.get(fileNames.get(j));
            if (TextUtils.isEmpty(filePath)) {
                LogUtils.debugD(TAG,"sortList filePath is null");
                continue;
            }
            sortList.add(filePath);
        }
        return sortList;
    }

    /**
     * Internal key under which the only_load_curr_dir_wallpaper text is stored in parsed maps.
     */
    private static final String KEY_ONLY_LOAD_CURR_DIR_WALLPAPER = "key_only_load_curr_dir_wallpaper";
    /**
     * Public key for the version code list; getAllDirectoryWallpaperVersionCode reads the same
     * string as a literal.
     */
    public static final String KEY_VERSION_CODE = "version_code";
    /**
     * Key for the operator-specific name array, which is preferred over the region array when the
     * product names are merged.
     */
    private static final String KEY_WALLPAPER_FILE_NAME_ARRAY_OPERATOR
            = "key_wallpaper_file_name_array_operator";

    /**
     * Objects.toString yields an empty string when the property constant is null, and
     * getTagWithSuffix turns that into an empty tag.
     */
    private static String getRegionMark() {
        return Objects.toString(OplusPropertyList.OPLUS_REGIONMARK, "");
    }

    private static String getOperatorName() {
        return Objects.toString(OplusPropertyList.OPLUS_OPERATOR, "");
    }

    /**
     * Builds the suffixed array tag by trimming and lowercasing the value, so " EU " becomes
     * wallpaper_file_name_array_eu; empty input returns an empty string instead.
     */
    private static String getTagWithSuffix(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return "";
        }
        String wallpaperArrayNamer = "wallpaper_file_name_array_" + tag.trim().toLowerCase();
        LogUtils.debugD(TAG,"getTagWithSuffix wallpaperArrayName= " + wallpaperArrayNamer);
        return wallpaperArrayNamer;
    }
}
