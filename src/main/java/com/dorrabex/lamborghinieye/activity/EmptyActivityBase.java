/*
 * Declares an empty abstract base type with no members.
 */
package com.dorrabex.lamborghinieye.activity;

public abstract class EmptyActivityBase {
}
