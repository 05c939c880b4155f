package com.obvanix.pd.UI.xToast;

/**
 * PD抽象类
 */

public abstract class XToastConfig {
}
