/*
 * Checks each device frame by comparing the low byte of the sum of bytes 0–16 with byte 17, then
 * switches on byte 1 to hand the given MyDevice decoded results, signed flow samples, a stop or a
 * restart. Frames that fail the check produce no callback.
 */
package com.example.mysdk;

public class Parser {

    public static void parseData(MyDevice mirDevice, byte[] data)
    {
        int chkSum = 0;
        // Indices 0 to 17 are read, so data must hold at least 18 bytes or an
        // ArrayIndexOutOfBoundsException is thrown; a sum of 300, for example, gives 44, which
        // must equal data[17].
        for (int i = 0; i <= 16; i++)
        {
            chkSum = chkSum + (data[i] & 0xFF);
        }
        byte chk = (byte)(chkSum % 256);
        if (chk == data[17])
        {
            switch (data[1])
            {
                case (byte)0xD1://MI_RESULT:
                    // Each field is a big-endian unsigned 16-bit value: bytes 0x01, 0x2C give 300.
                    Integer fev1 = (data[9] & 0xFF) * 256 + (data[10] & 0xFF);
                    Integer pef = (data[7] & 0xFF) * 256 + (data[8] & 0xFF);
                    Integer quality = (data[5] & 0xFF) * 256 + (data[6] & 0xFF);
                    Integer eVol = (data[11] & 0xFF) * 256 + (data[12] & 0xFF);
                    Integer pefTime = (data[13] & 0xFF) * 256 + (data[14] & 0xFF);
                    mirDevice.resultsUpdated(new Results(pef, fev1, quality, eVol, pefTime));
                    break;

                case 0x09://MI_FLOW:

                    // Controllo se è l'ultimo Pacchetto o no

                    boolean isLast = (data[2] == (byte)0xff) & (data[3] == (byte)0xff);

                    // A frame with 0xFF in both bytes 2 and 3 ends the test and carries no
                    // samples.
                    if(isLast) /*Ultimo pacchetto*/
                    {
                        mirDevice.testStopped();
                        return;
                    }
                    // Reads six samples from the byte pairs 5–6, 7–8 and so on up to 15–16.
                    Integer d = 5;
                    while (d < 17)
                    {
                        Integer flow = (data[d] & 0xFF ) * 256 + (data[d + 1] & 0xFF);
                        // Applies the two's-complement sign: bytes 0xFF, 0x38 give 65336, reported
                        // as -200.
                        if (flow >= 32768)
                        {
                            flow -= 65536;
                        }

                        mirDevice.flowUpdated(flow);

                        d += 2;
                    }
                    break;

                case 0x1B:
                    mirDevice.testStopped();
                    break;
                case 0x1C://MI_RESTART:
                    mirDevice.testRestarted();
                    break;
            }
        }
    }

}
