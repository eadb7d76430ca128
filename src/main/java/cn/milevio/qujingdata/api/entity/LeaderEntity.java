/*
 * Declares an empty class with no fields or methods.
 */
package cn.milevio.qujingdata.api.entity;

public class LeaderEntity {
}
