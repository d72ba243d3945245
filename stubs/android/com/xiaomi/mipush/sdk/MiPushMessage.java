// Stand-in for Xiaomi MiPush's MiPushMessage (the SDK is not served): a pushed message; this stand-in pushes none.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
}
