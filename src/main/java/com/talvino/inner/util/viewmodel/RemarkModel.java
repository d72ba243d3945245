/*
 * Backs a remark input with a weighted length limit of 30, where a character in the basic CJK
 * range counts 3, a character that EmojiFilter flags counts 4 and any other character counts 1.
 * The watcher measures each change with getStrLength; within the limit it only updates charCount,
 * and over it it rebuilds remark from the newly typed characters that still fit, moving mouse
 * along as the cursor.
 */
package com.talvino.inner.util.viewmodel;

import android.text.Editable;
import android.text.TextWatcher;

import androidx.databinding.BaseObservable;

import com.zennoza.tm.tminner.android.pojo.viewmodel.AbstractModel;
import com.talvino.inner.util.EmojiFilter;

import java.util.regex.Pattern;

public class RemarkModel extends BaseObservable implements AbstractModel {
    private String remark;
    /**
     * Counter label in the form used/30.
     */
    private String charCount;
    private int mouse;//记录当前光标位置

    public int getMouse() {
        return mouse;
    }

    public void setMouse(int mouse) {
        this.mouse = mouse;
    }

    public String getCharCount() {
        return charCount;
    }

    public void setCharCount(String charCount) {
        this.charCount = charCount;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public TextWatcher watcher = new TextWatcher() {

        int start = 0;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String totalContent = s.toString();
            int totalLength = getStrLength(totalContent);
            // Over the limit the text is split into the part before the edit, the inserted run of
            // count chars and the part after it, and only the inserted run is trimmed.
            if (totalLength > 30) {
                mouse = start;
                String edit = totalContent.substring(start, start + count);//编辑的部分
                String editBefore = totalContent.substring(0, start);//编辑之前的部分
                String editAfter = totalContent.substring(start + count, totalContent.length());//编辑之后的部分
                int usedLength = getStrLength(editBefore + editAfter);//编辑之前的部分加上编辑之后的部分的长度
                String newEdit = "";//新输入的部分

                Pattern pattern = Pattern.compile("[\u4e00-\u9fa5]");
                // Each element is one UTF-16 char, so a surrogate pair arrives as two elements;
                // any empty element from the split is skipped.
                String strs[]=edit.split("");
                boolean afterHigh = false;
                boolean highKept = false;
                for (int i=0;i<strs.length;i++){
                    if (strs[i].isEmpty()) continue;
                    int lengthBefore = newEdit.length();
                    if(pattern.matcher(strs[i]).matches()){
                       usedLength+=3;
                       // Each char is tried by adding its weight and is undone if the total passes
                       // 30, so a lighter char later in the run can still fit: with 28 used,
                       // pasting 中a rejects 中 (31) and keeps a (29), giving 29/30.
                       if(usedLength<=30){
                           newEdit=newEdit+strs[i];
                           mouse = mouse + 1;
                       }else {
                           usedLength=usedLength-3;
                       }
                    }else {
                        if(EmojiFilter.isEmojiCharacter(strs[i].charAt(0))){
                            //Emoji
                            usedLength+=4;
                            if(usedLength<=30){
                                newEdit = newEdit + strs[i];
                                mouse = mouse + 1;
                            }else {
                                usedLength = usedLength - 4;
                            }
                        }else {
                            //英文
                            usedLength+=1;
                            if(usedLength<=30){
                                newEdit=newEdit+strs[i];
                                mouse = mouse + 1;
                            }else {
                                usedLength=usedLength-1;
                            }
                        }
                    }
                    boolean kept = newEdit.length() > lengthBefore;
                    // If only one half of a surrogate pair was kept, the last kept char is removed
                    // and its weight and cursor step are taken back, using afterHigh and highKept
                    // from the previous element.
                    if (afterHigh && Character.isLowSurrogate(strs[i].charAt(0)) && kept != highKept) {
                        // Only one half of the pair was kept; drop it so the pair stays whole.
                        usedLength = usedLength - getStrLength(newEdit.substring(newEdit.length() - 1));
                        newEdit = newEdit.substring(0, newEdit.length() - 1);
                        mouse = mouse - 1;
                    }
                    afterHigh = Character.isHighSurrogate(strs[i].charAt(0));
                    highKept = kept;
                }
                charCount = usedLength + "/" + "30";
                // Only the remark field is replaced; the editable passed in is not changed here.
                remark = editBefore + newEdit + editAfter;

            } else {
                // Within the limit a positive cursor value is reset to 0 and only the counter
                // changes.
                if (mouse > 0) mouse = 0;
                charCount = totalLength + "/" + "30";
            }
        }


        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Adds up the same weights per char as the trimming loop; for example ab中 weighs 1+1+3 = 5.
     */
    private int getStrLength(String text) {
        int separatorCount = 0;
        Pattern pattern = Pattern.compile("[\u4e00-\u9fa5]");
        String strs[]=text.split("");
        for (int i=0;i<strs.length;i++){
            if(strs[i].isEmpty()){
                continue;
            }
            if(pattern.matcher(strs[i]).matches()){
                separatorCount+=3;
            }else {
                if(EmojiFilter.isEmojiCharacter(strs[i].charAt(0))){
                    //Emoji
                    separatorCount+=4;
                }else {
                    //英文
                    separatorCount+=1;
                }
            }
        }
        return separatorCount;
    }
}
