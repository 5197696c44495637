/*
 * Serves web resources from a file cache on disk and otherwise fetches them into it, so that a
 * resource is only ever returned once it is already stored. Three sibling folders hold the data:
 * the body itself, a ".info" file with the max-age in seconds, and a ".head" file with headers as
 * JSON. load checks the body's file age against both the stored max-age and the caller's limit,
 * and returns a WebResourceResponse or null. On a miss it records the url in a static queue and
 * hands the download to HttpDownLoadSupport. The download callbacks remove that queue entry,
 * rename the ".temp" file into place and write the ".info" file.
 */
package cc.sylerel.framework.utilsweb;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import cc.sylerel.framework.dkmhttp.Response;
import cc.sylerel.framework.utils.x;

import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * file Cache design
 *
 *如果文件没有缓存，则下载后立即返回空，下一次的时候则取缓存中的
 *缓存有效期设置
 *
 * 0: 不缓存
 * n: 延时
 */
public class UrlCache
{
    private static final String LOG_TAG = UrlCache.class.getSimpleName();

    /**
     * Kept only for reference; folder lookup goes through cacheBase or getCacheDir.
     */
    protected Context mCtx = null;
    /**
     * Folder holding downloaded bodies under their CacheEntry.fileName; null if createFolder()
     * failed.
     */
    protected File rootDir = null;
    /**
     * Folder holding "<fileName>.info" files whose text is the max-age in decimal seconds.
     */
    protected File rootDirInfo = null;
    /**
     * Folder holding "<fileName>.head" files whose JSON object maps header names to comma-joined
     * values.
     */
    protected File rootDirHead = null;
    /**
     * Optional base folder from the two-argument constructor; when null, getCacheDir() picks the
     * base.
     */
    protected File cacheBase = null;

    /**
     * Static and shared by every instance. A url is present from when load starts its download
     * until a download callback removes it. While it is present, load returns null for that url
     * even if a file exists. Only the keys are consulted here.
     */
    private static final LinkedHashMap<String,Callable<Boolean>> queueMap = new LinkedHashMap<>();

    /**
     * Folder names are appended to the base folder, so the three caches are siblings, e.g.
     * "<base>/webcache" and "<base>/webcacheinfo".
     */
    public static final String APP_WEB = "webcache";
    public static final String APP_WEBINFO = "webcacheinfo";
    public static final String APP_WEBHEAD = "webcachehead";

    /**
     * All durations are in seconds, matching the seconds-based interval computed in load.
     */
    public static final long ONE_MINUTE = 60l;
    public static final long ONE_HOUR = 60l * ONE_MINUTE;
    public static final long ONE_DAY = 24l * ONE_HOUR;
    /**
     * A month is fixed at 30 days, i.e. 2,592,000 seconds.
     */
    public static final long ONE_MONTH = 30l * ONE_DAY;
    /**
     * Twelve 30-day months, so 360 days or 31,104,000 seconds rather than a calendar year.
     */
    public static final long ONE_YEAR = 12l * ONE_MONTH;
    public static final long ONE_SECOND = 1l;
    
    /**
     * Holds the arguments of one load call together so the private helpers can derive the body,
     * ".info" and ".head" paths from one fileName.
     */
    private static class CacheEntry
    {
        public String url = "";
        public String fileName = "";
        public String mimeType = "";
        public String encoding = "";
        /**
         * Default of one day applies only if the field is read before the constructor assigns it;
         * the constructor always overwrites it.
         */
        public long maxAgeSeconds = ONE_DAY;

        private CacheEntry(String url,String fileName,String mimeType,String encoding,long maxAgeSeconds)
        {
            this.url = url;
            this.fileName = fileName;
            this.mimeType = mimeType;
            this.encoding = encoding;
            this.maxAgeSeconds = maxAgeSeconds;
        }
    }

    public UrlCache(Context ctx)
    {
        mCtx = ctx;
        createFolder();
    }

    public UrlCache(Context ctx,File cacheBase)
    {
        mCtx = ctx;
        this.cacheBase = cacheBase;
        createFolder();
    }

    /**
     * Resolves the three folder paths and creates any that are missing. Any exception, such as a
     * null base folder, is only printed, which leaves the folder fields null.
     */
    private void createFolder()
    {
        try
        {
            // An explicit cacheBase wins over the storage-dependent default.
            File file = cacheBase != null ? cacheBase : getCacheDir();
            rootDir = new File(file.getAbsolutePath() + File.separator + APP_WEB);
            rootDirInfo = new File(file.getAbsolutePath() + File.separator + APP_WEBINFO);
            rootDirHead = new File(file.getAbsolutePath() + File.separator + APP_WEBHEAD);
            // createFolder(File) uses mkdir, so the base folder itself must already exist for
            // these to be created.
            createFolder(rootDir);
            createFolder(rootDirInfo);
            createFolder(rootDirHead);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Chooses external app cache when external storage is mounted or is built in (not removable),
     * and the internal app cache otherwise.
     */
    public static File getCacheDir()
    {
        File cacheDir;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || ! Environment.isExternalStorageRemovable())
            cacheDir = x.app().getExternalCacheDir();
        else
            cacheDir = x.app().getCacheDir();

        return cacheDir;
    }

    /**
     * 定义哪些URL需要从本地缓存读取
     */
    private boolean isReadFromCache(String url)
    {
        // Every url passes, so whether load serves from disk depends only on the file existing and
        // its age.
        return true;
    }

    // Returns the stored max-age, -20002 if no info file exists, -20001 if it cannot be read
    private long readWebInfo(CacheEntry cacheEntry)
    {
        // The info file shares the body's fileName plus ".info", so both must be written with the
        // same CacheEntry.
        final String fullFilePathInfo = rootDirInfo.getPath() + File.separator + cacheEntry.fileName + ".info";
        File targetFile = new File(fullFilePathInfo);
        // Sentinel for "no info file". It is negative, so in load's test "interval > webMaxAge"
        // any cached body without info is treated as expired.
        long fileAge = -20002;

        if(targetFile != null && targetFile.exists())
            try
            {
                FileInputStream fileStream = new FileInputStream(targetFile);
                // Sizes the buffer from available() and reads once, assuming the small text file
                // is delivered in a single read.
                byte[] buffer = new byte[fileStream.available()];
                fileStream.read(buffer);
                String strData = EncodingUtils.getString(buffer, "UTF-8");
                fileStream.close();

                // Expects plain decimal seconds such as "3600". Anything else lands in the catch
                // below.
                fileAge = Long.parseLong(strData);
            }
            catch(Exception err)
            {
                // Parse or read failure gives another negative sentinel, which again makes load
                // treat the body as expired.
                fileAge = -20001;
                Log.e(LOG_TAG,"",err);
            }

        return fileAge;
    }

    /**
     * Overwrites "<fileName>.info" with the given text. Returns false for a null value or a write
     * error. Closing happens in finally, and an exception from close propagates.
     */
    private boolean writeWebInfo(String currMaxAge,CacheEntry cacheEntry) throws IOException
    {
        FileOutputStream fileStream = null;

        if (currMaxAge == null)
            return false;

        boolean bSuccess = true;
        final String fullFilePathInfo = rootDirInfo.getPath() + File.separator + cacheEntry.fileName + ".info";
        File targetFile = new File(fullFilePathInfo);

        try
        {
            fileStream = new FileOutputStream(targetFile);
            // Writes length() bytes, which equals the byte count for the ASCII digit strings
            // passed in this class.
            fileStream.write(currMaxAge.getBytes(),0,currMaxAge.length());
            fileStream.flush();
        }
        catch (Exception e)
        {
            bSuccess = false;
            Log.e(LOG_TAG,"",e);
        }
        finally
        {
            if (fileStream != null)
                fileStream.close();

        }

        return bSuccess;
    }

    /**
     * Loads "<fileName>.head" back into a name-to-value map. A missing file or bad JSON yields an
     * empty map rather than null.
     */
    private Map<String,String> readWebHead(CacheEntry cacheEntry)
    {
        final String fullFilePathHead = rootDirHead.getPath() + File.separator + cacheEntry.fileName + ".head";
        File targetFile = new File(fullFilePathHead);
        Map<String,String> headData = new HashMap<>();

        if(targetFile != null && targetFile.exists())
            try
            {
                FileInputStream fileStream = new FileInputStream(targetFile);
                byte[] buffer = new byte[fileStream.available()];
                fileStream.read(buffer);
                String strData = EncodingUtils.getString(buffer, "UTF-8");
                fileStream.close();

                // Values were stored as strings by writeWebHead, so getString reads them back
                // unchanged.
                JSONObject jsonRoot = new JSONObject(strData);

                headData = new HashMap<String,String>();
                Iterator<String> iterKeys = jsonRoot.keys();

                while (iterKeys.hasNext())
                {
                    String currKey = iterKeys.next();
                    String currValue = jsonRoot.getString(currKey);
                    headData.put(currKey, currValue);
                }
            }
            catch(Exception err)
            {
                Log.e(LOG_TAG,"",err);
            }

        return headData;
    }

    /**
     * Serialises response headers to "<fileName>.head" as one JSON object. Each header's value
     * list is flattened into one string.
     */
    private boolean writeWebHead(Map<String,List<String>> mapHead,CacheEntry cacheEntry) throws IOException
    {
        FileOutputStream fileStream = null;

        if(mapHead == null)
            return false;

        boolean bSuccess = true;
        final String fullFilePathHead = rootDirHead.getPath() + File.separator + cacheEntry.fileName + ".head";
        File targetFile = new File(fullFilePathHead);

        JSONObject jsonRoot = new JSONObject();
        Iterator<Map.Entry<String,List<String>>> iterEntry = mapHead.entrySet().iterator();

        while(iterEntry.hasNext())
        {
            Map.Entry<String,List<String>> currEntry = iterEntry.next();

            try
            {
                String currValue = currEntry.getValue().toString();
                // List.toString gives "[a, b]". Stripping brackets stores "a, b"; e.g.
                // ["no-cache","private"] becomes "no-cache, private". Brackets inside a value are
                // removed too.
                currValue = currValue.replace("[", "").replace("]", "");

                // Header maps from URLConnection use a null key for the status line, which cannot
                // be a JSON name and is skipped.
                if(currEntry.getKey() != null)
                    jsonRoot.put(currEntry.getKey(), currValue);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        try
        {
            fileStream = new FileOutputStream(targetFile);
            byte[] headBytes = jsonRoot.toString().getBytes();
            fileStream.write(headBytes,0,headBytes.length);
            fileStream.flush();
        }
        catch (Exception e)
        {
            bSuccess = false;
            Log.e(LOG_TAG,"",e);
        }
        finally
        {
            if(fileStream != null)
                fileStream.close();
        }

        return bSuccess;
    }

    public void createFolder(File folder)
    {
        // Null or already existing folders are left alone; mkdir creates only the last path level.
        if(folder == null||folder.exists())
            return;

        folder.mkdir();
    }

    // Returns the cached resource if still valid; otherwise deletes it or starts a background download
    public WebResourceResponse load(String url,String fileName,String mimeType,String encoding,long maxAgeSeconds)
    {
        try
        {
            CacheEntry cacheEntry= new CacheEntry(url,fileName,mimeType,encoding,maxAgeSeconds);
            if(cacheEntry != null)
            {
                try
                {
                    // The body is looked up under the final name. Downloads write to
                    // "<fileName>.temp" and rename, so a partly written file is never found here.
                    File targetFile = new File(rootDir.getPath() + File.separator + cacheEntry.fileName);
                    if (targetFile.exists()  && isReadFromCache(url))
                    {
                        // A download for this url is still in flight, so the existing file is not
                        // served until the callbacks clear the entry.
                        if (queueMap.containsKey(url))
                            return null;

                        WebResourceResponse webResources = null;
                        long lastModifiedTime = targetFile.lastModified();
                        long timeStampNow = System.currentTimeMillis();
                        // Age of the stored body in whole seconds, from its last-modified time.
                        long interval = (timeStampNow - lastModifiedTime) / 1000;

                        //判断过期, 会根据server发过来的cachae-control进行判断
                        long webMaxAge = readWebInfo(cacheEntry);
                        // Expired if older than the server max-age, older than the caller's
                        // maxAgeSeconds, or if the server said max-age 0. Example: age 300, info
                        // 3600, caller 86400 gives a served file. Age 4000 with the same values
                        // deletes it. With no info file, webMaxAge is -20002 and the file is
                        // deleted.
                        if (interval > webMaxAge || interval > cacheEntry.maxAgeSeconds || webMaxAge == 0)
                        {
                            // Deleting makes the next load take the miss branch, which downloads
                            // again unless the info file holds 0.
                            targetFile.delete();
                            webResources = null;
                        }
                        else
                        {
                            // The opened stream is handed to the WebResourceResponse and is not
                            // closed here; its consumer reads it.
                            webResources = new WebResourceResponse(cacheEntry.mimeType, cacheEntry.encoding, new FileInputStream(targetFile));
                            Map<String,String> postHeadData = new HashMap<>();
                            // Adding Access-Control-Allow-Origin "*" lets pages from any origin
                            // read this locally served response.
                            postHeadData.put("Access-Control-Allow-Origin","*");

                            //补充发送的消息头
                            webResources.setResponseHeaders(postHeadData);
                        }

                        return webResources;
                    }
                    else
                    {
                        // An info value of 0 means the last download reported max-age 0 or no
                        // usable max-age, so the resource is not fetched for caching again.
                        if (readWebInfo(cacheEntry) == 0)
                        {
                            return null;
                        }
                        else
                        {
                            // queueMap is static and keyed by url, so only one download per url is
                            // started across all instances. Entries are removed in onDownloadSuccess,
                            // onDownloadFailed, onDownloadingCancel and onDownloadingNotCache.
                            if (queueMap.containsKey(url) == false)
                            {
                                // Mark the url before calling downloadAndStore so that repeated
                                // load calls during the download neither start a second one nor
                                // read the file.
                                queueMap.put(url, new Callable<Boolean>()
                                {
                                    @Override
                                    public Boolean call() throws Exception {
                                        return true;
                                    }
                                });

                                downloadAndStore(url, cacheEntry);
                            }
                        }
                    }
                }
                catch(Exception e)
                {
                    Log.d(LOG_TAG, "Error reading file over network: ", e);
                }
            }
        }
        catch (Exception e)
        {
            Log.d(LOG_TAG, "Error reading file over network: ", e);
        }

        return null;
    }

    public void register(String url,String fileName,String mimeType,String encoding,long maxAgeSeconds)
    {
        new CacheEntry(url,fileName,mimeType,encoding,maxAgeSeconds);
    }

    /**
     * Blocking download through URLConnection. Each Cache-Control value is parsed for max-age and
     * written to ".info", then the body is copied to ".temp" and renamed. Returns true only after
     * a successful rename.
     */
    private boolean downloadAndStoreWithUrlConnection(final String url, CacheEntry cacheEntry) throws IOException
    {
        URLConnection connection = null;
        InputStream inputStream = null;
        FileOutputStream fOut = null;

        try
        {
            String strRegex = "max-age=";
            String maxAgeStr = null;

            connection = new URL(url).openConnection();
            inputStream = connection.getInputStream();

            // Store the max-age from the Cache-Control header
            Map headers = connection.getHeaderFields();
            List list = (List) headers.get("Cache-Control");

            if (list != null)
            {
                for(int i=0; i<list.size(); i++)
                {
                    maxAgeStr = (String) list.get(i);

                    // Example: "public, max-age=600, must-revalidate" splits into "public, " and
                    // "600, must-revalidate", and splitting the second part on "," gives "600".
                    String[] strSplit = maxAgeStr.split(strRegex);

                    try
                    {
                        if (strSplit[0] != null & strSplit[1] != null)
                        {
                            String[] strAge = strSplit[1].split(",");
                            if (strAge[0] != null)
                                writeWebInfo(strAge[0],cacheEntry);
                        }
                    }
                    catch(Exception e)
                    {
                        // A Cache-Control value without "max-age=" yields a one-element array, so
                        // index 1 throws and the stored max-age becomes 0. With several values,
                        // the last one processed wins.
                        writeWebInfo("0",cacheEntry);
                    }
                }
            }

            String fullFilePath = rootDir.getPath() + File.separator + cacheEntry.fileName + ".temp";

            File targetFile = new File(fullFilePath);

            fOut = new FileOutputStream(targetFile);
            byte[] buffer = new byte[1024];
            // Copies 1 KB at a time until read returns -1 (or 0).
            while (true)
            {
                int byteCount = inputStream.read(buffer);
                if (byteCount <= 0)
                    break;

                fOut.write(buffer, 0, byteCount);
            }
            fOut.flush();

            // Dropping ".temp" gives the path load checks. Until this rename succeeds, load still
            // sees a miss.
            File newfile = new File(fullFilePath.replace(".temp", ""));
            if (!targetFile.renameTo(newfile))
            {
                Log.w(LOG_TAG, "rename file failed, " + fullFilePath);
                return false;
            }

            return true;
        }
        catch (Exception e)
        {
            // Network or file errors are logged and fall through to return false after the streams
            // are closed.
            Log.e(LOG_TAG, "", e);
        }
        finally
        {
            if (inputStream != null)
                inputStream.close();
            if (fOut != null)
                fOut.close();
        }

        return false;
    }

    /**
     * Starts the download through HttpDownLoadSupport with a listener. Every terminal callback
     * removes the url from queueMap; success also renames the file and stores max-age. Returns
     * true once the request has been handed over, whatever its outcome.
     */
    private boolean downloadAndStore(final String url, final CacheEntry cacheEntry)
    {
        try
        {
            // Target path passed to the downloader. onDownloadSuccess rebuilds the same path to
            // rename it.
            final String tempPath = rootDir.getPath() + File.separator + cacheEntry.fileName + ".temp";

            HttpDownLoadSupport.get().download(url, rootDir.getPath() + File.separator, tempPath,
                    new HttpDownLoadSupport.OnDownloadListener()
            {
                @Override
                public void onDownloadSuccess(Response response)
                {
                    try
                    {
                        // The entry is removed first, so later load calls for this url can use the
                        // file or start a new download.
                        if (queueMap != null)
                            queueMap.remove(url);

                        String fullFilePath = rootDir.getPath() + File.separator + cacheEntry.fileName + ".temp";
                        File targetFile = new File(fullFilePath);
                        File newfile = new File(fullFilePath.replace(".temp", ""));
                        if (targetFile.renameTo(newfile) == false)
                        {
                            Log.w(LOG_TAG, "rename file failed, " + fullFilePath);
                        }

                        try
                        {
                            // Takes max-age from the response's Cache-Control. Any exception, such
                            // as a missing cache-control, stores 0, which stops future downloads
                            // of this url in load.
                            int maxAgeSeconds = response.cacheControl().maxAgeSeconds();
                            writeWebInfo("" + maxAgeSeconds, cacheEntry);
                        }
                        catch (Exception e)
                        {
                            writeWebInfo("0", cacheEntry);
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onDownloadFailed()
                {
                    // Only clears the queue entry, so the next load call for this url may start a
                    // fresh download.
                    queueMap.remove(url);
                }

                @Override
                public void onDownloadingCancel()
                {
                    try
                    {
                        if (queueMap != null)
                            queueMap.remove(url);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onDownloadingNotCache()
                {
                    try
                    {
                        if (queueMap != null)
                            queueMap.remove(url);

                        // Storing 0 makes load return null for this url without downloading it
                        // again, and makes any stored body count as expired.
                        writeWebInfo("0", cacheEntry);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onDownloading(int progress)
                {
                }
            });
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // Callers cannot tell from this value whether the download succeeded; the listener
        // callbacks carry the result.
        return true;
    }
}
