package com.obvanix.pd.utils;

/**
 * auth.ToastUtils under the name the later screens and requests import.
 */
public class ToastUtils extends auth.ToastUtils {
}
