/*
 * Tests ReflectionUtil's copying by matching property names, between greenDAO entities and from a
 * protobuf message into an entity. These are plain JUnit tests with no Android runtime.
 */
package com.zennoza.tm.tminner.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import org.junit.Test;

import greendao.gen.Friend;
import greendao.gen.LastPersonMessage;
import greendao.gen.PersonMessage;

/**
 * Property copy by getter and setter name: the data services merge rows with it, Pb2DbBean fills
 * entities from protobuf with it.
 */
public class ReflectionUtilTest {

    @Test
    public void copyPropertiesKeepsWhatTheSourceLeavesEmpty() {
        PersonMessage source = new PersonMessage();
        source.setMsg("new text");
        PersonMessage dest = new PersonMessage();
        dest.setMsg("old text");
        dest.setFromUserName("alice");

        // The source's msg is set, so it replaces the old text. Its fromUserName is null, so dest
        // keeps "alice".
        ReflectionUtil.copyProperties(source, dest);

        assertEquals("new text", dest.getMsg());
        assertEquals("alice", dest.getFromUserName());
    }

    @Test
    public void copyPropertiesEmptyCopiesTheEmptyValuesToo() {
        PersonMessage source = new PersonMessage();
        source.setSvrMsgId("m1");
        // Source and destination are different entity classes; properties are matched by name, not
        // by type.
        LastPersonMessage dest = new LastPersonMessage();
        dest.setMsg("old text");

        ReflectionUtil.copyPropertiesEmpty(source, dest);

        assertEquals("m1", dest.getSvrMsgId());
        // The source's null msg overwrites "old text", which is how this variant differs from
        // copyProperties.
        assertNull(dest.getMsg());
    }

    @Test
    public void protobufFieldsReachTheEntityWhereTheTypesMatch() {
        // The user name is a string on both sides; the head type is a protobuf enum, while the
        // entity field is numeric.
        Messages.UserInfoRsp rsp = Messages.UserInfoRsp.newBuilder().setUserName("bob")
                .setUserHeadType(Messages.HeadType.CUSTOM).build();
        Friend friend = new Friend();

        ReflectionUtil.copyProperties(rsp, friend);

        assertEquals("bob", friend.getUserName());
        // an enum does not go into the entity's number column
        assertNull(friend.getUserHeadType());
    }
}
