/*
 * Keeps emoticon codes such as "/:wx" in arrays that run in parallel with arrays of drawable
 * resource ids, plus maps from codes to bracketed labels, and converts text between bare codes and
 * codes wrapped in square brackets. The arrays form two sets: the `_mic` arrays and the plain
 * arrays, each with a `_panel` variant. createFaceMap and createFaceMap_mic pair each non-empty
 * code with the id at the same index, so every name array must stay index-aligned with its image
 * array. getFromatedText and getFromatedText_mic add the brackets, and phraseSendText and
 * phraseSendText_mic strip them again. All tables are public, static and mutable and are shared by
 * every caller; the methods shown read them but never write to them.
 */
package com.zennoza.tm.tminner.util.decodeMessage;

import com.zennoza.tm.tminner.R;
import com.prirator.android.lib.util.GeneralUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Only static members, so callers never need an instance and there is no per-object state.
 */
public class Expressions {

    /**
     * Holds 61 ids that line up one-to-one with expressionImgNames_mic. For example, index 0 is
     * emoji_wx for "/:wx", and emoji_delete sits at indexes 27, 55 and 60, where the name array
     * holds "*tmdel". Inserting or removing an entry here without the same change in the name
     * array shifts every later pairing in createFaceMap_mic.
     */
    public static int[] expressionImgs_mic = {
            R.drawable.emoji_wx,//微笑
            R.drawable.emoji_tp,//调皮
            R.drawable.emoji_qq,//亲亲
            R.drawable.emoji_tx,//偷笑
            R.drawable.emoji_dx,//大笑
            R.drawable.emoji_sa,//示爱
            R.drawable.emoji_mm,//卖萌
            R.drawable.emoji_ax,//爱心
            R.drawable.emoji_ks,//口水
            R.drawable.emoji_cm,//财迷
            R.drawable.emoji_huaix,//坏笑
            R.drawable.emoji_hanx,//憨笑
            R.drawable.emoji_ka,//可爱
            R.drawable.emoji_hx,//害羞
            R.drawable.emoji_kl,//可怜
            R.drawable.emoji_ng,//难过
            R.drawable.emoji_ll,//流泪
            R.drawable.emoji_wq,//委屈
            R.drawable.emoji_jj,//纠结
            R.drawable.emoji_kj,//愧疚
            R.drawable.emoji_dc,//打颤
            R.drawable.emoji_nk,//难堪
            R.drawable.emoji_lh,//流汗
            R.drawable.emoji_wbk,//挖鼻孔
            R.drawable.emoji_kn,//困
            R.drawable.emoji_dhl,//打呼噜
            R.drawable.emoji_sz,//睡着
            R.drawable.emoji_delete,//删除

            R.drawable.emoji_jy,//加油 #
            R.drawable.emoji_bs,//鄙视 #
            R.drawable.emoji_gz,//鼓掌 #
            R.drawable.emoji_am,//傲慢 #
            R.drawable.emoji_ot,//呕吐
            R.drawable.emoji_zk,//抓狂
            R.drawable.emoji_bz,//闭嘴
            R.drawable.emoji_sq,//生气
            R.drawable.emoji_zm,//咒骂
            R.drawable.emoji_fn,//发怒
            R.drawable.emoji_shuai,//衰
            R.drawable.emoji_yun,//晕
            R.drawable.emoji_jk,//惊恐
            R.drawable.emoji_yw,//疑问
            R.drawable.emoji_sk,//思考 #
            R.drawable.emoji_zj,//再见 #

            R.drawable.emoji_cy,//抽烟
            R.drawable.emoji_ku,//酷
            R.drawable.emoji_xu,//嘘
            R.drawable.emoji_xd,//心动
            R.drawable.emoji_xs,//心碎
            R.drawable.emoji_zan,//赞
            R.drawable.emoji_ws,//握手
            R.drawable.emoji_ruo,//弱
            R.drawable.emoji_ye,//耶
            R.drawable.emoji_by,//不要 #
            R.drawable.emoji_lai,//来 #
            R.drawable.emoji_delete,//删除

            R.drawable.emoji_cf,//吃饭 *
            R.drawable.emoji_kf,//咖啡 *
            R.drawable.emoji_dg,//蛋糕 *
            R.drawable.emoji_hd,//好的 *
            R.drawable.emoji_delete,//删除
    };

    /**
     * The code at index i names the image at expressionImgs_mic[i]. Both arrays have 61 entries,
     * and createFaceMap_mic would throw ArrayIndexOutOfBoundsException if this array grew longer
     * than the image array. getFromatedText_mic also uses this array as its list of codes to wrap.
     */
    public static String[] expressionImgNames_mic = {
            "/:wx","/:tp","/:qq","/:tx","/:dx",
            "/:sa","/:mm","/:ax","/:ks","/:cm",
            "/:huaix","/:hanx","/:ka","/:hx","/:kl",
            "/:ng","/:ll","/:wq","/:jj","/:kj",
            "/:dc","/:nk","/:lh","/:wbk","/:kn",
            "/:dhl","/:sz","*tmdel","/:jy","/:bs",
            "/:gz","/:am","/:ot","/:zk","/:bz",
            "/:sq","/:zm","/:fn","/:shuai","/:yun",
            "/:jk","/:yw","/:sk","/:zj","/:cy",
            "/:ku","/:xu","/:xd","/:xs","/:zan",
            "/:ws","/:ruo","/:ye","/:by","/:lai",
            "*tmdel","/:cf","/:kf","/:dg","/:hd",
            "*tmdel",
    };

    /**
     * Holds the same 61 codes in the same order as expressionImgNames_mic, and lines up index for
     * index with expressionImgs_panel_mic.
     */
    public static String[] expressionImgNames_panel_mic = {
            "/:wx","/:tp","/:qq","/:tx","/:dx",
            "/:sa","/:mm","/:ax","/:ks","/:cm",
            "/:huaix","/:hanx","/:ka","/:hx","/:kl",
            "/:ng","/:ll","/:wq","/:jj","/:kj",
            "/:dc","/:nk","/:lh","/:wbk","/:kn",
            "/:dhl","/:sz","*tmdel","/:jy","/:bs",
            "/:gz","/:am","/:ot","/:zk","/:bz",
            "/:sq","/:zm","/:fn","/:shuai","/:yun",
            "/:jk","/:yw","/:sk","/:zj","/:cy",
            "/:ku","/:xu","/:xd","/:xs","/:zan",
            "/:ws","/:ruo","/:ye","/:by","/:lai",
            "*tmdel","/:cf","/:kf","/:dg","/:hd",
            "*tmdel",
    };

    /**
     * Holds the same 61 ids in the same order as expressionImgs_mic, including emoji_delete at 27,
     * 55 and 60, so it pairs with expressionImgNames_panel_mic exactly as the non-panel arrays
     * pair.
     */
    public static int[] expressionImgs_panel_mic = {
            R.drawable.emoji_wx,//微笑
            R.drawable.emoji_tp,//调皮
            R.drawable.emoji_qq,//亲亲
            R.drawable.emoji_tx,//偷笑
            R.drawable.emoji_dx,//大笑
            R.drawable.emoji_sa,//示爱
            R.drawable.emoji_mm,//卖萌
            R.drawable.emoji_ax,//爱心
            R.drawable.emoji_ks,//口水
            R.drawable.emoji_cm,//财迷

            R.drawable.emoji_huaix,//坏笑
            R.drawable.emoji_hanx,//憨笑
            R.drawable.emoji_ka,//可爱
            R.drawable.emoji_hx,//害羞
            R.drawable.emoji_kl,//可怜
            R.drawable.emoji_ng,//难过
            R.drawable.emoji_ll,//流泪
            R.drawable.emoji_wq,//委屈
            R.drawable.emoji_jj,//纠结
            R.drawable.emoji_kj,//愧疚

            R.drawable.emoji_dc,//打颤
            R.drawable.emoji_nk,//难堪
            R.drawable.emoji_lh,//流汗
            R.drawable.emoji_wbk,//挖鼻孔
            R.drawable.emoji_kn,//困
            R.drawable.emoji_dhl,//打呼噜
            R.drawable.emoji_sz,//睡着
            R.drawable.emoji_delete,//删除


            R.drawable.emoji_jy,//加油 #
            R.drawable.emoji_bs,//鄙视 #

            R.drawable.emoji_gz,//鼓掌 #
            R.drawable.emoji_am,//傲慢 #
            R.drawable.emoji_ot,//呕吐
            R.drawable.emoji_zk,//抓狂
            R.drawable.emoji_bz,//闭嘴
            R.drawable.emoji_sq,//生气
            R.drawable.emoji_zm,//咒骂
            R.drawable.emoji_fn,//发怒
            R.drawable.emoji_shuai,//衰
            R.drawable.emoji_yun,//晕

            R.drawable.emoji_jk,//惊恐
            R.drawable.emoji_yw,//疑问
            R.drawable.emoji_sk,//思考 #
            R.drawable.emoji_zj,//再见 #
            R.drawable.emoji_cy,//抽烟
            R.drawable.emoji_ku,//酷
            R.drawable.emoji_xu,//嘘
            R.drawable.emoji_xd,//心动
            R.drawable.emoji_xs,//心碎
            R.drawable.emoji_zan,//赞
            R.drawable.emoji_ws,//握手
            R.drawable.emoji_ruo,//弱
            R.drawable.emoji_ye,//耶
            R.drawable.emoji_by,//不要 #
            R.drawable.emoji_lai,//来 #
            R.drawable.emoji_delete,//删除


            R.drawable.emoji_cf,//吃饭 *
            R.drawable.emoji_kf,//咖啡 *
            R.drawable.emoji_dg,//蛋糕 *
            R.drawable.emoji_hd,//好的 *
            R.drawable.emoji_delete,//删除
    };

    /**
     * Holds 72 ids paired by index with expressionImgNames_panel, in a different order from
     * expressionImgs. For example, index 0 is emotion_54, paired with "/:wx". emotion_del_normal
     * sits at 23, 47 and 71 to match "*#del", and the zeros at 64–70 line up with the empty names
     * there.
     */
    public static int[] expressionImgs_panel = {
            R.drawable.emotion_54,
            R.drawable.emotion_01,
            R.drawable.emotion_02,
            R.drawable.emotion_03,
            R.drawable.emotion_04,
            R.drawable.emotion_07,
            R.drawable.emotion_55,
            R.drawable.emotion_05,
            R.drawable.emotion_56,
            R.drawable.emotion_06,
            R.drawable.emotion_45,

            R.drawable.emotion_12,
            R.drawable.emotion_10,
            R.drawable.emotion_48,
            R.drawable.emotion_09,
            R.drawable.emotion_08,
            R.drawable.emotion_11,
            R.drawable.emotion_46,
            R.drawable.emotion_43,
            R.drawable.emotion_49,
            R.drawable.emotion_13,
            R.drawable.emotion_26,

            R.drawable.emotion_47,
            R.drawable.emotion_del_normal,
            R.drawable.emotion_52,
            R.drawable.emotion_44,
            R.drawable.emotion_15,
            R.drawable.emotion_24,
            R.drawable.emotion_28,
            R.drawable.emotion16,
            R.drawable.emotion_14,
            R.drawable.emotion_41,
            R.drawable.emotion_53,
            R.drawable.emotion_51,

            R.drawable.emotion_17,
            R.drawable.emotion_30,
            R.drawable.emotion_29,
            R.drawable.emotion_18,
            R.drawable.emotion_27,
            R.drawable.emotion_20,
            R.drawable.emotion_23,
            R.drawable.emotion_25,
            R.drawable.emotion_31,
            R.drawable.emotion_32,
            R.drawable.emotion_33,
            R.drawable.emotion_34,
            R.drawable.emotion_35,
            R.drawable.emotion_del_normal,

            R.drawable.emotion_37,
            R.drawable.emotion_36,
            R.drawable.emotion_38,
            R.drawable.emotion_58,
            R.drawable.emotion_59,
            R.drawable.emotion_64,
            R.drawable.emotion_60,
            R.drawable.emotion_61,
            R.drawable.emotion_62,
            R.drawable.emotion_67,
            R.drawable.emotion_63,
            R.drawable.emotion_66,
            R.drawable.emotion_65,
            R.drawable.emotion_57,
            R.drawable.emotion_40,
            R.drawable.emotion_39,
            //补齐
            0,//占位
            0,//占位
            0,//占位
            0,//占位
            0,//占位
            0,//占位
            0,//占位
            R.drawable.emotion_del_normal,//删除
    };

    /**
     * Holds 72 codes aligned with expressionImgs_panel. An empty string marks a slot whose id is
     * 0. "*#del" at 23, 47 and 71 is the delete entry in this set, while the `_mic` arrays use
     * "*tmdel" instead.
     */
    public static String[] expressionImgNames_panel = {
            "/:wx","/:tp","/:tx","/:dx","/:sa",
            "/:mm","/:ax","/:ks","/:huaix","/:hanx",
            "/:ka","/:hx","/:kl","/:ng","/:ll",
            "/:wq","/:jj","/:kj","/:dc","/:nk",
            "/:lh","/:wbk","/:kn","*#del","/:sz",
            "/:jy","/:bs","/:gz","/:am","/:ot",
            "/:zk","/:bz","/:sq","/:fn","/:shuai",
            "/:yun","/:jk","/:yw","/:sk","/:zj",
            "/:ku","/:xu","/:xd","/:xs","/:zan",
            "/:ws","/:ruo","*#del","/:ye","/:by",
            "/:lai","/:hd","/:bb","/:baiy","/:xk",
            "/:jz","/:heih","/:wl","/:zhoum","/:dl",
            "/:lih","/:cf","/:kf","/:dg","",
            "","","","","",
            "","*#del",
    };

    /**
     * Maps each code to its bracketed Chinese label, for example "/:wx" to "[微笑]". The
     * double-brace form creates an anonymous HashMap subclass whose instance initializer runs the
     * puts once, when the class is initialized. The delete markers are not keys, so a lookup of
     * "*tmdel" or "*#del" returns null.
     */
    public static Map<String,String> znExpressionMap_mic = new HashMap<String,String>(){
        {
            // The codes from "/:kx" through "/:b0" appear in none of the name arrays in this
            // class, so they have a label but no drawable here.
            put("/:kx","[开心]");
            put("/:xm","[羡慕]");
            put("/:as","[哀伤]");
            put("/:fad","[发呆]");
            put("/:nu","[怒]");
            put("/:jon","[囧]");
            put("/:bairm","[白日梦]");
            put("/:bn","[暴怒]");
            put("/:fen","[愤]");
            put("/:hqmm","[含情脉脉]");
            put("/:hc","[花痴]");
            put("/:mq","[勉强]");
            put("/:wn","[无奈]");
            put("/:toux","[投降]");
            put("/:gx","[恭喜]");
            put("/:sj","[睡觉]");
            put("/:fd","[奋斗]");
            put("/:han","[汗]");
            put("/:duibq","[对不起]");
            put("/:dk","[大哭]");
            put("/:haozy","[好主意]");
            put("/:xia","[吓]");
            put("/:ss","[搜索]");
            put("/:cs","[财神]");
            put("/:zcm","[招财猫]");
            put("/:b0","[图片]");

            put("/:wx","[微笑]");
            put("/:tp","[调皮]");
            put("/:qq","[亲亲]");
            put("/:tx","[偷笑]");
            put("/:dx","[大笑]");
            put("/:sa","[示爱]");
            put("/:mm","[卖萌]");
            put("/:ax","[爱心]");
            put("/:ks","[口水]");
            put("/:cm","[财迷]");

            put("/:huaix","[坏笑]");
            put("/:hanx","[憨笑]");
            put("/:ka","[可爱]");
            put("/:hx","[害羞]");
            put("/:kl","[可怜]");
            put("/:ng","[难过]");
            put("/:ll","[流泪]");
            put("/:wq","[委屈]");
            put("/:jj","[纠结]");
            put("/:kj","[愧疚]");

            put("/:dc","[打颤]");
            put("/:nk","[难堪]");
            put("/:lh","[流汗]");
            put("/:wbk","[挖鼻孔]");
            put("/:kn","[困]");
            put("/:dhl","[打呼噜]");
            put("/:sz","[睡着]");


            put("/:jy","[加油]");
            put("/:bs","[鄙视]");

            put("/:gz","[鼓掌]");
            put("/:am","[傲慢]");
            put("/:ot","[呕吐]");
            put("/:zk","[抓狂]");
            put("/:bz","[闭嘴]");
            put("/:sq","[生气]");
            put("/:zm","[咒骂]");
            put("/:fn","[发怒]");
            put("/:shuai","[衰]");
            put("/:yun","[晕]");

            put("/:jk","[惊恐]");
            put("/:yw","[疑问]");
            put("/:sk","[思考]");
            put("/:zj","[再见]");
            put("/:cy","[抽烟]");
            put("/:ku","[酷]");
            put("/:xu","[嘘]");
            put("/:xd","[心动]");
            put("/:xs","[心碎]");
            put("/:zan","[赞]");
            put("/:ws","[握手]");
            put("/:ruo","[弱]");
            put("/:ye","[耶]");
            put("/:by","[不要]");
            put("/:lai","[来]");

            put("/:cf","[吃饭]");
            put("/:kf","[咖啡]");
            put("/:dg","[蛋糕]");
            put("/:hd","[好的]");

            // "/:bb" through "/:dl" appear in expressionImgNames and expressionImgNames_panel but
            // not in the `_mic` name arrays, so getFromatedText_mic leaves these codes bare.
            put("/:bb","[抱抱]");
            put("/:baiy","[白眼]");
            put("/:xk","[笑哭]");
            put("/:jz","[机智]");
            put("/:heih","[嘿哈]");
            put("/:wl","[捂脸]");
            put("/:zhoum","[皱眉]");
            put("/:lih","[礼花]");
            put("/:dl","[打脸]");
        }
    };

    /**
     * Builds a new map from code to drawable id on each call, so the caller owns the result and
     * may change it without touching the shared arrays. The raw type means values come back as
     * boxed Integer objects that need a cast.
     */
    public static Map createFaceMap_mic() {
        Map map = new HashMap();
        // A map created on the line above is always empty, so this branch always runs.
        if(map.isEmpty()){
            for(int i = 0; i< expressionImgNames_mic.length; i++){
                // Skips null and empty codes. A key listed more than once, such as "*tmdel" at 27,
                // 55 and 60, keeps the id from its last index, which is emoji_delete in every
                // case.
                if(expressionImgNames_mic[i] != null && !"".equals(expressionImgNames_mic[i]))
                    map.put(expressionImgNames_mic[i],expressionImgs_mic[i]);
            }
        }
        // The result holds one entry per distinct non-empty code in expressionImgNames_mic.
        return map;
    }

    /**
     * Removes the square brackets around each "[/:…]" token. For example, "a[/:wx]b" becomes
     * "a/:wxb".
     */
    public static String phraseSendText_mic(String text) {
        // The reluctant ".+?" stops at the first "]" after "[/:" and needs at least one character,
        // so "[/:]" alone is not matched. The pattern does not check the code tables, so a token
        // such as "[/:abc]" is unwrapped as well.
        Pattern pattern = Pattern.compile("\\[/:.+?\\]");
        Matcher matcher = pattern.matcher(text);
        // The matcher keeps scanning the original string even though text is reassigned, so its
        // positions stay valid. Because replace removes every copy of a match at once, a later
        // identical match finds nothing left to replace.
        while (matcher.find()) {
            String en = matcher.group();
            // This drops the first and last characters, which are "[" and "]". For "[/:xu]" that
            // leaves "/:xu".
            String zn = en.substring(1, en.length() - 1);
            text = text.replace(en, zn);
        }
        return text;
    }

    /**
     * Wraps each known `_mic` code in square brackets and returns "" when GeneralUtils reports the
     * text as null or empty. Keys are tried in array order, and each text.replace call rewrites
     * every occurrence, so "hi/:wx/:wx" becomes "hi[/:wx][/:wx]".
     */
    public static String getFromatedText_mic(String text){
        if(GeneralUtils.isNullOrEmpty(text)){
            return "";
        }
        // Only codes listed in expressionImgNames_mic are wrapped, so "/:bb" stays as it is here
        // even though getFromatedText would wrap it.
        for(String key:expressionImgNames_mic){
            if(GeneralUtils.isNotNullOrEmpty(key)){
                // The method does not detect brackets that are already present, so "[/:wx]" turns
                // into "[[/:wx]]". Input is expected to hold bare codes.
                if(text.contains(key)){
                    String zn ="["+key+"]";
                    text = text.replace(key, zn);
                }
            }
        }
        return text;
    }

    /**
     * Holds the same codes and labels as znExpressionMap_mic, but as a separate map object, so a
     * put on one is not seen by the other.
     */
    public static Map<String,String> znExpressionMap = new HashMap<String,String>(){
        {
            put("/:kx","[开心]");
            put("/:xm","[羡慕]");
            put("/:as","[哀伤]");
            put("/:fad","[发呆]");
            put("/:nu","[怒]");
            put("/:jon","[囧]");
            put("/:bairm","[白日梦]");
            put("/:bn","[暴怒]");
            put("/:fen","[愤]");
            put("/:hqmm","[含情脉脉]");
            put("/:hc","[花痴]");
            put("/:mq","[勉强]");
            put("/:wn","[无奈]");
            put("/:toux","[投降]");
            put("/:gx","[恭喜]");
            put("/:sj","[睡觉]");
            put("/:fd","[奋斗]");
            put("/:han","[汗]");
            put("/:duibq","[对不起]");
            put("/:dk","[大哭]");
            put("/:haozy","[好主意]");
            put("/:xia","[吓]");
            put("/:ss","[搜索]");
            put("/:cs","[财神]");
            put("/:zcm","[招财猫]");
            put("/:b0","[图片]");

            put("/:wx","[微笑]");
            put("/:tp","[调皮]");
            put("/:qq","[亲亲]");
            put("/:tx","[偷笑]");
            put("/:dx","[大笑]");
            put("/:sa","[示爱]");
            put("/:mm","[卖萌]");
            put("/:ax","[爱心]");
            put("/:ks","[口水]");
            put("/:cm","[财迷]");

            put("/:huaix","[坏笑]");
            put("/:hanx","[憨笑]");
            put("/:ka","[可爱]");
            put("/:hx","[害羞]");
            put("/:kl","[可怜]");
            put("/:ng","[难过]");
            put("/:ll","[流泪]");
            put("/:wq","[委屈]");
            put("/:jj","[纠结]");
            put("/:kj","[愧疚]");

            put("/:dc","[打颤]");
            put("/:nk","[难堪]");
            put("/:lh","[流汗]");
            put("/:wbk","[挖鼻孔]");
            put("/:kn","[困]");
            put("/:dhl","[打呼噜]");
            put("/:sz","[睡着]");


            put("/:jy","[加油]");
            put("/:bs","[鄙视]");

            put("/:gz","[鼓掌]");
            put("/:am","[傲慢]");
            put("/:ot","[呕吐]");
            put("/:zk","[抓狂]");
            put("/:bz","[闭嘴]");
            put("/:sq","[生气]");
            put("/:zm","[咒骂]");
            put("/:fn","[发怒]");
            put("/:shuai","[衰]");
            put("/:yun","[晕]");

            put("/:jk","[惊恐]");
            put("/:yw","[疑问]");
            put("/:sk","[思考]");
            put("/:zj","[再见]");
            put("/:cy","[抽烟]");
            put("/:ku","[酷]");
            put("/:xu","[嘘]");
            put("/:xd","[心动]");
            put("/:xs","[心碎]");
            put("/:zan","[赞]");
            put("/:ws","[握手]");
            put("/:ruo","[弱]");
            put("/:ye","[耶]");
            put("/:by","[不要]");
            put("/:lai","[来]");

            put("/:cf","[吃饭]");
            put("/:kf","[咖啡]");
            put("/:dg","[蛋糕]");
            put("/:hd","[好的]");

            put("/:bb","[抱抱]");
            put("/:baiy","[白眼]");
            put("/:xk","[笑哭]");
            put("/:jz","[机智]");
            put("/:heih","[嘿哈]");
            put("/:wl","[捂脸]");
            put("/:zhoum","[皱眉]");
            put("/:lih","[礼花]");
            put("/:dl","[打脸]");
        }
    };

    /**
     * Holds 81 ids paired by index with expressionImgNames. For example, index 0 is emotion_01 for
     * "/:tp", and index 55 is emotion_56 for "/:wx". emotion_del_normal sits at 23, 47 and 80, and
     * the 11 zeros at 69–79 line up with empty names, so createFaceMap never stores a 0.
     */
    public static int[] expressionImgs = {
            R.drawable.emotion_01,
            R.drawable.emotion_02,
            R.drawable.emotion_03,
            R.drawable.emotion_04,
            R.drawable.emotion_05,
            R.drawable.emotion_06,
            R.drawable.emotion_45,
            R.drawable.emotion_08,
            R.drawable.emotion_09,
            R.drawable.emotion_10,
            R.drawable.emotion_11,

            R.drawable.emotion_12,
            R.drawable.emotion_13,
            R.drawable.emotion_14,
            R.drawable.emotion_15,
            R.drawable.emotion16,
            R.drawable.emotion_17,
            R.drawable.emotion_18,
            R.drawable.emotion_19,
            R.drawable.emotion_20,
            R.drawable.emotion_21,
            R.drawable.emotion_22,

            R.drawable.emotion_23,
            R.drawable.emotion_del_normal,
            R.drawable.emotion_24,
            R.drawable.emotion_25,
            R.drawable.emotion_26,
            R.drawable.emotion_27,
            R.drawable.emotion_28,
            R.drawable.emotion_29,
            R.drawable.emotion_30,
            R.drawable.emotion_31,
            R.drawable.emotion_32,
            R.drawable.emotion_33,


            R.drawable.emotion_34,
            R.drawable.emotion_35,
            R.drawable.emotion_36,
            R.drawable.emotion_37,
            R.drawable.emotion_38,
            R.drawable.emotion_39,
            R.drawable.emotion_40,
            R.drawable.emotion_41,
            R.drawable.emotion_42,
            R.drawable.emotion_43,
            R.drawable.emotion_44,
            R.drawable.emotion_07,
            R.drawable.emotion_46,
            R.drawable.emotion_del_normal,
            R.drawable.emotion_47,
            R.drawable.emotion_48,
            R.drawable.emotion_49,

            R.drawable.emotion_50,
            R.drawable.emotion_51,
            R.drawable.emotion_52,
            R.drawable.emotion_53,
            R.drawable.emotion_54,
            R.drawable.emotion_55,
            R.drawable.emotion_56,
            R.drawable.emotion_57,
            R.drawable.emotion_58,
            R.drawable.emotion_59,
            R.drawable.emotion_60,

            R.drawable.emotion_61,
            R.drawable.emotion_62,
            R.drawable.emotion_63,
            R.drawable.emotion_64,
            R.drawable.emotion_65,
            R.drawable.emotion_66,
            R.drawable.emotion_67,
            0,//占位
            0,//占位
            0,//占位
            0,//占位
            0,//占位
            0,//占位
            0,//占位
            0,//占位
            0,//占位
            0,//占位
            0,//占位
            R.drawable.emotion_del_normal,//删除
    };

    /**
     * Holds 81 codes aligned with expressionImgs. The empty strings at 69–79 are skipped by
     * createFaceMap and getFromatedText, and "*#del" marks the delete slots at 23, 47 and 80.
     */
    public static String[] expressionImgNames = {
            "/:tp","/:tx","/:dx","/:sa","/:ks",
            "/:hanx","/:ka","/:wq","/:ll","/:kl",
            "/:jj","/:hx","/:lh","/:zk","/:bs",

            "/:ot","/:shuai","/:yw","/:dhl","/:zj",
            "/:cy","/:zm","/:ku","*#del","/:gz",
            "/:xu","/:wbk","/:sk","/:am","/:jk",
            "/:yun","/:xd","/:xs","/:zan","/:ws",

            "/:ruo","/:by","/:ye","/:lai","/:dg",
            "/:kf","/:bz","/:cm","/:dc","/:jy",
            "/:mm","/:kj","*#del","/:kn","/:ng",
            "/:nk","/:qq","/:fn","/:sz","/:sq",

            "/:wx","/:ax","/:huaix","/:cf","/:hd",
            "/:bb","/:xk","/:jz","/:heih","/:zhoum",
            "/:baiy","/:lih","/:dl","/:wl","","",

            "","","","","","",

            "","","","*#del",
    };

    /**
     * 生成一个带有表情图片名字的Map（每个表情都有一个唯一键和一个表情存储在drawable中）
     */
    public static Map createFaceMap() {
        // A new raw map is built on each call, so callers may change it freely. Values are boxed
        // Integer ids.
        Map map = new HashMap();
        // A map created on the line above is always empty, so the loop always runs.
        if(map.isEmpty()){
            for(int i = 0; i< expressionImgNames.length; i++){
                // "*#del" occurs three times, so its entry is overwritten and ends up holding
                // expressionImgs[80], which is emotion_del_normal like the other two.
                if(expressionImgNames[i] != null && !"".equals(expressionImgNames[i]))
                    map.put(expressionImgNames[i],expressionImgs[i]);
            }

        }
        // The result holds each distinct non-empty code once. With this array that is 68 entries:
        // 81 slots minus 11 empty ones, with the three "*#del" slots merged into one.
        return map;
    }

    /**
     * 去掉表情文字两边的[]（例：将[/:wx]变为/:wx）
     */
    public static String phraseSendText(String text) {
        // Inverts getFromatedText for codes starting with "/:", so "hi/:wx" goes to "hi[/:wx]" and
        // back to "hi/:wx". A wrapped "[*#del]" does not start with "[/:", so it keeps its
        // brackets.
        Pattern pattern = Pattern.compile("\\[/:.+?\\]");
        Matcher matcher = pattern.matcher(text);
        // The matcher walks the unchanged original string, and replace handles every copy of a
        // token in one step.
        while (matcher.find()) {
            String en = matcher.group();
            // Strips the outer "[" and "]", so "[/:dg]" yields "/:dg".
            String zn = en.substring(1, en.length() - 1);
            text = text.replace(en, zn);
        }
        return text;
    }

    /**
     * 给表情图片的文字加[]（例：/:wx变为[/:wx]）
     */
    public static String getFromatedText(String text){
        // Null or empty input yields "" rather than null, so callers never get a null back.
        if(GeneralUtils.isNullOrEmpty(text)){
            return "";
        }
        // Codes are wrapped in the order of expressionImgNames, starting with "/:tp", and each
        // replace rewrites every occurrence at once.
        for(String key:expressionImgNames){
            // Without this check an empty key would match everywhere. replace("", "[]") turns
            // "ab" into "[]a[]b[]".
            if(GeneralUtils.isNotNullOrEmpty(key)){
                // The contains test only skips a replace that would change nothing. Text that is
                // already bracketed is wrapped again, so "[/:tp]" becomes "[[/:tp]]".
                if(text.contains(key)){
                    String zn ="["+key+"]";
                    // The key is matched literally, so codes such as "*#del" are wrapped as written.
                    text = text.replace(key, zn);
                }
            }
        }
        // Every code now carries brackets, which phraseSendText can strip again for codes starting
        // with "/:".
        return text;
    }



}
