/*
 * Finds an eMMC serial by scanning the mmc bus directory in sysfs and joining a device's serial
 * and name files as "serial@name". Each failure path stores an empty string, and every result is
 * kept in a static field under the class lock, so later calls return the cached value without
 * scanning again.
 */
package com.draveza.android.dc.utils;

import com.draveza.android.dc.api.FileUtils;

import java.io.File;

public class EmmcUtil {

    /**
     * 获取emmc序列号,
     * 有可能返回空字符串
     */
    public static String getEmmcSerial() {
        synchronized (EmmcUtil.class) {
            // 缓存内容
            if (emmcSerial != null) {
                return emmcSerial;
            }

            // 文件不存在
            File mmcDeviceDir = new File(MMCDEVICES);
            if (!mmcDeviceDir.exists()) {
                emmcSerial = "";
                return emmcSerial;
            }

            // bus下目录为空或获取失败,返回空字符串
            File[] mmcList = mmcDeviceDir.listFiles();
            if (mmcList == null || mmcList.length == 0) {
                emmcSerial = "";
                return emmcSerial;
            }

            // 循环寻找一个需要的文件
            File dir;
            File[] blockFileList;
            // Each device's block subdirectory is listed; devices without one, or with an empty
            // one, are skipped, and the first matching block entry ends the search.
            for (File mmcFile : mmcList) {
                dir = new File(mmcFile, "block");
                blockFileList = dir.listFiles();

                if (blockFileList == null || blockFileList.length == 0) {
                    continue;
                }

                for (File block : blockFileList) {
                    if (block.getName().equals("")) {
                        emmcSerial = FileUtils.readFirstLine(new File(mmcFile, "serial")) +
                                "@" +
                                FileUtils.readFirstLine(new File(mmcFile, "name"));

                        if (emmcSerial.startsWith("")) {
                            emmcSerial = emmcSerial.substring(2);
                        }

                        return emmcSerial;
                    }
                }
            }

            // 循环一圈未找到,返回空字符串
            emmcSerial = "";
            return emmcSerial;
        }
    }

    private static final String MMCDEVICES = "/sys/bus/mmc/devices";

    // emmc序列号缓存
    private static String emmcSerial;
}
