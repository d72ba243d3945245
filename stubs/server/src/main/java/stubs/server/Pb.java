// Server stand-in (stubs/server): small protobuf helpers for the handlers: enum fields set by their
// number (the app reads many codes with getNumber()), and the user profile as UserInfoRsp.
package stubs.server;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

public class Pb {
    /**
     * Sets the enum field to the value with that number, or leaves it unset if there is none (a
     * number or string field takes the number itself).
     */
    public static <B extends Message.Builder> B setEnum(B builder, String field, int number) {
        Descriptors.FieldDescriptor fd = field(builder.getDescriptorForType(), field);
        switch (fd.getJavaType()) {
            case INT:
                builder.setField(fd, number);
                return builder;
            case LONG:
                builder.setField(fd, (long) number);
                return builder;
            case STRING:
                builder.setField(fd, String.valueOf(number));
                return builder;
            default:
                break;
        }
        Descriptors.EnumValueDescriptor v = fd.getEnumType().findValueByNumber(number);
        if (v != null) {
            builder.setField(fd, v);
        }
        return builder;
    }

    /**
     * Sets a field the app copies by reflection (so its name shows nowhere in the app's code) when
     * the message has it.
     */
    public static <B extends Message.Builder> B setIfPresent(B builder, String field, Object value) {
        Descriptors.FieldDescriptor fd = builder.getDescriptorForType().findFieldByName(field);
        if (fd != null && !fd.isRepeated() && fd.getJavaType() == Descriptors.FieldDescriptor.JavaType.STRING) {
            builder.setField(fd, String.valueOf(value));
        }
        return builder;
    }

    /** A string field read as a list, whether the message declares it repeated or single. */
    @SuppressWarnings("unchecked")
    public static java.util.List<String> strings(Message message, String field) {
        Descriptors.FieldDescriptor fd = field(message.getDescriptorForType(), field);
        if (fd.isRepeated()) {
            return new java.util.ArrayList<>((java.util.List<String>) message.getField(fd));
        }
        java.util.List<String> one = new java.util.ArrayList<>();
        if (message.hasField(fd)) {
            one.add((String) message.getField(fd));
        }
        return one;
    }

    /** Sets the enum field (or a string field standing for one) to the value of that name. */
    public static <B extends Message.Builder> B setEnum(B builder, String field, String name) {
        Descriptors.FieldDescriptor fd = field(builder.getDescriptorForType(), field);
        if (fd.getJavaType() == Descriptors.FieldDescriptor.JavaType.STRING) {
            builder.setField(fd, name);
            return builder;
        }
        Descriptors.EnumValueDescriptor v = fd.getEnumType().findValueByName(name);
        if (v != null) {
            builder.setField(fd, v);
        }
        return builder;
    }

    /** An Enable field: ENABLE when on, else another value of the enum if it has one (a bool field: true/false). */
    public static <B extends Message.Builder> B enable(B builder, String field, boolean on) {
        Descriptors.FieldDescriptor fd = field(builder.getDescriptorForType(), field);
        int enable = Messages.Enable.ENABLE.getNumber();
        switch (fd.getJavaType()) {
            case BOOLEAN:
                builder.setField(fd, on);
                return builder;
            case STRING:
                builder.setField(fd, on ? Messages.Enable.ENABLE.name() : "");
                return builder;
            case INT:
                builder.setField(fd, on ? enable : 0);
                return builder;
            default:
                break;
        }
        if (on) {
            builder.setField(fd, fd.getEnumType().findValueByNumber(enable));
        } else {
            builder.clearField(fd);
            for (Descriptors.EnumValueDescriptor v : fd.getEnumType().getValues()) {
                if (v.getNumber() != enable) {
                    builder.setField(fd, v);
                    break;
                }
            }
        }
        return builder;
    }

    /** The number of an enum field of a message (its default when unset). */
    public static int enumNumber(Message message, String field) {
        Descriptors.FieldDescriptor fd = field(message.getDescriptorForType(), field);
        return ((Descriptors.EnumValueDescriptor) message.getField(fd)).getNumber();
    }

    private static Descriptors.FieldDescriptor field(Descriptors.Descriptor type, String field) {
        Descriptors.FieldDescriptor fd = type.findFieldByName(field);
        if (fd == null) {
            StringBuilder snake = new StringBuilder();
            for (char c : field.toCharArray()) {
                if (Character.isUpperCase(c)) {
                    snake.append('_').append(Character.toLowerCase(c));
                } else {
                    snake.append(c);
                }
            }
            fd = type.findFieldByName(snake.toString());
        }
        if (fd == null) {
            throw new IllegalArgumentException(type.getName() + " has no field " + field);
        }
        return fd;
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }

    /** A user's profile as the app reads it, with the equipment of the devices signed in. */
    static Messages.UserInfoRsp userInfo(ImServer server, Store.User u) {
        Messages.UserInfoRsp.Builder b = Messages.UserInfoRsp.newBuilder()
                .setUserId(u.id)
                .setUserName(nz(u.name))
                .setUserNickName(nz(u.nick))
                .setUserAlias(nz(u.alias))
                .setDeptName(nz(u.dept))
                .setEmployeeNo(nz(u.employeeNo))
                .setDomainUserId(nz(u.domainUserId))
                .setUserHeadId(nz(u.headId))
                .setUserSignature(nz(u.signature));
        setEnum(b, "userHeadType", u.headType);
        setEnum(b, "userPendantType", u.pendantType);
        for (java.util.Map.Entry<Integer, Integer> e : u.status.entrySet()) {
            b.addEquipments(equipmentStatus(e.getKey(), e.getValue()));
            b.setActiveEquipment(Messages.Equipment.forNumber(e.getKey()));
        }
        if (!u.email.isEmpty()) {
            b.addUserRelationShip(Messages.UserRelationShip.newBuilder()
                    .setDomain(server.domain).setEmail(u.email).setUserName(nz(u.name)));
        }
        return b.build();
    }

    static Messages.EquipmentStatus equipmentStatus(int equipment, int status) {
        Messages.EquipmentStatus.Builder b = Messages.EquipmentStatus.newBuilder();
        setEnum(b, "equipment", equipment);
        setEnum(b, "status", status);
        return b.build();
    }
}
