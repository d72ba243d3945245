// Stand-in for Meizu push's SubTagsStatus (the SDK is not served): a status the stand-in never reports.
package com.meizu.cloud.pushsdk.platform.message;

import java.io.Serializable;

public class SubTagsStatus implements Serializable {
}
