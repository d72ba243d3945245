/*
 * Empty subclass of AndroidX FileProvider; all behaviour is inherited unchanged.
 */
package com.talvino.inner.util;

import androidx.core.content.FileProvider;

public class BuglyFileProvider extends FileProvider {
}
