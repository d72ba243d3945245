// Stand-in for Vivo push's UnvarnishedMessage (the SDK is not served): a pass-through message; this stand-in pushes none.
package com.vivo.push.model;

import java.io.Serializable;

public class UnvarnishedMessage implements Serializable {
}
