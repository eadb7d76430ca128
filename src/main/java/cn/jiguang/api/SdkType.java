/*
 * Declares the SDK type enum, whose only constant is JANALYTICS.
 */
package cn.jiguang.api;

public enum SdkType {
    JANALYTICS
}
