/*
 * Declares one no-argument callback, onCellInfoReady, for listeners to implement.
 */
package cn.jiguang.cell;

public interface CellCallback {
    void onCellInfoReady();
}
