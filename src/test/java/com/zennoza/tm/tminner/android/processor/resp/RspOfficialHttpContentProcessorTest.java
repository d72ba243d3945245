/*
 * Checks RspOfficialHttpContentProcessor.updateMsg on an official message whose text marks links
 * as <key> and whose meta holds a linkDesc JSON string that maps each key to a label JSON string
 * with type, url and nickName. After updateMsg is given the key form, the text shows that label's
 * nickName in place of the key, the label moves from key form to key form1, and the help label
 * stays as it was.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import greendao.gen.OfficialAccountMsg;

/**
 * The stored official message after one of its links was used and reported disabled.
 */
@RunWith(RobolectricTestRunner.class)
public class RspOfficialHttpContentProcessorTest {

    /**
     * Returns a string, not an object, because linkDesc holds each label as nested JSON text.
     */
    private static String label(String nickName, String url) {
        JSONObject label = new JSONObject();
        label.put("type", 1);
        label.put("url", url);
        label.put("nickName", nickName);
        return label.toJSONString();
    }

    @Test
    public void disabledLinkLeavesTheOtherLinkAsItWas() {
        JSONObject links = new JSONObject();
        // The help url begins with the form url, so keeping it intact shows the change goes by
        // key, not by matching url text.
        links.put("form", label("form sent", "https://portal/form"));
        links.put("help", label("help", "https://portal/form-help"));
        JSONObject meta = new JSONObject();
        meta.put("linkDesc", links.toJSONString());
        OfficialAccountMsg msg = new OfficialAccountMsg();
        msg.setMsg("Fill in the <form>, see <help>");
        msg.setMeta(meta.toJSONString());

        new RspOfficialHttpContentProcessor().updateMsg(msg, Collections.singletonList("form"));

        assertEquals("Fill in the <form sent>, see <help>", msg.getMsg());
        // Both meta and linkDesc are strings, so the result is parsed twice to reach the labels.
        JSONObject after = JSONObject.parseObject(JSONObject.parseObject(msg.getMeta()).getString("linkDesc"));
        assertNull(after.getString("form"));
        assertEquals("https://portal/form-help", JSONObject.parseObject(after.getString("help")).getString("url"));
        // The disabled link's label is kept under form1 with its url unchanged.
        assertEquals("https://portal/form", JSONObject.parseObject(after.getString("form1")).getString("url"));
    }
}
