/*
 * Shows how a long split across two reads is rebuilt: 24 bytes holding three longs are cut into 22
 * and 2, the unread partial bytes are moved to the buffer's front, the tail is appended and the
 * long is decoded.
 */
package com.test;

import java.nio.ByteBuffer;
import java.nio.LongBuffer;

public class Maintesting {


    public static void ByteBufferDemo(){

        ByteBuffer byteBuffer = ByteBuffer.allocate(24);

        LongBuffer longBuffer = LongBuffer.allocate(8) ;


        longBuffer.put(8000l);
        long d = longBuffer.get(0);
        LongBuffer longBuffer1 = LongBuffer.allocate(8);
        longBuffer1.put(9000l);
        LongBuffer longBuffer3 = LongBuffer.allocate(8);
        longBuffer3.put(-9999l);


        byteBuffer.putLong(8000l);
        byteBuffer.putLong(9000l);
        byteBuffer.putLong(-9999l);

        byteBuffer.flip();


        ByteBuffer first = ByteBuffer.allocate(22);

        // Copies bytes 0 to 21 from the backing array, so the third long is cut after its sixth
        // byte; its last two bytes go into last below.
        first.put(byteBuffer.array(),0,22);


        first.flip();

        ByteBuffer last = ByteBuffer.allocate(2);
        last.put(byteBuffer.array(),22,last.capacity());
        last.flip();


        Long tmp;

        BytebfDemo bytebfDemo = new BytebfDemo();
        ByteBuffer      total = ByteBuffer.allocate(65535);
        total.put(first);
        total.flip();

        long a = total.getLong(8);

        // Position 8 plus the 8-byte read leaves position 16 with limit 22, so the loop below
        // finds only 6 bytes and decode returns null on its first call.
        total.position(8);
        byte [] bbb = new byte[8];
        total.get(bbb);


        do {

           tmp = bytebfDemo. decode(total);
            if(tmp!=null){
                System.out.println("tmp="+tmp);}



        }while(tmp!=null);


        if(total.position()!=0&&total.limit()-total.position()>0){

            ByteBuffer before  = ByteBuffer.allocate(total.limit()-total.position());
            before.put(total);
            before.flip();


            // After before.put(total) the position equals the limit of 22, so flip keeps limit 22
            // and rewinds to 0; the 6 saved bytes and the 2 tail bytes then fill bytes 0 to 7.
            total.flip();
            total.put(before);

            total.put(last);
        }


        total.flip();
        // With limit 8, decode rebuilds the cut long and prints tmp=-9999.
        long tmp2 = bytebfDemo. decode(total);
        System.out.println("tmp="+tmp2);

    }

    public static void main(String[] ar){
        ByteBufferDemo();
    }

    /**
     * For example, 0x01020304 gives {0x04, 0x03, 0x02, 0x01}.
     */
    public static byte[] int2byte(int res) {
        byte[] targets = new byte[4];

        targets[0] = (byte) (res & 0xff);// 最低位
        targets[1] = (byte) ((res >> 8) & 0xff);// 次低位
        targets[2] = (byte) ((res >> 16) & 0xff);// 次高位
        targets[3] = (byte) (res >>> 24);// 最高位,无符号右移。
        return targets;
    }
}
