/*
 * Static helpers that read identifiers, memory, storage and network state from system services,
 * Build, StatFs and files under /proc and /sys. Most lookups sit behind catch Throwable blocks and
 * null checks, and the methods without a Context argument reach the services through
 * AppDelegate.getAppContext().
 */
package com.dradenix.mjweather.tool;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dradenix.tool.AppDelegate;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.NetworkInterface;

/**
 * Device facts from the Android APIs and /proc. What the device refuses, for want of a permission
 * or of the hardware, gives an empty value or 0.
 */
public class DeviceTool {

    /**
     * The IMEI of each phone slot, joined by commas.
     */
    public static String getImeis(Context context) {
        StringBuilder imeis = new StringBuilder();
        // Any failure, even one partway through the slots, discards the IMEIs already gathered and
        // returns "".
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            for (int slot = 0; slot < telephony.getPhoneCount(); slot++) {
                String imei = telephony.getImei(slot);
                // Slots with a null or empty IMEI are skipped, so slots giving "111", "" and "222"
                // produce "111,222" with no empty field.
                if (imei != null && imei.length() > 0) {
                    imeis.append(imeis.length() > 0 ? "," : "").append(imei);
                }
            }
        } catch (Throwable e) {
            return "";
        }
        return imeis.toString();
    }

    public static String getImei() {
        String imeis = getImeis(AppDelegate.getAppContext());
        int comma = imeis.indexOf(',');
        // Keeps the text before the first comma, so "111,222" gives "111"; a single IMEI or ""
        // comes back whole.
        return comma < 0 ? imeis : imeis.substring(0, comma);
    }

    public static String getDeviceId() {
        try {
            TelephonyManager telephony = (TelephonyManager) AppDelegate.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = telephony.getDeviceId();
            // A null device id is returned as "".
            return deviceId != null ? deviceId : "";
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getMacAddress() {
        try {
            // getByName returns null when there is no wlan0 interface, and getHardwareAddress can
            // return null; either NullPointerException lands in the catch.
            byte[] address = NetworkInterface.getByName("wlan0").getHardwareAddress();
            StringBuilder mac = new StringBuilder();
            for (byte b : address) {
                // Each byte becomes two lowercase hex digits joined by colons, so the bytes 0x0a
                // and 0xff give "0a:ff".
                mac.append(mac.length() > 0 ? ":" : "").append(String.format("%02x", b & 0xff));
            }
            return mac.toString();
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getBluetoothMac() {
        try {
            // getDefaultAdapter returns null on a device without Bluetooth, and that case also
            // ends in the catch.
            String address = BluetoothAdapter.getDefaultAdapter().getAddress();
            return address != null ? address : "";
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getAndroidId() {
        try {
            String androidId = Settings.Secure.getString(AppDelegate.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            return androidId != null ? androidId : "";
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getCpuId() {
        return readProcLine("/proc/cpuinfo", "Serial");
    }

    public static String getCpuModel() {
        String hardware = readProcLine("/proc/cpuinfo", "Hardware");
        // Prefers the Hardware line and falls back to model name only when Hardware is missing or
        // empty.
        return hardware.length() > 0 ? hardware : readProcLine("/proc/cpuinfo", "model name");
    }

    public static String getBasebandVersion() {
        String version = Build.getRadioVersion();
        return version != null ? version : "";
    }

    public static String getSdCardId() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/sys/block/mmcblk0/device/cid"))) {
            String cid = reader.readLine();
            // Only the first line of the card's cid file is read, and it is trimmed.
            return cid != null ? cid.trim() : "";
        } catch (Throwable e) {
            return "";
        }
    }

    public static long getTotalRam() {
        // Both RAM values come from a fresh MemoryInfo; if the ActivityManager call fails, its
        // fields stay 0.
        return memoryInfo().totalMem;
    }

    public static long getAvailableRam() {
        return memoryInfo().availMem;
    }

    public static long getTotalRom() {
        try {
            // Measures the partition that holds the data directory, in bytes.
            return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
        } catch (Throwable e) {
            return 0;
        }
    }

    public static long getAvailableRom() {
        try {
            return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
        } catch (Throwable e) {
            return 0;
        }
    }

    public static int getPid() {
        return Process.myPid();
    }

    public static String getDeviceName() {
        // Joins the manufacturer and the model with a single space.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * The type name of the active network, such as "WIFI" or "MOBILE"; empty with none.
     */
    public static String getNetworkType() {
        NetworkInfo info = activeNetwork();
        return info != null ? info.getTypeName() : "";
    }

    public static boolean isNetworkConnected() {
        NetworkInfo info = activeNetwork();
        // A network that is active but not connected still gives false.
        return info != null && info.isConnected();
    }

    private static NetworkInfo activeNetwork() {
        try {
            ConnectivityManager manager = (ConnectivityManager) AppDelegate.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            return manager.getActiveNetworkInfo();
        } catch (Throwable e) {
            return null;
        }
    }

    private static ActivityManager.MemoryInfo memoryInfo() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        try {
            ((ActivityManager) AppDelegate.getAppContext().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        } catch (Throwable e) {
            // left at 0
        }
        return info;
    }

    /**
     * The value of the first "name : value" line of a /proc file that starts with the name.
     */
    private static String readProcLine(String path, String name) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // This is a prefix match: the line must start with name and have a colon after
                // position 0, so "Hardware\t: X" yields "X", and a longer key that starts with
                // name would match too.
                if (line.startsWith(name) && line.indexOf(':') > 0) {
                    return line.substring(line.indexOf(':') + 1).trim();
                }
            }
        } catch (Throwable e) {
            // unreadable: empty
        }
        return "";
    }
}
