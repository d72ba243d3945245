// Stand-in for Xiaomi MiPush's MiPushCommandMessage (the SDK is not served): the outcome of a push command.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.List;

public class MiPushCommandMessage implements Serializable {

    private final String command;
    private final long resultCode;
    private final List<String> commandArguments;

    public MiPushCommandMessage(String command, long resultCode, List<String> commandArguments) {
        this.command = command;
        this.resultCode = resultCode;
        this.commandArguments = commandArguments;
    }

    public String getCommand() {
        return command;
    }

    public long getResultCode() {
        return resultCode;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }

    @Override
    public String toString() {
        return "command={" + command + "}, resultCode={" + resultCode + "}, commandArguments={" + commandArguments + "}";
    }
}
