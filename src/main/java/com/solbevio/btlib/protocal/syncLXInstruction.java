/*
 * Builds the frames for register, login reply, init reply and measurement request. Each frame
 * starts with 0x10, and its second byte equals the frame length minus two: the 11-byte register
 * frame carries 0x09 and the 6-byte request carries 0x04. The methods keep no state.
 */
package com.solbevio.btlib.protocal;

import com.solbevio.btlib.util.BytesUtil;

public class syncLXInstruction {
    public static byte[] Register(String mac) {
        byte[] customData = new byte[11];
        customData[0] = 0x10;
        customData[1] = 0x09;
        customData[2] = 0x00;
        customData[3] = 0x01;
        // getMacBytes is called once per byte, and its first six entries fill indices 4 to 9; a
        // shorter result throws ArrayIndexOutOfBoundsException.
        customData[4] = BytesUtil.getMacBytes(mac)[0];
        customData[5] = BytesUtil.getMacBytes(mac)[1];
        customData[6] = BytesUtil.getMacBytes(mac)[2];
        customData[7] = BytesUtil.getMacBytes(mac)[3];
        customData[8] = BytesUtil.getMacBytes(mac)[4];
        customData[9] = BytesUtil.getMacBytes(mac)[5];
        customData[10] = 0x01;

        return customData;
    }

    public static byte[] LoginReply(byte[] atomPassByte) {
        //10 0B 00 08 01 31 32 33 34 35 36 00 02
        byte[] customData = new byte[13];
        customData[0] = 0x10;
        customData[1] = 0x0B;
        customData[2] = 0x00;
        customData[3] = 0x08;
        customData[4] = 0x01;
        // atomPassByte must hold at least six bytes; only the first six are copied, into indices 5
        // to 10.
        customData[5] = atomPassByte[0];
        customData[6] = atomPassByte[1];
        customData[7] = atomPassByte[2];
        customData[8] = atomPassByte[3];
        customData[9] = atomPassByte[4];
        customData[10] = atomPassByte[5];
        customData[11] = 0x00;
        customData[12] = 0x02;

        return customData;
    }

    public static byte[] InitReply() {
        // Current epoch seconds cast to int; putInt writes the value from index 5, ahead of the
        // fixed byte at index 9.
        int atomTime = (int) (System.currentTimeMillis() / 1000);
        byte[] customData = new byte[10];
        customData[0] = 0x10;
        customData[1] = 0x08;
        customData[2] = 0x00;
        customData[3] = 0x0A;
        customData[4] = 0x18;
        BytesUtil.putInt(customData, atomTime, 5);
        customData[9] = 0x50;

        return customData;
    }

    public static byte[] GetMeasureData() {
        byte[] customData = new byte[6];
        customData[0] = 0x10;
        customData[1] = 0x04;
        customData[2] = 0x48;
        customData[3] = 0x01;
        customData[4] = 0x01;
        customData[5] = 0x01;


        return customData;
    }
}
