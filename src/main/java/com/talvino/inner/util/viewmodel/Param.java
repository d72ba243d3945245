/*
 * A key/value string pair. The numeric constructors store the decimal text (42 becomes "42"), and
 * the String constructor stores a null value as "".
 */
package com.talvino.inner.util.viewmodel;

public class Param {
    public Param() {

    }

    public Param(String k, String v) {
        if(v == null)
            v="";
        key = k;
        value = v;
    }

    public Param(String k, int i) {
        key = k;
        value = i+"";
    }

    public Param(String k, long i) {
        key = k;
        value = i+"";
    }

    public String key;
    public String value;
}
