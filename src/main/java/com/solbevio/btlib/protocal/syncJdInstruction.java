/*
 * Builds fixed 20-byte command frames: one carries user height, age and a two-byte weight, the
 * other holds only its two header bytes. Each call returns a new array.
 */
package com.solbevio.btlib.protocal;

import com.solbevio.btlib.util.BytesUtil;

public class syncJdInstruction {

    public static byte[] syncUserInformation(byte userhigh, byte userage, short weight) {
        byte[] customData = new byte[20];
        customData[0] = 0;
        customData[1] = (byte) 0xf1;
        customData[2] = 0x05;
        customData[3] = 0x01;
        customData[4] = userhigh;
        customData[5] = userage;
        byte[] b = BytesUtil.shortToByteArray(weight);
        customData[6] = b[0];
        customData[7] = b[1];
        // Runs 12 times (20 - 8), so indices 8 to 19 are zero after the eight payload bytes.
        for (int i = 0; i < customData.length - 8; i++) {
            customData[i + 8] = 0x00;
        }

        return customData;
    }


    public static byte[] syncDeviceInformation() {
        byte[] customData = new byte[20];
        customData[0] = 0x00;
        customData[1] = (byte) 0xf0;

        for (int i = 0; i < customData.length - 2; i++) {
            customData[i + 2] = 0x00;
        }

        return customData;
    }

}
