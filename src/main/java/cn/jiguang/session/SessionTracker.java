/*
 * Tracks how long each screen stays in front and groups those times into sessions, which are
 * stored through PreferenceStore and ReportCache. The public start, finish and suspend calls run
 * on the caller's thread. They set timestamps and the tracking flag, append a PageRecord under
 * lock, and queue a StartTask or FinishTask on one single-thread executor. The static
 * onSessionStart uses the stored stop time to decide whether a new session begins, and if so it
 * saves a fresh session report along with the previous cached one. The static onSessionStop stores
 * the stop time and rewrites the cached report with page durations and the session length. The
 * page list and the cached report are shared through the singleton and changed under lock.
 */
package cn.jiguang.session;

import android.app.Application;
import android.content.Context;

import cn.jiguang.analytics.storage.PreferenceStore;
import cn.jiguang.core.prefs.SdkPrefs;
import cn.jiguang.core.config.SdkStatus;
import cn.jiguang.executor.InfoUtils;
import cn.jiguang.wake.ReportCache;
import cn.jiguang.log.Logger;
import cn.jiguang.util.DeviceUtils2;
import cn.jiguang.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionTracker
{
  /**
   * Table filled once by the static initializer; every index used in this class (0 to 29) falls
   * within its 30 entries.
   */
  static final String[] strings;
  private static volatile SessionTracker instance;
  public static boolean started = false;
  public static boolean stopped = false;
  /**
   * A single worker thread runs queued tasks one at a time, in the order they were submitted.
   */
  private ExecutorService executor = Executors.newSingleThreadExecutor();
  private String activityName = null;
  ArrayList<PageRecord> pageRecords = new ArrayList<>();
  /**
   * Idle gap in seconds; it is multiplied by 1000 before being compared with millisecond
   * timestamps.
   */
  long timeoutSeconds = 30L;
  /**
   * Epoch milliseconds when the current page started; set on the caller's thread by startSession
   * and startNamedSession.
   */
  long startTime = 0L;
  /**
   * Copy of startTime taken when a page ends; onSessionStop falls back to it when no session start
   * is stored.
   */
  long lastStartTime = 0L;
  long endTime = 0L;
  /**
   * True when the latest start opened a new session; onSessionStop reads it to skip merging old
   * cached pages.
   */
  boolean shouldReport = false;
  boolean firstRun = true;
  /**
   * Cleared on the first stop, so cached page records are merged into the list at most once per
   * instance.
   */
  boolean needLoadCache = true;
  private boolean tracking = false;
  private boolean enabled = true;
  String sessionId = null;

  private WeakReference<JSONObject> cachedReportRef = null;
  /**
   * In-memory copy of the cached report; loadReport fills it lazily from the cache file, and a new
   * session resets it to null.
   */
  JSONObject report = null;
  /**
   * Guards pageRecords, report and the cache file against races between caller threads and the
   * executor thread.
   */
  final Object lock = new Object();

  /**
   * Double-checked locking; the volatile field makes sure other threads see the instance only
   * after it is fully constructed.
   */
  public static SessionTracker getInstance() {
    if (instance == null)
      synchronized (SessionTracker.class) {
        if (instance == null)
          instance = new SessionTracker();
      }
    return instance;
  }

  private SessionTracker()
  {
  }

  /**
   * Stores the session start and derives a session id even when the SDK is not ready; in that case
   * it returns null and only the preferences change.
   */
  private JSONObject buildReport(Context context, long sessionStart)
  {
    JSONObject result = null;
    PreferenceStore.getInstance().putLong(context, strings[10], this.startTime);
    StringBuilder idBuilder = new StringBuilder();
    String deviceId = DeviceUtils2.getDeviceId(context);
    if (!StringUtils.isEmpty(deviceId))
      idBuilder.append(deviceId);
    String backupId = DeviceUtils2.getBackupId(context);
    if (!StringUtils.isEmpty(backupId))
      idBuilder.append(backupId);
    // The id is the hash of the non-empty device and backup ids followed by the start time, so two
    // sessions on the same device differ only by the time part.
    this.sessionId = DeviceUtils2.hash(idBuilder.append(sessionStart).toString());
    PreferenceStore.getInstance().putString(context, strings[1], this.sessionId);
    JSONObject sessionReport = new JSONObject();
    try
    {
      if (!SdkStatus.isReady(context))
        Logger.info(strings[2], strings[19]);
      else
      {
        putSplitInfo(sessionReport);
        sessionReport.put(strings[4], SdkPrefs.getUid(context));
        sessionReport.put(strings[1], this.sessionId);
        sessionReport.put(strings[7], strings[20]);
        result = sessionReport;
      }
    }
    catch (JSONException e)
    {
    }
    return result;
  }

  /**
   * Expects the caller to have set tracker.startTime and tracker.endTime in epoch milliseconds
   * before this runs.
   */
  static void onSessionStart(SessionTracker tracker, Context context)
  {
    boolean newSession = false;
    if (!SdkStatus.isReady(context))
    {
      Logger.info(strings[2], strings[8]);
      return;
    }
    // A new session begins when the gap since the last stop exceeds the timeout.
    if (tracker.firstRun)
    {
      tracker.firstRun = false;
      Logger.debug(strings[2], strings[3]);
      long lastStop = PreferenceStore.getInstance().getLong(context, strings[9], -1L);
      long gap = tracker.startTime - lastStop;
      // For example, a stored stop at 60,000 ms and a start at 100,000 ms give a gap of 40,000,
      // which exceeds 30 × 1000, so a new session starts; a missing value (-1) always starts one.
      if (lastStop == -1L || gap > tracker.timeoutSeconds * 1000L)
        newSession = true;
    }
    else if (tracker.startTime - tracker.endTime > tracker.timeoutSeconds * 1000L)
    {
      newSession = true;
    }
    tracker.shouldReport = newSession;
    if (tracker.shouldReport)
    {
      Logger.debug(strings[2], strings[6]);
      JSONArray reports = new JSONArray();
      JSONObject sessionReport = tracker.buildReport(context, tracker.startTime);
      if (sessionReport != null)
        reports.put(sessionReport);
      JSONObject cached;
      synchronized (tracker.lock)
      {
        // The cached report belongs to the previous session, so it is tagged, then its file, the
        // in-memory copy and the page list are cleared before new pages arrive.
        cached = tracker.loadReport(context);
        if (cached != null && cached.length() > 0)
        {
          try
          {
            cached.put(strings[7], strings[5]);
            cached.put(strings[4], SdkPrefs.getUid(context));
          }
          catch (Exception e)
          {
          }
          ReportCache.writeCacheFile(context, strings[0], null);
          tracker.report = null;
          tracker.pageRecords = new ArrayList<>();
        }
      }
      // The previous session's report is saved after the new session report, in the same array.
      if (cached != null && cached.length() > 0)
        reports.put(cached);
      ReportCache.saveReports(context, reports);
    }
    else
    {
      // When the session continues, the id saved by the last buildReport is reused.
      tracker.sessionId = PreferenceStore.getInstance().getString(context, strings[1], null);
    }
  }

  /**
   * Stores elements 0 and 1 of the split info string under two keys; a JSONException is passed on
   * to the caller.
   */
  private static void putSplitInfo(JSONObject jsonobject)
    throws JSONException
  {
    String c = InfoUtils.getInfo();
    String cpu1 = c.split("")[0];
    String cpu2 = c.split("")[1];
    jsonobject.put(strings[29], cpu1);
    jsonobject.put(strings[28], cpu2);
  }

  static void onSessionStop(SessionTracker tracker, Context context)
  {
    int index = 0;
    if (context == null)
      return;
    synchronized (tracker.lock)
    {
      // The first key is the one onSessionStart reads as the last stop time for its timeout check.
      PreferenceStore.getInstance().putLong(context, strings[9], tracker.endTime);
      PreferenceStore.getInstance().putLong(context, strings[13], tracker.endTime);
      // On the first stop, page records left in the cache are merged in front of the current ones.
      if (tracker.needLoadCache)
      {
        tracker.needLoadCache = false;
        // When the session is new, onSessionStart has already cleared the cache, so there is
        // nothing to merge.
        if (!tracker.shouldReport && tracker.loadReport(context) != null)
        {
          JSONArray cachedPages = tracker.loadReport(context).optJSONArray(strings[12]);
          if (cachedPages != null)
          {
            ArrayList<PageRecord> merged = new ArrayList<>();
            for (int i = 0; i < cachedPages.length(); i++)
            {
              try
              {
                JSONObject page = cachedPages.optJSONObject(i);
                if (page != null)
                {
                  Iterator<String> keys = page.keys();
                  if (keys.hasNext())
                  {
                    // Each cached page object holds a single name-to-duration pair, so only its
                    // first key is read.
                    String name = keys.next();
                    long duration = page.getLong(name);
                    merged.add(new PageRecord(name, duration));
                  }
                }
              }
              catch (Exception e)
              {
                Logger.error(strings[2], e.getMessage());
              }
            }
            // Older cached pages go first, then pages recorded since start-up, so the order stays
            // chronological.
            merged.addAll(tracker.pageRecords);
            tracker.pageRecords = new ArrayList<>();
            tracker.pageRecords.addAll(merged);
          }
        }
      }
      JSONObject stopReport = tracker.loadReport(context);
      if (stopReport == null)
        stopReport = new JSONObject();
      // The page array is rebuilt from the whole in-memory list each time and replaces the cached
      // one.
      JSONArray pages = new JSONArray();
      for (; index < tracker.pageRecords.size(); index++)
      {
        PageRecord record = tracker.pageRecords.get(index);
        JSONObject page = new JSONObject();
        try
        {
          page.put(record.name, record.duration);
          pages.put(page);
        }
        catch (JSONException e)
        {
        }
      }
      if (pages.length() > 0)
      {
        try
        {
          stopReport.put(strings[12], pages);
        }
        catch (JSONException e)
        {
        }
      }
      // An empty report means no pages and no cached data, so nothing is written.
      if (stopReport.length() > 0)
      {
        try
        {
          long sessionStart = PreferenceStore.getInstance().getLong(context, strings[10], 0L);
          // Used only if the fallback elapsed time is not positive.
          long duration = 10L;
          if (sessionStart == 0L)
          {
            // For example, lastStartTime 1,000,000 and endTime 1,004,500 give 4500 ms, which
            // becomes 4 seconds; lastStartTime is then stored as the session start.
            long elapsed = tracker.endTime - tracker.lastStartTime;
            if (elapsed > 0L)
              duration = elapsed / 1000L;
            PreferenceStore.getInstance().putLong(context, strings[10], tracker.lastStartTime);
          }
          else
          {
            // For example, a stored start of 1,000,000 and an endTime of 1,065,000 give a duration
            // of 65 seconds.
            duration = (tracker.endTime - sessionStart) / 1000L;
          }
          stopReport.put(strings[11], duration);
          stopReport.put(strings[4], SdkPrefs.getUid(context));
          stopReport.put(strings[1], tracker.sessionId);
          putSplitInfo(stopReport);
        }
        catch (Exception e)
        {
        }
        tracker.report = stopReport;
        if (tracker.report != null)
        {
          try
          {
            // Passes the encoded byte length of the report so the cache can make room before the
            // write below.
            ReportCache.trimCache(context, tracker.report.toString().getBytes(strings[14]).length);
          }
          catch (UnsupportedEncodingException e)
          {
          }
          catch (Exception e)
          {
            Logger.error(strings[2], e.getMessage());
          }
        }
        ReportCache.writeCacheFile(context, strings[0], stopReport);
      }
    }
  }

  /**
   * Refuses an Application context because page names come from the context's class, and
   * finishSession matches on that same class name.
   */
  private boolean canTrack(Context context, String functionName)
  {
    if (!this.enabled)
    {
      Logger.warn(strings[2], strings[25]);
      return false;
    }if (context == null)
    {
      Logger.warn(strings[2], strings[27]);
      return false;
    }if ((context instanceof Application))
    {
      Logger.verbose(strings[2], strings[26] + functionName);
      return false;
    }
    return true;
  }

  /**
   * Callers in this class hold lock while calling this, because it both reads and assigns report.
   */
  final JSONObject loadReport(Context context)
  {
    if (this.report == null)
      this.report = ReportCache.readCacheFile(context, strings[0]);
    return this.report;
  }

  public final void startSession(Context context)
  {
    if (canTrack(context, strings[16]))
    {
      started = true;
      // A second start before a finish is ignored, so only the first page's start time counts.
      if (this.tracking)
      {
        Logger.debug(strings[2], strings[15]);
        return;
      }
      this.tracking = true;
      this.startTime = System.currentTimeMillis();
      this.activityName = context.getClass().getName();
      try
      {
        this.executor.execute(new StartTask(this, context));
      }
      catch (Exception e)
      {
      }
    }
  }

  /**
   * Skips canTrack and does not set started; the page name is the given string, not the context's
   * class.
   */
  public final void startNamedSession(Context context, String str)
  {
    if (this.tracking)
    {
      Logger.debug(strings[2], strings[24]);
      return;
    }
    this.tracking = true;
    this.activityName = str;
    this.startTime = System.currentTimeMillis();
    try
    {
      this.executor.execute(new StartTask(this, context));
    }
    catch (Exception e)
    {
    }
  }

  public final void finishSession(Context context)
  {
    if (canTrack(context, strings[21]))
    {
      stopped = true;
      if (!this.tracking)
      {
        Logger.debug(strings[2], strings[23]);
        return;
      }
      // Tracking is cleared even when the class names don't match, so a mismatched finish ends the
      // page without recording it.
      this.tracking = false;
      if ((this.activityName != null) && (this.activityName.equals(context.getClass().getName())))
      {
        this.endTime = System.currentTimeMillis();
        // Duration is in whole seconds, truncated; for example, 2999 ms becomes 2.
        long duration = (this.endTime - this.startTime) / 1000L;
        PageRecord record = new PageRecord(this.activityName, duration);
        synchronized (this.lock)
        {
          this.pageRecords.add(record);
        }
        this.lastStartTime = this.startTime;
        try
        {
          this.executor.execute(new FinishTask(this, context));
        }
        catch (Exception e)
        {
        }
      }
      else
      {
        Logger.warn(strings[2], strings[22]);
      }
    }
  }

  public final void finishNamedSession(Context context, String finishName)
  {
    if (!this.tracking)
    {
      Logger.debug(strings[2], strings[18]);
      return;
    }

    this.tracking = false;
    // As in finishSession, a name mismatch still clears tracking and records nothing.
    if ((this.activityName != null) && (this.activityName.equals(finishName)))
    {
      this.endTime = System.currentTimeMillis();
      long duration = (this.endTime - this.startTime) / 1000L;
      PageRecord record = new PageRecord(this.activityName, duration);
      synchronized (this.lock) {
        this.pageRecords.add(record);
      }
      this.lastStartTime = this.startTime;

      try {
        this.executor.execute(new FinishTask(this, context));
      } catch (Exception e) {
        return;
      }
    } else {
      Logger.verbose(strings[2], strings[17]);
    }
  }

  /**
   * Records the current page and queues a FinishTask but leaves tracking set, so a later finish
   * call still passes its tracking check.
   */
  public final void suspendSession(Context context)
  {
    try
    {
      if ((this.activityName != null) && (this.tracking))
      {
        this.endTime = System.currentTimeMillis();
        long duration = (this.endTime - this.startTime) / 1000L;
        PageRecord record = new PageRecord(this.activityName, duration);
        synchronized (this.lock)
        {
          this.pageRecords.add(record);
        }
        this.lastStartTime = this.startTime;
        this.executor.execute(new FinishTask(this, context));
      }
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Runs once at class load, before any method can read strings.
   */
  static
  {
    String[] encoded = {
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", ""
    };
    String[] decoded = new String[30];
    // Each character is XORed with a key that repeats every five positions.
    for (int index = 0; index < encoded.length; index++)
    {
      char[] chars = encoded[index].toCharArray();
      for (int position = 0; position < chars.length; position++)
      {
        char c = chars[position];
        int key;
        switch (position % 5)
        {
        case 0:
          key = 50;
          break;
        case 1:
          key = 49;
          break;
        case 2:
          key = 100;
          break;
        case 3:
          key = 112;
          break;
        default:
          key = 122;
          break;
        }
        chars[position] = ((char)(key ^ c));
      }
      // Interned so that equal entries share one String instance.
      decoded[index] = new String(chars).intern();
    }
    strings = decoded;
  }
}
