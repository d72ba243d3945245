/*
 * Holds the chat emoticon tables and converts text between bare and bracketed emoticon codes.
 * expressionImgs with expressionImgNames, and expressionImgs_panel with expressionImgNames_panel,
 * are parallel arrays: one index gives a drawable and the code typed for it, "*#del" marks a
 * delete cell, and 0 with "" marks an empty cell. createFaceMap turns the first pair into a
 * code-to-drawable lookup, and znExpressionMap gives a bracketed Chinese label for each code.
 * phraseSendText removes the square brackets around codes and getFromatedText adds them.
 */
package com.talvino.inner.view.chatView;

import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Expressions {

    /**
     * Index i belongs with expressionImgNames[i], and both arrays hold 81 entries. A drawable
     * added or removed here must be mirrored at the same index there, or every later code maps to
     * the wrong image. Each 0 entry sits under an empty name, which createFaceMap skips.
     */
    public static int[] expressionImgs = new int[] {
            R.drawable.emotion_01, R.drawable.emotion_02, R.drawable.emotion_03, R.drawable.emotion_04, R.drawable.emotion_05, R.drawable.emotion_06, R.drawable.emotion_07, R.drawable.emotion_08,
            R.drawable.emotion_09, R.drawable.emotion_10, R.drawable.emotion_11, R.drawable.emotion_12, R.drawable.emotion_13, R.drawable.emotion_14, R.drawable.emotion_15, R.drawable.emotion16,
            R.drawable.emotion_17, R.drawable.emotion_18, R.drawable.emotion_19, R.drawable.emotion_20, R.drawable.emotion_21, R.drawable.emotion_22, R.drawable.emotion_23, R.drawable.emotion_del_normal,
            R.drawable.emotion_24, R.drawable.emotion_25, R.drawable.emotion_26, R.drawable.emotion_27, R.drawable.emotion_28, R.drawable.emotion_29, R.drawable.emotion_30, R.drawable.emotion_31,
            R.drawable.emotion_32, R.drawable.emotion_33, R.drawable.emotion_34, R.drawable.emotion_35, R.drawable.emotion_36, R.drawable.emotion_37, R.drawable.emotion_38, R.drawable.emotion_39,
            R.drawable.emotion_40, R.drawable.emotion_41, R.drawable.emotion_42, R.drawable.emotion_43, R.drawable.emotion_44, R.drawable.emotion_45, R.drawable.emotion_46, R.drawable.emotion_del_normal,
            R.drawable.emotion_47, R.drawable.emotion_48, R.drawable.emotion_49, R.drawable.emotion_50, R.drawable.emotion_51, R.drawable.emotion_52, R.drawable.emotion_53, R.drawable.emotion_54,
            R.drawable.emotion_55, R.drawable.emotion_56, R.drawable.emotion_57, R.drawable.emotion_58, R.drawable.emotion_59, R.drawable.emotion_60, R.drawable.emotion_61, R.drawable.emotion_62,
            R.drawable.emotion_63, R.drawable.emotion_64, R.drawable.emotion_65, R.drawable.emotion_66, R.drawable.emotion_67,0,0,0,
            0,0,0,0,0,0,0,0,
            R.drawable.emotion_del_normal
    };

    /**
     * "*#del" sits at indices 23, 47 and 80, beside emotion_del_normal in expressionImgs.
     */
    public static String[] expressionImgNames = new String[] {
            "/:tp", "/:tx", "/:dx", "/:sa", "/:ks", "/:hanx", "/:ka", "/:wq",
            "/:ll", "/:kl", "/:jj", "/:hx", "/:lh", "/:zk", "/:bs", "/:ot",
            "/:shuai", "/:yw", "/:dhl", "/:zj", "/:cy", "/:zm", "/:ku", "*#del",
            "/:gz", "/:xu", "/:wbk", "/:sk", "/:am", "/:jk", "/:yun", "/:xd",
            "/:xs", "/:zan", "/:ws", "/:ruo", "/:by", "/:ye", "/:lai", "/:dg",
            "/:kf", "/:bz", "/:cm", "/:dc", "/:jy", "/:mm", "/:kj", "*#del",
            "/:kn", "/:ng", "/:nk", "/:qq", "/:fn", "/:sz", "/:sq", "/:wx",
            "/:ax", "/:huaix", "/:cf", "/:hd", "/:bb", "/:xk", "/:jz", "/:heih",
            "/:zhoum", "/:baiy", "/:lih", "/:dl", "/:wl", "","","",
            "","","","","","","","",
            "*#del"
    };

    /**
     * Panel order of the drawables, paired by index with expressionImgNames_panel; both hold 72
     * entries, with the delete drawable at indices 23, 47 and 71. The source rows are not all five
     * long (one has four), so count positions rather than reading them off the layout.
     */
    public static int[] expressionImgs_panel = new int[] {
            R.drawable.emotion_54, R.drawable.emotion_01, R.drawable.emotion_02, R.drawable.emotion_03, R.drawable.emotion_04,
            R.drawable.emotion_45, R.drawable.emotion_55, R.drawable.emotion_05, R.drawable.emotion_56, R.drawable.emotion_06,
            R.drawable.emotion_07, R.drawable.emotion_12, R.drawable.emotion_10, R.drawable.emotion_48, R.drawable.emotion_09,

            R.drawable.emotion_08, R.drawable.emotion_11, R.drawable.emotion_46, R.drawable.emotion_43, R.drawable.emotion_49,
            R.drawable.emotion_13, R.drawable.emotion_26, R.drawable.emotion_47, R.drawable.emotion_del_normal, R.drawable.emotion_52,

            R.drawable.emotion_44, R.drawable.emotion_15, R.drawable.emotion_24, R.drawable.emotion_28, R.drawable.emotion16,
            R.drawable.emotion_14, R.drawable.emotion_41, R.drawable.emotion_53, R.drawable.emotion_51, R.drawable.emotion_17,
            R.drawable.emotion_30, R.drawable.emotion_29, R.drawable.emotion_18, R.drawable.emotion_27,

            R.drawable.emotion_20, R.drawable.emotion_23, R.drawable.emotion_25, R.drawable.emotion_31, R.drawable.emotion_32,
            R.drawable.emotion_33, R.drawable.emotion_34, R.drawable.emotion_35, R.drawable.emotion_del_normal, R.drawable.emotion_37,

            R.drawable.emotion_36, R.drawable.emotion_38, R.drawable.emotion_58, R.drawable.emotion_59, R.drawable.emotion_64,
            R.drawable.emotion_60, R.drawable.emotion_61, R.drawable.emotion_62, R.drawable.emotion_67, R.drawable.emotion_63,

            R.drawable.emotion_66, R.drawable.emotion_65, R.drawable.emotion_57, R.drawable.emotion_40, R.drawable.emotion_39,
            0, 0, 0, 0, 0,

            0, 0, R.drawable.emotion_del_normal
    };

    /**
     * Only the panel uses these; createFaceMap and getFromatedText read the main tables.
     */
    public static String[] expressionImgNames_panel = new String[] {
            "/:wx", "/:tp", "/:tx", "/:dx", "/:sa",
            "/:mm", "/:ax", "/:ks", "/:huaix", "/:hanx",

            "/:ka", "/:hx", "/:kl", "/:ng", "/:ll",
            "/:wq", "/:jj", "/:kj", "/:dc", "/:nk",

            "/:lh", "/:wbk", "/:kn", "*#del", "/:sz",
            "/:jy", "/:bs", "/:gz", "/:am", "/:ot",

            "/:zk", "/:bz", "/:sq", "/:fn", "/:shuai",
            "/:yun", "/:jk", "/:yw", "/:sk", "/:zj",

            "/:ku", "/:xu", "/:xd", "/:xs", "/:zan",
            "/:ws", "/:ruo", "*#del", "/:ye", "/:by",

            "/:lai", "/:hd", "/:bb", "/:baiy", "/:xk",
            "/:jz", "/:heih", "/:wl", "/:zhoum", "/:dl",

            "/:lih", "/:cf", "/:kf", "/:dg", "",
            "","","","","",

            "","*#del"
    };

    /**
     * Double-brace initialisation makes an anonymous HashMap subclass that is filled once when the
     * class loads. It also holds codes that appear in neither image table, such as "/:kx" and
     * "/:b0". As a shared static map, any change a caller makes is seen by every other reader.
     */
    public static Map<String, String> znExpressionMap = new HashMap<String, String>() {{
        put("/:kx", "[开心]");
        put("/:xm", "[羡慕]");
        put("/:as", "[哀伤]");
        put("/:fad", "[发呆]");
        put("/:nu", "[怒]");
        put("/:jon", "[囧]");
        put("/:bairm", "[白日梦]");
        put("/:bn", "[暴怒]");
        put("/:fen", "[愤]");
        put("/:hqmm", "[含情脉脉]");
        put("/:hc", "[花痴]");
        put("/:mq", "[勉强]");
        put("/:wn", "[无奈]");
        put("/:toux", "[投降]");
        put("/:gx", "[恭喜]");
        put("/:sj", "[睡觉]");
        put("/:fd", "[奋斗]");
        put("/:han", "[汗]");
        put("/:duibq", "[对不起]");
        put("/:dk", "[大哭]");
        put("/:haozy", "[好主意]");
        put("/:xia", "[吓]");
        put("/:ss", "[搜索]");
        put("/:cs", "[财神]");
        put("/:zcm", "[招财猫]");
        put("/:b0", "[图片]");
        put("/:wx", "[微笑]");
        put("/:tp", "[调皮]");
        put("/:qq", "[亲亲]");
        put("/:tx", "[偷笑]");
        put("/:dx", "[大笑]");
        put("/:sa", "[示爱]");
        put("/:mm", "[卖萌]");
        put("/:ax", "[爱心]");
        put("/:ks", "[口水]");
        put("/:cm", "[财迷]");
        put("/:huaix", "[坏笑]");
        put("/:hanx", "[憨笑]");
        put("/:ka", "[可爱]");
        put("/:hx", "[害羞]");
        put("/:kl", "[可怜]");
        put("/:ng", "[难过]");
        put("/:ll", "[流泪]");
        put("/:wq", "[委屈]");
        put("/:jj", "[纠结]");
        put("/:kj", "[愧疚]");
        put("/:dc", "[打颤]");
        put("/:nk", "[难堪]");
        put("/:lh", "[流汗]");
        put("/:wbk", "[挖鼻孔]");
        put("/:kn", "[困]");
        put("/:dhl", "[打呼噜]");
        put("/:sz", "[睡着]");
        put("/:jy", "[加油]");
        put("/:bs", "[鄙视]");
        put("/:gz", "[鼓掌]");
        put("/:am", "[傲慢]");
        put("/:ot", "[呕吐]");
        put("/:zk", "[抓狂]");
        put("/:bz", "[闭嘴]");
        put("/:sq", "[生气]");
        put("/:zm", "[咒骂]");
        put("/:fn", "[发怒]");
        put("/:shuai", "[衰]");
        put("/:yun", "[晕]");
        put("/:jk", "[惊恐]");
        put("/:yw", "[疑问]");
        put("/:sk", "[思考]");
        put("/:zj", "[再见]");
        put("/:cy", "[抽烟]");
        put("/:ku", "[酷]");
        put("/:xu", "[嘘]");
        put("/:xd", "[心动]");
        put("/:xs", "[心碎]");
        put("/:zan", "[赞]");
        put("/:ws", "[握手]");
        put("/:ruo", "[弱]");
        put("/:ye", "[耶]");
        put("/:by", "[不要]");
        put("/:lai", "[来]");
        put("/:cf", "[吃饭]");
        put("/:kf", "[咖啡]");
        put("/:dg", "[蛋糕]");
        put("/:hd", "[好的]");
        put("/:bb", "[抱抱]");
        put("/:baiy", "[白眼]");
        put("/:xk", "[笑哭]");
        put("/:jz", "[机智]");
        put("/:heih", "[嘿哈]");
        put("/:wl", "[捂脸]");
        put("/:zhoum", "[皱眉]");
        put("/:lih", "[礼花]");
        put("/:dl", "[打脸]");
    }};

    /**
     * Builds a new raw map on every call, from code to drawable id boxed as an Integer, by pairing
     * expressionImgNames[i] with expressionImgs[i]; for example "/:tp" maps to emotion_01. Null
     * and empty names are skipped, so the 0 cells never enter. The three "*#del" cells share one
     * key, so the map keeps a single entry for it, written last from index 80.
     */
    public static Map createFaceMap() {

        Map faceMap = new HashMap();
        if (faceMap.isEmpty()) {
            for (int i = 0; i < expressionImgNames.length; i++) {
                String obj = expressionImgNames[i];
                if (null != obj && !"".equals(obj)) {
                    faceMap.put(expressionImgNames[i], expressionImgs[i]);
                }
            }
            return faceMap;
        }
        return faceMap;
    }

    // 发送前去掉表情代码外的方括号
    public static String phraseSendText(String msg) {
        // The reluctant .+? stops at the first ] after "[/:", so "[/:wx][/:tp]" gives two matches,
        // not one that spans both. Any bracketed "/:" text matches, whether or not it is a known
        // code.
        Pattern p = Pattern.compile("\\[/:.+?\\]");
        Matcher m = p.matcher(msg);
        // Matching runs over the unchanged msg while replacements go into s, so the matcher's
        // positions stay valid as s gets shorter.
        String s = msg;
        while (m.find()) {
            String group = m.group();
            // replace changes every copy of the group at once: "[/:wx] and [/:wx]" becomes "/:wx
            // and /:wx" on the first match, and the second match finds nothing left to change.
            s = s.replace(group, group.substring(1, group.length()-1));
        }
        return s;
    }

    /**
     * Brackets every known code in the text, the reverse of phraseSendText. "hi/:wx" becomes
     * "hi[/:wx]". Each name is replaced as literal text.
     */
    public static String getFromatedText(String str) {

        // Empty input returns "" rather than null.
        String rs = "";
        if (GeneralUtils.isNullOrEmpty(str)) {
            return rs;
        } else {
            rs = str;
        }

        // Input should not already hold bracketed codes, because "[/:wx]" would become "[[/:wx]]".
        for (String item : expressionImgNames) {

            // Empty cells must be skipped, because replacing "" would insert "[]" between every
            // pair of characters.
            if (GeneralUtils.isNotNullOrEmpty(item)) {
                if (rs.contains(item)) {
                    rs = rs.replace(item, "[" + item + "]");
                }
            }
        }

        return rs;
    }
}
