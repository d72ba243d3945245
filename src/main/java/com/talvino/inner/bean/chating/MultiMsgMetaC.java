/*
 * Serializable holder for a single MultiMsgMetaBean, which is set through the constructor or setC
 * and read back with getC.
 */
package com.talvino.inner.bean.chating;

import com.zennoza.tm.tminner.android.pojo.MultiMsgMetaBean;

import java.io.Serializable;

public class MultiMsgMetaC implements Serializable {
    private MultiMsgMetaBean c;

    public MultiMsgMetaC() {
    }


    public MultiMsgMetaC(MultiMsgMetaBean c) {
        this.c = c;
    }

    public MultiMsgMetaBean getC() {
        return c;
    }

    public void setC(MultiMsgMetaBean c) {
        this.c = c;
    }
}
