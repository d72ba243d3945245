/*
 * Serializable wrapper around one MultiMsgMetaBean held in field c, set through the constructor or
 * setC.
 */
package com.talvino.inner.testben;

import com.zennoza.tm.tminner.android.pojo.MultiMsgMetaBean;

import java.io.Serializable;

public class MultiMsgMetaC implements Serializable {



    public MultiMsgMetaC(){}

    public MultiMsgMetaC(MultiMsgMetaBean c) {
        this.c = c;
    }





    private MultiMsgMetaBean c;


    public MultiMsgMetaBean getC() {
        return c;
    }

    public void setC(MultiMsgMetaBean c) {
        this.c = c;
    }
}
