package com.obvanix.pd.utils;

import auth.EncryptUtils;

/**
 * auth.EncryptUtils under the name RealNameApi imports.
 */
public class CryptoUtils extends EncryptUtils {
}
