/*
 * Probes the device for signs of an emulator or of hooking tools and reports the results as
 * compact flag strings. getEmulatorFlags runs seven independent checks and turns each into one
 * digit. The checks use fixed tables held in static arrays (socket and file paths, a kernel driver
 * name, known device ids and phone numbers), plus Build fields and the network operator name.
 * getHookFlags separately asks CommonUtils about four file names and five package names. Each
 * emulator check catches its own exceptions and reports false, so a missing permission or service
 * counts as "not detected" rather than failing the caller.
 */
package com.ishumei.dfp.device;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class DeviceChecker {
	private static String[] qemuSocketPaths = {"/dev/socket/qemud", "/dev/qemu_pipe"};
	private static String[] qemuDrivers = {"goldfish"};
	private static String[] qemuFiles = {"/sys/qemu_trace", "/system/bin/qemu-props"};
	private static String[] fakeDeviceIds = {"000000000000000"};
	private static String[] fakeImsis = {"310260000000000"};
	private static String[] fakePhoneNumbers = {"15555215554", "15555215556", "15555215558", "15555215560", "15555215562", "15555215564", "15555215566", "15555215568", "15555215570", "15555215572", "15555215574", "15555215576", "15555215578", "15555215580", "15555215582", "15555215584"};

	public static String getEmulatorFlags(Context context) {
		// Digit order is fixed: sockets, driver, files, phone number, device id, build props,
		// operator name. For example, if only a socket path exists and Build.MODEL is "sdk", the
		// result is "1000010". boolToInt yields only 0 or 1, so every digit is one character and
		// consumers can read the string by position.
		return String.format(Locale.CHINA, "%d%d%d%d%d%d%d", boolToInt(hasQemuSockets()), boolToInt(hasGoldfishDriver()), boolToInt(hasQemuFiles()), boolToInt(hasFakePhoneNumber(context)), boolToInt(hasFakeDeviceId(context)), boolToInt(hasEmulatorBuildProps()), boolToInt(hasAndroidOperatorName(context)));
	}

	private static int boolToInt(boolean v) {
		return v ? 1 : 0;
	}

	public static boolean hasQemuSockets() {
		boolean result = false;
		try {
			// The first path that exists returns true at once; an exception from one path is
			// swallowed so the remaining paths are still tried.
			for (String qemuFile : qemuSocketPaths) {
				try {
					if (new File(qemuFile).exists()) {
						return true;
					}
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
		return result;
	}

	public static boolean hasGoldfishDriver() {
		boolean result = false;
		try {
			// The driver list is read in full and searched as text; if the file is absent or
			// unreadable the method returns false without reading.
			File file = new File("/proc/tty/drivers");
			if (file.exists() && file.canRead()) {
				byte[] bytes = new byte[0];
				try {
					InputStream fis = new FileInputStream(file);
					// A read failure is ignored and the empty buffer is still searched,
					// which gives false.
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] buf = new byte[1024];
					int n;
					while ((n = fis.read(buf)) != -1) {
						bos.write(buf, 0, n);
					}
					bytes = bos.toByteArray();
					fis.close();
				} catch (FileNotFoundException e) {
				} catch (IOException e) {
				}
				String driversContents = new String(bytes);
				for (String qemuDriver : qemuDrivers) {
					// Plain substring match, so the table name counts even when it appears inside
					// a longer driver name.
					if (driversContents.indexOf(qemuDriver) != -1) {
						return true;
					}
				}
			}
		} catch (Exception e) {
		}
		return result;
	}

	public static boolean hasFakePhoneNumber(Context context) {
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
			// getLine1Number may return null or throw without permission; calling equalsIgnoreCase
			// on the table entry treats null as no match, and exceptions fall through to false.
			String phoneNumber = telephonyManager.getLine1Number();
			for (String number : fakePhoneNumbers) {
				if (number.equalsIgnoreCase(phoneNumber)) {
					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	public static Boolean hasFakeDeviceId(Context context) {
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
			String deviceId = telephonyManager.getDeviceId();
			for (String fakeDeviceId : fakeDeviceIds) {
				if (fakeDeviceId.equalsIgnoreCase(deviceId)) {
					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	public static boolean hasQemuFiles() {
		boolean result = false;
		try {
			for (String qemuFile : qemuFiles) {
				try {
					if (new File(qemuFile).exists()) {
						return true;
					}
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
		return result;
	}

	public static Boolean hasEmulatorBuildProps() {
		String board = Build.BOARD;
		String bootloader = Build.BOOTLOADER;
		String brand = Build.BRAND;
		String device = Build.DEVICE;
		String hardware = Build.HARDWARE;
		String model = Build.MODEL;
		String product = Build.PRODUCT;

		// Any single matching field is enough; values are compared exactly, so "Generic" with a
		// capital letter does not match.
		if ("unknown".equals(board) ||
				"unknown".equals(bootloader) ||
				"generic".equals(brand) ||
				"generic".equals(device) ||
				"sdk".equals(model) ||
				"sdk".equals(product) ||
				"goldfish".equals(hardware)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean hasAndroidOperatorName(Context context) {
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
			String operatorName = telephonyManager.getNetworkOperatorName();
			// Lower-casing makes the match case-insensitive; a null operator name throws inside
			// the try and yields false.
			return operatorName.toLowerCase().equals("android");
		} catch (Exception e) {
		}
		return false;
	}

	public static String getHookFlags(Context context) {
		String result = "";
		try {
			// Four file checks joined with "-"; each part is whatever CommonUtils.checkFile
			// returns.
			String s1 = CommonUtils.checkFile(".system/008Mode") + "-" +
					CommonUtils.checkFile(".system/008OK") + "-" +
					CommonUtils.checkFile(".system/008system") + "-" +
					CommonUtils.checkFile("iGrimace");
			String s2 = CommonUtils.checkPackage(context, "com.soft.controllers") + "-" +
					CommonUtils.checkPackage(context, "com.soft.apk008v") + "-" +
					CommonUtils.checkPackage(context, "com.soft.apk008Tool") + "-" +
					CommonUtils.checkPackage(context, "de.robv.android.xposed.installer") + "-" +
					CommonUtils.checkPackage(context, "com.doubee.ig");
			// Packages come first, then files: "p1-p2-p3-p4-p5,f1-f2-f3-f4". If any single check
			// throws, the whole result stays empty instead of partial.
			result = s2 + "," + s1;
		} catch (Exception e) {
		}
		return result;
	}
}
