/*
 * Turns a GroupMessageDB into a Parcel field by field and rebuilds it with the entity's
 * 18-argument constructor. The Long and Boolean fields go through writeValue and readValue, which
 * also carry null. Strings use writeString, and the int and long fields use their primitive calls.
 */
package greendao.gen;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * GroupMessageDB 的父类 (DBGenerator 用 setSuperclass 指定): 让群消息能放进 Bundle,
 * 会话列表把 @ 自己的那条消息 ("atmessage") 交给聊天页.
 */
public abstract class GroupMessageDBBase implements Parcelable {

    public static final Creator<GroupMessageDB> CREATOR = new Creator<GroupMessageDB>() {
        @Override
        public GroupMessageDB createFromParcel(Parcel in) {
            ClassLoader loader = GroupMessageDB.class.getClassLoader();
            // 参数按 writeToParcel 的写入顺序读出
            return new GroupMessageDB((Long) in.readValue(loader), in.readString(), in.readString(),
                    in.readString(), in.readInt(), in.readString(), in.readString(), in.readLong(),
                    in.readString(), (Boolean) in.readValue(loader), (Boolean) in.readValue(loader),
                    in.readString(), in.readString(), in.readString(), (Boolean) in.readValue(loader),
                    (Boolean) in.readValue(loader), (Boolean) in.readValue(loader), in.readString());
        }

        @Override
        public GroupMessageDB[] newArray(int size) {
            return new GroupMessageDB[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The cast requires the instance to be a GroupMessageDB; any other subclass would fail
        // here with ClassCastException.
        GroupMessageDB message = (GroupMessageDB) this;
        // A new field must be added here, in createFromParcel, and in the constructor's argument
        // list, all at the same position.
        dest.writeValue(message.getId());
        dest.writeString(message.getUserId());
        dest.writeString(message.getMsg());
        dest.writeString(message.getMsgMeta());
        dest.writeInt(message.getMsgType());
        dest.writeString(message.getGroupUserId());
        dest.writeString(message.getGroupId());
        dest.writeLong(message.getTimestamp());
        dest.writeString(message.getSvrMsgId());
        dest.writeValue(message.getSync());
        dest.writeValue(message.getResend());
        dest.writeString(message.getFromUserName());
        dest.writeString(message.getGroupName());
        dest.writeString(message.getInviterId());
        dest.writeValue(message.getReadyToPush());
        dest.writeValue(message.getMediaPlayed());
        dest.writeValue(message.getSendStatus());
        dest.writeString(message.getMediaUrl());
    }
}
