/*
 * Reads one long from a ByteBuffer if at least eight bytes remain, otherwise returns null without
 * moving the position.
 */
package com.test;

import java.nio.ByteBuffer;

public class BytebfDemo {


    Long decode(ByteBuffer buffer){

        if(buffer.limit()-buffer.position()>=8){

            return buffer.getLong();
        }

        return null;

    }


    Long decodeTest(ByteBuffer buffer){



        return null;
}

}
