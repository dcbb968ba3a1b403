package com.ralvodex.powerlib.reciver;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device admin component (policy force-lock in res/xml/device_admin.xml) that lets VolumePlayer
 * turn the screen off with DevicePolicyManager.lockNow.
 */
public final class DeviceReceiver extends DeviceAdminReceiver {
}
