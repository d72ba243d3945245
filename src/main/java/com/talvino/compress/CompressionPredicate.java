package com.talvino.compress;

/**
 * Decides per input path whether Luban compresses it; false copies nothing and hands the
 * original file back.
 */
public interface CompressionPredicate {
    boolean apply(String path);
}
