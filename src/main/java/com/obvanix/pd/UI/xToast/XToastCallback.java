/*
 * Empty abstract class with no fields or methods, so subclasses supply all behavior.
 */
package com.obvanix.pd.UI.xToast;

public abstract class XToastCallback {
}
