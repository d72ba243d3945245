package greendao.util;

/**
 * AES helper of the database module; same keys and cipher as the app's
 * {@link com.talvino.inner.util.AESUtils}.
 */
public class AESUtils extends com.talvino.inner.util.AESUtils {
}
