package cn.milevio.qujingdata.dao;

/**
 * 缓存表
 */
public class CacheDao {
}
