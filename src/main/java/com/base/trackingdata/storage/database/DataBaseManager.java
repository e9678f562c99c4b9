/*
 * Stores tracking records in a local SQLite table named BaseBean and moves each one through a
 * simple life cycle. insert adds a record with its Uploaded flag, the query methods return rows
 * not yet uploaded with the newest first, and the update methods set Uploaded to 1. delete then
 * removes the oldest rows whose flag is already 1. One writable database handle is opened in the
 * constructor and shared by every method, normally through the lazily created singleton.
 * Exceptions inside insert, query, update and delete are caught and dropped, so failures show up
 * only as empty lists, zero counts, null or no change.
 */
package com.base.trackingdata.storage.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DataBaseManager {

    private Context context;
    private DatabaseHelper helper;
    private SQLiteDatabase database;
    /**
     * Volatile so that the double-checked creation in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile DataBaseManager INSTANCE;

    /**
     * Only the Context given on the first call is used; later calls return the existing instance
     * and ignore their argument.
     */
    static public DataBaseManager getInstance(final Context c) {
        if (INSTANCE == null) {
            synchronized (DataBaseManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DataBaseManager(c);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Opens the writable database once here, and every method reuses this handle instead of
     * opening its own. The constructor is public, so callers can also build instances apart from
     * the singleton.
     */
    public DataBaseManager(Context context) {
        this.context = context;
        helper = new DatabaseHelper(context);
        database = helper.getWritableDatabase();
    }

    /**
     * @param logBean 数据库的字段
     */
    public void insert(BaseBean logBean) {
        try {
            // Booleans are stored as 1 or 0, and this column order must match the indices read
            // back in getBeanByCursor. The log id is not bound, so it comes from the table. Any
            // error is swallowed and the record is not stored, with no signal to the caller.
            database.execSQL("insert into BaseBean ( eventId, trackDetail, pageName, logType, user_id,  deviceInfo, logLevel, trace_id, server_id, game_id, sdk_ver, app_id, model_name, is_focus, Uploaded, logTime, trackSn ) "
                            + "values ( ? , ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    new Object[]{
                            logBean.getEventId(),
                            logBean.getTrackDetail(),
                            logBean.getPageName(),
                            logBean.getLogType(),
                            logBean.user_id,
                            logBean.getDeviceInfo(),
                            logBean.getLogLevel(),
                            logBean.getTrace_id(),
                            logBean.getServer_id(),
                            logBean.getGame_id(),
                            logBean.getSdk_ver(),
                            logBean.getApp_id(),
                            logBean.getModel_name(),
                            logBean.isIs_focus() ? 1 : 0,
                            logBean.isUploaded() ? 1 : 0,
                            logBean.getLogTime(),
                            logBean.getTrackSn()
                    });
        } catch (Exception e) {
        }
    }

    /**
     * @return 总数
     */
    public int queryCount() {
        int count = 0;
        Cursor c = null;
        try {
            // Counts by loading every row into a cursor and reading its size; returns 0 if the
            // query fails.
            c = database.rawQuery("select * from BaseBean", null);
            if (c != null) {
                count = c.getCount();
            }

        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return count;
    }

    /**
     * @return 未上传的总数
     */
    public int queryCountUploaded() {
        int count = 0;
        Cursor c = null;
        try {
            // Counts rows whose Uploaded flag is 0, that is, records still waiting to be sent.
            c = database.rawQuery("select * from BaseBean where Uploaded = 0 ", null);
            if (c != null) {
                count = c.getCount();
            }
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return count;
    }

    public BaseBean queryLatestBean(String eventId) {
        Cursor c = null;
        try {
            // Picks the row with the largest logTime for this eventId. The loop returns on the
            // first row, so the result is that row, or null when nothing matches or the query
            // fails.
            c = database.rawQuery("select * from BaseBean where eventId = ? order by logTime desc limit 1", new String[]{eventId});
            while (c != null && c.moveToNext()) {
                return getBeanByCursor(c);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    /**
     * @param limit 上限
     * @return 前几个数据
     */
    public List<BaseBean> query(int limit) {
        List<BaseBean> listLog = new ArrayList<BaseBean>();
        Cursor c = null;
        try {
            // Returns up to limit rows not yet uploaded, newest logTime first; the limit is bound
            // as a string argument.
            c = database.rawQuery("select * from BaseBean where Uploaded = 0 order by logTime desc limit ?", new String[]{String.valueOf(limit)});
            while (c != null && c.moveToNext()) {
                listLog.add(getBeanByCursor(c));
            }
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return listLog;
    }

    public List<BaseBean> query(int limit, String loglevel) {
        List<BaseBean> listLog = new ArrayList<BaseBean>();
        Cursor c = null;
        try {
            // Same as query(int) but also needs an exact logLevel match; a level with no rows
            // gives an empty list.
            c = database.rawQuery("select * from BaseBean where Uploaded = 0 and logLevel = ? order by logTime desc limit ? ", new String[]{loglevel, String.valueOf(limit)});
            while (c != null && c.moveToNext()) {
                listLog.add(getBeanByCursor(c));
            }
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return listLog;
    }

    /**
     * @return -----------------------------------
     * 通过cursor组装BaseBean
     */
    private BaseBean getBeanByCursor(Cursor c) {
        // Reads by position, so it depends on the table's column order. Index 0 is the row id
        // stored as logid, and indices 1 to 17 follow the same order as the columns in insert. A
        // flag becomes true only for the stored value 1.
        BaseBean logBean = new BaseBean();
        logBean.setLogid(c.getInt(0));
        logBean.setEventId(c.getString(1));
        logBean.setTrackDetail(c.getString(2));
        logBean.setPageName(c.getString(3));
        logBean.setLogType(c.getString(4));
        logBean.user_id = c.getString(5);
        logBean.setDeviceInfo(c.getString(6));

        logBean.setLogLevel(c.getString(7));
        logBean.setTrace_id(c.getString(8));
        logBean.setServer_id(c.getString(9));
        logBean.setGame_id(c.getString(10));
        logBean.setSdk_ver(c.getString(11));
        logBean.setApp_id(c.getString(12));
        logBean.setModel_name(c.getString(13));
        logBean.setIs_focus(c.getInt(14) == 1);

        logBean.setUploaded(c.getInt(15) == 1);
        logBean.setLogTime(c.getLong(16));
        logBean.setTrackSn(c.getInt(17));
        return logBean;
    }

    public void updateList(List<BaseBean> listLog) {
        try {
            if (listLog == null || listLog.isEmpty()) {
                return;
            }
            // Marks rows in chunks of at most 50, so each update statement carries a bounded
            // number of placeholders; a list under 50 goes in one call.
            int size = 50;
            if (listLog.size() < size) {
                update(listLog);
            } else {
                int sizeListLog = listLog.size();
                int n = sizeListLog / size;
                for (int i = 0; i <= n; i++) {
                    int start = i * size, end;
                    if (start >= sizeListLog) {
                        break;
                    }
                    // end is a chunk length, not an end index. For 120 beans n is 2, and the
                    // chunks are 0 to 50, 50 to 100 and 100 to 120 (length 20). For exactly 100
                    // beans the third pass starts at 100 and breaks.
                    end = start + size > sizeListLog ? sizeListLog - start : size;
                    List<BaseBean> partData = listLog.subList(start, start + end);
                    update(partData);
                }
            }
        } catch (Exception e) {
        }
    }

    public void update(List<BaseBean> list) {
        if (list == null) return;
        try {
            // Builds one placeholder per bean and binds each log id as a string; for three beans
            // this gives "?,?,?" once the trailing comma is removed. Rows are matched by _logid,
            // so the beans must come from a query to carry a real id.
            String[] listLogId = new String[list.size()];
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < list.size(); i++) {
                BaseBean logBean = list.get(i);
                listLogId[i] = String.valueOf(logBean.getLogid());
                s.append("?,");
            }
            if (s.length() > 0) {
                s.deleteCharAt(s.length() - 1);
            }
            String sql = "update BaseBean set Uploaded = 1 where _logid in (" + s.toString() + ")";
            database.execSQL(sql, listLogId);
        } catch (Exception e) {
        }
    }

    public synchronized void update(BaseBean log) {
        if (log == null) return;
        try {
            String sql = "update BaseBean set Uploaded = ? where logTime= ? and eventId = ? ";
            // Matches by logTime and eventId instead of the row id, so every row that shares both
            // values is marked uploaded.
            database.execSQL(sql, new Object[]{1, log.getLogTime(), log.eventId});
        } catch (Exception e) {
        }
    }


    public synchronized void updateExpired(long targetTime) {
        try {
            // Marks every row older than targetTime as uploaded. That hides the row from the query
            // methods and makes it a candidate for delete(int).
            String sql = "update BaseBean set Uploaded = ? where logTime < ?";
            database.execSQL(sql, new Object[]{1, targetTime});
        } catch (Exception e) {
        }
    }

    /**
     * @param limit
     * @return 前几个数据
     */
    public List<BaseBean> queryOldest(int limit) {
        List<BaseBean> listLog = new ArrayList<BaseBean>();
        Cursor c = null;
        try {
            // Returns up to limit rows already uploaded, oldest logTime first; these are the rows
            // delete(int) removes.
            c = database.rawQuery("select * from BaseBean where Uploaded = 1 order by logTime asc limit ?  ", new String[]{String.valueOf(limit)});
            while (c != null && c.moveToNext()) {
                listLog.add(getBeanByCursor(c));
            }
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return listLog;
    }


    /**
     * Removes at most limit of the oldest uploaded rows; rows with Uploaded = 0 are never removed
     * through this path.
     */
    public void delete(int limit) {
        List<BaseBean> listLog = queryOldest(limit);
        delete(listLog);
    }

    void delete(List<BaseBean> lists) {
        try {
            if (lists == null || lists.isEmpty()) return;
            // Uses the same 50-row chunking as updateList, with the same length arithmetic for the
            // last chunk.
            int part = 50;
            if (lists.size() < part) {
                deletePartData(lists);
            } else {
                int sizeListLog = lists.size();
                int n = sizeListLog / part;
                for (int i = 0; i <= n; i++) {
                    int start = i * part, end;
                    if (start >= sizeListLog) {
                        break;
                    }
                    end = start + part > sizeListLog ? sizeListLog - start : part;
                    List<BaseBean> partData = lists.subList(start, start + end);
                    deletePartData(partData);
                }
            }
        } catch (Exception e) {
        }
    }

    private void deletePartData(List<BaseBean> lists) {
        try {
            if (lists == null || lists.isEmpty()) return;
            String[] listLogId = new String[lists.size()];
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < lists.size(); i++) {
                BaseBean logBean = lists.get(i);
                listLogId[i] = String.valueOf(logBean.getLogid());
                s.append("?,");
            }
            if (s.length() > 0) {
                s.deleteCharAt(s.length() - 1);
            }
            // Placeholders and bound ids are built as in update(List), and rows are deleted by
            // _logid.
            String sql = "delete from BaseBean  where _logid in (" + s.toString() + ")";
            database.execSQL(sql, listLogId);
        } catch (Exception e) {
        }
    }

}
