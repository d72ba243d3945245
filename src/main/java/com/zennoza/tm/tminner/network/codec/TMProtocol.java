package com.zennoza.tm.tminner.network.codec;

import com.prirator.tm.open.sdk.messages.protobuf.Head;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * One decoded frame: the parsed head and the raw body bytes. The body is parsed later by the
 * processor that head.cmd names.
 */
public class TMProtocol {

    private final Head.TMHeadMessage head;
    private final byte[] body;

    /**
     * Parses the head bytes; a head that is not a valid TMHeadMessage throws, and the caller
     * drops the frame.
     */
    public TMProtocol(byte[] head, byte[] body) throws InvalidProtocolBufferException {
        this.head = Head.TMHeadMessage.parseFrom(head);
        this.body = body;
    }

    public Head.TMHeadMessage getHead() {
        return head;
    }

    public byte[] getBody() {
        return body;
    }

    /**
     * The head's cmd: the simple name of the body's message type, which picks the processor.
     */
    public String getCmd() {
        return head.getCmd();
    }
}
