package cn.jiguang.wake;

public interface ReportCallback {
    // 0 when the report was uploaded, -1 otherwise
    void onResult(int result);
}
