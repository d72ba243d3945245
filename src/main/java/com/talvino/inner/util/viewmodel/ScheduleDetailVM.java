/*
 * Presents one schedule record to a data-binding layout. The caller stores a ScheduleInfo and a
 * creator flag, and the layout reads the string and boolean methods to fill text and toggle views.
 * The creator flag picks the button labels and hides the complete button. The record's status code
 * and its end time, compared against the current clock, drive the status text and the visibility
 * results. Participant results query MTCoreData again on every call, so nothing is cached between
 * reads. All display methods except the two button-label ones dereference the stored ScheduleInfo,
 * so setScheduleInfo must be called before the layout binds.
 */
package com.talvino.inner.util.viewmodel;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.zennoza.tm.tminner.android.pojo.ScheduleTypeEnum;
import com.zennoza.tm.tminner.android.pojo.viewmodel.AbstractModel;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;

import greendao.gen.ScheduleInfo;
import greendao.gen.ScheduleUserInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ScheduleDetailVM extends BaseObservable implements AbstractModel {

    private final L logger = new L(getClass().getSimpleName());

    /**
     * Defaults to true, so until setCreator is called the creator labels are shown and the
     * complete button stays hidden.
     */
    private boolean isCreator = true;

    @Bindable
    public boolean isCreator() {
        return isCreator;
    }

    public void setCreator(boolean creator) {
        isCreator = creator;
    }

    private ScheduleInfo scheduleInfo;

    @Bindable
    public ScheduleInfo getScheduleInfo() {
        return scheduleInfo;
    }

    public void setScheduleInfo(ScheduleInfo scheduleInfo) {
        this.scheduleInfo = scheduleInfo;
    }

    /**
     * The creator sees a modify-schedule label on the left button and anyone else sees a done
     * label; the right button below follows the same split between cancel and delete.
     */
    public String setLeftBtnText() {
        String text = "完成";
        if (isCreator) {
            text = "修改日程";
        }
        return text;
    }

    public String setRightBtnText() {
        String text = "删除";
        if (isCreator) {
            text = "取消日程";
        }
        return text;
    }

    public String setScheduleTitle() {
        return scheduleInfo.getTitle();
    }

    public String setScheduleContent() {
        return scheduleInfo.getContent();
    }

    public boolean setContentVisible() {
        if (GeneralUtils.isNullOrEmpty(scheduleInfo.getContent()))
            return true;
        else
            return false;
    }

    public String setScheduleStartTime() {
        // A new formatter is created on each call, so no formatter instance is shared. The output
        // is year, month and day with Chinese unit characters, followed by 24-hour time.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA);
        return "开始时间：" + simpleDateFormat.format(scheduleInfo.getStartTime());
    }

    public String setScheduleEndTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA);
        return "结束时间：" + simpleDateFormat.format(scheduleInfo.getEndTime());
    }

    /**
     * An enabled schedule whose end time is not after now reads as expired, and one still running
     * gives an empty string. Cancelled and deleted statuses get their own labels, and any other
     * status code, such as finished, returns empty.
     */
    public String setScheduleStatus() {
        int status = Integer.valueOf(scheduleInfo.getStatus());
        String outOfDate = "";
        if (status == ScheduleTypeEnum.TypeEnable.value()) {
            Date date = new Date();
            if (scheduleInfo.getEndTime() > date.getTime())
                outOfDate = "";
            else
                outOfDate = "已过期";
        } else if (status == ScheduleTypeEnum.TypeCancel.value())
            outOfDate = "已取消";
        else if (status == ScheduleTypeEnum.TypeDelete.value())
            outOfDate = "已删除";

        return outOfDate;
    }

    /**
     * Remind type 2 looks up the ten-minutes-early label and appends the remind suffix. A type
     * outside 0 to 5 gets null from the map, which the concatenation renders as the text null.
     */
    public String setAlarmMsg() {
        Map<Integer, String> map = initializationData();
        return map.get(Integer.valueOf(scheduleInfo.getRemindType())) + "提醒";
    }

    /**
     * The map is rebuilt on each call, and its keys are the remind type codes stored on the
     * schedule.
     */
    private Map<Integer, String> initializationData() {
        Map<Integer, String> conf = new HashMap<>();
        conf.put(0, "日程开始时");
        conf.put(1, "提前5分钟");
        conf.put(2, "提前10分钟");
        conf.put(3, "提前15分钟");
        conf.put(4, "提前30分钟");
        conf.put(5, "提前1小时");
        return conf;
    }

    /**
     * Returns true only for a deleted schedule; every other status gives false.
     */
    public boolean setBottomBtnVisible() {
        int status = Integer.valueOf(scheduleInfo.getStatus());

        if (status == ScheduleTypeEnum.TypeDelete.value())
            return true;
        else
            return false;
    }

    /**
     * A creator never sees this button. For an enabled schedule it shows once the end time has
     * passed; before that, it shows only if the current user's own participant record exists and
     * its status flag is set. A finished schedule always shows it, and cancelled, deleted and
     * other statuses hide it.
     */
    public boolean setCompleteBtnVisible() {
        int status = Integer.valueOf(scheduleInfo.getStatus());

        if (isCreator)
            return false;

        if (status == ScheduleTypeEnum.TypeEnable.value()) {
            Date date = new Date();
            if (scheduleInfo.getEndTime() < date.getTime())
                return true;
            else {
                // Looks up the current user's participant record by the schedule's server id; a
                // missing record means the button stays hidden.
                ScheduleUserInfo scheduleUserInfo = MTCoreData.getDefault().findScheduleUserInfo(MTCoreData.getDefault().getUserid(), MTCoreData.getDefault().getUserid(), scheduleInfo.getSvrId());
                if (GeneralUtils.isNotNull(scheduleUserInfo) && scheduleUserInfo.getStatus())
                    return true;
                else
                    return false;
            }
        } else if (status == ScheduleTypeEnum.TypeFinish.value())
            return true;
        else
            return false;
    }

    /**
     * Visible only when more than one participant record exists, so a schedule with a single
     * record, or none, hides the selector.
     */
    public boolean setSelectVisible() {
        List<ScheduleUserInfo> scheduleUserInfoList = MTCoreData.getDefault().findAllUserByScheduleId(MTCoreData.getDefault().getUserid(), scheduleInfo.getSvrId());
        if (GeneralUtils.isNotNull(scheduleUserInfoList) && scheduleUserInfoList.size() > 1)
            return true;
        else
            return false;
    }

    /**
     * Runs the same query as setSelectVisible. Three records give the count followed by the people
     * character, as 3人, while one record or none give an empty string.
     */
    public String setSelectUserCount() {
        List<ScheduleUserInfo> scheduleUserInfoList = MTCoreData.getDefault().findAllUserByScheduleId(MTCoreData.getDefault().getUserid(), scheduleInfo.getSvrId());
        if (GeneralUtils.isNotNull(scheduleUserInfoList) && scheduleUserInfoList.size() > 1)
            return scheduleUserInfoList.size() + "人";
        else
            return "";
    }
}
