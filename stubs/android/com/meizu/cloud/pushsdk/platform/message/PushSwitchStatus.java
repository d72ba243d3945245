// Stand-in for Meizu push's PushSwitchStatus (the SDK is not served): a status the stand-in never reports.
package com.meizu.cloud.pushsdk.platform.message;

import java.io.Serializable;

public class PushSwitchStatus implements Serializable {
}
