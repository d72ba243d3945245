package greendao.util;

/**
 * Null/empty checks of the database module; the same as the base library's.
 */
public class GeneralUtils extends com.prirator.android.lib.util.GeneralUtils {
}
