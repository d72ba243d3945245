/*
 * An empty public class that declares no fields, methods or state.
 */
package com.talvino.inner;

public class DataBindingInfo {

}
