/*
 * Serializable wrapper around one TextMsgMetaBean in field c, set through the constructor or setC.
 */
package com.talvino.inner.testben;

import com.zennoza.tm.tminner.android.pojo.TextMsgMetaBean;

import java.io.Serializable;

public class TextMsgMetaC implements Serializable {

    private TextMsgMetaBean c;


    public TextMsgMetaC(){}

    public TextMsgMetaC(TextMsgMetaBean c) {
        this.c = c;
    }

    public TextMsgMetaBean getC() {
        return c;
    }

    public void setC(TextMsgMetaBean c) {
        this.c = c;
    }
}
