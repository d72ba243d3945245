// Stand-in for Meizu push's MzPushMessage (the SDK is not served): a pushed message; this stand-in pushes none.
package com.meizu.cloud.pushsdk.handler;

import java.io.Serializable;

public class MzPushMessage implements Serializable {
}
