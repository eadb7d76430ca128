package cn.jiguang.session;

// A page shown during a session and for how many seconds
final class PageRecord {
    final String name;
    final long duration;

    PageRecord(String name, long duration) {
        this.name = name;
        this.duration = duration;
    }
}
