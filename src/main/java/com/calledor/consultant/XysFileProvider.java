/*
 * Declares an app-specific FileProvider subclass that adds no behavior of its own.
 */
package com.calledor.consultant;

import androidx.core.content.FileProvider;

public class XysFileProvider extends FileProvider {
}
