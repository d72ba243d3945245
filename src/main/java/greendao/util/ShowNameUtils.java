package greendao.util;

/**
 * Display-name rules of the database module; the same as the app's
 * {@link com.talvino.inner.util.ShowNameUtils}.
 */
public class ShowNameUtils extends com.talvino.inner.util.ShowNameUtils {
}
