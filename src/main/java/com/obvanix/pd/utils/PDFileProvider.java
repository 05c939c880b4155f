/*
 * Subclasses FileProvider without overriding anything, so all behaviour comes from FileProvider.
 */
package com.obvanix.pd.utils;

import androidx.core.content.FileProvider;

public class PDFileProvider extends FileProvider {

}
