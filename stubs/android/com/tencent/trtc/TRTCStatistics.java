// Stand-in for Tencent TRTC's TRTCStatistics (the SDK needs native libraries that don't run here): call
// statistics, which the stand-in never reports (it carries no media).
package com.tencent.trtc;

public class TRTCStatistics {
}
