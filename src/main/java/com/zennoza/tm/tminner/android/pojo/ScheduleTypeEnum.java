/*
 * Schedule states paired with integer codes, with parse turning a code back into its state; the
 * codes are not in declaration order.
 */
package com.zennoza.tm.tminner.android.pojo;

public enum ScheduleTypeEnum {
    TypeEnable(0),
    TypeCancel(3),
    TypeDelete(2),
    TypeFinish(1);
    int value;

    private ScheduleTypeEnum(int value) {
        this.value = value;
    }

    public Integer value() {
        return value;
    }

    public static ScheduleTypeEnum parse(int value) {
        // Unknown codes fall back to TypeEnable, so parse(7) gives TypeEnable, never null.
        ScheduleTypeEnum result=ScheduleTypeEnum.TypeEnable;
        for (ScheduleTypeEnum type : values()) {
            if (type.value()==value){
                result=type;
                break;
            }
        }
        return result;
    }
}
